/*
 * Carries a list of market history entries in one packet. Its codec writes the list through
 * MercadoHistoryEntry.CODEC and reads it back with the same list codec.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncMercadoHistoryPayload(val entries: List<MercadoHistoryEntry>) : S2CMercadoPayload {
    companion object {
        /**
         * The encoder and decoder must build the same list codec, or the client would misread the
         * stream.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncMercadoHistoryPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    MercadoHistoryEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, payload.entries)
                },
                { buf ->
                    SyncMercadoHistoryPayload(
                        MercadoHistoryEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf) as List<MercadoHistoryEntry>,
                    )
                },
            )
    }
}
