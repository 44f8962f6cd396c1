/*
 * Orders egg entries by their species display name from BreedUi, lowercased first so that
 * capitalization never changes where an entry lands.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedEggEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedBagScreenVisibleEggsInlinedSortedByClosure : Comparator<BreedEggEntry> {
    override fun compare(a: BreedEggEntry, b: BreedEggEntry): Int =
        BreedUi.displayName(a.speciesName).lowercase()
            .compareTo(BreedUi.displayName(b.speciesName).lowercase())
}
