/*
 * Carries a listing's updated bid state from server to client through a hand-written writer and
 * reader pair. The reader must take fields in the same order the writer sends them: id, current
 * bid, optional bidder name, expiry, then bid history.
 */
package com.veldanix.gts.common.payloads

import java.util.Optional
import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncBidUpdatePayload(
    val listingId: UUID,
    val currentBid: Long,
    val highestBidderName: String?,
    val expiresAt: Long,
    val bidHistory: List<BidHistoryEntry>,
) : S2CGtsPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncBidUpdatePayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10797(p.listingId)
                buf.method_52974(p.currentBid)
                // A null bidder name is sent as an empty Optional and comes back as null through
                // orElse(null), so a listing with no bids keeps a null bidder.
                buf.method_37435(Optional.ofNullable(p.highestBidderName)) { b, n -> b.method_10814(n) }
                buf.method_52974(p.expiresAt)
                // The history is sent with the entry codec wrapped as a list codec, the same one
                // the reader builds.
                BidHistoryEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, p.bidHistory)
            },
            { buf ->
                SyncBidUpdatePayload(
                    buf.method_10790(),
                    buf.readLong(),
                    buf.method_37436 { b -> b.method_19772() }.orElse(null),
                    buf.readLong(),
                    BidHistoryEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                )
            },
        )
    }
}
