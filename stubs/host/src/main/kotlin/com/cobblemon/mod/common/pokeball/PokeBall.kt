// Stand-in for Cobblemon's PokeBall: its identifier.
package com.cobblemon.mod.common.pokeball

import net.minecraft.class_2960

class PokeBall(val name: class_2960)
