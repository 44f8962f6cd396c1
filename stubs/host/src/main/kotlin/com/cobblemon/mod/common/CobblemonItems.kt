// Stand-in for Cobblemon's item list: the items the mod uses, registered under their ids.
package com.cobblemon.mod.common

import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_7923

object CobblemonItems {
    @JvmField val PASTURE: class_1792 = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pasture"))
}
