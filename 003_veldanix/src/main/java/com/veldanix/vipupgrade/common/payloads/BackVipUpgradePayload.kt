/*
 * A client request carrying a session id and a target state name, written as two strings; it
 * reports the shared client-to-server ID and is tagged BACK by that interface's codec.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BackVipUpgradePayload(val sessionId: String, val toState: String) : C2SVipUpgradePayload {
    override fun method_56479(): class_8710.class_9154<out C2SVipUpgradePayload> = C2SVipUpgradePayload.ID

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BackVipUpgradePayload> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.sessionId)
                // The reader takes the strings back in this order, so swapping these lines would
                // mix up the two fields.
                buf.method_10814(v.toState)
            },
            { buf ->
                BackVipUpgradePayload(
                    sessionId = buf.method_19772(),
                    toState = buf.method_19772()
                )
            }
        )
    }
}
