/*
 * Client request to buy quantity units from the shop named by shopId, sent inside
 * C2SPlayerShopPayload after its BUY_ITEM tag.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BuyShopItemPayload(
    val shopId: String,
    val quantity: Int
) : C2SPlayerShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BuyShopItemPayload> =
            class_9139.method_56438(
                { payload: BuyShopItemPayload, buf: class_9129 ->
                    buf.method_10814(payload.shopId)
                    // Written after shopId and read back in the same order; this codec passes the
                    // quantity on without checking it.
                    buf.method_53002(payload.quantity)
                },
                { buf: class_9129 ->
                    BuyShopItemPayload(
                        buf.method_19772(),
                        buf.readInt()
                    )
                }
            )
    }
}
