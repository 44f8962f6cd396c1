// Stand-in for Cobblemon's FormData: a form's types (Normal unless given, Cobblemon's default) and labels
// (legendary, mythical, ...).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561

class FormData(
    val primaryType: ElementalType = ElementalType("normal", class_2561.method_43470("Normal")),
    val secondaryType: ElementalType? = null,
    val labels: Set<String> = emptySet(),
)
