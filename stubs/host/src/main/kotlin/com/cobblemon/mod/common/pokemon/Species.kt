// Stand-in for Cobblemon's Species: its name, resource identifier, standard form (Normal type, Cobblemon's
// default, as the species data is not here) and Showdown id.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2960

class Species(val name: String, val resourceIdentifier: class_2960) {
    val standardForm = FormData(ElementalType("normal"))

    fun showdownId(): String = name.lowercase().replace(Regex("[^a-z0-9]"), "")
}
