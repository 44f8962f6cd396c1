// Stand-in for Cobblemon's PokeBall: its identifier and its item.
package com.cobblemon.mod.common.pokeball

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923

class PokeBall(val name: class_2960) {
    fun stack(): class_1799 = class_1799(class_7923.field_41178.method_10223(name))
}
