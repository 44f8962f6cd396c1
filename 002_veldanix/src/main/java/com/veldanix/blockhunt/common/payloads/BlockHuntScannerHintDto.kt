/*
 * Holds one scanner hint as three strings and a cooldown in seconds. Its hand-written codec can be
 * embedded in other payloads.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntScannerHintDto(
    val hint: String,
    val distanceBand: String,
    val verticalHint: String,
    val cooldownSeconds: Int,
) {
    companion object {
        /**
         * Writes hint, distanceBand, verticalHint and then cooldownSeconds, and the decoder reads
         * them back in exactly that sequence.
         */
        val CODEC: class_9139<class_9129, BlockHuntScannerHintDto> = class_9139.method_56438(
            { value: BlockHuntScannerHintDto, buf: class_9129 ->
                buf.method_10814(value.hint)
                buf.method_10814(value.distanceBand)
                buf.method_10814(value.verticalHint)
                // The cooldown goes out as a plain four-byte int and is read back with readInt, so
                // negative values come through unchanged.
                buf.method_53002(value.cooldownSeconds)
            },
            { buf: class_9129 ->
                BlockHuntScannerHintDto(
                    hint = buf.method_19772(),
                    distanceBand = buf.method_19772(),
                    verticalHint = buf.method_19772(),
                    cooldownSeconds = buf.readInt(),
                )
            }
        )
    }
}
