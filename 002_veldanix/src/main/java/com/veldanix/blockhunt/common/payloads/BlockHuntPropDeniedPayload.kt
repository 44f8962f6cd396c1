/*
 * Payload implementing S2CBlockHuntPayload that carries a prop id and a reason, both encoded as
 * plain strings in field order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropDeniedPayload(
    val propId: String,
    val reason: String,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPropDeniedPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.propId)
                    // The decoder reads propId then reason, so this write order must match it.
                    buf.method_10814(value.reason)
                },
                { buf ->
                    BlockHuntPropDeniedPayload(
                        propId = buf.method_19772(),
                        reason = buf.method_19772(),
                    )
                },
            )
    }
}
