/*
 * Client-sent pair of claim ID and member UUID, both as strings.
 */
package com.veldanix.claim.common

data class RemoveClaimMemberPayload(
    val claimId: String,
    val memberUuid: String
) : C2SClaimPayload
