// Stand-in for the game server's side of breeding, which is in none of the parts: the mod starts it only on a
// dedicated server. It does nothing.
package com.veldanix.breed.server

object BreedServer {
    fun init() {}
}
