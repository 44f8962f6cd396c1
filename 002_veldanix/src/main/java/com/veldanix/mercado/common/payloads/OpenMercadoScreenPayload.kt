package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Opens the Mercado screen containing listings and local player context.
 * 
 * @property listings The active listings.
 * @property balance The player's current account balance.
 * @property playerListingCount The number of listings this player currently has.
 * @property maxSlots The max number of listings this player is allowed.
 * @property mochilaItemCount The number of items currently in the player's Mochila.
 */
data class OpenMercadoScreenPayload(
    val listings: List<MercadoListingDto>,
    val balance: Long,
    val playerListingCount: Int,
    val maxSlots: Int,
    val mochilaItemCount: Int
) : S2CMercadoPayload {
    companion object {
        /**
         * The scalar fields follow the listings in a fixed order. The decoder reads them back as
         * long, int, int, int in that same sequence, so both lambdas must change together.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenMercadoScreenPayload> = class_9139.method_56438(
            { value, buf ->
                MercadoListingDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.listings)
                buf.method_52974(value.balance)
                buf.method_53002(value.playerListingCount)
                buf.method_53002(value.maxSlots)
                buf.method_53002(value.mochilaItemCount)
            },
            { buf ->
                val listings = MercadoListingDto.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                val balance = buf.readLong()
                val playerListingCount = buf.readInt()
                val maxSlots = buf.readInt()
                val mochilaItemCount = buf.readInt()
                OpenMercadoScreenPayload(listings, balance, playerListingCount, maxSlots, mochilaItemCount)
            }
        )
    }
}
