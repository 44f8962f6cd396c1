// Stand-in for Cobblemon's Species: its name, resource identifier and hitbox.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960
import net.minecraft.class_4048

class Species(val name: String, val resourceIdentifier: class_2960) {
    val hitbox: class_4048 = class_4048(1f, 1f)
}
