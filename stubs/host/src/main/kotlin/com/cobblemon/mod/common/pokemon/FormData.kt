// Stand-in for Cobblemon's FormData: a form's types.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType

class FormData(val primaryType: ElementalType, val secondaryType: ElementalType? = null)
