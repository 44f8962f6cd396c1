/*
 * A server-to-client message carrying one text string, written and read as a single string; it
 * reports the shared server-to-client payload ID rather than one of its own.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class CloseVipUpgradePayload(val message: String) : S2CVipUpgradePayload {
    override fun method_56479(): class_8710.class_9154<out S2CVipUpgradePayload> = S2CVipUpgradePayload.ID

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, CloseVipUpgradePayload> = class_9139.method_56438(
            { v, buf -> buf.method_10814(v.message) },
            { buf -> CloseVipUpgradePayload(buf.method_19772()) }
        )
    }
}
