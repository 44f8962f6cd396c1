package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedEggEntry
import com.veldanix.breed.common.payloads.BreedPairEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side cache of breeding menu data, updated by incoming [S2CBreedPayload]s.
 */
@Environment(EnvType.CLIENT)
object BreedClientData {
    /**
     * These defaults are in effect until the first OpenBreedScreenPayload arrives.
     */
    var pairs: List<BreedPairEntry> = emptyList()
    var eggs:  List<BreedEggEntry>  = emptyList()
    var maxSlots: Int      = 1
    var bagCapacity: Int   = 16
    var secondsPerEgg: Int = 1800

    /**
     * Updates the pair list and egg bag. Config fields default to their current
     * values.
     */
    fun update(
        pairs:         List<BreedPairEntry>,
        eggs:          List<BreedEggEntry>,
        maxSlots:      Int                 = this.maxSlots,
        bagCapacity:   Int                 = this.bagCapacity,
        secondsPerEgg: Int                 = this.secondsPerEgg
    ) {
        this.pairs         = pairs
        this.eggs          = eggs
        this.maxSlots      = maxSlots
        this.bagCapacity   = bagCapacity
        this.secondsPerEgg = secondsPerEgg
    }
}
