/*
 * Client-sent chunk coordinates that select a claim by position rather than ID.
 */
package com.veldanix.claim.common

data class RequestClaimDetailByChunkPayload(
    val chunkX: Int,
    val chunkZ: Int
) : C2SClaimPayload
