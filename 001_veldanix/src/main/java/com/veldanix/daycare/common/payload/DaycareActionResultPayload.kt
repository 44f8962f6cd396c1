/*
 * Carries the outcome of a daycare action, a success flag plus a message, which DaycareClient
 * passes to an open DaycareScreen.
 */
package com.veldanix.daycare.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class DaycareActionResultPayload(
    val success: Boolean,
    val message: String,
) : S2CDaycarePayload {
    companion object {
        /**
         * Pairs each field with a codec in declaration order and decodes by passing both values to
         * the constructor in that order.
         */
        val DIRECT_CODEC: class_9139<class_9129, DaycareActionResultPayload> =
            class_9139.method_56435(
                class_9135.field_48547, DaycareActionResultPayload::success,
                class_9135.field_48554, DaycareActionResultPayload::message,
                ::DaycareActionResultPayload
            )
    }
}
