/*
 * Holds one training entry as sent over the network: a UUID, species, aspects, display name, the
 * stat, progress toward a target and seconds left. The encoder writes the eight fields in
 * declaration order, and the decoder reads them back in that same order. The two lambdas must
 * therefore change together, or every later field will be misread.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class EvTrainingEntry(
    val id:          UUID,
    val species:     String,
    val aspects:     List<String>,
    val name:        String,
    val stat:        String,
    val current:     Int,
    val target:      Int,
    val secondsLeft: Long,
) {
    /**
     * Computed on each access rather than stored or encoded. For example, current 10 and target 10
     * gives true, and so does any current above the target.
     */
    val complete get() = current >= target

    companion object {
        val CODEC: class_9139<class_9129, EvTrainingEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.id)
                buf.method_10814(v.species)
                // Aspects go through a list codec built from class_9135.method_56363(), and the
                // decoder below builds the same codec to read them back.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, v.aspects)
                buf.method_10814(v.name)
                buf.method_10814(v.stat)
                buf.method_53002(v.current)
                buf.method_53002(v.target)
                buf.method_52974(v.secondsLeft)
            },
            { buf ->
                EvTrainingEntry(
                    buf.method_10790(),
                    buf.method_19772(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    buf.method_19772(), buf.method_19772(), buf.readInt(), buf.readInt(), buf.readLong(),
                )
            },
        )
    }
}
