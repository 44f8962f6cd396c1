/*
 * Client-to-server message naming, by id string, the claim to teleport to.
 */
package com.veldanix.claim.common

data class TeleportClaimPayload(val claimId: String) : C2SClaimPayload
