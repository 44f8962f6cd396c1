/*
 * On initialisation it registers the GTS payload codecs in both directions, server-to-client and
 * client-to-server. It then starts GtsServer only when the loader reports a server environment.
 * Payload registration runs on both sides, while the server logic is skipped on clients.
 */
package com.veldanix.gts.common

import com.veldanix.gts.common.payloads.C2SGtsPayload
import com.veldanix.gts.common.payloads.S2CGtsPayload
import com.veldanix.gts.server.GtsServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class GtsMain : ModInitializer {
    override fun onInitialize() {
        registerPayloads()

        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            GtsServer.init()
        }
    }

    private fun registerPayloads() {
        val registryS2C = PayloadTypeRegistry.playS2C()
        val registryC2S = PayloadTypeRegistry.playC2S()

        registryS2C.register(S2CGtsPayload.ID, S2CGtsPayload.CODEC)
        registryC2S.register(C2SGtsPayload.ID, C2SGtsPayload.CODEC)
    }
}
