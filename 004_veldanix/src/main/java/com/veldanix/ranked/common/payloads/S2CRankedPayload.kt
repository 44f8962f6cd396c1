/*
 * Defines the closed set of server-to-client ranked payloads and the one codec that carries all of
 * them. Every subtype reports the same payload ID, so that ID alone cannot tell them apart.
 * Encoding writes an S2CRankedAction tag and then hands the payload to its subtype's DIRECT_CODEC.
 * Decoding reads the tag first and picks the matching DIRECT_CODEC, so each subtype's tag and body
 * codec must stay paired the same way in both lambdas.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CRankedPayload : class_8710 {

    /**
     * Each subtype inherits this, so all ranked server messages share one channel and only the
     * action tag inside the buffer distinguishes them.
     */
    override fun method_56479(): class_8710.class_9154<out S2CRankedPayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CRankedPayload> =
            class_8710.class_9154(class_2960.method_60655("ranked", "rk_s2c"))

        // Each payload is written as its action tag followed by the payload's own codec
        val CODEC: class_9139<class_9129, S2CRankedPayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is OpenRankedScreenPayload -> {
                        // The tag must be written before the body because the decoder reads it
                        // first to choose which body codec runs.
                        buf.method_10817(S2CRankedAction.OPEN_SCREEN)
                        OpenRankedScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncRankedDataPayload -> {
                        buf.method_10817(S2CRankedAction.SYNC_DATA)
                        SyncRankedDataPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncRankedLeaderboardPayload -> {
                        buf.method_10817(S2CRankedAction.SYNC_LEADERBOARD)
                        SyncRankedLeaderboardPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncRankedHistoryPayload -> {
                        buf.method_10817(S2CRankedAction.SYNC_HISTORY)
                        SyncRankedHistoryPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is RankedFeedbackPayload -> {
                        buf.method_10817(S2CRankedAction.FEEDBACK)
                        RankedFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val payload: S2CRankedPayload = when (buf.method_10818(S2CRankedAction::class.java)) {
                    // This `when` is an expression assigned to a value, so it must cover every
                    // S2CRankedAction constant. A new action therefore needs a branch here before
                    // the code compiles.
                    S2CRankedAction.OPEN_SCREEN -> OpenRankedScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CRankedAction.SYNC_DATA -> SyncRankedDataPayload.DIRECT_CODEC.decode(buf)
                    S2CRankedAction.SYNC_LEADERBOARD -> SyncRankedLeaderboardPayload.DIRECT_CODEC.decode(buf)
                    S2CRankedAction.SYNC_HISTORY -> SyncRankedHistoryPayload.DIRECT_CODEC.decode(buf)
                    S2CRankedAction.FEEDBACK -> RankedFeedbackPayload.DIRECT_CODEC.decode(buf)
                }
                // The explicit S2CRankedPayload type on `payload` lets the branches' different
                // subtypes unify into the lambda's declared result type.
                payload
            }
        )
    }
}
