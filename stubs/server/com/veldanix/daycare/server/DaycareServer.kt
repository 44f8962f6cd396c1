// Stand-in for the game server's side of the daycare, which is in none of the parts: the mod starts it only
// on a dedicated server. It only reports itself to the launcher.
package com.veldanix.daycare.server

import net.fabricmc.loader.impl.Launcher

object DaycareServer {
    fun init() = Launcher.serverPartStarted("DaycareServer")
}
