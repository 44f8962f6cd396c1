/*
 * A singleton object: the refresh request has no fields, so one instance serves all.
 */
package com.veldanix.claim.common

object RequestRefreshPayload : C2SClaimPayload
