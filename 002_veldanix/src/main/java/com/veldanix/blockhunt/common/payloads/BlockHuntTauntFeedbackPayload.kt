/*
 * Tells the client about a taunt: its source name, a message, a sound key and a cooldown in
 * seconds.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntTauntFeedbackPayload(
    val sourceName: String,
    val message: String,
    val soundKey: String,
    val cooldownSeconds: Int,
) : S2CBlockHuntPayload {
    companion object {
        /**
         * The three strings go first as sourceName, message and soundKey, then the cooldown as an
         * int; they share a type, so the decoder matches them only by position.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntTauntFeedbackPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.sourceName)
                buf.method_10814(value.message)
                buf.method_10814(value.soundKey)
                buf.method_53002(value.cooldownSeconds)
            },
            { buf ->
                BlockHuntTauntFeedbackPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readInt(),
                )
            },
        )
    }
}
