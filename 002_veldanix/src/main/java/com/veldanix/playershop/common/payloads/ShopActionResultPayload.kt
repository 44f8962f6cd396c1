/*
 * A server-to-client reply saying whether a shop action succeeded, with a message. The writer puts
 * the flag before the message, and the reader must use that same order.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class ShopActionResultPayload(val success: Boolean, val message: String) : S2CPlayerShopPayload {
    companion object {
        val DIRECT_CODEC = class_9139.method_56438<class_9129, ShopActionResultPayload>(
            { value, buf -> buf.method_52964(value.success); buf.method_10814(value.message) },
            { buf -> ShopActionResultPayload(buf.readBoolean(), buf.method_19772()) }
        )
    }
}
