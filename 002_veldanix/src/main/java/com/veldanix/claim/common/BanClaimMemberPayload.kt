/*
 * Holds the claim id and player name sent as a C2SClaimPayload.
 */
package com.veldanix.claim.common

data class BanClaimMemberPayload(
    val claimId: String,
    val playerName: String,
) : C2SClaimPayload
