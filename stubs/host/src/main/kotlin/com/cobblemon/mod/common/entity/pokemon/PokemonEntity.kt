// Stand-in for Cobblemon's PokemonEntity: a Pokemon in a world.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1937

class PokemonEntity(world: class_1937, pokemon: Pokemon)
