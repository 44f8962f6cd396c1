/*
 * Client-to-server request pairing a shop id with an active flag, encoded as the id string
 * followed by a boolean.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SetShopActivePayload(val shopId: String, val active: Boolean) : C2SPlayerShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SetShopActivePayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.shopId); buf.method_52964(v.active) },
            { buf -> SetShopActivePayload(buf.method_19772(), buf.readBoolean()) },
        )
    }
}
