/*
 * Client entry point that registers the shop block renderer and one receiver for every
 * server-to-client shop payload. Each payload is handled inside execute on the client. Open
 * payloads first write the shop, operator flag, currency options and a cleared action result into
 * PlayerShopClientData, then open the screen, because the buyer screen reads currentShop from that
 * shared state when it initialises and draws. Action results are also stored there and then handed
 * to whichever shop screen is open.
 */
package com.veldanix.playershop.client

import com.veldanix.playershop.common.PlayerShopItem
import com.veldanix.playershop.common.payloads.OpenBuyerScreenPayload
import com.veldanix.playershop.common.payloads.OpenOwnerScreenPayload
import com.veldanix.playershop.common.payloads.S2CPlayerShopPayload
import com.veldanix.playershop.common.payloads.ShopActionResultPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry

@Environment(EnvType.CLIENT)
class PlayerShopClient : ClientModInitializer {
    override fun onInitializeClient() {
        BlockEntityRendererRegistry.register(PlayerShopItem.BLOCK_ENTITY_TYPE) { ctx ->
            PlayerShopBlockEntityRenderer(ctx)
        }

        // The payload's concrete type picks the branch.
        ClientPlayNetworking.registerGlobalReceiver<S2CPlayerShopPayload>(S2CPlayerShopPayload.ID) { payload, context ->
            context.client().execute {
                val mc = context.client()
                when (payload) {
                    is OpenOwnerScreenPayload -> {
                        PlayerShopClientData.currentShop = payload.shop
                        PlayerShopClientData.isOp = payload.isOp
                        PlayerShopClientData.currencyOptions = payload.currencyOptions
                        PlayerShopClientData.actionResult = null
                        mc.method_1507(PlayerShopOwnerScreen())
                    }
                    is OpenBuyerScreenPayload -> {
                        PlayerShopClientData.currentShop = payload.shop
                        // The buyer branch resets isOp and currency options, so values left by an
                        // earlier owner payload do not carry over.
                        PlayerShopClientData.isOp = false
                        PlayerShopClientData.currencyOptions = emptyList()
                        PlayerShopClientData.actionResult = null
                        mc.method_1507(PlayerShopBuyerScreen())
                    }
                    is ShopActionResultPayload -> {
                        // The result must be stored before onActionResult runs, since the screens
                        // read it from PlayerShopClientData; if neither shop screen is in
                        // field_1755, the result only stays stored.
                        PlayerShopClientData.actionResult = payload.success to payload.message
                        (mc.field_1755 as? PlayerShopOwnerScreen)?.onActionResult()
                        (mc.field_1755 as? PlayerShopBuyerScreen)?.onActionResult()
                    }
                }
            }
        }
    }
}
