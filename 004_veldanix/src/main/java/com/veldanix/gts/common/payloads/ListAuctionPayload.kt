/*
 * Holds a slot, a starting bid and a duration in seconds, which DIRECT_CODEC moves to and from a
 * buffer.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ListAuctionPayload(
    val slot: Int,
    val startingBid: Long,
    val durationSeconds: Long,
) : C2SGtsPayload {
    companion object {
        /**
         * The slot goes first, then startingBid, then durationSeconds, so both ends must keep this
         * order.
         */
        val DIRECT_CODEC: class_9139<class_9129, ListAuctionPayload> = class_9139.method_56436(
            class_9135.field_49675, ListAuctionPayload::slot,
            LONG_CODEC, ListAuctionPayload::startingBid,
            LONG_CODEC, ListAuctionPayload::durationSeconds,
            ::ListAuctionPayload,
        )
    }
}
