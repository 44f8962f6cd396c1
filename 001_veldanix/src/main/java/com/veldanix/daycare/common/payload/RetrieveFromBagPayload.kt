/*
 * A C2SDaycarePayload carrying only one entry UUID, held in entryId.
 */
package com.veldanix.daycare.common.payload

import java.util.UUID

data class RetrieveFromBagPayload(val entryId: UUID) : C2SDaycarePayload
