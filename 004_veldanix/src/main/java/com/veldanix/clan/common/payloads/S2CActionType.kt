/*
 * A tag written before each S2CClanPayload body so the decoder can pick the right subtype.
 */
package com.veldanix.clan.common.payloads

enum class S2CActionType {
    OPEN_SCREEN,
    SYNC_DATA,
    SYNC_PLAYER_NAMES,
    SYNC_LEADERBOARD,
    SYNC_INVITES,
    ACTION_RESULT,
    FEEDBACK
}
