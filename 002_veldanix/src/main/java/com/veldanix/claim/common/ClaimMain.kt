package com.veldanix.claim.common

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

/**
 * Common mod-init for Claim. Registers the mod's custom S2C and C2S payloads so both the
 * client's and the server's networking layers know the types.
 */
class ClaimMain : ModInitializer {
    /**
     * Runs on both sides, so client and server each know both payload types and codecs.
     */
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(S2CClaimPayload.ID, S2CClaimPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SClaimPayload.ID, C2SClaimPayload.CODEC)
    }
}
