// Stand-in for Cobblemon's ElementalType: a type, known by its name.
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String)
