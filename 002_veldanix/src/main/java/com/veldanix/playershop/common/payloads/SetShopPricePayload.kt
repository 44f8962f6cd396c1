/*
 * A client-to-server request that sets a shop's price. DIRECT_CODEC writes shopId and then price,
 * and the reader must take them back in that same order.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SetShopPricePayload(val shopId: String, val price: Long) : C2SPlayerShopPayload {
    companion object {
        val DIRECT_CODEC = class_9139.method_56438<class_9129, SetShopPricePayload>(
            { value, buf -> buf.method_10814(value.shopId); buf.method_52974(value.price) },
            { buf -> SetShopPricePayload(buf.method_19772(), buf.readLong()) }
        )
    }
}
