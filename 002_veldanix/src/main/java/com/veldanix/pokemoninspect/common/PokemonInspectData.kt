/*
 * Holds one Pokémon's inspect details as an immutable value and serialises it through CODEC. The
 * encoder lambda writes every field in constructor order, and the decoder lambda rebuilds the
 * object by reading the fields back in that same order. IV and EV blocks are nested through
 * PokemonInspectStats.CODEC. The totals and IV percentage are computed on access and are never
 * encoded.
 */
package com.veldanix.pokemoninspect.common

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class PokemonInspectData(
    val species: String,
    val renderSpecies: String,
    val displayName: String,
    val nickname: String,
    val form: String,
    val level: Int,
    val gender: String,
    val shiny: Boolean,
    val aspects: List<String>,
    val types: List<String>,
    val nature: String,
    val ability: String,
    val hiddenAbility: Boolean,
    val teraType: String,
    val ivs: PokemonInspectStats,
    val evs: PokemonInspectStats,
    val heldItem: String,
    val scaleModifier: Float
) {
    /**
     * This is recomputed from ivs on each read. ivPercent below divides it by 186, so a total of
     * 93 gives 0.5 and all stats at 31 give 1.0.
     */
    val totalIvs: Int
        get() = ivs.total

    // 186 is the highest possible IV total (six stats at 31 each)
    val ivPercent: Float
        get() = totalIvs.toFloat() / 186f

    val totalEvs: Int
        get() = evs.total

    companion object {
        /**
         * Both lambdas walk the same eighteen fields positionally. Adding, removing or reordering
         * a field means changing both together; otherwise every later field is read from the wrong
         * position.
         */
        val CODEC: class_9139<class_9129, PokemonInspectData> = class_9139.method_56438(
            { data: PokemonInspectData, buffer: class_9129 ->
                buffer.method_10814(data.species)
                buffer.method_10814(data.renderSpecies)
                buffer.method_10814(data.displayName)
                buffer.method_10814(data.nickname)
                buffer.method_10814(data.form)
                buffer.method_53002(data.level)
                buffer.method_10814(data.gender)
                buffer.method_52964(data.shiny)
                // The same list codec is built for aspects and types, and the decoder builds it
                // identically at the matching positions.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buffer, data.aspects)
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buffer, data.types)
                buffer.method_10814(data.nature)
                buffer.method_10814(data.ability)
                buffer.method_52964(data.hiddenAbility)
                buffer.method_10814(data.teraType)
                // Each stats block is six values, IVs first and then EVs. The decoder must call
                // the stats codec twice in this same order.
                PokemonInspectStats.CODEC.encode(buffer, data.ivs)
                PokemonInspectStats.CODEC.encode(buffer, data.evs)
                buffer.method_10814(data.heldItem)
                buffer.method_52941(data.scaleModifier)
            },
            { buffer: class_9129 ->
                PokemonInspectData(
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.readInt(),
                    buffer.method_19772(),
                    buffer.readBoolean(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buffer),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buffer),
                    buffer.method_19772(),
                    buffer.method_19772(),
                    buffer.readBoolean(),
                    buffer.method_19772(),
                    PokemonInspectStats.CODEC.decode(buffer),
                    PokemonInspectStats.CODEC.decode(buffer),
                    buffer.method_19772(),
                    buffer.readFloat()
                )
            }
        )
    }
}
