// Stand-in for Cobblemon's Move: the template it is made from.
package com.cobblemon.mod.common.api.moves

class Move(val template: MoveTemplate)
