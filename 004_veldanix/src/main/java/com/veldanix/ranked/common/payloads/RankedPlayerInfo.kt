/*
 * Carries one player's ranked standing and the codec that moves it through a packet buffer. The
 * standing covers rating, current and next rank with their minimum ratings, win, loss and draw
 * counts, streaks, leaderboard position, and queue or match state. The encoder writes all fifteen
 * fields in declaration order. The decoder rebuilds the object by reading them back in that same
 * order, so the two lambdas must always change together.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RankedPlayerInfo(
    val elo: Int,
    val rankName: String,
    val tierKey: String,
    val division: Int,
    val wins: Int,
    val losses: Int,
    val draws: Int,
    val winStreak: Int,
    val lossStreak: Int,
    val inQueue: Boolean,
    val inMatch: Boolean,
    val rankPosition: Int,
    val nextRankName: String,
    val nextRankMinElo: Int,
    val currentRankMinElo: Int
) {
    companion object {
        /**
         * The wire layout has no field tags: three strings, two booleans and ten ints follow one
         * another, so inserting a field in the middle shifts every later read.
         */
        val CODEC: class_9139<class_9129, RankedPlayerInfo> = class_9139.method_56438(
            { value, buf ->
                buf.method_53002(value.elo)
                buf.method_10814(value.rankName)
                buf.method_10814(value.tierKey)
                buf.method_53002(value.division)
                buf.method_53002(value.wins)
                buf.method_53002(value.losses)
                buf.method_53002(value.draws)
                buf.method_53002(value.winStreak)
                buf.method_53002(value.lossStreak)
                // The two flags sit between the streak counts and rankPosition, so the decoder's
                // two readBoolean calls must stay at that spot.
                buf.method_52964(value.inQueue)
                buf.method_52964(value.inMatch)
                buf.method_53002(value.rankPosition)
                buf.method_10814(value.nextRankName)
                buf.method_53002(value.nextRankMinElo)
                buf.method_53002(value.currentRankMinElo)
            },
            { buf ->
                RankedPlayerInfo(
                    buf.readInt(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt()
                )
            }
        )
    }
}
