/*
 * Pairs a session id with a chosen target VIP id. DIRECT_CODEC writes both fields as strings and
 * reads them back in the same order.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SelectTargetPayload(
    val sessionId: String,
    val targetVipId: String
) : C2SVipUpgradePayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SelectTargetPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    buf.method_10814(payload.sessionId)
                    // The decoder's two reads run left to right as constructor arguments, so the
                    // first string read becomes sessionId.
                    buf.method_10814(payload.targetVipId)
                },
                { buf ->
                    SelectTargetPayload(buf.method_19772(), buf.method_19772())
                }
            )
    }
}
