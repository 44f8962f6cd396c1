/*
 * Registers one receiver for the ranked packet ID and dispatches each payload by its concrete type
 * on the client. Each branch that touches the shared RankedClientData store writes it before
 * opening or refreshing a ranked screen, so the screen sees the new values.
 */
package com.veldanix.ranked.client

import com.veldanix.ranked.common.payloads.OpenRankedScreenPayload
import com.veldanix.ranked.common.payloads.RankedFeedbackPayload
import com.veldanix.ranked.common.payloads.S2CRankedPayload
import com.veldanix.ranked.common.payloads.SyncRankedDataPayload
import com.veldanix.ranked.common.payloads.SyncRankedHistoryPayload
import com.veldanix.ranked.common.payloads.SyncRankedLeaderboardPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class RankedClient : ClientModInitializer {

    override fun onInitializeClient() {
        // One global receiver covers all five payload types; the handling runs as a task passed to
        // the client's execute, not inline in the receiver callback.
        ClientPlayNetworking.registerGlobalReceiver(S2CRankedPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenRankedScreenPayload -> {
                        // Player info, ranks, tier and season are all stored before the new
                        // RankedScreen is constructed and passed to method_1507.
                        RankedClientData.updateFromPlayerInfo(payload.playerInfo)
                        RankedClientData.allRanks = payload.allRanks
                        RankedClientData.tier = payload.tier
                        RankedClientData.seasonName = payload.seasonName
                        RankedClientData.seasonEndTimestamp = payload.seasonEndTimestamp
                        context.client().method_1507(RankedScreen())
                    }
                    is SyncRankedDataPayload -> {
                        // Only player stats change here; a refresh happens only when field_1755
                        // holds a RankedScreen, and nothing is redrawn otherwise.
                        RankedClientData.updateFromPlayerInfo(payload.playerInfo)
                        (context.client().field_1755 as? RankedScreen)?.refreshData()
                    }
                    is SyncRankedLeaderboardPayload -> {
                        // The three leaderboard fields are replaced together, then only a
                        // RankedLeaderboardScreen held in field_1755 is refreshed.
                        RankedClientData.leaderboardEntries = payload.entries
                        RankedClientData.leaderboardPlayerPosition = payload.playerPosition
                        RankedClientData.leaderboardTotalPlayers = payload.totalPlayers
                        (context.client().field_1755 as? RankedLeaderboardScreen)?.refreshData()
                    }
                    is SyncRankedHistoryPayload -> {
                        RankedClientData.matchHistory = payload.entries
                        (context.client().field_1755 as? RankedHistoryScreen)?.refreshData()
                    }
                    is RankedFeedbackPayload -> {
                        context.client().field_1705.method_1743().method_1812(payload.message)
                    }
                }
            }
        }
    }
}
