/*
 * Registers the mod's payload codecs with Fabric at startup: S2CBlockHuntPayload for
 * server-to-client play traffic and C2SBlockHuntPayload for client-to-server traffic.
 */
package com.veldanix.blockhunt.common

import com.veldanix.blockhunt.common.payloads.C2SBlockHuntPayload
import com.veldanix.blockhunt.common.payloads.S2CBlockHuntPayload
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class BlockHuntMain : ModInitializer {
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(S2CBlockHuntPayload.ID, S2CBlockHuntPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SBlockHuntPayload.ID, C2SBlockHuntPayload.CODEC)
    }
}
