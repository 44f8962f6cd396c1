/*
 * Puts shiny slots ahead of non-shiny ones by comparing b's flag to a's. With a shiny and b not,
 * false.compareTo(true) is -1, so a comes first.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedPartySlot

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class BreedParentSelectScreenVisibleSlotsInlinedCompareByDescendingClosure : Comparator<BreedPartySlot> {
    override fun compare(a: BreedPartySlot, b: BreedPartySlot): Int =
        b.info.shiny.compareTo(a.info.shiny)  // shiny slots float to top
}
