/*
 * Carries the category list and balance sent when the shop opens. Its codec writes the list
 * through a list codec built from ShopCategoryEntry.CODEC and then writes the balance.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenShopScreenPayload(
    val categories: List<ShopCategoryEntry>,
    val balance: Long,
) : S2CShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenShopScreenPayload> = class_9139.method_56438(
            { value, buf ->
                ShopCategoryEntry.CODEC.method_56433(class_9135.method_56363()).encode(buf, value.categories)
                // Decoding reads the list and then the long, in the same order as here.
                buf.method_52974(value.balance)
            },
            { buf ->
                OpenShopScreenPayload(
                    categories = ShopCategoryEntry.CODEC.method_56433(class_9135.method_56363()).decode(buf),
                    balance = buf.readLong(),
                )
            }
        )
    }
}
