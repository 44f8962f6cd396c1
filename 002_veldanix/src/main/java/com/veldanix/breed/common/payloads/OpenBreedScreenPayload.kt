/*
 * Groups pair and egg entries with slot, bag and per-egg second counts.
 */
package com.veldanix.breed.common.payloads

data class OpenBreedScreenPayload(
    val pairs: List<BreedPairEntry>,
    val eggs: List<BreedEggEntry>,
    val maxSlots: Int,
    val bagCapacity: Int,
    val secondsPerEgg: Int,
) : S2CBreedPayload
