/*
 * Client-sent chunk coordinates plus a radius, all held as plain integers.
 */
package com.veldanix.claim.common

data class RequestChunkMapPayload(
    val chunkX: Int,
    val chunkZ: Int,
    val radius: Int
) : C2SClaimPayload
