/*
 * Orders listings from highest to lowest price by swapping the arguments passed to compareValues.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class GtsAuctionHouseScreenApplyFiltersInlinedSortedByDescendingClosure : Comparator<PokemonSummary> {
    override fun compare(a: PokemonSummary, b: PokemonSummary): Int = compareValues(b.price, a.price)
}
