/*
 * Describes one listing: its seller, the Pokemon offered, the price, an optional requested Pokemon
 * spec and the state of its bids.
 */
package com.veldanix.gts.common

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

/**
 * Fields left out give a BUY_NOW listing with zero expiry, no bids and no highest bidder; change
 * fields through copy, since all are val.
 */
data class GtsListing(
    val listingId: UUID,
    val sellerUuid: UUID,
    val sellerName: String,
    val pokemon: Pokemon,
    val price: Long,
    val requestedPokemonSpec: PokemonSpec?,
    val timestamp: Long,
    val auctionType: AuctionType = AuctionType.BUY_NOW,
    val expiresAt: Long = 0L,
    val bids: List<Bid> = emptyList(),
    val currentBid: Long = 0L,
    val highestBidderUuid: UUID? = null,
    val highestBidderName: String? = null
)
