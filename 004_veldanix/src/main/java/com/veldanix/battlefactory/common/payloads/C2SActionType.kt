/*
 * Tags for each client-to-server action. The C2S codec writes one entry ahead of any data that
 * action carries.
 */
package com.veldanix.battlefactory.common.payloads

internal enum class C2SActionType {
    REQUEST_SYNC,
    SELECT_RENTAL,
    CONFIRM_RENTAL,
    START_BATTLE,
    FORFEIT_RUN,
    CONFIRM_SWAP,
    SKIP_SWAP,
    REQUEST_LEADERBOARD,
    REQUEST_ACTIVE_PLAYERS,
    CLOSE_SCREEN,
}
