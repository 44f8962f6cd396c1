/*
 * Immutable record of one bid: the bidder's UUID and name, the amount and a timestamp.
 */
package com.veldanix.gts.common

import java.util.UUID

data class Bid(
    val bidderUuid: UUID,
    val bidderName: String,
    val amount: Long,
    val timestamp: Long
)
