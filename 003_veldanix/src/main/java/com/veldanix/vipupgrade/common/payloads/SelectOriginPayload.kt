/*
 * Pairs a session id with a chosen origin VIP id. DIRECT_CODEC writes both fields as strings and
 * reads them back in the same order.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SelectOriginPayload(
    val sessionId: String,
    val originVipId: String
) : C2SVipUpgradePayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SelectOriginPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    buf.method_10814(payload.sessionId)
                    // The decoder's two reads run left to right as constructor arguments, so the
                    // first string read becomes sessionId.
                    buf.method_10814(payload.originVipId)
                },
                { buf ->
                    SelectOriginPayload(buf.method_19772(), buf.method_19772())
                }
            )
    }
}
