// Stand-in for Cobblemon's Ability: the template it is made from.
package com.cobblemon.mod.common.api.abilities

class Ability(val template: AbilityTemplate = AbilityTemplate("overgrow"))
