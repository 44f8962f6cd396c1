/*
 * Carries a listing UUID and a slot number. Its codec writes them in that order and rebuilds the
 * payload through the constructor.
 */
package com.veldanix.gts.common.payloads

import java.util.UUID

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class FulfillTradePayload(
    val listingId: UUID,
    val tradePokemonSlot: Int
) : C2SGtsPayload {

    companion object {
        /**
         * The argument order fixes the wire order: listingId through UUID_CODEC, then
         * tradePokemonSlot. The shared codec calls this after the FULFILL_TRADE tag.
         */
        val DIRECT_CODEC: class_9139<class_9129, FulfillTradePayload> =
            class_9139.method_56435<class_9129, FulfillTradePayload, UUID, Int>(
                UUID_CODEC, FulfillTradePayload::listingId,
                class_9135.field_49675, FulfillTradePayload::tradePokemonSlot,
                ::FulfillTradePayload
            )
    }

    override fun method_56479(): class_8710.class_9154<out C2SGtsPayload> = C2SGtsPayload.ID
}
