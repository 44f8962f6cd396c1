/*
 * Client entrypoint that registers one receiver for the shared server-to-client GTS payload type
 * and dispatches on the concrete payload class. Each payload is handled inside client.execute, on
 * the client's task queue. Depending on the class, it opens a GTS, wonder trade or trade animation
 * screen, prints feedback to chat, or drives the wonder trade screen that is currently open.
 * Opening a screen replaces whatever screen is current.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.payloads.GtsFeedbackPayload
import com.veldanix.gts.common.payloads.OpenGtsScreenPayload
import com.veldanix.gts.common.payloads.S2CGtsPayload
import com.veldanix.gts.common.payloads.StartGtsTradeAnimationPayload
import com.veldanix.gts.common.payloads.WonderTradeCancelledPayload
import com.veldanix.gts.common.payloads.WonderTradeCompletePayload
import com.veldanix.gts.common.payloads.WonderTradeMatchPayload
import com.veldanix.gts.common.payloads.WonderTradeSearchPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class GtsClient : ClientModInitializer {
    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CGtsPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenGtsScreenPayload -> {
                        context.client().method_1507(GtsScreen(payload.listings, payload.myListings))
                    }
                    is GtsFeedbackPayload -> {
                        context.client().field_1705.method_1743().method_1812(payload.message)
                    }
                    is WonderTradeSearchPayload -> {
                        context.client().method_1507(WonderTradeScreen(payload.ownPokemon))
                    }
                    is WonderTradeMatchPayload -> {
                        // Match results reach only an open WonderTradeScreen; if another screen is
                        // showing, the payload is ignored.
                        val screen = context.client().field_1755 as? WonderTradeScreen
                        screen?.onMatchFound(payload.partnerName, payload.partnerPokemon)
                    }
                    is WonderTradeCancelledPayload -> {
                        // A cancellation closes the current screen only when it is a
                        // WonderTradeScreen.
                        if (context.client().field_1755 is WonderTradeScreen) {
                            context.client().field_1755?.method_25419()
                        }
                    }
                    is WonderTradeCompletePayload -> {
                        // Completion is forwarded only to an open WonderTradeAnimationScreen;
                        // otherwise it is dropped.
                        val screen = context.client().field_1755 as? WonderTradeAnimationScreen
                        screen?.onTradeConfirmedByServer()
                    }
                    is StartGtsTradeAnimationPayload -> {
                        context.client().method_1507(GtsTradeAnimationScreen(
                            payload.ownPokemon,
                            payload.partnerPokemon,
                            payload.partnerName
                        ))
                    }
                }
            }
        }
    }
}
