// Stand-in for Cobblemon's PokemonProperties: a species name with the shiny, gender and level to create it with.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon

class PokemonProperties private constructor(private val species: String) {
    var shiny: Boolean? = null
    var gender: Gender? = null
    var level: Int? = null

    fun create(): Pokemon = Pokemon().also { p ->
        PokemonSpecies.getByName(species)?.let { p.species = it }
        shiny?.let { p.shiny = it }
        gender?.let { p.gender = it }
        level?.let { p.level = it }
    }

    companion object {
        /**
         * Whole trimmed text is the species, unparsed.
         */
        @JvmStatic fun parse(text: String): PokemonProperties = PokemonProperties(text.trim())
    }
}
