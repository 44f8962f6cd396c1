/*
 * Describes one leaderboard row: player id, name, highest floor, rank, a current-player flag and a
 * score. Its codec writes these six fields in a fixed order and reads them back in that same
 * order.
 */
package com.veldanix.battlefactory.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class LeaderboardEntry(
    val uuid: UUID,
    val name: String,
    val highestFloor: Int,
    val rank: Int,
    val isCurrentPlayer: Boolean,
    val scoreValue: Long = 0L
) {
    companion object {
        val CODEC: class_9139<class_9129, LeaderboardEntry> = class_9139.method_56438(
            { entry, buf ->
                buf.method_10797(entry.uuid)
                buf.method_10814(entry.name)
                buf.method_53002(entry.highestFloor)
                buf.method_53002(entry.rank)
                buf.method_52964(entry.isCurrentPlayer)
                // scoreValue defaults to 0 only when constructed in code; it is always written
                // here, so decoded entries keep the sender's value.
                buf.method_52974(entry.scoreValue)
            },
            { buf ->
                val uuid = buf.method_10790()
                val name = buf.method_19772()
                // Reads must mirror the write order exactly; floor and rank are both Ints, so
                // reordering either side would silently swap them.
                val floor = buf.readInt()
                val rank = buf.readInt()
                val isPlayer = buf.readBoolean()
                val score = buf.readLong()
                LeaderboardEntry(uuid, name, floor, rank, isPlayer, score)
            }
        )
    }
}
