/*
 * Bundles every client-to-server shop message under a single payload id, so one codec is
 * registered for this direction. Because the interface is sealed, the encoder can branch on the
 * concrete message class. It first writes the matching C2SPlayerShopType tag, then hands the
 * buffer to that message's DIRECT_CODEC. The decoder reads the tag back to pick the same codec.
 * Encode and decode branches must stay paired, since a tag mapped to the wrong codec would misread
 * the bytes that follow.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SPlayerShopPayload : class_8710 {

    /**
     * Every subtype reports this same id; the type tag inside the payload is what tells them
     * apart.
     */
    override fun method_56479(): class_8710.class_9154<out C2SPlayerShopPayload> = ID

    companion object {
        val ID: class_8710.class_9154<C2SPlayerShopPayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "playershop_c2s"))

        // Writes the payload type as an enum tag first, then the payload's own codec.
        val CODEC: class_9139<class_9129, C2SPlayerShopPayload> =
            class_9139.method_56438(
                { payload: C2SPlayerShopPayload, buf: class_9129 ->
                    when (payload) {
                        is SetShopPricePayload -> {
                            // The enum tag is written as the constant's ordinal, so SET_PRICE goes
                            // out as 0.
                            buf.method_10817(C2SPlayerShopType.SET_PRICE)
                            SetShopPricePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is SetShopActivePayload -> {
                            buf.method_10817(C2SPlayerShopType.SET_ACTIVE)
                            SetShopActivePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is AddStockPayload -> {
                            // For AddStockPayload("a", 5) the buffer gets the ADD_STOCK tag, then
                            // the string "a", then the int 5.
                            buf.method_10817(C2SPlayerShopType.ADD_STOCK)
                            AddStockPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is RemoveStockPayload -> {
                            buf.method_10817(C2SPlayerShopType.REMOVE_STOCK)
                            RemoveStockPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is SetInfiniteStockPayload -> {
                            buf.method_10817(C2SPlayerShopType.SET_INFINITE_STOCK)
                            SetInfiniteStockPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BuyShopItemPayload -> {
                            buf.method_10817(C2SPlayerShopType.BUY_ITEM)
                            BuyShopItemPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is RemoveShopPayload -> {
                            buf.method_10817(C2SPlayerShopType.REMOVE_SHOP)
                            RemoveShopPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is SetShopItemPayload -> {
                            buf.method_10817(C2SPlayerShopType.SET_SHOP_ITEM)
                            SetShopItemPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is SetShopCurrencyPayload -> {
                            buf.method_10817(C2SPlayerShopType.SET_CURRENCY)
                            SetShopCurrencyPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                    }
                },
                { buf: class_9129 ->
                    when (buf.method_10818(C2SPlayerShopType::class.java)) {
                        // This when is the decoder's result, so it must cover every
                        // C2SPlayerShopType constant; adding one without a branch here fails to
                        // compile.
                        C2SPlayerShopType.SET_PRICE -> SetShopPricePayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.SET_ACTIVE -> SetShopActivePayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.ADD_STOCK -> AddStockPayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.REMOVE_STOCK -> RemoveStockPayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.SET_INFINITE_STOCK -> SetInfiniteStockPayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.BUY_ITEM -> BuyShopItemPayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.REMOVE_SHOP -> RemoveShopPayload.DIRECT_CODEC.decode(buf)
                        C2SPlayerShopType.SET_SHOP_ITEM -> SetShopItemPayload.DIRECT_CODEC.decode(buf)
                        // The tag has already been consumed, so each DIRECT_CODEC starts reading
                        // at its own first field.
                        C2SPlayerShopType.SET_CURRENCY -> SetShopCurrencyPayload.DIRECT_CODEC.decode(buf)
                    }
                }
            )
    }
}
