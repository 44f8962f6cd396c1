// Stand-in for Cobblemon's BattleStartResult: here, the format the battle was started in.
package com.cobblemon.mod.common.battles

class BattleStartResult(val format: BattleFormat)
