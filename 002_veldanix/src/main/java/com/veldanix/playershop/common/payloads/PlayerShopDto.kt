/*
 * Holds one shop's listing data and supplies the CODEC that both screen payloads embed. Fields are
 * written in declaration order with no tags between them, so the decoder must read them in exactly
 * that order.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

data class PlayerShopDto(
    val shopId: String,
    val ownerName: String,
    val price: Long,
    val currencyKey: String,
    val currencyDisplayName: String,
    val stock: Int,
    val infiniteStock: Boolean,
    val active: Boolean,
    val displayItem: class_1799
) {
    companion object {
        val CODEC: class_9139<class_9129, PlayerShopDto> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.shopId)
                buf.method_10814(v.ownerName)
                buf.method_52974(v.price)
                buf.method_10814(v.currencyKey)
                buf.method_10814(v.currencyDisplayName)
                buf.method_53002(v.stock)
                buf.method_52964(v.infiniteStock)
                buf.method_52964(v.active)

                // Optional ItemStack (must be registry-friendly)
                buf.method_52964(!v.displayItem.method_7960())
                // When the flag is false the decoder substitutes class_1799.field_8037, so such an
                // item comes back as that value rather than as the instance that was sent.
                if (!v.displayItem.method_7960()) class_1799.field_48349.encode(buf, v.displayItem)
            },
            { buf ->
                PlayerShopDto(
                    shopId = buf.method_19772(),
                    ownerName = buf.method_19772(),
                    price = buf.readLong(),
                    currencyKey = buf.method_19772(),
                    currencyDisplayName = buf.method_19772(),
                    stock = buf.readInt(),
                    infiniteStock = buf.readBoolean(),
                    active = buf.readBoolean(),
                    displayItem = if (buf.readBoolean()) class_1799.field_48349.decode(buf) else class_1799.field_8037
                )
            }
        )
    }
}
