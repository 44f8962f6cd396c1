package com.veldanix.battlefactory.common.payloads

/**
 * Internal, so these action kinds can be used only inside this module.
 */
internal enum class S2CActionType {
    OPEN_SCREEN,
    SYNC_DATA,
    // List of Pokemon available for rental
    SYNC_RENTAL_POOL,
    // List of Pokemon the player has rented
    SYNC_RENTAL_TEAM,
    SYNC_SWAP_OPTIONS,
    // Leaderboard snapshot
    SYNC_LEADERBOARD,
    // Players with active Battle Factory sessions
    SYNC_ACTIVE_PLAYERS,
    LOCK_IN_RESULT,
    // Open the swap selection screen
    OPEN_SWAP_SCREEN,
    // Server feedback message for the client to show
    FEEDBACK
}
