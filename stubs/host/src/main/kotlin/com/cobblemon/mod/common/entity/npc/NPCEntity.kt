// Stand-in for Cobblemon's NPCEntity: an NPC with its Molang data.
package com.cobblemon.mod.common.entity.npc

import com.bedrockk.molang.runtime.struct.VariableStruct

open class NPCEntity {
    val data = VariableStruct()
}
