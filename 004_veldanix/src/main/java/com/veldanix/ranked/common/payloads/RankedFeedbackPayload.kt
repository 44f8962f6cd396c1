/*
 * Server-to-client message that carries one text value and uses class_8824.field_48540 both to
 * write it and to read it.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_2561
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class RankedFeedbackPayload(
    val message: class_2561,
) : S2CRankedPayload {

    override fun method_56479(): class_8710.class_9154<out S2CRankedPayload> =
        S2CRankedPayload.ID

    companion object {
        /**
         * Writing and reading go through the same codec object, so the message needs no extra
         * fields around it to round-trip.
         */
        val DIRECT_CODEC: class_9139<class_9129, RankedFeedbackPayload> =
            class_9139.method_56438(
                { value, buf ->
                    class_8824.field_48540.encode(buf, value.message)
                },
                { buf ->
                    val message = class_8824.field_48540.decode(buf)
                    RankedFeedbackPayload(message)
                }
            )
    }
}
