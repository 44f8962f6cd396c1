/*
 * Client request to add a quantity of stock to the shop named by shopId, carried inside
 * C2SPlayerShopPayload after its ADD_STOCK tag.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class AddStockPayload(
    val shopId: String,
    val quantity: Int
) : C2SPlayerShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, AddStockPayload> =
            class_9139.method_56438(
                { payload: AddStockPayload, buf: class_9129 ->
                    buf.method_10814(payload.shopId)
                    // Decode reads the string and then the int, so both sides must keep this
                    // order.
                    buf.method_53002(payload.quantity)
                },
                { buf: class_9129 ->
                    AddStockPayload(
                        buf.method_19772(),
                        buf.readInt()
                    )
                }
            )
    }
}
