/*
 * Orders PokemonSummary values by price, highest first. The arguments are swapped before the cast,
 * so b's price is compared against a's.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class GtsScreenUpdateAndFilterListingsInlinedSortedByDescendingClosure<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val x = b as PokemonSummary
        val y = a as PokemonSummary
        return compareValues(x.price, y.price)
    }
}
