/*
 * Carries the current BlockHuntPhase and its remaining seconds, encoded as an enum value followed
 * by an int.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPhaseUpdatePayload(
    val phase: BlockHuntPhase,
    val secondsRemaining: Int,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPhaseUpdatePayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10817(value.phase)
                    // This write must stay after the phase, because the decoder reads the enum
                    // first and readInt second.
                    buf.method_53002(value.secondsRemaining)
                },
                { buf -> BlockHuntPhaseUpdatePayload(buf.method_10818(BlockHuntPhase::class.java), buf.readInt()) },
            )
    }
}
