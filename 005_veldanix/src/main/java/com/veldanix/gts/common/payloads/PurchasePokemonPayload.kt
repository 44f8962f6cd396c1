/*
 * A C2SGtsPayload whose only content is the listing UUID, and it reports the shared C2S ID.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

data class PurchasePokemonPayload(val listingId: UUID) : C2SGtsPayload {

    override fun method_56479(): class_8710.class_9154<out C2SGtsPayload> {
        return C2SGtsPayload.Companion.ID
    }

    companion object {
        /**
         * The body is just that UUID, written and read with UUID_CODEC.
         */
        val DIRECT_CODEC: class_9139<class_9129, PurchasePokemonPayload> = class_9139.method_56434(
            UUID_CODEC,
            PurchasePokemonPayload::listingId,
            ::PurchasePokemonPayload
        )
    }
}
