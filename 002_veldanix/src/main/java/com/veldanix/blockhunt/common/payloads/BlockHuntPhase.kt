/*
 * Lists the game phases, from IDLE through ENDING, that phase updates carry.
 */
package com.veldanix.blockhunt.common.payloads

enum class BlockHuntPhase {
    IDLE,
    LOBBY,
    STARTING,
    HIDING,
    SEEKING,
    ENDING,
}
