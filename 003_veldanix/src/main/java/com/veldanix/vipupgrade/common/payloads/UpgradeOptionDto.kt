/*
 * Describes one upgrade choice: target id, display name, VIP type, level, cost, an affordability
 * flag and an icon. CODEC writes these field by field, and its reader consumes them in exactly the
 * order the writer emits them.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_1799
import net.minecraft.class_9129
import net.minecraft.class_9139

data class UpgradeOptionDto(
    val targetVipId: String,
    val displayName: String,
    val type: VipType,
    val level: Int,
    val cost: Long,
    val affordable: Boolean,
    val icon: class_1799
) {
    companion object {
        val CODEC: class_9139<class_9129, UpgradeOptionDto> =
            class_9139.method_56438(
                { payload, buf ->
                    buf.method_10814(payload.targetVipId)
                    buf.method_10814(payload.displayName)
                    // The type is read back through VipType's class, so both sides need the same
                    // VipType constants.
                    buf.method_10817(payload.type)
                    buf.method_53002(payload.level)
                    buf.method_52974(payload.cost)
                    buf.method_52964(payload.affordable)
                    // The icon uses class_1799's own field_48349 codec instead of raw buffer
                    // calls. Because it comes last, it is read only after all the primitive
                    // fields.
                    class_1799.field_48349.encode(buf, payload.icon)
                },
                { buf ->
                    UpgradeOptionDto(
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_10818(VipType::class.java),
                        buf.readInt(),
                        buf.readLong(),
                        buf.readBoolean(),
                        class_1799.field_48349.decode(buf)
                    )
                }
            )
    }
}
