/*
 * Holds one history row of eight fields. CODEC encodes them with a hand-written writer lambda and
 * a reader lambda, and the two must stay in step.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class PlayerHistoryEntry(
    val timestamp: Long,
    val direction: String,
    val counterpartyName: String,
    val species: String,
    val level: Int,
    val shiny: Boolean,
    val price: Long,
    val tradedSpecies: String,
) {
    companion object {
        /**
         * The reader takes the values in exactly the writer's order: timestamp, direction,
         * counterpartyName, species, level, shiny, price, tradedSpecies. Moving any one write,
         * such as putting tradedSpecies before price, would make every later read pick up the
         * wrong bytes.
         */
        val CODEC: class_9139<class_9129, PlayerHistoryEntry> = class_9139.method_56438(
            { entry: PlayerHistoryEntry, buf: class_9129 ->
                buf.method_52974(entry.timestamp)
                buf.method_10814(entry.direction)
                buf.method_10814(entry.counterpartyName)
                buf.method_10814(entry.species)
                buf.method_53002(entry.level)
                buf.method_52964(entry.shiny)
                buf.method_52974(entry.price)
                buf.method_10814(entry.tradedSpecies)
            },
            { buf: class_9129 ->
                PlayerHistoryEntry(
                    timestamp = buf.readLong(),
                    direction = buf.method_19772(),
                    counterpartyName = buf.method_19772(),
                    species = buf.method_19772(),
                    level = buf.readInt(),
                    shiny = buf.readBoolean(),
                    price = buf.readLong(),
                    tradedSpecies = buf.method_19772(),
                )
            }
        )
    }
}
