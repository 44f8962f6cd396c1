// Stand-in for Cobblemon's Species: its name and resource identifier.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960

class Species(val name: String, val resourceIdentifier: class_2960)
