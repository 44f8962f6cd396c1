/*
 * Checks how a player-versus-NPC battle picks its format when the NPC's data holds a
 * "pokepaste_battle_format" entry. start() boots the test server through Play.server() and clears
 * BattleBuilder.started. Each test then calls BattleBuilder.pvn with the singles format and a
 * fresh NPC. It compares the resulting format and the recorded starts, which contain only that
 * test's battles.
 */
package com.veldanix.battle

import com.bedrockk.molang.runtime.value.StringValue
import com.cobblemon.mod.common.api.storage.party.PartyStore
import com.cobblemon.mod.common.battles.BattleBuilder
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleStartResult
import com.cobblemon.mod.common.battles.BattleType
import com.cobblemon.mod.common.entity.npc.NPCEntity
import com.veldanix.test.Play
import net.minecraft.class_3222
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BattleFormatNPCMixinTest {
    private val singles = BattleFormat.fromFormatIdentifier("singles")

    /** A player starts a singles battle with an NPC whose data holds [npcFormat]. */
    private fun battle(npcFormat: String?): BattleStartResult {
        // A null format leaves the key out of the NPC data, which is the "no format" case checked
        // in the second test.
        val npc = NPCEntity().apply { npcFormat?.let { data.map["pokepaste_battle_format"] = StringValue(it) } }
        return BattleBuilder.pvn(class_3222(), npc, null, singles, false, true, PartyStore())
    }

    @BeforeEach
    fun start() {
        Play.server()
        BattleBuilder.started.clear()
    }

    @Test
    fun `an NPC whose format has another battle type starts its battle in that format`() {
        val result = battle("doubles")
        assertSame(BattleType.of("doubles"), result.format.battleType)
        // The format recorded as started is the switched one, so the start carries the NPC's
        // format forward rather than the requested singles.
        assertEquals(listOf(result.format), BattleBuilder.started)
    }

    @Test
    fun `the start passes through when the battle type matches or the NPC has no format`() {
        assertSame(singles, battle("singles").format)
        assertSame(singles, battle(null).format)
        // Both calls start normally, so two singles entries are recorded in call order.
        assertEquals(listOf(singles, singles), BattleBuilder.started)
    }
}
