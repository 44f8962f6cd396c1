/*
 * Defines the sealed family of server-to-client clan messages and one codec shared by all of them.
 * When encoding, the codec matches the runtime subtype, writes the matching S2CActionType, then
 * hands the payload to that subtype's DIRECT_CODEC. When decoding, it reads the tag first and lets
 * it choose which DIRECT_CODEC reads the rest. Every subtype reports the same ID, so only the tag
 * tells the message kinds apart. The pairing of tag and codec must therefore agree in both
 * directions.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CClanPayload : class_8710 {
    companion object {
        /**
         * A single identifier in the leanclan namespace. The method_56479 override below returns
         * it for every subtype.
         */
        val ID: class_8710.class_9154<S2CClanPayload> = class_8710.class_9154(class_2960.method_60655("leanclan", "clan_s2c"))

        // Writes the action type first, then the payload with its own codec
        val CODEC: class_9139<class_9129, S2CClanPayload> = class_9139.method_56438<class_9129, S2CClanPayload>(
            { payload, buf ->
                when (payload) {
                    is OpenClanScreenPayload -> {
                        // Each branch must write the tag whose decode branch calls this same
                        // DIRECT_CODEC. A mismatched tag would make the reader parse these bytes
                        // with another subtype's layout.
                        buf.method_10817(S2CActionType.OPEN_SCREEN)
                        OpenClanScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncClanDataPayload -> {
                        buf.method_10817(S2CActionType.SYNC_DATA)
                        SyncClanDataPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncPlayerNamesPayload -> {
                        buf.method_10817(S2CActionType.SYNC_PLAYER_NAMES)
                        SyncPlayerNamesPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncClanLeaderboardPayload -> {
                        buf.method_10817(S2CActionType.SYNC_LEADERBOARD)
                        SyncClanLeaderboardPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncClanInvitesPayload -> {
                        buf.method_10817(S2CActionType.SYNC_INVITES)
                        SyncClanInvitesPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is ClanActionResultPayload -> {
                        buf.method_10817(S2CActionType.ACTION_RESULT)
                        ClanActionResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is ClanFeedbackPayload -> {
                        buf.method_10817(S2CActionType.FEEDBACK)
                        ClanFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val type = buf.method_10818(S2CActionType::class.java)
                // This when is the lambda's result, so it must cover every S2CActionType constant.
                // A new constant won't compile until it has a branch here.
                when (type) {
                    S2CActionType.OPEN_SCREEN -> OpenClanScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_DATA -> SyncClanDataPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_PLAYER_NAMES -> SyncPlayerNamesPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_LEADERBOARD -> SyncClanLeaderboardPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.SYNC_INVITES -> SyncClanInvitesPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.ACTION_RESULT -> ClanActionResultPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.FEEDBACK -> ClanFeedbackPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }

    override fun method_56479(): class_8710.class_9154<out S2CClanPayload> = ID
}
