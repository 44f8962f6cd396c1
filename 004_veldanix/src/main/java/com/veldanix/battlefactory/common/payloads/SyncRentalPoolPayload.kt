/*
 * Sends the rental pool's entries to the client. The codec wraps RentalEntry.CODEC for the list,
 * encodes through the entries property and rebuilds the payload with the constructor.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

// ========== Server to Client Payloads ==========


data class SyncRentalPoolPayload(val entries: List<RentalEntry>) : S2CBattleFactoryPayload {
    companion object {

        val DIRECT_CODEC: class_9139<class_9129, SyncRentalPoolPayload> =
            class_9139.method_56434(

                RentalEntry.CODEC.method_56433(class_9135.method_56363()),
                SyncRentalPoolPayload::entries,
                ::SyncRentalPoolPayload
            )
    }
}
