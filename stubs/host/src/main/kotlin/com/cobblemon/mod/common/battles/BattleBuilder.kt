// Stand-in for Cobblemon's BattleBuilder: starts a battle between a player and an NPC (pvn). The stand-in
// starts nothing: it keeps each start it was asked for and returns its format.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.storage.party.PartyStore
import com.cobblemon.mod.common.entity.npc.NPCEntity
import java.util.UUID
import net.minecraft.class_3222

object BattleBuilder {
    /** The formats of the battles started, in order. */
    val started = ArrayList<BattleFormat>()

    @JvmStatic
    fun pvn(
        player: class_3222, npcEntity: NPCEntity, leadingPokemon: UUID?, battleFormat: BattleFormat,
        cloneParties: Boolean, healFirst: Boolean, party: PartyStore,
    ): BattleStartResult {
        started += battleFormat
        return BattleStartResult(battleFormat)
    }
}
