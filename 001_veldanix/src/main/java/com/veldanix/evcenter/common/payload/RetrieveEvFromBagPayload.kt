/*
 * Client-to-server request naming, by UUID, the entry to retrieve from the bag.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID

data class RetrieveEvFromBagPayload(val entryId: UUID) : C2SEvCenterPayload
