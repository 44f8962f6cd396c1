/*
 * Holds one prop's full state as a plain value: identity, kind, model, position, rotation,
 * solidify state and visibility. CODEC writes the fields one after another into the buffer and
 * rebuilds the object from them. The decoder reads the fields in exactly the order the encoder
 * wrote them, so a field added to one lambda must be added at the same position in the other.
 * BlockHuntPropStateSyncPayload uses CODEC for each element of its list.
 */
package com.veldanix.blockhunt.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropStateDto(
    val uuid: UUID,
    val name: String,
    val propId: String,
    val kind: BlockHuntPropKind,
    val modelId: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val pitch: Float,
    val solidifyState: BlockHuntSolidifyState,
    val visible: Boolean,
) {
    companion object {
        val CODEC: class_9139<class_9129, BlockHuntPropStateDto> = class_9139.method_56438(
            { value, buf ->
                buf.method_10797(value.uuid)
                buf.method_10814(value.name)
                buf.method_10814(value.propId)
                buf.method_10817(value.kind)
                buf.method_10814(value.modelId)
                // These are matched by three readDouble calls followed by two readFloat calls in
                // the decoder, so x, y and z must stay ahead of yaw and pitch.
                buf.method_52940(value.x)
                buf.method_52940(value.y)
                buf.method_52940(value.z)
                buf.method_52941(value.yaw)
                buf.method_52941(value.pitch)
                buf.method_10817(value.solidifyState)
                buf.method_52964(value.visible)
            },
            { buf ->
                BlockHuntPropStateDto(
                    uuid = buf.method_10790(),
                    name = buf.method_19772(),
                    propId = buf.method_19772(),
                    kind = buf.method_10818(BlockHuntPropKind::class.java),
                    modelId = buf.method_19772(),
                    x = buf.readDouble(),
                    y = buf.readDouble(),
                    z = buf.readDouble(),
                    yaw = buf.readFloat(),
                    pitch = buf.readFloat(),
                    solidifyState = buf.method_10818(BlockHuntSolidifyState::class.java),
                    visible = buf.readBoolean(),
                )
            }
        )
    }
}
