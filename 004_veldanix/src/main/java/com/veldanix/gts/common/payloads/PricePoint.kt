/*
 * Pairs a timestamp with a price. CODEC sends both through LONG_CODEC, timestamp first, and
 * rebuilds the point with the constructor.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class PricePoint(val timestamp: Long, val price: Long) {
    companion object {
        val CODEC: class_9139<class_9129, PricePoint> = class_9139.method_56435(
            LONG_CODEC, PricePoint::timestamp,
            LONG_CODEC, PricePoint::price,
            ::PricePoint,
        )
    }
}
