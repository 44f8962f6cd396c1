/*
 * Sends a list of match history entries to the client. The codec wraps
 * RankedMatchHistoryEntry.CODEC into a list codec and encodes the whole list as the message body
 * after the SYNC_HISTORY tag.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncRankedHistoryPayload(
    val entries: List<RankedMatchHistoryEntry>,
) : S2CRankedPayload {

    companion object {
        /**
         * Encoder and decoder each build the wrapped list codec the same way, which keeps both
         * sides agreeing on how the list is framed.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncRankedHistoryPayload> =
            class_9139.method_56438(
                { value, buf ->
                    RankedMatchHistoryEntry.CODEC.method_56433(class_9135.method_56363())
                        .encode(buf, value.entries)
                },
                { buf ->
                    SyncRankedHistoryPayload(
                        entries =
                            RankedMatchHistoryEntry.CODEC.method_56433(class_9135.method_56363())
                                .decode(buf),
                    )
                },
            )
    }
}
