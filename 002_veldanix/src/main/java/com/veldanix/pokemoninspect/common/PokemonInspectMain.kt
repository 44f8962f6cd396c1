/*
 * Registers the server-to-client open-screen payload type and its codec on either side. It starts
 * the server-side logic only when the environment is SERVER.
 */
package com.veldanix.pokemoninspect.common

import com.veldanix.pokemoninspect.server.PokemonInspectServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class PokemonInspectMain : ModInitializer {
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(OpenPokemonInspectScreenPayload.ID, OpenPokemonInspectScreenPayload.CODEC)

        // In single-player the environment type is CLIENT, so this branch does not run there.
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            PokemonInspectServer.init()
        }
    }
}
