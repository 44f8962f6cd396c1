/*
 * Routes each S2CBreedPayload from the server into the breeding UI, deferring the work through
 * context.client().execute. Open payloads fill the whole BreedClientData cache and show a
 * BreedScreen. Sync payloads update only pairs and eggs, then reload a BreedScreen or
 * BreedBagScreen held in field_1755. Parent-select payloads show a BreedParentSelectScreen built
 * from their slots.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.OpenBreedScreenPayload
import com.veldanix.breed.common.payloads.OpenParentSelectPayload
import com.veldanix.breed.common.payloads.S2CBreedPayload
import com.veldanix.breed.common.payloads.SyncBreedDataPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Client entrypoint.
 *
 * Registers the global receiver for payloads from the server and handles
 * each payload on the client thread.
 */
@Environment(EnvType.CLIENT)
class BreedClient : ClientModInitializer {

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CBreedPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenBreedScreenPayload -> {
                        // The cache is filled before the new screen is built, so anything that
                        // reads BreedClientData while BreedScreen is created already sees this
                        // payload's values.
                        BreedClientData.update(
                            pairs          = payload.pairs,
                            eggs           = payload.eggs,
                            maxSlots       = payload.maxSlots,
                            bagCapacity    = payload.bagCapacity,
                            secondsPerEgg  = payload.secondsPerEgg
                        )
                        context.client().method_1507(BreedScreen())
                    }
                    is SyncBreedDataPayload -> {
                        // No config fields are passed, so maxSlots, bagCapacity and secondsPerEgg
                        // keep the values from the last open payload, or 1, 16 and 1800 if none
                        // has arrived yet.
                        BreedClientData.update(pairs = payload.pairs, eggs = payload.eggs)
                        (context.client().field_1755 as? BreedScreen)?.refreshData()
                        (context.client().field_1755 as? BreedBagScreen)?.refreshData()
                    }
                    is OpenParentSelectPayload -> {
                        context.client().method_1507(BreedParentSelectScreen(payload.slots))
                    }
                }
            }
        }
    }
}
