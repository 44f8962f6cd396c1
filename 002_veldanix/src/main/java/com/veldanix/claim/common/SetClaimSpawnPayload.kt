/*
 * Client-to-server message carrying only the id of the claim whose spawn is set.
 */
package com.veldanix.claim.common

data class SetClaimSpawnPayload(val claimId: String) : C2SClaimPayload
