/*
 * Holds one daycare entry's id, species, aspects, name, level, XP fraction, pending XP and maxed
 * flag, and CODEC turns it into bytes and back. The encoder writes the eight fields in declaration
 * order and the decoder reads them in that same order, so any field added or moved must change in
 * both lambdas together.
 */
package com.veldanix.daycare.common.payload

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class DaycareMonEntry(
    val id: UUID,
    val species: String,
    val aspects: List<String>,
    val name: String,
    val level: Int,
    val xpFrac: Float,
    val pendingXp: Int,
    val maxed: Boolean
) {
    companion object {
        val CODEC: class_9139<class_9129, DaycareMonEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.id)
                buf.method_10814(v.species)
                // The aspects list codec is built the same way here and in the decoder; if the two
                // differed, every field read after it would be misaligned.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, v.aspects)
                buf.method_10814(v.name)
                buf.method_53002(v.level)
                buf.method_52941(v.xpFrac)
                buf.method_53002(v.pendingXp)
                buf.method_52964(v.maxed)
            },
            { buf -> DaycareMonEntry(
                buf.method_10790(),
                buf.method_19772(),
                class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                buf.method_19772(),
                buf.readInt(),
                buf.readFloat(),
                buf.readInt(),
                buf.readBoolean()
            ) }
        )
    }
}
