/*
 * Registers the mod's two custom play payload types when the mod initializes, pairing each channel
 * ID with its codec. Server-to-client and client-to-server directions are registered separately.
 */
package com.veldanix.battlefactory.common

import com.veldanix.battlefactory.common.payloads.C2SBattleFactoryPayload
import com.veldanix.battlefactory.common.payloads.S2CBattleFactoryPayload
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class BattleFactoryMain : ModInitializer {
    override fun onInitialize() {
        registerPayloads()
    }

    private fun registerPayloads() {
        // Each direction needs its own registration, so neither side can encode or decode a
        // payload type whose ID was never registered.
        PayloadTypeRegistry.playS2C().register(
            S2CBattleFactoryPayload.ID,
            S2CBattleFactoryPayload.CODEC,
        )
        PayloadTypeRegistry.playC2S().register(
            C2SBattleFactoryPayload.ID,
            C2SBattleFactoryPayload.CODEC,
        )
    }
}
