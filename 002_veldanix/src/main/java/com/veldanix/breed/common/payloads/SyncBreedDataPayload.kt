package com.veldanix.breed.common.payloads

/** Server → client: refresh egg/pair list. No screen-open config. */
data class SyncBreedDataPayload(
    val pairs: List<BreedPairEntry>,
    val eggs: List<BreedEggEntry>,
) : S2CBreedPayload
