/*
 * Describes one VIP a user owns: its type, level, remaining seconds, a permanent flag and an icon
 * item, plus CODEC for sending it. The encoder writes the seven properties in declaration order
 * and the decoder reads them in the same order, so the two lambdas must stay in step.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * 用户拥有的 VIP 信息
 *
 * @param vipId VIP ID
 * @param displayName VIP 显示名称
 * @param type VIP 类型
 * @param level VIP 等级
 * @param remainingSeconds 剩余时间（秒）
 * @param permanent 是否直接永久
 * @param icon 图标物品
 */
data class OwnedVipDto(
    val vipId: String,
    val displayName: String,
    val type: VipType,
    val level: Int,
    val remainingSeconds: Long,
    val permanent: Boolean,
    val icon: class_1799,
) {
    companion object {
        val CODEC: class_9139<class_9129, OwnedVipDto> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.vipId)
                    buf.method_10814(value.displayName)
                    buf.method_10817(value.type)
                    buf.method_53002(value.level)
                    buf.method_52974(value.remainingSeconds)
                    buf.method_52964(value.permanent)
                    class_1799.field_48349.encode(buf, value.icon)
                },
                { buf ->
                    val vipId = buf.method_19772()
                    val displayName = buf.method_19772()
                    val type = buf.method_10818(VipType::class.java)
                    // level pairs method_53002 with readInt, and remainingSeconds pairs
                    // method_52974 with readLong. Changing the width on one side alone would shift
                    // every field read after it.
                    val level = buf.readInt()
                    val remainingSeconds = buf.readLong()
                    val permanent = buf.readBoolean()
                    val icon = class_1799.field_48349.decode(buf)
                    OwnedVipDto(vipId, displayName, type, level, remainingSeconds, permanent, icon)
                }
            )
    }
}
