/*
 * Registers one client-side receiver for every S2CBattleFactoryPayload and branches on the
 * concrete payload type. Each branch does one or more of these: writes the received values into
 * the shared BattleFactoryClientData object, asks the Battle Factory screen that is currently open
 * to re-read that object, builds a new screen, or posts a message. Where a branch both stores data
 * and refreshes a screen, it stores the data first, so the refresh reads the new values.
 */
package com.veldanix.battlefactory.client

import com.veldanix.battlefactory.common.payloads.BattleFactoryFeedbackPayload
import com.veldanix.battlefactory.common.payloads.LockInResultPayload
import com.veldanix.battlefactory.common.payloads.OpenBattleFactoryScreenPayload
import com.veldanix.battlefactory.common.payloads.OpenSwapScreenPayload
import com.veldanix.battlefactory.common.payloads.S2CBattleFactoryPayload
import com.veldanix.battlefactory.common.payloads.SyncActivePlayersPayload
import com.veldanix.battlefactory.common.payloads.SyncBattleFactoryDataPayload
import com.veldanix.battlefactory.common.payloads.SyncLeaderboardPayload
import com.veldanix.battlefactory.common.payloads.SyncRentalPoolPayload
import com.veldanix.battlefactory.common.payloads.SyncRentalTeamPayload
import com.veldanix.battlefactory.common.payloads.SyncSwapOptionsPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
class BattleFactoryClient : ClientModInitializer {

    override fun onInitializeClient() {
        // A single receiver keyed on S2CBattleFactoryPayload.ID handles all Battle Factory
        // server-to-client messages. Any payload type without a branch in the when below does
        // nothing here.
        ClientPlayNetworking.registerGlobalReceiver(S2CBattleFactoryPayload.ID) { payload, context ->
            val client = context.client()
            // The body is deferred through client.execute so that BattleFactoryClientData and the
            // open screen are changed on the client's own thread, not on the networking thread
            // that delivered the payload.
            client.execute {
                when (payload) {
                    is OpenBattleFactoryScreenPayload -> {
                        // All nine run fields and the rental pool are overwritten before the new
                        // BattleFactoryScreen is passed to method_1507.
                        BattleFactoryClientData.updateData(
                            payload.currentFloor, payload.maxFloors,
                            payload.lives, payload.bpBalance, payload.runActive,
                            payload.mode, payload.pokemonsDefeated, payload.pokemonsPerFloor, payload.speedrunStartTime
                        )
                        BattleFactoryClientData.rentalPool = payload.rentalPool
                        client.method_1507(BattleFactoryScreen())
                    }
                    is SyncBattleFactoryDataPayload -> {
                        // This branch updates the same nine fields as the open branch but builds
                        // no screen. Only a BattleFactoryScreen that is already open is told to
                        // refresh, and no other screen is notified.
                        BattleFactoryClientData.updateData(
                            payload.currentFloor, payload.maxFloors,
                            payload.lives, payload.bpBalance, payload.runActive,
                            payload.mode, payload.pokemonsDefeated, payload.pokemonsPerFloor, payload.speedrunStartTime
                        )
                        (client.field_1755 as? BattleFactoryScreen)?.refreshData()
                    }
                    is SyncRentalPoolPayload -> {
                        // The pool is replaced as a whole, and selectedPoolIndices is left as it
                        // was. Indices picked against the old pool therefore point into the new
                        // list, and buildPreviewTeam skips any that now fall outside it.
                        BattleFactoryClientData.rentalPool = payload.entries
                        (client.field_1755 as? BattleFactoryRentalScreen)?.refreshPool()
                    }
                    is SyncRentalTeamPayload -> {
                        BattleFactoryClientData.rentalTeam = payload.entries
                        (client.field_1755 as? BattleFactoryScreen)?.refreshData()
                    }
                    is SyncSwapOptionsPayload -> {
                        // no client-side handling
                    }
                    is SyncLeaderboardPayload -> {
                        // The entries, the player's rank and the mode they belong to are replaced
                        // together in one step on the client thread. Only after that is an open
                        // leaderboard screen refreshed.
                        BattleFactoryClientData.leaderboardEntries = payload.entries
                        BattleFactoryClientData.playerRank = payload.playerRank
                        BattleFactoryClientData.leaderboardMode = payload.mode
                        (client.field_1755 as? BattleFactoryLeaderboardScreen)?.refreshData()
                    }
                    is SyncActivePlayersPayload -> {
                        BattleFactoryClientData.activePlayers = payload.players
                        (client.field_1755 as? BattleFactoryScreen)?.refreshData()
                    }
                    is LockInResultPayload -> {
                        // Only a failed lock-in produces output; a successful one changes nothing
                        // here. The §c prefix is Minecraft's red formatting code, placed in front
                        // of the server's reason text.
                        if (!payload.success) {
                            client.field_1705.method_1743().method_1812(
                                class_2561.method_43470("§c${payload.reason}")
                            )
                        }
                    }
                    is OpenSwapScreenPayload -> {
                        // The swap screen is built only from the two teams carried in the payload.
                        // BattleFactoryClientData is not touched here.
                        client.method_1507(BattleFactorySwapScreen(payload.playerTeam, payload.defeatedTeam))
                    }
                    is BattleFactoryFeedbackPayload -> {
                        // The message is passed unchanged to the same method_1743().method_1812
                        // call used for lock-in failures, with no prefix added.
                        client.field_1705.method_1743().method_1812(payload.message)
                    }
                }
            }
        }
    }
}
