/*
 * Carries only the UUID of the training entry that the request targets.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID

data class WithdrawTrainingPayload(val entryId: UUID) : C2SEvCenterPayload
