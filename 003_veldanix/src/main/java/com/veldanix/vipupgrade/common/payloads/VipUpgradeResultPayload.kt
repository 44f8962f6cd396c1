/*
 * Carries the server's answer to a VIP upgrade request: a success flag, a message and the player's
 * new balance as a Long. It identifies itself with the shared S2CVipUpgradePayload.ID, and
 * DIRECT_CODEC converts it to and from the buffer.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class VipUpgradeResultPayload(
    val success: Boolean,
    val message: String,
    val newBalance: Long
) : S2CVipUpgradePayload {
    override fun method_56479(): class_8710.class_9154<out S2CVipUpgradePayload> = S2CVipUpgradePayload.ID

    companion object {
        /**
         * The writer and the reader must keep the same field order (boolean, string, long).
         * Reordering only one side would make every later field decode from the wrong bytes.
         */
        val DIRECT_CODEC: class_9139<class_9129, VipUpgradeResultPayload> = class_9139.method_56438(
            { v, buf ->
                buf.method_52964(v.success)
                buf.method_10814(v.message)
                buf.method_52974(v.newBalance)
            },
            { buf ->
                VipUpgradeResultPayload(
                    success = buf.readBoolean(),
                    message = buf.method_19772(),
                    newBalance = buf.readLong()
                )
            }
        )
    }
}
