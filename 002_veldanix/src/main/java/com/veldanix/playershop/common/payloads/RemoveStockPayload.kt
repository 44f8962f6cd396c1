/*
 * Client-to-server request carrying a shop id and a quantity, encoded as a string followed by an
 * int.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RemoveStockPayload(val shopId: String, val quantity: Int) : C2SPlayerShopPayload {
    companion object {
        /**
         * The decoder must read in the encoder's order: string first, then int.
         */
        val DIRECT_CODEC: class_9139<class_9129, RemoveStockPayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.shopId); buf.method_53002(v.quantity) },
            { buf -> RemoveStockPayload(buf.method_19772(), buf.readInt()) },
        )
    }
}
