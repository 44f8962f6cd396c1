package com.veldanix.claim.common

/** C2S: create a subdivision of [parentClaimId] with the given bounds, optionally named. */
data class CreateSubdivisionPayload(
    val parentClaimId: String,
    val minX: Int,
    val minZ: Int,
    val maxX: Int,
    val maxZ: Int,
    val name: String = "",
) : C2SClaimPayload
