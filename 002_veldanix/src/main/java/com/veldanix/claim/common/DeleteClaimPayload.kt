package com.veldanix.claim.common

import java.util.UUID

/** C2S: request deletion of a claim. */
data class DeleteClaimPayload(val claimId: UUID) : C2SClaimPayload
