/*
 * Receives the server's shop messages on the client and turns them into state in ShopClientData
 * and screen updates. A single receiver handles every S2CShopPayload and branches on its concrete
 * type inside the task given to execute. Opening the shop seeds the data, shows a ShopScreen and
 * asks the server for the first category's items. The reply then fills currentItems and tells the
 * open screen to refresh.
 */
package com.veldanix.shop.client

import com.veldanix.shop.common.payloads.OpenShopScreenPayload
import com.veldanix.shop.common.payloads.RequestShopItemsPayload
import com.veldanix.shop.common.payloads.S2CShopPayload
import com.veldanix.shop.common.payloads.ShopPurchaseResultPayload
import com.veldanix.shop.common.payloads.SyncShopBalancePayload
import com.veldanix.shop.common.payloads.SyncShopItemsPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class ShopClient : ClientModInitializer {
    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(S2CShopPayload.ID) { payload, context ->
            context.client().execute {
                when (payload) {
                    is OpenShopScreenPayload -> {
                        ShopClientData.categories = payload.categories
                        ShopClientData.balance = payload.balance
                        // Selects the first category, or an empty id when there are none;
                        // categories a, b selects a.
                        ShopClientData.selectedCategoryId = payload.categories.firstOrNull()?.id ?: ""
                        ShopClientData.currentItems = emptyList()
                        ShopClientData.clearPurchaseResult()
                        context.client().method_1507(ShopScreen())
                        // The item request is sent only when a category exists, so it always
                        // matches the selection made above.
                        if (payload.categories.isNotEmpty()) {
                            ClientPlayNetworking.send(RequestShopItemsPayload(payload.categories.first().id))
                        }
                    }
                    is SyncShopItemsPayload -> {
                        // Replies for a category that is no longer selected are dropped: a late
                        // answer for a, arriving after the player switched to b, leaves b's items
                        // in place.
                        if (payload.categoryId == ShopClientData.selectedCategoryId) {
                            ShopClientData.currentItems = payload.items
                            (context.client().field_1755 as? ShopScreen)?.onItemsLoaded()
                        }
                    }
                    is SyncShopBalancePayload -> {
                        ShopClientData.balance = payload.balance
                    }
                    is ShopPurchaseResultPayload -> {
                        ShopClientData.setPurchaseResult(payload.success, payload.message, payload.newBalance)
                    }
                }
            }
        }
    }
}
