/*
 * Server-to-client payload with a suspicious flag, a message and a duration in milliseconds. Its
 * codec writes the three fields in a fixed order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntAimFeedbackPayload(
    val suspicious: Boolean,
    val message: String,
    val durationMs: Int,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntAimFeedbackPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_52964(value.suspicious)
                    // The decoder reads the fields back in this same order, so a reordered or
                    // added write must be mirrored there, or every later field is misread.
                    buf.method_10814(value.message)
                    buf.method_53002(value.durationMs)
                },
                { buf ->
                    BlockHuntAimFeedbackPayload(
                        buf.readBoolean(),
                        buf.method_19772(),
                        buf.readInt(),
                    )
                },
            )
    }
}
