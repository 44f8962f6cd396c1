/*
 * Carries a purchase request for an item id and a quantity. Its codec writes itemId with
 * field_48554 and quantity with field_49675, then rebuilds the object through its constructor in
 * that order.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class RequestPurchasePayload(
    val itemId: String,
    val quantity: Int,
) : C2SShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, RequestPurchasePayload> = class_9139.method_56435(
            class_9135.field_48554, RequestPurchasePayload::itemId,
            class_9135.field_49675, RequestPurchasePayload::quantity,
            ::RequestPurchasePayload
        )
    }
}
