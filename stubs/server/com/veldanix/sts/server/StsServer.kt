// Stand-in for the game server's side of sts, which is in none of the parts: the mod starts it only on a
// dedicated server. It only reports itself to the launcher.
package com.veldanix.sts.server

import net.fabricmc.loader.impl.Launcher

object StsServer {
    fun init() = Launcher.serverPartStarted("StsServer")
}
