// Stand-in for Cobblemon's ElementalType: its name and display name.
package com.cobblemon.mod.common.api.types

import net.minecraft.class_5250

class ElementalType(val name: String, val displayName: class_5250)
