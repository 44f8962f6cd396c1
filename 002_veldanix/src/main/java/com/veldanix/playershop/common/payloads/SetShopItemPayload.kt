/*
 * Carries a shop id from client to server; DIRECT_CODEC writes that one string and the reader
 * builds the payload from it.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SetShopItemPayload(val shopId: String) : C2SPlayerShopPayload {
    companion object {
        val DIRECT_CODEC = class_9139.method_56438<class_9129, SetShopItemPayload>(
            { value, buf -> buf.method_10814(value.shopId) },
            { buf -> SetShopItemPayload(buf.method_19772()) }
        )
    }
}
