/*
 * Holds one Pokémon's attributes and moves them through a network buffer using CODEC. The writer
 * lambda and the reader lambda must handle the fields in the same order: five strings, two
 * booleans, seven ints, then the aspects list. The reader builds the object with positional
 * constructor arguments, so a change to the order on only one side shifts every later field when
 * it is decoded.
 */
package com.veldanix.breed.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Pokémon data sent over the wire.
 */
data class BreedPokemonInfo(
    val species: String,
    val nick: String,
    val nature: String,
    val ability: String,
    val gender: String,
    val shiny: Boolean,
    val neutered: Boolean,
    val level: Int,
    val ivHp: Int,
    val ivAtk: Int,
    val ivDef: Int,
    val ivSpA: Int,
    val ivSpD: Int,
    val ivSpe: Int,
    val aspects: Set<String> = emptySet(),
) {
    companion object {
        val CODEC: class_9139<class_9129, BreedPokemonInfo> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.species)
                buf.method_10814(v.nick)
                buf.method_10814(v.nature)
                buf.method_10814(v.ability)
                buf.method_10814(v.gender)
                buf.method_52964(v.shiny)
                buf.method_52964(v.neutered)
                // Level and the six IVs are written as ints with no range check, so any value,
                // including a negative one, is sent unchanged.
                buf.method_53002(v.level)
                buf.method_53002(v.ivHp)
                buf.method_53002(v.ivAtk)
                buf.method_53002(v.ivDef)
                buf.method_53002(v.ivSpA)
                buf.method_53002(v.ivSpD)
                // Aspects come last. They are turned into a list for the list codec, and on decode
                // toSet() turns them back into a set in the same order; an empty set round-trips
                // as an empty list.
                buf.method_53002(v.ivSpe)
                // aspects are written as a list of strings
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, v.aspects.toList())
            },
            { buf ->
                BreedPokemonInfo(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf).toSet(),
                )
            },
        )
    }
}
