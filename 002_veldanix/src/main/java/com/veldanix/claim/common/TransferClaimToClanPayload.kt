package com.veldanix.claim.common

/** Client to server - transfer a claim to a clan. */
data class TransferClaimToClanPayload(val claimId: String) : C2SClaimPayload
