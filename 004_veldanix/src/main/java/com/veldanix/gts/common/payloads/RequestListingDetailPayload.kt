package com.veldanix.gts.common.payloads

import java.util.UUID

import net.minecraft.class_9139
import net.minecraft.class_9129

/**
 * Payload sent from client to server to request the detail of a specific listing.
 */
data class RequestListingDetailPayload(
    val listingId: UUID
) : C2SGtsPayload {
    companion object {
        /**
         * The wire form is the listing UUID alone, passed straight back to the constructor; it
         * carries no tag naming the payload type.
         */
        val DIRECT_CODEC: class_9139<class_9129, RequestListingDetailPayload> = class_9139.method_56434(
            UUID_CODEC, RequestListingDetailPayload::listingId,
            ::RequestListingDetailPayload
        )
    }
}
