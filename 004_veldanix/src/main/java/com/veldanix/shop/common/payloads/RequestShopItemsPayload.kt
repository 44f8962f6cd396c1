/*
 * Carries a client request for the items of one shop category, named by categoryId.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RequestShopItemsPayload(val categoryId: String): C2SShopPayload {
    companion object {
        /**
         * The encoder writes only categoryId, and the decoder reads one string back into a new
         * payload, so the two lambdas must stay symmetric.
         */
        val DIRECT_CODEC: class_9139<class_9129, RequestShopItemsPayload> = class_9139.method_56438(
            { value: RequestShopItemsPayload, buf: class_9129 -> buf.method_10814(value.categoryId) },
            { buf: class_9129 -> RequestShopItemsPayload(buf.method_19772()) }
        )
    }
}
