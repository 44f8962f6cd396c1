/*
 * Sends leaderboard entries, the viewing player's rank and a mode name to the client. The codec
 * writes the list, then the rank, then the mode, and reads them back in that order.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncLeaderboardPayload(
    val entries: List<LeaderboardEntry>,
    val playerRank: Int,
    val mode: String = "NORMAL"
) : S2CBattleFactoryPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncLeaderboardPayload> =
            class_9139.method_56438(
                { data, buf ->
                    LeaderboardEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, data.entries)
                    buf.method_53002(data.playerRank)
                    // The "NORMAL" default applies only when the payload is built in code. The
                    // mode is always written and decoded explicitly.
                    buf.method_10814(data.mode)
                },
                { buf ->
                    SyncLeaderboardPayload(
                        LeaderboardEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                        buf.readInt(),
                        buf.method_19772()
                    )
                }
            )
    }
}
