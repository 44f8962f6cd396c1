// Stand-in for Cobblemon's PokeBalls registry: any cobblemon identifier stands for a ball, the poke ball is the
// default.
package com.cobblemon.mod.common.api.pokeball

import com.cobblemon.mod.common.pokeball.PokeBall
import net.minecraft.class_2960

object PokeBalls {
    fun getPokeBall(): PokeBall = PokeBall(class_2960.method_60655("cobblemon", "poke_ball"))
    fun getPokeBall(name: class_2960): PokeBall? = PokeBall(name).takeIf { name.method_12836() == "cobblemon" }
}
