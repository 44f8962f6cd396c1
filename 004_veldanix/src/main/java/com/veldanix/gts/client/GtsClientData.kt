/*
 * Holds the client's GTS state in one shared object: the balance, the selected listing with its
 * price, sale and bid histories, loading and pending flags, and the player's own history.
 * Properties can only be changed through the methods below, and most of them end by notifying
 * registered listeners so views can refresh. A detail view is loaded with beginDetailLoad and then
 * filled in by applyDetail. Later bid updates change only the listing that is currently selected.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.BidHistoryEntry
import com.veldanix.gts.common.payloads.PlayerHistoryEntry
import com.veldanix.gts.common.payloads.PricePoint
import com.veldanix.gts.common.payloads.SaleHistoryEntry
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object GtsClientData {
    var balance: Long = 0L
        private set

    var selectedListing: PokemonSummary? = null
        private set

    var priceHistory: List<PricePoint> = emptyList()
        private set

    var saleHistory: List<SaleHistoryEntry> = emptyList()
        private set

    var bidHistory: List<BidHistoryEntry> = emptyList()
        private set

    /** True while listing + balance + histories are still in flight. */
    var detailLoading: Boolean = false
        private set

    /** True while a bid is pending. */
    var bidPending: Boolean = false
        private set

    var playerHistory: List<PlayerHistoryEntry> = emptyList()
        private set

    var playerHistoryLoading: Boolean = false
        private set

    /**
     * Listeners run in the order they were added. Adding the same function twice registers it
     * twice, and removeListener only finds a listener if it is given that same function instance.
     */
    private val listeners = mutableListOf<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }

    private fun notifyListeners() {
        // Iterates over a snapshot so that a listener can add or remove listeners during a
        // notification without breaking the loop.
        listeners.toList().forEach { it() }
    }

    fun setBalance(value: Long) {
        balance = value
        notifyListeners()
    }

    /**
     * Clears the previous listing's histories so they are not shown beside the new listing while
     * it loads. The balance is kept.
     */
    fun beginDetailLoad(listing: PokemonSummary) {
        selectedListing = listing
        detailLoading = true
        priceHistory = emptyList()
        saleHistory = emptyList()
        bidHistory = emptyList()
        notifyListeners()
    }

    fun applyDetail(
        listing: PokemonSummary,
        price: List<PricePoint>,
        sales: List<SaleHistoryEntry>,
        bids: List<BidHistoryEntry>,
        balanceValue: Long,
    ) {
        selectedListing = listing
        priceHistory = price
        saleHistory = sales
        bidHistory = bids
        balance = balanceValue
        detailLoading = false
        notifyListeners()
    }

    fun applyBidUpdate(
        listingId: UUID,
        currentBid: Long,
        highestBidderName: String?,
        expiresAt: Long,
        bids: List<BidHistoryEntry>,
    ) {
        // Drops the update without notifying when nothing is selected or when the update is for
        // another listing, such as a bid on listing A that arrives after the player opened listing
        // B.
        val current = selectedListing ?: return
        if (current.listingId != listingId) return

        // copy leaves every other field of the summary unchanged.
        selectedListing = current.copy(
            expiresAt = expiresAt,
            currentBid = currentBid,
            highestBidderName = highestBidderName,
        )
        bidHistory = bids
        notifyListeners()
    }

    fun setBidPending(pending: Boolean) {
        bidPending = pending
        notifyListeners()
    }

    fun beginPlayerHistoryLoad() {
        playerHistoryLoading = true
        notifyListeners()
    }

    fun setPlayerHistory(entries: List<PlayerHistoryEntry>) {
        playerHistory = entries
        playerHistoryLoading = false
        notifyListeners()
    }

    /**
     * Unlike the other methods, this one does not notify listeners.
     */
    fun clearPlayerHistory() {
        playerHistory = emptyList()
        playerHistoryLoading = false
    }

    /**
     * Also resets bidPending. The balance and the player history stay as they are.
     */
    fun clearSelection() {
        selectedListing = null
        priceHistory = emptyList()
        saleHistory = emptyList()
        bidHistory = emptyList()
        detailLoading = false
        bidPending = false
        notifyListeners()
    }
}
