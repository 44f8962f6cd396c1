/*
 * Enumerates five server-to-client ranked actions: opening a screen, three kinds of sync, and
 * feedback.
 */
package com.veldanix.ranked.common.payloads

enum class S2CRankedAction {
    OPEN_SCREEN,
    SYNC_DATA,
    SYNC_LEADERBOARD,
    SYNC_HISTORY,
    FEEDBACK
}
