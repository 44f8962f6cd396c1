/*
 * Registers the shared daycare payload types with their codecs for both directions, then runs
 * DaycareServer.init only in a server environment.
 */
package com.veldanix.daycare.common

import com.veldanix.daycare.common.payload.C2SDaycarePayload
import com.veldanix.daycare.common.payload.S2CDaycarePayload
import com.veldanix.daycare.server.DaycareServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class DaycareMain : ModInitializer {

    override fun onInitialize() {
        // Both directions are registered before any of these payloads is sent or received.
        PayloadTypeRegistry.playS2C().register(S2CDaycarePayload.ID, S2CDaycarePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SDaycarePayload.ID, C2SDaycarePayload.CODEC)

        // In a client environment DaycareServer.init is skipped here.
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            DaycareServer.init()
        }
    }
}
