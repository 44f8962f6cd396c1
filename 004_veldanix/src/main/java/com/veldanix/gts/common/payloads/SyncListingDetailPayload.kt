/*
 * Sends a listing's full detail view to the client: its summary, price, sale and bid histories,
 * and the player's balance. The codec is built from pairs of a codec and a getter, then passes the
 * decoded values to the constructor, so the order of the pairs must match the constructor's
 * parameter order.
 */
package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSummary

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncListingDetailPayload(
    val listing: PokemonSummary,
    val priceHistory: List<PricePoint>,
    val saleHistory: List<SaleHistoryEntry>,
    val bidHistory: List<BidHistoryEntry>,
    val balance: Long,
) : S2CGtsPayload {
    companion object {
        /**
         * Each list field wraps its entry codec as a list codec. Moving any pair changes the
         * layout on the wire for both sender and receiver.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncListingDetailPayload> = class_9139.method_56906(
            PokemonSummary.CODEC,
            SyncListingDetailPayload::listing,
            PricePoint.CODEC.method_56433(class_9135.method_56363()),
            SyncListingDetailPayload::priceHistory,
            SaleHistoryEntry.CODEC.method_56433(class_9135.method_56363()),
            SyncListingDetailPayload::saleHistory,
            BidHistoryEntry.CODEC.method_56433(class_9135.method_56363()),
            SyncListingDetailPayload::bidHistory,
            LONG_CODEC,
            SyncListingDetailPayload::balance,
            ::SyncListingDetailPayload,
        )
    }
}
