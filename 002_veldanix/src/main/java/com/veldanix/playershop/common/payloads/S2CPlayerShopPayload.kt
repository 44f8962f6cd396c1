/*
 * Sets up one channel for all server-to-client shop messages. Every subtype reports the same id,
 * and one codec writes a type tag before handing the body to that subtype's own codec. Decoding
 * reads the tag first and uses it to pick which codec parses the rest, so tag and body always
 * travel together.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CPlayerShopPayload : class_8710 {
    /**
     * Every subtype shares this id, so the receiver tells them apart only by the tag inside CODEC.
     */
    override fun method_56479(): class_8710.class_9154<out S2CPlayerShopPayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CPlayerShopPayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "playershop_s2c"))

        /**
         * Both when blocks are exhaustive over the sealed subtypes and the enum, so a new message
         * needs a subtype, an enum constant and a branch in both lambdas.
         */
        val CODEC = class_9139.method_56438<class_9129, S2CPlayerShopPayload>(
            { payload, buf ->
                when (payload) {
                    is OpenOwnerScreenPayload -> {
                        buf.method_10817(S2CPlayerShopType.OPEN_OWNER_SCREEN)
                        OpenOwnerScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }

                    is OpenBuyerScreenPayload -> {
                        buf.method_10817(S2CPlayerShopType.OPEN_BUYER_SCREEN)
                        OpenBuyerScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }

                    is ShopActionResultPayload -> {
                        buf.method_10817(S2CPlayerShopType.ACTION_RESULT)
                        ShopActionResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(S2CPlayerShopType::class.java)) {
                    S2CPlayerShopType.OPEN_OWNER_SCREEN ->
                        OpenOwnerScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CPlayerShopType.OPEN_BUYER_SCREEN ->
                        OpenBuyerScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CPlayerShopType.ACTION_RESULT ->
                        ShopActionResultPayload.DIRECT_CODEC.decode(buf)
                }
            },
        )
    }
}
