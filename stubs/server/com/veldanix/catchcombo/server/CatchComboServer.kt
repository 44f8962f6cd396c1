// Stand-in for the game server's side of catch combo, which is in none of the parts: the mod starts it
// only on a dedicated server. It only reports itself to the launcher.
package com.veldanix.catchcombo.server

import net.fabricmc.loader.impl.Launcher

object CatchComboServer {
    fun init() = Launcher.serverPartStarted("CatchComboServer")
}
