package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Payload sent from client to server to cancel a listing.
 * 
 * @property listingId The identifier of the listing to remove.
 */
data class RemoveMercadoListingPayload(
    val listingId: String
) : C2SMercadoPayload {
    companion object {
        /**
         * The payload is only the listing id. The decoder reads back exactly the one string the
         * encoder writes.
         */
        val DIRECT_CODEC: class_9139<class_9129, RemoveMercadoListingPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.listingId)
            },
            { buf ->
                RemoveMercadoListingPayload(buf.method_19772())
            }
        )
    }
}
