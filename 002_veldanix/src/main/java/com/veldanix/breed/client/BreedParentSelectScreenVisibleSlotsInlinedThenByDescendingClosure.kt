/*
 * Adds a tie-breaker after previous. A nonzero result from previous stands, and only ties are
 * settled by the screen's ivTotal, with b's total compared to a's so that the larger total sorts
 * first.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedPartySlot

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedParentSelectScreenVisibleSlotsInlinedThenByDescendingClosure(
    private val previous: Comparator<BreedPartySlot>,
    private val screen: BreedParentSelectScreen
) : Comparator<BreedPartySlot> {
    override fun compare(a: BreedPartySlot, b: BreedPartySlot): Int =
        previous.compare(a, b).let {
            if (it != 0) it
            else screen.ivTotal(b.info) compareTo screen.ivTotal(a.info)
        }
}
