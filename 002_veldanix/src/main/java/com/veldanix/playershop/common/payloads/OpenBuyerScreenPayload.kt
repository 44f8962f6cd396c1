/*
 * Wraps one PlayerShopDto; its DIRECT_CODEC writes and reads nothing else, handing the shop to
 * PlayerShopDto.CODEC in both directions, so its byte layout is that DTO's.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenBuyerScreenPayload(
    val shop: PlayerShopDto
) : S2CPlayerShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenBuyerScreenPayload> = class_9139.method_56438(
            { v, buf -> PlayerShopDto.CODEC.encode(buf, v.shop) },
            { buf -> OpenBuyerScreenPayload(shop = PlayerShopDto.CODEC.decode(buf)) }
        )
    }
}
