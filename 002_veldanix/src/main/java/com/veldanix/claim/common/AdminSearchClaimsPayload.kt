/*
 * Holds a single query string sent as a C2SClaimPayload.
 */
package com.veldanix.claim.common

data class AdminSearchClaimsPayload(val query: String) : C2SClaimPayload
