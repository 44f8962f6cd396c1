/*
 * Client-to-server request naming a shop by its id, with a codec that carries just that one
 * string.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RemoveShopPayload(val shopId: String) : C2SPlayerShopPayload {
    companion object {
        /**
         * The decoder reads back the single string the encoder writes.
         */
        val DIRECT_CODEC: class_9139<class_9129, RemoveShopPayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.shopId) },
            { buf -> RemoveShopPayload(buf.method_19772()) },
        )
    }
}
