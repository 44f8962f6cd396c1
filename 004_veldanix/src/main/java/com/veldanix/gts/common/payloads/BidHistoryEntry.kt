/*
 * Records one bid in a history (its timestamp, the bidder's name and UUID, and the amount)
 * together with a CODEC built from one codec per field.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import java.util.UUID

data class BidHistoryEntry(
    val timestamp: Long,
    val bidderName: String,
    val bidderUuid: UUID,
    val amount: Long
) {
    companion object {
        /**
         * Each field's codec is paired with its getter in constructor order, so reordering either
         * side changes the encoded layout.
         */
        val CODEC: class_9139<class_9129, BidHistoryEntry> = class_9139.method_56905(
            LONG_CODEC, BidHistoryEntry::timestamp,
            class_9135.field_48554, BidHistoryEntry::bidderName,
            UUID_CODEC, BidHistoryEntry::bidderUuid,
            LONG_CODEC, BidHistoryEntry::amount,
            ::BidHistoryEntry
        )
    }
}
