/*
 * Client-to-server message carrying a claim id, a member UUID and a rank, all as strings.
 */
package com.veldanix.claim.common

data class SetClaimMemberRankPayload(val claimId: String, val memberUuid: String, val rank: String) : C2SClaimPayload
