// Stand-in for the game server's side of the EV centre, which is in none of the parts: the mod starts it only
// on a dedicated server. It does nothing.
package com.veldanix.evcenter.server

object EVCenterServer {
    fun init() {}
}
