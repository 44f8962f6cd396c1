/*
 * Defines the payload for hit feedback, implementing S2CBlockHuntPayload: a feedback kind, the
 * target's name and a message. DIRECT_CODEC writes these three fields in order and reads them back
 * in that same order to rebuild the payload.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntHitFeedbackPayload(
    val type: BlockHuntHitFeedbackType,
    val targetName: String,
    val message: String,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntHitFeedbackPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10817(value.type)
                // The reader takes targetName before message, so swapping these two writes would
                // exchange the strings without failing.
                buf.method_10814(value.targetName)
                buf.method_10814(value.message)
            },
            { buf ->
                BlockHuntHitFeedbackPayload(
                    type = buf.method_10818(BlockHuntHitFeedbackType::class.java),
                    targetName = buf.method_19772(),
                    message = buf.method_19772(),
                )
            }
        )
    }
}
