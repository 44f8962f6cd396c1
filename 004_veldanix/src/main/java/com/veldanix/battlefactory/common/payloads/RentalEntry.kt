/*
 * Holds one rental entry's full build (pool position, species, level, cosmetics, ability, nature,
 * item, ball, moves, and six IV and six EV values) and moves it to and from a network buffer
 * through CODEC. The encoder and decoder walk the fields in one fixed order, so adding, removing
 * or reordering a field means changing both lambdas the same way.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class RentalEntry(
    val poolIndex: Int,
    val species: String,
    val level: Int,
    val shiny: Boolean,
    val gender: String,
    val ability: String,
    val nature: String,
    val heldItem: String,
    val caughtBall: String,
    val moves: List<String>,
    val ivHp: Int, val ivAtk: Int, val ivDef: Int, val ivSpA: Int, val ivSpD: Int, val ivSpe: Int,
    val evHp: Int, val evAtk: Int, val evDef: Int, val evSpA: Int, val evSpD: Int, val evSpe: Int
) {
    companion object {
        val CODEC: class_9139<class_9129, RentalEntry> = class_9139.method_56438(
            { value, buf ->
                buf.method_53002(value.poolIndex)
                buf.method_10814(value.species)
                buf.method_53002(value.level)
                buf.method_52964(value.shiny)
                buf.method_10814(value.gender)
                buf.method_10814(value.ability)
                buf.method_10814(value.nature)
                buf.method_10814(value.heldItem)
                buf.method_10814(value.caughtBall)
                // The move list is length-prefixed, so the count goes first and tells the decoder
                // how many strings follow; an empty list writes 0 and reads back as an empty list.
                buf.method_53002(value.moves.size)
                value.moves.forEach { buf.method_10814(it) }
                // Stats go out as twelve ints, IVs then EVs, each group in Hp, Atk, Def, SpA, SpD,
                // Spe order.
                buf.method_53002(value.ivHp); buf.method_53002(value.ivAtk); buf.method_53002(value.ivDef)
                buf.method_53002(value.ivSpA); buf.method_53002(value.ivSpD); buf.method_53002(value.ivSpe)
                buf.method_53002(value.evHp); buf.method_53002(value.evAtk); buf.method_53002(value.evDef)
                buf.method_53002(value.evSpA); buf.method_53002(value.evSpD); buf.method_53002(value.evSpe)
            },
            { buf ->
                val poolIndex = buf.readInt()
                val species   = buf.method_19772()
                val level     = buf.readInt()
                val shiny     = buf.readBoolean()
                val gender    = buf.method_19772()
                val ability   = buf.method_19772()
                val nature    = buf.method_19772()
                val heldItem  = buf.method_19772()
                val caughtBall = buf.method_19772()
                val moveCount = buf.readInt()
                // A count of 0 or below gives an empty range, so no strings are read.
                val moves = (0 until moveCount).map { buf.method_19772() }
                // Kotlin evaluates arguments left to right, so the twelve readInt calls fill ivHp
                // through evSpe in the order they were written.
                RentalEntry(poolIndex, species, level, shiny, gender, ability, nature, heldItem, caughtBall, moves,
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
            },
        )
    }
}
