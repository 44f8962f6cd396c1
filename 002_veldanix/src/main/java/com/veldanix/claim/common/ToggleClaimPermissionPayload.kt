/*
 * Client-to-server message naming a claim, a rank and a permission, each as a plain string.
 */
package com.veldanix.claim.common

data class ToggleClaimPermissionPayload(val claimId: String, val rank: String, val permission: String) : C2SClaimPayload
