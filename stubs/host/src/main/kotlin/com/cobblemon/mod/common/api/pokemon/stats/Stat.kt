// Stand-in for Cobblemon's Stat: its identifier.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.class_2960

interface Stat {
    val identifier: class_2960
}
