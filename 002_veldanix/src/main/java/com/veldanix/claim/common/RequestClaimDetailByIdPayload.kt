/*
 * Client-sent claim ID string, the counterpart to looking a claim up by chunk.
 */
package com.veldanix.claim.common

data class RequestClaimDetailByIdPayload(
    val claimId: String
) : C2SClaimPayload
