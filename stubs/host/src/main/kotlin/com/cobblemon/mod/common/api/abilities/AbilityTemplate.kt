// Stand-in for Cobblemon's AbilityTemplate: its name.
package com.cobblemon.mod.common.api.abilities

class AbilityTemplate(val name: String)
