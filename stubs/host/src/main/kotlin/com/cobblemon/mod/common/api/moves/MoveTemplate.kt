// Stand-in for Cobblemon's MoveTemplate: its name.
package com.cobblemon.mod.common.api.moves

class MoveTemplate(val name: String)
