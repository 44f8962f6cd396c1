/*
 * Server-to-client payload that carries exactly one text message, registered under S2CGtsPayload's
 * ID.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_2561
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class GtsFeedbackPayload(
    val message: class_2561
) : S2CGtsPayload {

    companion object {
        /**
         * Only the message is written, and decoding wraps the value read back in a new payload.
         * There is no action tag here.
         */
        val DIRECT_CODEC: class_9139<class_9129, GtsFeedbackPayload> =
            class_9139.method_56438<class_9129, GtsFeedbackPayload>(
                { value: GtsFeedbackPayload, buf: class_9129 -> class_8824.field_48540.encode(buf, value.message) },
                { buf: class_9129 -> GtsFeedbackPayload(class_8824.field_48540.decode(buf)) }
            )
    }

    override fun method_56479(): class_8710.class_9154<out S2CGtsPayload> = S2CGtsPayload.Companion.ID
}
