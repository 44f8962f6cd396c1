/*
 * Names the three roles sent in role updates, which encode them by ordinal, so their order
 * matters.
 */
package com.veldanix.blockhunt.common.payloads

enum class BlockHuntRole {
    HIDER,
    SEEKER,
    SPECTATOR
}
