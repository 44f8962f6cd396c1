/*
 * Registers the clan payload types for both directions when the mod initializes, so clan packets
 * can be encoded and decoded.
 */
package com.veldanix.clan.common

import com.veldanix.clan.common.payloads.C2SClanPayload
import com.veldanix.clan.common.payloads.S2CClanPayload

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class ClanMain : ModInitializer {
    override fun onInitialize() {
        val s2cRegistry = PayloadTypeRegistry.playS2C()
        val c2sRegistry = PayloadTypeRegistry.playC2S()
        // Only the two umbrella types are registered: S2C for server-to-client and C2S for
        // client-to-server.
        s2cRegistry.register(S2CClanPayload.ID, S2CClanPayload.CODEC)
        c2sRegistry.register(C2SClanPayload.ID, C2SClanPayload.CODEC)
    }
}
