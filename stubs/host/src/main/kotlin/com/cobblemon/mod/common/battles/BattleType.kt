// Stand-in for Cobblemon's BattleType: the kind of battle, one instance for each name.
package com.cobblemon.mod.common.battles

class BattleType private constructor(val name: String) {
    override fun toString() = name

    companion object {
        private val types = HashMap<String, BattleType>()

        fun of(name: String): BattleType = types.getOrPut(name) { BattleType(name) }
    }
}
