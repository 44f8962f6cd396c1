/*
 * Defines the single server-to-client payload family for the battle factory. Every subtype reports
 * the same ID, so they all travel on one channel. CODEC tells them apart by writing an
 * S2CActionType tag before each subtype's own DIRECT_CODEC body. On decode, the tag is read first
 * and picks which DIRECT_CODEC reads the rest, so the encoder and decoder must agree branch for
 * branch. Adding a subtype needs a new action type plus a matching branch in both lambdas.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CBattleFactoryPayload : class_8710 {
    /**
     * Every subtype inherits this override, so the channel ID alone cannot tell payloads apart;
     * the action tag written by CODEC does that.
     */
    override fun method_56479(): class_8710.class_9154<out S2CBattleFactoryPayload> = ID

    companion object {
        /**
         * Built once in the companion as battlefactory:bf_s2c and returned for all subtypes.
         */
        val ID: class_8710.class_9154<S2CBattleFactoryPayload> = class_8710.class_9154(
            class_2960.method_60655("battlefactory", "bf_s2c")
        )

        // Each payload is written as its action type followed by the payload's own codec
        val CODEC: class_9139<class_9129, S2CBattleFactoryPayload> = class_9139.method_56438<class_9129, S2CBattleFactoryPayload>(
            { payload, buf ->
                when (payload) {
                    is OpenBattleFactoryScreenPayload -> {
                        // The tag must come before the body, because the decoder reads it first to
                        // choose which DIRECT_CODEC reads the remaining bytes. For example, an
                        // OpenBattleFactoryScreenPayload is sent as OPEN_SCREEN followed by its
                        // own fields.
                        buf.method_10817(S2CActionType.OPEN_SCREEN)
                        OpenBattleFactoryScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncBattleFactoryDataPayload   -> {
                        buf.method_10817(S2CActionType.SYNC_DATA)
                        SyncBattleFactoryDataPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncRentalPoolPayload           -> {
                        buf.method_10817(S2CActionType.SYNC_RENTAL_POOL)
                        SyncRentalPoolPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncRentalTeamPayload           -> {
                        buf.method_10817(S2CActionType.SYNC_RENTAL_TEAM)
                        SyncRentalTeamPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncSwapOptionsPayload          -> {
                        buf.method_10817(S2CActionType.SYNC_SWAP_OPTIONS)
                        SyncSwapOptionsPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncLeaderboardPayload          -> {
                        buf.method_10817(S2CActionType.SYNC_LEADERBOARD)
                        SyncLeaderboardPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncActivePlayersPayload        -> {
                        buf.method_10817(S2CActionType.SYNC_ACTIVE_PLAYERS)
                        SyncActivePlayersPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is LockInResultPayload             -> {
                        buf.method_10817(S2CActionType.LOCK_IN_RESULT)
                        LockInResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is OpenSwapScreenPayload           -> {
                        buf.method_10817(S2CActionType.OPEN_SWAP_SCREEN)
                        OpenSwapScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is BattleFactoryFeedbackPayload    -> {
                        buf.method_10817(S2CActionType.FEEDBACK)
                        BattleFactoryFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val type = buf.method_10818(S2CActionType::class.java)
                // The tag read here must map to the constant the sender wrote, so both sides need
                // the same S2CActionType. A mismatched tag would hand the body to the wrong
                // DIRECT_CODEC.
                when (type) {
                    S2CActionType.OPEN_SCREEN        -> OpenBattleFactoryScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_DATA          -> SyncBattleFactoryDataPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_RENTAL_POOL   -> SyncRentalPoolPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_RENTAL_TEAM   -> SyncRentalTeamPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_SWAP_OPTIONS  -> SyncSwapOptionsPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_LEADERBOARD   -> SyncLeaderboardPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_ACTIVE_PLAYERS -> SyncActivePlayersPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.LOCK_IN_RESULT     -> LockInResultPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.OPEN_SWAP_SCREEN   -> OpenSwapScreenPayload.DIRECT_CODEC.decode(buf)
                    // Each branch returns its decoded subtype, which becomes the lambda's result
                    // as an S2CBattleFactoryPayload.
                    S2CActionType.FEEDBACK           -> BattleFactoryFeedbackPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
