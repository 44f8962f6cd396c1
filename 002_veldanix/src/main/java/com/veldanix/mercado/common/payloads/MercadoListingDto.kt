package com.veldanix.mercado.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Lightweight representation of an active Mercado listing sent from server to client.
 *
 * @property id The unique identifier of the listing.
 * @property sellerName The name of the player selling the item.
 * @property price The asking price.
 * @property timestamp The time when the listing was created.
 * @property isOwn True if the local player is the seller.
 * @property displayStack The item stack shown for the listing.
 */
data class MercadoListingDto(
    val id: String,
    val sellerName: String,
    val price: Long,
    val timestamp: Long,
    val isOwn: Boolean,
    val displayStack: class_1799
) {
    companion object {
        /**
         * No field names or tags go on the wire. The decoder reads id, sellerName, price,
         * timestamp, isOwn and displayStack strictly in the order the encoder writes them, so
         * changing the order, a field or a type on one side only corrupts every field after it.
         */
        val CODEC: class_9139<class_9129, MercadoListingDto> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.id)
                buf.method_10814(value.sellerName)
                buf.method_52974(value.price)
                buf.method_52974(value.timestamp)
                buf.method_52964(value.isOwn)
                class_1799.field_48349.encode(buf, value.displayStack)
            },
            { buf ->
                MercadoListingDto(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readBoolean(),
                    class_1799.field_48349.decode(buf)
                )
            }
        )
    }
}
