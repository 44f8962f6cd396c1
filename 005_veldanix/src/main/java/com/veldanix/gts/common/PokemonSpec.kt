/*
 * Describes a Pokémon by species, optional filters on minimum level, shininess, nature and
 * ability, and a map of IV values, and carries a stream codec that writes and reads these fields
 * in one fixed order.
 */
package com.veldanix.gts.common

import java.util.Optional
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class PokemonSpec(
    val species: String,
    val minLevel: Int?,
    val shiny: Boolean?,
    val nature: String?,
    val ability: String?,
    val ivs: Map<String, Int>
) {
    companion object {
        /**
         * The decoded map is built as a LinkedHashMap, so IV entries keep the order in which they
         * were read.
         */
        private val STRING_INT_MAP_CODEC: class_9139<class_9129, Map<String, Int>> =
            class_9135.method_56377(::LinkedHashMap, class_9135.field_48554, class_9135.field_49675)

        val CODEC: class_9139<class_9129, PokemonSpec> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.species)
                // Each nullable field is wrapped in an Optional, so a null is sent as an empty
                // value. The write order must match the read order below, field for field.
                buf.method_37435(Optional.ofNullable(value.minLevel)) { b, v -> b.method_53002(v) }
                buf.method_37435(Optional.ofNullable(value.shiny)) { b, v -> b.method_52964(v) }
                buf.method_37435(Optional.ofNullable(value.nature)) { b, v -> b.method_10814(v) }
                buf.method_37435(Optional.ofNullable(value.ability)) { b, v -> b.method_10814(v) }
                STRING_INT_MAP_CODEC.encode(buf, value.ivs)
            },
            { buf ->
                val species = buf.method_19772()
                // orElse(null) turns an empty value back into null, so a spec with no level filter
                // decodes with minLevel null.
                val minLevel = buf.method_37436 { b -> b.readInt() }.orElse(null)
                val shiny = buf.method_37436 { b -> b.readBoolean() }.orElse(null)
                val nature = buf.method_37436 { b -> b.method_19772() }.orElse(null)
                val ability = buf.method_37436 { b -> b.method_19772() }.orElse(null)
                val ivs = STRING_INT_MAP_CODEC.decode(buf)
                PokemonSpec(species, minLevel, shiny, nature, ability, ivs)
            }
        )
    }
}
