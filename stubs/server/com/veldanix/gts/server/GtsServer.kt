// Stand-in for the game server's side of the GTS, which is in none of the parts: the mod starts it only on a
// dedicated server. It does nothing.
package com.veldanix.gts.server

object GtsServer {
    fun init() {}
}
