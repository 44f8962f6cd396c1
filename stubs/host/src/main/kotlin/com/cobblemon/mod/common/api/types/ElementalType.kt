// Stand-in for Cobblemon's ElementalType: a type's name and the name shown for it.
package com.cobblemon.mod.common.api.types

import net.minecraft.class_5250

class ElementalType(val name: String, val displayName: class_5250)
