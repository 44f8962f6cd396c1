/*
 * Client-sent claim ID and new name, both carried as plain strings.
 */
package com.veldanix.claim.common

data class RenameClaimPayload(
    val claimId: String,
    val newName: String
) : C2SClaimPayload
