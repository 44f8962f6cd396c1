/*
 * Lists the three solidify states in declaration order: MOVING, SOLIDIFYING, SOLID.
 */
package com.veldanix.blockhunt.common.payloads

enum class BlockHuntSolidifyState {
    MOVING,
    SOLIDIFYING,
    SOLID
}
