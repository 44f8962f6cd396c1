// Stand-in for the game server's castration helpers, which are in none of the parts: no Pokemon is neutered and
// no ability is hidden.
package com.veldanix.castrar.server.util

import com.cobblemon.mod.common.pokemon.Pokemon

fun Pokemon.isNeutered(): Boolean = false

fun Pokemon.isHiddenAbility(): Boolean = false
