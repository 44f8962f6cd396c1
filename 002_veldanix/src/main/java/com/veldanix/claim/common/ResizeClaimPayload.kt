/*
 * Client-sent claim ID with new bounds given as minimum and maximum X and Z.
 */
package com.veldanix.claim.common

data class ResizeClaimPayload(
    val claimId: String,
    val minX: Int,
    val minZ: Int,
    val maxX: Int,
    val maxZ: Int
) : C2SClaimPayload
