/*
 * Fabric entry point that runs ShowPokemonServer.init only on a dedicated server; on a client it
 * does nothing.
 */
package com.veldanix.showpokemon.common

import com.veldanix.showpokemon.server.ShowPokemonServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader

class ShowPokemonMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            ShowPokemonServer.init()
        }
    }
}
