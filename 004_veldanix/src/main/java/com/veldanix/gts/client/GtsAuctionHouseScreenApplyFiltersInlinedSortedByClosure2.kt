/*
 * Orders PokemonSummary listings from lowest to highest price by passing both price fields to
 * compareValues.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class GtsAuctionHouseScreenApplyFiltersInlinedSortedByClosure2 : Comparator<PokemonSummary> {
    override fun compare(a: PokemonSummary, b: PokemonSummary): Int = compareValues(a.price, b.price)
}
