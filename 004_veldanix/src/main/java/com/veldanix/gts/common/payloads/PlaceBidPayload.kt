/*
 * Pairs a listing UUID with a bid amount. DIRECT_CODEC encodes the UUID first, then the amount,
 * and rebuilds the payload through its constructor.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

data class PlaceBidPayload(val listingId: UUID, val amount: Long) : C2SGtsPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, PlaceBidPayload> = class_9139.method_56435(
            UUID_CODEC, PlaceBidPayload::listingId,
            LONG_CODEC, PlaceBidPayload::amount,
            ::PlaceBidPayload
        )
    }
}
