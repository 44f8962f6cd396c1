/*
 * Carries a prop id and its display name as an S2CBlockHuntPayload, and DIRECT_CODEC writes the
 * two strings and reads them back in the same order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropSelectedPayload(val propId: String, val displayName: String) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPropSelectedPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.propId)
                // Keep this order in step with the decoder, where the first string read becomes
                // propId because Kotlin evaluates constructor arguments left to right.
                buf.method_10814(value.displayName)
            },
            { buf ->
                BlockHuntPropSelectedPayload(
                    buf.method_19772(),
                    buf.method_19772()
                )
            }
        )
    }
}
