/*
 * Registers a single client receiver for the clan payload ID and branches on each payload's
 * concrete type. Every branch first writes the received values into the ClanClientData singleton
 * and only then notifies an open ClanScreen, so the screen reads the new cache. Feedback payloads
 * skip the cache entirely and hand their message straight to the client.
 */
package com.veldanix.clan.client

import com.veldanix.clan.common.payloads.ClanActionResultPayload
import com.veldanix.clan.common.payloads.ClanFeedbackPayload
import com.veldanix.clan.common.payloads.OpenClanScreenPayload
import com.veldanix.clan.common.payloads.S2CClanPayload
import com.veldanix.clan.common.payloads.SyncClanDataPayload
import com.veldanix.clan.common.payloads.SyncClanInvitesPayload
import com.veldanix.clan.common.payloads.SyncClanLeaderboardPayload
import com.veldanix.clan.common.payloads.SyncPlayerNamesPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class ClanClient : ClientModInitializer {
    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CClanPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenClanScreenPayload -> {
                        // OpenClanScreenPayload carries a full SyncClanDataPayload, so the cache
                        // is filled before the new ClanScreen is built and handed to the client.
                        ClanClientData.updateFromSync(payload.data)
                        context.client().method_1507(ClanScreen())
                    }
                    is SyncClanDataPayload -> {
                        ClanClientData.updateFromSync(payload)
                        // Only a current screen that is a ClanScreen gets refreshed; any other
                        // value, null included, leaves just the cache updated for later reads.
                        val screen = context.client().field_1755
                        if (screen is ClanScreen) screen.refreshData()
                    }
                    is SyncPlayerNamesPayload -> {
                        ClanClientData.allPlayerNames = payload.names
                        val screen = context.client().field_1755
                        if (screen is ClanScreen) screen.onPlayerNamesReceived()
                    }
                    is SyncClanLeaderboardPayload -> {
                        ClanClientData.leaderboard = payload.entries
                        // The receive time marks the leaderboard as loaded, letting
                        // isLeaderboardStale tell it apart from the never-loaded value 0.
                        ClanClientData.leaderboardLoadedAt = System.currentTimeMillis()
                        val screen = context.client().field_1755
                        if (screen is ClanScreen) screen.refreshData()
                    }
                    is SyncClanInvitesPayload -> {
                        ClanClientData.pendingInvites = payload.invites
                        ClanClientData.invitesLoadedAt = System.currentTimeMillis()
                        val screen = context.client().field_1755
                        if (screen is ClanScreen) screen.refreshData()
                    }
                    is ClanActionResultPayload -> {
                        // The result is cached with a timestamp even when no ClanScreen is open;
                        // an open one also gets it directly.
                        ClanClientData.setActionResult(payload.success, payload.message)
                        val screen = context.client().field_1755
                        if (screen is ClanScreen) screen.handleActionResult(payload.success, payload.message)
                    }
                    is ClanFeedbackPayload -> {
                        context.client().field_1705.method_1743().method_1812(payload.message)
                    }
                }
            }
        }
    }
}
