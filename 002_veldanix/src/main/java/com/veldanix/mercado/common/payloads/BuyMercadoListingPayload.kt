/*
 * Client request to buy one listing by its id. DIRECT_CODEC writes only the id string, and
 * C2SMercadoPayload.CODEC writes the action tag before it.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BuyMercadoListingPayload(val listingId: String) : C2SMercadoPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BuyMercadoListingPayload> =
            class_9139.method_56438(
                { o, b -> b.method_10814(o.listingId) },
                { b -> BuyMercadoListingPayload(b.method_19772()) }
            )
    }
}
