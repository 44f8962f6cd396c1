/*
 * Chains a tie-breaker onto the previous comparator. Any nonzero result from it stands as is, and
 * only when it returns 0 are the two entries ordered by their lowercased species display names.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedEggEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedBagScreenVisibleEggsInlinedThenByClosure(
    private val previous: Comparator<BreedEggEntry>
) : Comparator<BreedEggEntry> {
    override fun compare(a: BreedEggEntry, b: BreedEggEntry): Int =
        previous.compare(a, b).let {
            if (it != 0) it
            else BreedUi.displayName(a.speciesName).lowercase()
                .compareTo(BreedUi.displayName(b.speciesName).lowercase())
        }
}
