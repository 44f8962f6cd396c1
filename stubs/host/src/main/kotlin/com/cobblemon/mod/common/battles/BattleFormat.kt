// Stand-in for Cobblemon's BattleFormat: a battle format and its battle type.
package com.cobblemon.mod.common.battles

class BattleFormat(val battleType: BattleType) {
    companion object {
        /** The format of [identifier]; the stand-in's battle type is the one named by it. */
        fun fromFormatIdentifier(identifier: String) = BattleFormat(BattleType.of(identifier))
    }
}
