// Stand-in for Cobblemon's ClientParty: the party's Pokemon in slot order (a caller sets [slots]).
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon

class ClientParty : Iterable<Pokemon> {
    val slots = ArrayList<Pokemon>()
    override fun iterator(): Iterator<Pokemon> = slots.iterator()
}
