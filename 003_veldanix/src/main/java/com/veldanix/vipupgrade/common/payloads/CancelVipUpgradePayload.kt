/*
 * A client request to cancel a session, carrying only the session id as one string; it reports the
 * shared client-to-server ID and is tagged CANCEL by that interface's codec.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class CancelVipUpgradePayload(val sessionId: String) : C2SVipUpgradePayload {
    override fun method_56479(): class_8710.class_9154<out C2SVipUpgradePayload> = C2SVipUpgradePayload.ID

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, CancelVipUpgradePayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.sessionId) },
            { buf -> CancelVipUpgradePayload(sessionId = buf.method_19772()) }
        )
    }
}
