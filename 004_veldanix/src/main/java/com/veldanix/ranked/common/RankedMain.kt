/*
 * Registers a single payload type in each direction at mod start, pairing each shared ID with its
 * codec.
 */
package com.veldanix.ranked.common

import com.veldanix.ranked.common.payloads.C2SRankedPayload
import com.veldanix.ranked.common.payloads.S2CRankedPayload

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class RankedMain : ModInitializer {
    override fun onInitialize() {
        registerPayloads()
    }

    /**
     * Each direction gets exactly one ID here, so every payload variant for that direction travels
     * under it and the codec must tell the variants apart.
     */
    private fun registerPayloads() {
        val s2cRegistry = PayloadTypeRegistry.playS2C()
        val c2sRegistry = PayloadTypeRegistry.playC2S()

        s2cRegistry.register(S2CRankedPayload.ID, S2CRankedPayload.CODEC)
        c2sRegistry.register(C2SRankedPayload.ID, C2SRankedPayload.CODEC)
    }
}
