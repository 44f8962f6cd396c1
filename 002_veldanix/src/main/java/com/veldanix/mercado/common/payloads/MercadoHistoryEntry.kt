/*
 * One past trade for the history list, with its direction, counterparty, item name and amount,
 * price and timestamp.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class MercadoHistoryEntry(
    val direction: String,
    val counterpartyName: String,
    val itemName: String,
    val itemAmount: Int,
    val price: Long,
    val timestamp: Long
) {
    companion object {
        /**
         * Writes the three strings, then itemAmount as an int, then price and timestamp as longs.
         * The reader takes them in the same order, so reordering either side misaligns every later
         * value.
         */
        val CODEC: class_9139<class_9129, MercadoHistoryEntry> = class_9139.method_56438(
            { o, b ->
                b.method_10814(o.direction); b.method_10814(o.counterpartyName)
                b.method_10814(o.itemName); b.method_53002(o.itemAmount)
                b.method_52974(o.price); b.method_52974(o.timestamp)
            },
            { b ->
                MercadoHistoryEntry(
                    b.method_19772(), b.method_19772(), b.method_19772(),
                    b.readInt(), b.readLong(), b.readLong()
                )
            }
        )
    }
}
