/*
 * Carries the battle factory state a client needs to open its screen: floor progress, lives,
 * balance, run flag, mode, defeat counts, speedrun start time and rental pool. Its codec writes
 * these as an untagged sequence and rebuilds the data class by position.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenBattleFactoryScreenPayload(
    val currentFloor: Int,
    val maxFloors: Int,
    val lives: Int,
    val bpBalance: Int,
    val runActive: Boolean,
    val mode: String,
    val pokemonsDefeated: Int,
    val pokemonsPerFloor: Int,
    val speedrunStartTime: Long,
    val rentalPool: List<RentalEntry>
) : S2CBattleFactoryPayload {
    companion object {
        /**
         * The reader fills constructor arguments by position, so the write order here must match
         * the field order. For example, swapping lives and bpBalance on one side only would
         * silently exchange the two values instead of failing.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenBattleFactoryScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_53002(value.currentFloor)
                    buf.method_53002(value.maxFloors)
                    buf.method_53002(value.lives)
                    buf.method_53002(value.bpBalance)
                    buf.method_52964(value.runActive)
                    buf.method_10814(value.mode)
                    buf.method_53002(value.pokemonsDefeated)
                    buf.method_53002(value.pokemonsPerFloor)
                    buf.method_52974(value.speedrunStartTime)
                    // The rental pool list goes last on both sides, right after the speedrun long.
                    RentalEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.rentalPool)
                },
                { buf ->
                    OpenBattleFactoryScreenPayload(
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readBoolean(),
                        buf.method_19772(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readLong(),
                        RentalEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    )
                }
            )
    }
}
