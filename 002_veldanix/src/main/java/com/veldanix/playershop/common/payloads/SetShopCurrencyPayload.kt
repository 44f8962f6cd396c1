/*
 * Client-to-server request pairing a shop id with a currency key, both sent as strings.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SetShopCurrencyPayload(val shopId: String, val currencyKey: String) : C2SPlayerShopPayload {
    companion object {
        /**
         * Both fields are strings, so swapping the read order would silently mix up the id and the
         * key.
         */
        val DIRECT_CODEC: class_9139<class_9129, SetShopCurrencyPayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.shopId); buf.method_10814(v.currencyKey) },
            { buf -> SetShopCurrencyPayload(buf.method_19772(), buf.method_19772()) },
        )
    }
}
