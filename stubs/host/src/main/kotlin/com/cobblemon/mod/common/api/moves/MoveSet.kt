// Stand-in for Cobblemon's MoveSet: the moves a Pokemon knows.
package com.cobblemon.mod.common.api.moves

class MoveSet(private val moves: List<Move> = emptyList()) : Iterable<Move> {
    override fun iterator(): Iterator<Move> = moves.iterator()
}
