// Stand-in for the game server's side of the player shops, which is in none of the parts: the mod starts it
// only on a dedicated server. It does nothing.
package com.veldanix.playershop.server

object PlayerShopServer {
    fun init() {}
}
