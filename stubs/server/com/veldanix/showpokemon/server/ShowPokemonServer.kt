// Stand-in for the game server's side of show pokemon, which is in none of the parts: the mod starts it
// only on a dedicated server. It only reports itself to the launcher.
package com.veldanix.showpokemon.server

import net.fabricmc.loader.impl.Launcher

object ShowPokemonServer {
    fun init() = Launcher.serverPartStarted("ShowPokemonServer")
}
