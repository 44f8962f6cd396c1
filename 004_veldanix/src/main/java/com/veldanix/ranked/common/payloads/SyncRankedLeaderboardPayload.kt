/*
 * Sends a page of leaderboard entries plus the receiving player's position and the total player
 * count. The body is the entry list followed by two ints, and the decoder must read them back in
 * that order.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncRankedLeaderboardPayload(
    val entries: List<RankedLeaderboardEntry>,
    val playerPosition: Int,
    val totalPlayers: Int,
) : S2CRankedPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncRankedLeaderboardPayload> =
            class_9139.method_56438(
                { value, buf ->
                    RankedLeaderboardEntry.CODEC.method_56433(class_9135.method_56363())
                        .encode(buf, value.entries)
                    // Both values are plain ints written after the list. The decoder's named
                    // arguments run in the order written, so they read entries, then
                    // playerPosition, then totalPlayers. Swapping these two writes would silently
                    // swap the values.
                    buf.method_53002(value.playerPosition)
                    buf.method_53002(value.totalPlayers)
                },
                { buf ->
                    SyncRankedLeaderboardPayload(
                        entries =
                            RankedLeaderboardEntry.CODEC.method_56433(class_9135.method_56363())
                                .decode(buf),
                        playerPosition = buf.readInt(),
                        totalPlayers = buf.readInt(),
                    )
                },
            )
    }
}
