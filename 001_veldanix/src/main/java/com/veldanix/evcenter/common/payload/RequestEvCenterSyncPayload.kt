/*
 * Client-to-server sync request with no fields; being an object, every send uses the one instance.
 */
package com.veldanix.evcenter.common.payload

object RequestEvCenterSyncPayload : C2SEvCenterPayload
