package com.veldanix.claim.common

/** Client to server - transfer claim ownership. */
data class TransferClaimOwnerPayload(val claimId: String, val playerName: String) : C2SClaimPayload
