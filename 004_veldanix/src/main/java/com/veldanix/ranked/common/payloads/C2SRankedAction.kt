/*
 * Wire tags, one for each singleton client-to-server request.
 */
package com.veldanix.ranked.common.payloads

enum class C2SRankedAction {
    REQUEST_SYNC,
    REQUEST_LEADERBOARD,
    REQUEST_HISTORY,
    JOIN_QUEUE,
    LEAVE_QUEUE
}
