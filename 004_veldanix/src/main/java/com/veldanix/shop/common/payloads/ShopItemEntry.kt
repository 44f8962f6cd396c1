/*
 * Holds one shop item's identifier, name, buy and sell prices, remaining stock and display stack,
 * plus a codec whose encoder writes those six fields in order and whose decoder reads them back in
 * that same order.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

data class ShopItemEntry(
    val identifier: String,
    val name: String,
    val buyPrice: Long,
    val sellPrice: Long,
    val stockRemaining: Int,
    val displayStack: class_1799
) {
    companion object {
        /**
         * The decoder passes its reads to the constructor in the order the encoder writes them, so
         * reordering, adding or dropping a field on one side alone misreads every field after it.
         */
        val CODEC: class_9139<class_9129, ShopItemEntry> = class_9139.method_56438(
            { obj, buf ->
                buf.method_10814(obj.identifier)
                buf.method_10814(obj.name)
                buf.method_52974(obj.buyPrice)
                buf.method_52974(obj.sellPrice)
                buf.method_53002(obj.stockRemaining)
                class_1799.field_48349.encode(buf, obj.displayStack)
            },
            { buf ->
                ShopItemEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readInt(),
                    class_1799.field_48349.decode(buf)
                )
            }
        )
    }
}
