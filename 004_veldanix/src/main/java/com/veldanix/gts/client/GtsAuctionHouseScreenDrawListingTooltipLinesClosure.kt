/*
 * Function object that maps a PokemonSummary to the Long expiry that the given auction house
 * screen computes for it.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class GtsAuctionHouseScreenDrawListingTooltipLinesClosure(private val receiver: GtsAuctionHouseScreen) : (PokemonSummary) -> Long {
    override operator fun invoke(p: PokemonSummary): Long = receiver.effectiveExpiry(p)
}
