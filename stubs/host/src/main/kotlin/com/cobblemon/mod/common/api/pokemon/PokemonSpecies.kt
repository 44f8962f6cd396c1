// Stand-in for Cobblemon's species registry: every valid species name stands for a species under the
// cobblemon namespace (Cobblemon's data packs are not here to list them).
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    fun getByName(name: String): Species? =
        class_2960.method_12829("cobblemon:$name")?.takeIf { name.isNotBlank() }?.let { Species(name, it) }
}
