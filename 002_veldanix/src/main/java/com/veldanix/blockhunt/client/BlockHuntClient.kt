/*
 * Wires connection lifecycle events and one global receiver for every server-to-client BlockHunt
 * payload to the shared client state. Each incoming payload is queued through the client's execute
 * and then dispatched by type in a single when. Most branches write fields of BlockHuntClientData,
 * the prop-state branches go to BlockHuntClientPropManager, and some branches also open or refresh
 * screens or post chat lines. Both stores are wiped together on disconnect or on a clear payload.
 * sendReady announces the client to the server on each join and after each clear.
 */
package com.veldanix.blockhunt.client

import com.veldanix.blockhunt.common.payloads.BlockHuntAimFeedbackPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClearClientStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClientProtocolDto
import com.veldanix.blockhunt.common.payloads.BlockHuntClientProtocolPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntClientReadyPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntHitFeedbackPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntHudStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntMessagePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntOpenPropMenuPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntOpenSpectatorPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPhaseUpdatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropDeniedPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropOptionsPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropRemovePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropSelectedPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntPropStateSyncPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntRoleUpdatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntScannerResultPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntSolidifyStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntSpectatorStatePayload
import com.veldanix.blockhunt.common.payloads.BlockHuntTauntFeedbackPayload
import com.veldanix.blockhunt.common.payloads.S2CBlockHuntPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
class BlockHuntClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Ready is sent on every join, so the server gets the client's protocol data once per
        // connection, and again after each clear payload.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> sendReady() }
        // Disconnect wipes both stores but sends nothing, so the next join's ready starts from
        // defaults.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> BlockHuntClientData.clear(); BlockHuntClientPropManager.clear() }

        BlockHuntHudRenderer.register()

        // One receiver handles everything under S2CBlockHuntPayload.ID, and the concrete subtype
        // matched in the when below decides the handling.
        ClientPlayNetworking.registerGlobalReceiver(S2CBlockHuntPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is BlockHuntClientProtocolPayload -> {
                        // The protocol fields are set only here, and clear() does not reset them,
                        // so the last verdict survives a disconnect or a clear payload.
                        BlockHuntClientData.protocol = payload.protocol
                        BlockHuntClientData.protocolAccepted = payload.accepted
                        BlockHuntClientData.protocolMessage = payload.message
                    }
                    is BlockHuntOpenPropMenuPayload -> {
                        BlockHuntClientData.arenaName = payload.arenaName
                        BlockHuntClientData.currentProp = payload.currentProp
                        BlockHuntClientData.hidingSecondsRemaining = payload.hidingSecondsRemaining
                        BlockHuntClientData.categories = payload.categories
                        BlockHuntClientData.propsOptions = payload.props
                        // The menu data is stored before the screen is created, so the new screen
                        // can read it from BlockHuntClientData.
                        val propMenu = BlockHuntPropSelectScreen()
                        // showInfoOnce starts true and clear() resets it. The first menu opening
                        // after startup, a disconnect or a clear payload therefore goes through
                        // BlockHuntInfoScreen wrapping the menu, and later openings show the menu
                        // directly.
                        if (BlockHuntClientData.showInfoOnce) {
                            BlockHuntClientData.showInfoOnce = false
                            context.client().method_1507(BlockHuntInfoScreen(propMenu))
                        } else {
                            context.client().method_1507(propMenu)
                        }
                    }
                    is BlockHuntPropOptionsPayload -> {
                        // Only the lists are replaced. The screen refreshes only when field_1755
                        // holds a BlockHuntPropSelectScreen; otherwise the new options wait until
                        // the menu is next built.
                        BlockHuntClientData.categories = payload.categories
                        BlockHuntClientData.propsOptions = payload.props
                        (context.client().field_1755 as? BlockHuntPropSelectScreen)?.refresh()
                    }
                    is BlockHuntPropSelectedPayload -> {
                        BlockHuntClientData.currentProp = payload.propId
                        // Event timestamps like this one hold wall-clock milliseconds, and 0L
                        // after clear() marks an event that has not happened.
                        BlockHuntClientData.propSelectedAt = System.currentTimeMillis()
                        // These chat branches wrap a plain String with class_2561.method_43470,
                        // while BlockHuntMessagePayload's message is passed on without wrapping.
                        context.client().field_1705.method_1743().method_1812(class_2561.method_43470("Prop selecionado: ${payload.displayName}"))
                    }
                    is BlockHuntPropDeniedPayload -> {
                        context.client().field_1705.method_1743().method_1812(class_2561.method_43470(payload.reason))
                    }
                    is BlockHuntHudStatePayload -> {
                        BlockHuntClientData.hud = payload.hud
                        // The full HUD snapshot also overwrites currentProp and phase, so it
                        // replaces earlier prop-selected or phase-update values.
                        BlockHuntClientData.currentProp = payload.hud.currentProp
                        BlockHuntClientData.phase = payload.hud.phase
                    }
                    is BlockHuntPhaseUpdatePayload -> {
                        BlockHuntClientData.phase = payload.phase
                        // copy runs only when a HUD already exists. Before the first HUD state
                        // payload, hud stays null, only phase is kept, and secondsRemaining is
                        // lost.
                        BlockHuntClientData.hud = BlockHuntClientData.hud?.copy(phase = payload.phase, secondsRemaining = payload.secondsRemaining)
                    }
                    is BlockHuntRoleUpdatePayload -> {
                        // A role change only stamps a time and posts the server's text; no role
                        // value is stored here.
                        BlockHuntClientData.roleChangedAt = System.currentTimeMillis()
                        context.client().field_1705.method_1743().method_1812(class_2561.method_43470(payload.message))
                    }
                    is BlockHuntPropStateSyncPayload -> BlockHuntClientPropManager.upsert(payload.props)
                    is BlockHuntPropRemovePayload -> BlockHuntClientPropManager.remove(payload.uuid)
                    is BlockHuntSolidifyStatePayload -> {
                        BlockHuntClientData.solidifyChangedAt = System.currentTimeMillis()
                        // The same null rule applies here: without a prior HUD, the state,
                        // progress and message are dropped, and only solidifyChangedAt changes.
                        BlockHuntClientData.hud = BlockHuntClientData.hud?.copy(solidifyState = payload.state, solidifyProgress = payload.progress, quickMessage = payload.message)
                    }
                    is BlockHuntHitFeedbackPayload -> {
                        // Type, message and time are replaced together, so each new hit overwrites
                        // the previous one completely.
                        BlockHuntClientData.lastHitType = payload.type
                        BlockHuntClientData.lastHitMessage = payload.message
                        BlockHuntClientData.lastHitAt = System.currentTimeMillis()
                    }
                    is BlockHuntAimFeedbackPayload -> {
                        BlockHuntClientData.aimMessage = payload.message
                        // This stores an expiry, not a start time: with a current time of 10,000
                        // and durationMs of 1,500, aimUntil becomes 11,500.
                        BlockHuntClientData.aimUntil = System.currentTimeMillis() + payload.durationMs
                    }
                    is BlockHuntTauntFeedbackPayload -> {
                        BlockHuntClientData.tauntMessage = payload.message
                        BlockHuntClientData.tauntAt = System.currentTimeMillis()
                    }
                    is BlockHuntScannerResultPayload -> {
                        BlockHuntClientData.scannerHint = payload.hint
                        BlockHuntClientData.scannerAt = System.currentTimeMillis()
                    }
                    is BlockHuntOpenSpectatorPayload -> {
                        BlockHuntClientData.spectatorPlayers = payload.players
                        // Players are stored before the screen opens, so the new
                        // BlockHuntSpectatorScreen can read them.
                        context.client().method_1507(BlockHuntSpectatorScreen())
                    }
                    is BlockHuntSpectatorStatePayload -> {
                        // The list is always updated, but refresh runs only if a
                        // BlockHuntSpectatorScreen is currently in field_1755.
                        BlockHuntClientData.spectatorPlayers = payload.players
                        (context.client().field_1755 as? BlockHuntSpectatorScreen)?.refresh()
                    }
                    is BlockHuntMessagePayload -> context.client().field_1705.method_1743().method_1812(payload.message)
                    // This branch is matched by equality with BlockHuntClearClientStatePayload
                    // itself, not by a type check. It wipes both stores, re-announces with
                    // sendReady, and then passes null to method_1507 only when one of the three
                    // BlockHunt screens is showing, so other screens are left open.
                    BlockHuntClearClientStatePayload -> {
                        BlockHuntClientData.clear()
                        BlockHuntClientPropManager.clear()
                        sendReady()
                        if (context.client().field_1755 is BlockHuntPropSelectScreen || context.client().field_1755 is BlockHuntSpectatorScreen || context.client().field_1755 is BlockHuntInfoScreen) context.client().method_1507(null)
                    }
                }
            }
        }
    }

    private fun sendReady() {
        // The version comes from the mod container with id lean-gts; if no such container is
        // loaded, "unknown" is sent instead.
        val version = FabricLoader.getInstance().getModContainer("lean-gts").map { it.metadata.version.friendlyString }.orElse("unknown")
        // The two integer arguments are fixed here, and only the version string varies between
        // calls.
        ClientPlayNetworking.send(BlockHuntClientReadyPayload(BlockHuntClientProtocolDto(2, version, 15)))
    }
}
