// Stand-in for Cobblemon's item list: the items the mod uses.
package com.cobblemon.mod.common

import net.minecraft.class_1792
import net.minecraft.class_2960

object CobblemonItems {
    @JvmField val PASTURE = class_1792(class_2960.method_60655("cobblemon", "pasture"))
}
