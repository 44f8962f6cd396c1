// Stand-in for Cobblemon's Stats: the six permanent stats, under the cobblemon namespace.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.class_2960

enum class Stats(path: String) : Stat {
    HP("hp"), ATTACK("attack"), DEFENCE("defence"), SPECIAL_ATTACK("special_attack"), SPECIAL_DEFENCE("special_defence"), SPEED("speed");

    override val identifier: class_2960 = class_2960.method_60655("cobblemon", path)

    companion object {
        val PERMANENT: Set<Stat> = entries.toSet()
    }
}
