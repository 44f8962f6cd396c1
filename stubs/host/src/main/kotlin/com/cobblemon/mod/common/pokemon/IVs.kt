// Stand-in for Cobblemon's IVs: a value per stat, iterable as (stat, value) entries.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat

class IVs(private val values: MutableMap<Stat, Int> = LinkedHashMap()) : Iterable<Map.Entry<Stat, Int>> {
    override fun iterator(): Iterator<Map.Entry<Stat, Int>> = values.entries.iterator()
    fun getOrDefault(stat: Stat): Int = values[stat] ?: 0
    operator fun set(stat: Stat, value: Int) { values[stat] = value }
}
