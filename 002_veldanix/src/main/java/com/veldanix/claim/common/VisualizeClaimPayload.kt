package com.veldanix.claim.common

/** Client to server - visualize a claim. */
data class VisualizeClaimPayload(val claimId: String) : C2SClaimPayload
