/*
 * Holds the data for an upgrade confirmation: session and nonce strings, origin and target VIP ids
 * with their display text, the target VipType, three long amounts and an icon. DIRECT_CODEC writes
 * these twelve values in a fixed sequence (seven strings, the enum, three longs, then the icon),
 * and its decoder rebuilds the payload by reading them back in that same sequence.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenConfirmScreenPayload(
    val sessionId: String,
    val nonce: String,
    val tokenName: String,
    val originVipId: String,
    val originDisplay: String,
    val targetVipId: String,
    val targetDisplay: String,
    val targetType: VipType,
    val cost: Long,
    val balanceNow: Long,
    val balanceAfter: Long,
    val targetIcon: class_1799
) : S2CVipUpgradePayload {

    companion object {
        /**
         * Encoder and decoder are positional: the buffer carries no field names, so adding,
         * removing or reordering a write without the matching read shifts every later value.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenConfirmScreenPayload> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.sessionId)
                    buf.method_10814(value.nonce)
                    buf.method_10814(value.tokenName)
                    buf.method_10814(value.originVipId)
                    buf.method_10814(value.originDisplay)
                    buf.method_10814(value.targetVipId)
                    buf.method_10814(value.targetDisplay)
                    // The reader passes VipType::class.java so the value read back resolves to a
                    // VipType constant.
                    buf.method_10817(value.targetType)
                    buf.method_52974(value.cost)
                    buf.method_52974(value.balanceNow)
                    buf.method_52974(value.balanceAfter)
                    // The icon is written last through the class_1799 codec, so the decoder reads
                    // it only after the three longs and casts the result back to class_1799.
                    class_1799.field_48349.encode(buf, value.targetIcon)
                },
                { buf ->
                    OpenConfirmScreenPayload(
                        sessionId = buf.method_19772(),
                        nonce = buf.method_19772(),
                        tokenName = buf.method_19772(),
                        originVipId = buf.method_19772(),
                        originDisplay = buf.method_19772(),
                        targetVipId = buf.method_19772(),
                        targetDisplay = buf.method_19772(),
                        targetType = buf.method_10818(VipType::class.java),
                        cost = buf.readLong(),
                        balanceNow = buf.readLong(),
                        balanceAfter = buf.readLong(),
                        targetIcon = class_1799.field_48349.decode(buf) as class_1799
                    )
                }
            )
    }
}
