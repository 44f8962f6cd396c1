/*
 * Server-to-client payload carrying a solidify state, a progress float and a text message, with a
 * codec that packs them into a buffer.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntSolidifyStatePayload(
    val state: BlockHuntSolidifyState,
    val progress: Float,
    val message: String,
) : S2CBlockHuntPayload {
    companion object {
        /**
         * Writes state, progress and message in that order, and the decoder reads them back in the
         * same order; changing only one side misaligns every later read.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntSolidifyStatePayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10817(value.state)
                buf.method_52941(value.progress)
                buf.method_10814(value.message)
            },
            { buf ->
                BlockHuntSolidifyStatePayload(
                    buf.method_10818(BlockHuntSolidifyState::class.java),
                    buf.readFloat(),
                    buf.method_19772(),
                )
            },
        )
    }
}
