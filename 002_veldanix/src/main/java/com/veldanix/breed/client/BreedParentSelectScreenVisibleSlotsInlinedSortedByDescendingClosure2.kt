/*
 * Swaps the operands to sort by level, highest first. Levels 30 for a and 12 for b give
 * 12.compareTo(30), which is negative, so a leads.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedPartySlot

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedParentSelectScreenVisibleSlotsInlinedSortedByDescendingClosure2 : Comparator<BreedPartySlot> {
    override fun compare(a: BreedPartySlot, b: BreedPartySlot): Int =
        b.info.level.compareTo(a.info.level)  // higher level sorts first
}
