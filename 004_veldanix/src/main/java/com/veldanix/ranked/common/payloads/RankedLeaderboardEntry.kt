/*
 * Holds one ranked leaderboard row as an immutable value, with a codec that writes its eight
 * fields to a buffer and rebuilds the row by reading them back in the same fixed order.
 */
package com.veldanix.ranked.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

data class RankedLeaderboardEntry(
    val uuid: UUID,
    val name: String,
    val elo: Int,
    val rankName: String,
    val tierKey: String,
    val division: Int,
    val position: Int,
    val isCurrentPlayer: Boolean,
) {
    companion object {
        /**
         * The read lambda must consume fields in exactly the order the write lambda emits them.
         * Swapping two same-typed fields, such as elo and division, would still decode but would
         * silently mix up their values.
         */
        val CODEC: class_9139<class_9129, RankedLeaderboardEntry> =
            class_9139.method_56438<class_9129, RankedLeaderboardEntry>(
                { value, buf ->
                    buf.method_10797(value.uuid)
                    buf.method_10814(value.name)
                    buf.method_53002(value.elo)
                    buf.method_10814(value.rankName)
                    buf.method_10814(value.tierKey)
                    buf.method_53002(value.division)
                    buf.method_53002(value.position)
                    buf.method_52964(value.isCurrentPlayer)
                },
                { buf ->
                    RankedLeaderboardEntry(
                        buf.method_10790(),
                        buf.method_19772(),
                        buf.readInt(),
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.readInt(),
                        buf.readInt(),
                        buf.readBoolean(),
                    )
                },
            )
    }
}
