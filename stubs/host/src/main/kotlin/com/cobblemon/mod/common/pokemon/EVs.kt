// Stand-in for Cobblemon's EVs: a value per stat, iterable as (stat, value) entries.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat

class EVs(private val values: MutableMap<Stat, Int> = LinkedHashMap()) : Iterable<Map.Entry<Stat, Int>> {
    override fun iterator(): Iterator<Map.Entry<Stat, Int>> = values.entries.iterator()
}
