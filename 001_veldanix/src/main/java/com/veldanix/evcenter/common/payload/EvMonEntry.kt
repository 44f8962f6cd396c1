/*
 * Carries one entry's id, species, aspects, name, level, per-stat EV values and trained stat. The
 * codec writes the fields in declaration order, with the two lists wrapped as collections, and the
 * decoder reads them back in that same order, so both sides must change together.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class EvMonEntry(
  val id: UUID,
  val species: String,
  val aspects: List<String>,
  val name: String,
  val level: Int,
  val evs: List<Int>,
  val trainedStat: String,
) {
  /**
   * Recomputed on each access; for example, EVs of 4, 0, 0, 252, 0, 0 give 256, and an empty list
   * gives 0.
   */
  val totalEvs: Int
    get() = evs.sum()

  companion object {
    val CODEC: class_9139<class_9129, EvMonEntry> =
      class_9139.method_56438(
        { v, buf ->
          buf.method_10797(v.id)
          buf.method_10814(v.species)
          class_9135.field_48554
            .method_56433(class_9135.method_56363())
            .encode(buf, v.aspects)
          buf.method_10814(v.name)
          buf.method_53002(v.level)
          class_9135.field_49675
            .method_56433(class_9135.method_56363())
            .encode(buf, v.evs)
          buf.method_10814(v.trainedStat)
        },
        { buf ->
          EvMonEntry(
            id = buf.method_10790(),
            species = buf.method_19772(),
            aspects =
              class_9135.field_48554
                .method_56433(class_9135.method_56363())
                .decode(buf),
            name = buf.method_19772(),
            level = buf.readInt(),
            evs =
              class_9135.field_49675
                .method_56433(class_9135.method_56363())
                .decode(buf),
            trainedStat = buf.method_19772(),
          )
        },
      )
  }
}
