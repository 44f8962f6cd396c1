/*
 * Lists the four kinds of hit feedback that BlockHuntHitFeedbackPayload carries.
 */
package com.veldanix.blockhunt.common.payloads

enum class BlockHuntHitFeedbackType {
    MISS,
    HIT,
    ELIMINATION,
    DENIED
}
