/*
 * Holds the player's team and a defeated team as lists of RentalEntry, sent as an
 * S2CBattleFactoryPayload. Its codec writes the player team and then the defeated team into one
 * buffer, using RentalEntry.CODEC wrapped for list values.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncSwapOptionsPayload(
    val playerTeam: List<RentalEntry>,
    val defeatedTeam: List<RentalEntry>
) : S2CBattleFactoryPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncSwapOptionsPayload> =
            class_9139.method_56438(
                { p, b ->
                    RentalEntry.CODEC.method_56433(class_9135.method_56363()).encode(b, p.playerTeam)
                    RentalEntry.CODEC.method_56433(class_9135.method_56363()).encode(b, p.defeatedTeam)
                },
                { b ->
                    val playerTeam = RentalEntry.CODEC.method_56433(class_9135.method_56363()).decode(b)
                    // Decoding must read in the order encoding wrote, or each team would receive
                    // the other's entries.
                    val defeatedTeam = RentalEntry.CODEC.method_56433(class_9135.method_56363()).decode(b)
                    SyncSwapOptionsPayload(playerTeam, defeatedTeam)
                }
            )
    }
}
