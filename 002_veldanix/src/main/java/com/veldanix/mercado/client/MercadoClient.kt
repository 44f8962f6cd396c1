/*
 * Receives every server-to-client market message on one channel and applies it on the client
 * thread through execute. Each payload is matched by its concrete type, and every branch first
 * writes the new values into the shared MercadoClientData object and only then tells the screen.
 * Only the open-screen message creates a MercadoScreen. The other three reach a screen only when
 * field_1755 already holds one; otherwise their data is just stored for later.
 */
package com.veldanix.mercado.client

import com.veldanix.mercado.common.payloads.MercadoActionResultPayload
import com.veldanix.mercado.common.payloads.OpenMercadoScreenPayload
import com.veldanix.mercado.common.payloads.S2CMercadoPayload
import com.veldanix.mercado.common.payloads.SyncMercadoHistoryPayload
import com.veldanix.mercado.common.payloads.SyncMercadoListingsPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class MercadoClient : ClientModInitializer {
    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CMercadoPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenMercadoScreenPayload -> {
                        // Copies the full snapshot, including maxSlots, which no other message
                        // updates. It also drops any stale action result before the screen is
                        // built.
                        MercadoClientData.listings = payload.listings
                        MercadoClientData.balance = payload.balance
                        MercadoClientData.playerListingCount = payload.playerListingCount
                        MercadoClientData.maxSlots = payload.maxSlots
                        MercadoClientData.mochilaItemCount = payload.mochilaItemCount
                        MercadoClientData.clearActionResult()
                        context.client().method_1507(MercadoScreen())
                    }

                    is SyncMercadoListingsPayload -> {
                        // maxSlots keeps the value set by the last open message.
                        MercadoClientData.listings = payload.listings
                        MercadoClientData.balance = payload.balance
                        MercadoClientData.playerListingCount = payload.playerListingCount
                        MercadoClientData.mochilaItemCount = payload.mochilaItemCount
                        val screen = context.client().field_1755
                        if (screen is MercadoScreen) {
                            screen.onListingsRefreshed()
                        }
                    }

                    is MercadoActionResultPayload -> {
                        // Also replaces balance with newBalance and stamps the result time.
                        MercadoClientData.setActionResult(payload.success, payload.message, payload.newBalance)
                        val screen = context.client().field_1755
                        if (screen is MercadoScreen) {
                            screen.onActionResult()
                        }
                    }

                    is SyncMercadoHistoryPayload -> {
                        // Stores the entries and clears historyLoading.
                        MercadoClientData.updateHistory(payload.entries)
                        val screen = context.client().field_1755
                        if (screen is MercadoScreen) {
                            screen.onHistoryReceived()
                        }
                    }
                }
            }
        }
    }
}
