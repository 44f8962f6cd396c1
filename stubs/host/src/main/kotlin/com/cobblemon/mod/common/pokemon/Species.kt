// Stand-in for Cobblemon's Species: its name, resource identifier, hitbox, standard form (Normal type,
// Cobblemon's default, as the species data is not here) and Showdown id.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960
import net.minecraft.class_4048

class Species(val name: String, val resourceIdentifier: class_2960) {
    val hitbox: class_4048 = class_4048(1f, 1f)
    val standardForm = FormData()

    fun showdownId(): String = name.lowercase().replace(Regex("[^a-z0-9]"), "")
}
