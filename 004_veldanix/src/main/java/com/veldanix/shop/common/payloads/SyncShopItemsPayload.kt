/*
 * Pairs a category id with a list of item entries; the codec writes the id first, then the list,
 * and reads them back in the same order.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncShopItemsPayload(
    val categoryId: String,
    val items: List<ShopItemEntry>
) : S2CShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncShopItemsPayload> =
            class_9139.method_56438(
                { obj, buf ->
                    buf.method_10814(obj.categoryId)
                    // The codec for the items list is derived from ShopItemEntry.CODEC inside each
                    // lambda, so it is rebuilt on every encode and decode and both sides must
                    // derive it the same way.
                    ShopItemEntry.CODEC.method_56433(class_9135.method_56363())
                        .encode(buf, obj.items)
                },
                { buf ->
                    SyncShopItemsPayload(
                        buf.method_19772(),
                        ShopItemEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf)
                    )
                }
            )
    }
}
