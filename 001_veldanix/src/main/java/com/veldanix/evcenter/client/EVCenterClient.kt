/*
 * On the client, routes every EV-center server message, all under one channel ID, to the shared
 * data holder and the open screen. Each handler runs on the client thread through execute. An open
 * message stores the data and shows the screen. A sync message stores the data and refreshes an
 * EVCenterScreen if one is showing. An action result goes only to an open EVCenterScreen.
 */
package com.veldanix.evcenter.client

import com.veldanix.evcenter.common.payload.EvCenterActionResultPayload
import com.veldanix.evcenter.common.payload.OpenEvCenterScreenPayload
import com.veldanix.evcenter.common.payload.S2CEvCenterPayload
import com.veldanix.evcenter.common.payload.SyncEvCenterDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class EVCenterClient : ClientModInitializer {

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CEvCenterPayload.ID) { payload, context ->
            context.client().execute {
                // Payload subtypes not listed here are dropped without any action.
                when (payload) {
                    is OpenEvCenterScreenPayload -> {
                        // The data is stored before the screen is created, so a new screen finds
                        // it already in place.
                        EVCenterClientData.update(payload.data)
                        // If the screen is already showing, it is not recreated, so an open
                        // message while it is visible only updates the data.
                        if (context.client().field_1755 !is EVCenterScreen) {
                            context.client().method_1507(EVCenterScreen())
                        }
                    }

                    is SyncEvCenterDataPayload -> {
                        // This runs even when no EVCenterScreen is open, so the next screen to
                        // open starts with current values.
                        EVCenterClientData.update(payload)
                        val screen = context.client().field_1755 as? EVCenterScreen
                        screen?.refreshData()
                    }

                    is EvCenterActionResultPayload -> {
                        val screen = context.client().field_1755 as? EVCenterScreen
                        // If the player has closed the screen, the result is discarded.
                        screen?.handleActionResult(payload.success, payload.message)
                    }
                }
            }
        }
    }
}
