/*
 * Defines the single client-to-server shop channel and the codec that carries each request type
 * over it. Encoding writes a C2SShopActionType tag and then the body from the matching type's
 * DIRECT_CODEC. Decoding reads the tag first and uses it to pick the body codec.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SShopPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<out C2SShopPayload> = ID

    companion object {
        /**
         * Every request shares this one ID, and the tag, not the ID, tells the requests apart.
         */
        val ID = class_8710.class_9154<C2SShopPayload>(class_2960.method_60655("lean-gts", "shop_c2s"))
        val CODEC: class_9139<class_9129, C2SShopPayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is RequestShopItemsPayload -> {
                        // Each tag and body codec must stay paired with the decoder's branch
                        // below, or a message would be read with another type's codec.
                        buf.method_10817(C2SShopActionType.REQUEST_ITEMS)
                        RequestShopItemsPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is RequestPurchasePayload -> {
                        buf.method_10817(C2SShopActionType.REQUEST_PURCHASE)
                        RequestPurchasePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is RequestSellPayload -> {
                        buf.method_10817(C2SShopActionType.REQUEST_SELL)
                        RequestSellPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(C2SShopActionType::class.java)) {
                    C2SShopActionType.REQUEST_ITEMS -> RequestShopItemsPayload.DIRECT_CODEC.decode(buf)
                    C2SShopActionType.REQUEST_PURCHASE -> RequestPurchasePayload.DIRECT_CODEC.decode(buf)
                    C2SShopActionType.REQUEST_SELL -> RequestSellPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
