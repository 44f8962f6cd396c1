/*
 * Holds the claim id, player name and rank sent as a C2SClaimPayload.
 */
package com.veldanix.claim.common

data class AddClaimMemberPayload(
    val claimId: String,
    val playerName: String,
    val rank: String,
) : C2SClaimPayload
