// Stand-in for Cobblemon's MoveTemplate: a move's name and type.
package com.cobblemon.mod.common.api.moves

import com.cobblemon.mod.common.api.types.ElementalType

class MoveTemplate(val name: String, val elementalType: ElementalType)
