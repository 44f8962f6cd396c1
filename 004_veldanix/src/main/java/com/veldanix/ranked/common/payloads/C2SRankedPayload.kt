/*
 * Defines a sealed family of client-to-server requests that share one ID and one codec. Encoding
 * maps each singleton object to its action tag, and decoding reads the tag back and returns the
 * matching object. Because the interface is sealed and the enum names each request, both when
 * expressions are exhaustive without an else branch. Adding a request therefore means adding an
 * object, an enum constant and a branch on each side of the codec.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SRankedPayload : class_8710 {

    /**
     * Default ID; each shown object also overrides it with this same value.
     */
    override fun method_56479(): class_8710.class_9154<out C2SRankedPayload> = ID

    companion object {

        val ID = class_8710.class_9154<C2SRankedPayload>(class_2960.method_60655("ranked", "rk_c2s"))

        // Every client-to-server payload is a singleton, so only the action tag goes over the wire
        val CODEC: class_9139<class_9129, C2SRankedPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    when (payload) {
                        is RequestRankedSyncPayload ->
                            buf.method_10817(C2SRankedAction.REQUEST_SYNC)

                        is RequestRankedLeaderboardPayload ->
                            buf.method_10817(C2SRankedAction.REQUEST_LEADERBOARD)

                        is RequestRankedHistoryPayload ->
                            buf.method_10817(C2SRankedAction.REQUEST_HISTORY)

                        is JoinRankedQueuePayload ->
                            buf.method_10817(C2SRankedAction.JOIN_QUEUE)

                        is LeaveRankedQueuePayload ->
                            buf.method_10817(C2SRankedAction.LEAVE_QUEUE)
                    }
                },
                { buf ->
                    val action = buf.method_10818(C2SRankedAction::class.java)
                    // Decoding returns the same singleton instance each time, so a receiver can
                    // match requests by identity.
                    when (action) {
                        C2SRankedAction.REQUEST_SYNC ->
                            RequestRankedSyncPayload

                        C2SRankedAction.REQUEST_LEADERBOARD ->
                            RequestRankedLeaderboardPayload

                        C2SRankedAction.REQUEST_HISTORY ->
                            RequestRankedHistoryPayload

                        C2SRankedAction.JOIN_QUEUE ->
                            JoinRankedQueuePayload

                        C2SRankedAction.LEAVE_QUEUE ->
                            LeaveRankedQueuePayload
                    }
                }
            )
    }
}
