/*
 * Holds the six stat values for one IV or EV set and serialises them through CODEC as six ints.
 * The fixed order is hp, attack, defence, special attack, special defence, speed.
 */
package com.veldanix.pokemoninspect.common

import net.minecraft.class_9129
import net.minecraft.class_9139

data class PokemonInspectStats(
    val hp: Int,
    val attack: Int,
    val defence: Int,
    val specialAttack: Int,
    val specialDefence: Int,
    val speed: Int
) {
    /**
     * This is the sum of all six values, recomputed on each access. With IVs capped at 31 it
     * reaches at most 186, which PokemonInspectData.ivPercent divides by.
     */
    val total: Int
        get() = hp + attack + defence + specialAttack + specialDefence + speed

    companion object {
        /**
         * Reads must follow the writes' order exactly. Each encode or decode handles exactly six
         * values, which PokemonInspectData relies on when it decodes IVs and EVs back to back.
         */
        val CODEC: class_9139<class_9129, PokemonInspectStats> = class_9139.method_56438(
            { data: PokemonInspectStats, buffer: class_9129 ->
                buffer.method_53002(data.hp)
                buffer.method_53002(data.attack)
                buffer.method_53002(data.defence)
                buffer.method_53002(data.specialAttack)
                buffer.method_53002(data.specialDefence)
                buffer.method_53002(data.speed)
            },
            { buffer: class_9129 ->
                PokemonInspectStats(
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
                )
            }
        )
    }
}
