/*
 * Describes one egg, with its id, species name, aspect set and six optional IV values, plus a
 * codec that writes it to and reads it from a network buffer. The encoder and decoder must handle
 * fields in the same order: id, species name, aspects, an IV-presence flag, then the IVs.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class BreedEggEntry(
    val id: UUID,
    val speciesName: String,
    val aspects: Set<String> = emptySet(),
    val ivHp: Int? = null,
    val ivAtk: Int? = null,
    val ivDef: Int? = null,
    val ivSpA: Int? = null,
    val ivSpD: Int? = null,
    val ivSpe: Int? = null
) {
    companion object {
        val CODEC: class_9139<class_9129, BreedEggEntry> = class_9139.method_56438<class_9129, BreedEggEntry>(
            { v: BreedEggEntry, buf: class_9129 ->
                buf.method_10797(v.id)
                buf.method_10814(v.speciesName)
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, v.aspects.toList())
                // IVs are only sent when all six are known
                val hasIvs = v.ivHp != null && v.ivAtk != null && v.ivDef != null && v.ivSpA != null && v.ivSpD != null && v.ivSpe != null
                // The flag tells the decoder whether six ints follow. An entry with five known IVs
                // and ivSpe null writes false, so it is decoded with all six IVs null.
                buf.method_52964(hasIvs)
                if (hasIvs) {
                    buf.method_53002(v.ivHp!!)
                    buf.method_53002(v.ivAtk!!)
                    buf.method_53002(v.ivDef!!)
                    buf.method_53002(v.ivSpA!!)
                    buf.method_53002(v.ivSpD!!)
                    buf.method_53002(v.ivSpe!!)
                }
            },
            { buf: class_9129 ->
                val id = buf.method_10790()
                val speciesName = buf.method_19772()
                val aspects = class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf).toSet()
                val hasIvs = buf.readBoolean()
                // Kotlin evaluates constructor arguments left to right, so the six reads fill
                // ivHp, ivAtk, ivDef, ivSpA, ivSpD and ivSpe in the order they were written.
                BreedEggEntry(
                    id!!, speciesName!!, aspects,
                    if (hasIvs) buf.readInt() else null,
                    if (hasIvs) buf.readInt() else null,
                    if (hasIvs) buf.readInt() else null,
                    if (hasIvs) buf.readInt() else null,
                    if (hasIvs) buf.readInt() else null,
                    if (hasIvs) buf.readInt() else null
                )
            }
        )
    }
}
