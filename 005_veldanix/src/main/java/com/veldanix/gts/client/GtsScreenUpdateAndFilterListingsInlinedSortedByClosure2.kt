/*
 * Orders PokemonSummary values by species in that field's natural order; both arguments are cast
 * first, so any other value, null included, throws.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class GtsScreenUpdateAndFilterListingsInlinedSortedByClosure2<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val x = a as PokemonSummary
        val y = b as PokemonSummary
        return compareValues(x.species, y.species)
    }
}
