/*
 * Orders party slots alphabetically by species display name from BreedUi, compared in lowercase so
 * that capitalization never changes where a slot lands.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedPartySlot

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedParentSelectScreenVisibleSlotsInlinedSortedByClosure : Comparator<BreedPartySlot> {
    override fun compare(a: BreedPartySlot, b: BreedPartySlot): Int =
        BreedUi.displayName(a.info.species).lowercase()
            .compareTo(BreedUi.displayName(b.info.species).lowercase())
}
