/*
 * Sends the listing view state in one packet: the listings, the player's balance, their listing
 * count and their mochila item count. The listings go first as a list codec and three raw numbers
 * follow. The decoder reads them back in that same order.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncMercadoListingsPayload(
    val listings: List<MercadoListingDto>,
    val balance: Long,
    val playerListingCount: Int,
    val mochilaItemCount: Int,
) : S2CMercadoPayload {
    companion object {
        /**
         * The field order in the encoder must mirror the read order in the decoder: long, then
         * int, then int.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncMercadoListingsPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    MercadoListingDto.CODEC.method_56433(class_9135.method_56363()).encode(buf, payload.listings)
                    // The balance is written as a long, to match buf.readLong() on the decoding
                    // side.
                    buf.method_52974(payload.balance)
                    buf.method_53002(payload.playerListingCount)
                    // The last int written here is the last readInt() on decode, so it fills
                    // mochilaItemCount.
                    buf.method_53002(payload.mochilaItemCount)
                },
                { buf ->
                    SyncMercadoListingsPayload(
                        MercadoListingDto.CODEC.method_56433(class_9135.method_56363()).decode(buf) as List<MercadoListingDto>,
                        buf.readLong(),
                        buf.readInt(),
                        buf.readInt(),
                    )
                },
            )
    }
}
