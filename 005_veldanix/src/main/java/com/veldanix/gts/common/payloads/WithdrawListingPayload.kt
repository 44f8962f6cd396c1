/*
 * Carries a client's request to withdraw one listing, identified by its UUID.
 */
package com.veldanix.gts.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Withdraws the listing with the given id. */
data class WithdrawListingPayload(val listingId: UUID) : C2SGtsPayload {
    companion object {
        /**
         * The listing id is the only encoded field, and the constructor rebuilds the payload from
         * it.
         */
        val DIRECT_CODEC: class_9139<class_9129, WithdrawListingPayload> = class_9139.method_56434(
            UUID_CODEC, WithdrawListingPayload::listingId, ::WithdrawListingPayload
        )
    }
}
