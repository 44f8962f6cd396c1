/*
 * Groups every server-to-client shop message under one channel id and one shared codec. Encoding
 * writes an S2CShopActionType tag and then hands the payload to its own DIRECT_CODEC. Decoding
 * reads the tag first and picks the matching DIRECT_CODEC, so the writer and the reader must keep
 * the same tag-to-codec pairing.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CShopPayload: class_8710 {
    /**
     * Each implementation reports the shared ID, so all shop messages from the server travel on
     * one channel.
     */
    override fun method_56479(): class_8710.class_9154<out S2CShopPayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CShopPayload> = class_8710.class_9154(class_2960.method_60655("lean-gts", "shop_s2c"))

        // Each payload is prefixed with its action type so the decoder can pick the matching codec.
        val CODEC: class_9139<class_9129, S2CShopPayload> = class_9139.method_56438(
            { payload: S2CShopPayload, buf: class_9129 ->
                when (payload) {
                    is OpenShopScreenPayload -> {
                        // The tag must come before the body, since the decoder reads it before it
                        // can choose a codec.
                        buf.method_10817(S2CShopActionType.OPEN_SCREEN)
                        OpenShopScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }

                    is SyncShopItemsPayload -> {
                        buf.method_10817(S2CShopActionType.SYNC_ITEMS)
                        SyncShopItemsPayload.DIRECT_CODEC.encode(buf, payload)
                    }

                    is SyncShopBalancePayload -> {
                        buf.method_10817(S2CShopActionType.SYNC_BALANCE)
                        SyncShopBalancePayload.DIRECT_CODEC.encode(buf, payload)
                    }

                    is ShopPurchaseResultPayload -> {
                        buf.method_10817(S2CShopActionType.PURCHASE_RESULT)
                        ShopPurchaseResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf: class_9129 ->
                val type = buf.method_10818(S2CShopActionType::class.java)
                // This when has no else branch, so adding an enum value without a branch here
                // fails to compile.
                val payload: S2CShopPayload = when (type) {
                    S2CShopActionType.OPEN_SCREEN -> OpenShopScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CShopActionType.SYNC_ITEMS -> SyncShopItemsPayload.DIRECT_CODEC.decode(buf)
                    S2CShopActionType.SYNC_BALANCE -> SyncShopBalancePayload.DIRECT_CODEC.decode(buf)
                    S2CShopActionType.PURCHASE_RESULT -> ShopPurchaseResultPayload.DIRECT_CODEC.decode(buf)
                }
                payload
            }
        )
    }
}
