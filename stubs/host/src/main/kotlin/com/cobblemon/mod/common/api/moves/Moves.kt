// Stand-in for Cobblemon's move registry: the moves registered with [register] (Cobblemon's data packs are
// not here to load them), by name.
package com.cobblemon.mod.common.api.moves

object Moves {
    private val byName = HashMap<String, MoveTemplate>()

    fun register(move: MoveTemplate) { byName[move.name.lowercase()] = move }

    fun getByName(name: String): MoveTemplate? = byName[name.lowercase()]
}
