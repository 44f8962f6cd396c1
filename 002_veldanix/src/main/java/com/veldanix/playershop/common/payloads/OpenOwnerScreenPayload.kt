/*
 * Carries a shop, an isOp flag and currency options; DIRECT_CODEC writes the shop via
 * PlayerShopDto.CODEC, then the flag, then the option count and each option, reading back in that
 * order.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenOwnerScreenPayload(
    val shop: PlayerShopDto,
    val isOp: Boolean,
    val currencyOptions: List<CurrencyOptionDto> = emptyList()
) : S2CPlayerShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenOwnerScreenPayload> = class_9139.method_56438(
            { v, buf ->
                PlayerShopDto.CODEC.encode(buf, v.shop)
                buf.method_52964(v.isOp)
                // write options
                buf.method_53002(v.currencyOptions.size)
                for (c in v.currencyOptions) CurrencyOptionDto.CODEC.encode(buf, c)
            },
            { buf ->
                val shopDto = PlayerShopDto.CODEC.decode(buf)
                val op = buf.readBoolean()
                // n is the count written ahead of the options; it presizes the list and bounds the
                // loop, so a count of zero yields an empty list.
                val n = buf.readInt()
                val opts = ArrayList<CurrencyOptionDto>(n)
                repeat(n) { opts += CurrencyOptionDto.CODEC.decode(buf) }
                OpenOwnerScreenPayload(shopDto, op, opts)
            }
        )
    }
}
