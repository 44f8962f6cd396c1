/*
 * Registers the breeding feature's network payload types with Fabric, then starts the server-side
 * logic when running on a dedicated server. One type goes from server to client and seven go from
 * client to server, each paired with its identifier and codec. Registration happens before
 * BreedServer.init, so every payload type already exists when server setup runs.
 */
package com.veldanix.breed.common

import com.veldanix.breed.common.payloads.C2SClaimAllEggsPayload
import com.veldanix.breed.common.payloads.C2SClaimEggPayload
import com.veldanix.breed.common.payloads.C2SClaimSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SConfirmBreedPairPayload
import com.veldanix.breed.common.payloads.C2SDeleteSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SOpenBreedParentSelectPayload
import com.veldanix.breed.common.payloads.C2SRemovePairPayload
import com.veldanix.breed.common.payloads.S2CBreedPayload
import com.veldanix.breed.server.BreedServer

import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class BreedMain : ModInitializer {
    override fun onInitialize() {
        PayloadTypeRegistry.playS2C()
            .register(S2CBreedPayload.ID, S2CBreedPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SRemovePairPayload.ID, C2SRemovePairPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SClaimEggPayload.ID, C2SClaimEggPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SClaimSelectedEggsPayload.ID, C2SClaimSelectedEggsPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SDeleteSelectedEggsPayload.ID, C2SDeleteSelectedEggsPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SClaimAllEggsPayload.ID, C2SClaimAllEggsPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SOpenBreedParentSelectPayload.ID, C2SOpenBreedParentSelectPayload.CODEC)
        PayloadTypeRegistry.playC2S()
            .register(C2SConfirmBreedPairPayload.ID, C2SConfirmBreedPairPayload.CODEC)
        // Only a dedicated server matches here. A client, including one hosting a single-player
        // world, reports the client environment, so BreedServer.init is not called there.
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            BreedServer.init()
        }
    }
}
