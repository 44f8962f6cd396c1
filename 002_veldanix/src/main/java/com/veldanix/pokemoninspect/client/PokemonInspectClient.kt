/*
 * Registers, at client start, one global receiver for the inspect-open payload, so each packet the
 * server sends builds a new inspect screen from that packet's data.
 */
package com.veldanix.pokemoninspect.client

import com.veldanix.pokemoninspect.common.OpenPokemonInspectScreenPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Opens a [PokemonInspectScreen] when the server sends
 * [OpenPokemonInspectScreenPayload].
 */
@Environment(EnvType.CLIENT)
class PokemonInspectClient : ClientModInitializer {
    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenPokemonInspectScreenPayload.ID) { payload, ctx ->
            ctx.client().execute {
                ctx.client().method_1507(PokemonInspectScreen(payload.data))
            }
        }
    }
}
