/*
 * Holds one prop entry's id, names, category, kind, model, lock state and favorite and current
 * flags, with a codec that sends all nine fields untagged in declaration order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropDto(
    val id: String,
    val displayName: String,
    val category: String,
    val kind: BlockHuntPropKind,
    val modelId: String,
    val locked: Boolean,
    val lockReason: String,
    val favorite: Boolean,
    val current: Boolean,
) {
    companion object {
        val CODEC: class_9139<class_9129, BlockHuntPropDto> =
            class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.id)
                    buf.method_10814(value.displayName)
                    buf.method_10814(value.category)
                    // kind is read back through BlockHuntPropKind's class, so both sides need the
                    // same enum constants.
                    buf.method_10817(value.kind)
                    buf.method_10814(value.modelId)
                    buf.method_52964(value.locked)
                    // lockReason is always sent, even when locked is false, so the layout stays
                    // fixed.
                    buf.method_10814(value.lockReason)
                    buf.method_52964(value.favorite)
                    // A mismatch between this write order and the reads below shifts every later
                    // field.
                    buf.method_52964(value.current)
                },
                { buf ->
                    BlockHuntPropDto(
                        id = buf.method_19772(),
                        displayName = buf.method_19772(),
                        category = buf.method_19772(),
                        kind = buf.method_10818(BlockHuntPropKind::class.java),
                        modelId = buf.method_19772(),
                        locked = buf.readBoolean(),
                        lockReason = buf.method_19772(),
                        favorite = buf.readBoolean(),
                        current = buf.readBoolean(),
                    )
                },
            )
    }
}
