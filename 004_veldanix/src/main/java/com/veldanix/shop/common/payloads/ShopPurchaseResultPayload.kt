/*
 * Carries a purchase outcome as a success flag, a message and a balance, with a codec that writes
 * and reads those three values in that fixed order.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class ShopPurchaseResultPayload(
    val success: Boolean,
    val message: String,
    val newBalance: Long
) : S2CShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, ShopPurchaseResultPayload> =
            class_9139.method_56438(
                { obj, buf ->
                    buf.method_52964(obj.success)
                    buf.method_10814(obj.message)
                    buf.method_52974(obj.newBalance)
                },
                { buf ->
                    ShopPurchaseResultPayload(
                        buf.readBoolean(),
                        buf.method_19772(),
                        buf.readLong()
                    )
                }
            )
    }
}
