/*
 * Drives the Battle Factory client through the Play harness. Play.serverSends stands in for the
 * server and clicks on labelled widgets stand in for the user. Results are read from Play.screen,
 * Play.sent, Play.chat and the rendered text. start() resets BattleFactoryClientData and checks
 * that the client entrypoint was loaded, so no floor, team or leaderboard carries over between
 * tests. The helpers build payloads with fixed numbers that the later label checks depend on.
 */
package com.veldanix.battlefactory

import com.veldanix.battlefactory.client.BattleFactoryClientData
import com.veldanix.battlefactory.client.BattleFactoryLeaderboardScreen
import com.veldanix.battlefactory.client.BattleFactoryRentalScreen
import com.veldanix.battlefactory.client.BattleFactoryScreen
import com.veldanix.battlefactory.client.BattleFactoryStyleKit
import com.veldanix.battlefactory.client.BattleFactorySwapScreen
import com.veldanix.battlefactory.common.payloads.ActivePlayerEntry
import com.veldanix.battlefactory.common.payloads.BattleFactoryFeedbackPayload
import com.veldanix.battlefactory.common.payloads.CloseScreenPayload
import com.veldanix.battlefactory.common.payloads.ConfirmRentalPayload
import com.veldanix.battlefactory.common.payloads.ConfirmSwapPayload
import com.veldanix.battlefactory.common.payloads.ForfeitRunPayload
import com.veldanix.battlefactory.common.payloads.LeaderboardEntry
import com.veldanix.battlefactory.common.payloads.LockInResultPayload
import com.veldanix.battlefactory.common.payloads.OpenBattleFactoryScreenPayload
import com.veldanix.battlefactory.common.payloads.OpenSwapScreenPayload
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.battlefactory.common.payloads.RequestActivePlayersPayload
import com.veldanix.battlefactory.common.payloads.RequestLeaderboardPayload
import com.veldanix.battlefactory.common.payloads.RequestSyncPayload
import com.veldanix.battlefactory.common.payloads.SelectRentalPayload
import com.veldanix.battlefactory.common.payloads.SkipSwapPayload
import com.veldanix.battlefactory.common.payloads.StartBattlePayload
import com.veldanix.battlefactory.common.payloads.SyncActivePlayersPayload
import com.veldanix.battlefactory.common.payloads.SyncBattleFactoryDataPayload
import com.veldanix.battlefactory.common.payloads.SyncLeaderboardPayload
import com.veldanix.battlefactory.common.payloads.SyncRentalPoolPayload
import com.veldanix.battlefactory.common.payloads.SyncRentalTeamPayload
import com.veldanix.battlefactory.common.payloads.SyncSwapOptionsPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BattleFactoryTest {
    /**
     * poolIndex defaults to 0. Some tests give each mon a distinct index so the indices sent back
     * can be told apart from the pool indices.
     */
    private fun mon(name: String, poolIndex: Int = 0) = RentalEntry(
        poolIndex, name, 50, false, "MALE", "overgrow", "adamant", "minecraft:leftovers", "poke_ball",
        listOf("tackle"), 31, 31, 31, 31, 31, 31, 0, 0, 0, 0, 0, 252,
    )

    /**
     * The fixed arguments feed the labels checked later. With the default floor 3, the 7 shows as
     * "3/7" and "ANDAR 7", the 2 as "2 VIDAS" and 123456 as "123.46K BP".
     */
    private fun open(pool: List<RentalEntry> = emptyList(), floor: Int = 3, run: Boolean = false, mode: String = "NORMAL") =
        Play.serverSends(OpenBattleFactoryScreenPayload(floor, 7, 2, 123456, run, mode, 1, 3, 0L, pool))

    /**
     * Carries the same values as open but no pool. defeated becomes the first number of "POKEMON
     * 1/3".
     */
    private fun sync(run: Boolean, mode: String = "NORMAL", floor: Int = 3, defeated: Int = 1) =
        Play.serverSends(SyncBattleFactoryDataPayload(floor, 7, 2, 123456, run, mode, defeated, 3, 0L))

    /**
     * Labels are passed in upper case because that is how Play.shown() lists them, while clicks
     * use the widget's own casing.
     */
    private fun has(vararg s: String) = Play.shown().let { shown -> s.forEach { assertTrue(it in shown, "$it in $shown") } }

    @BeforeEach
    fun start() {
        BattleFactoryClientData.reset()
        assertTrue("com.veldanix.battlefactory.client.BattleFactoryClient" in Play.client())
    }

    @Test
    fun `the open payload shows BP, lives, floor progress and the mode`() {
        open()
        assertTrue(Play.screen is BattleFactoryScreen)
        // "VAZIO" is the empty team slot, which the rental tests open by clicking "Vazio".
        has("123.46K BP", "2 VIDAS", "3/7", "MODO: NORMAL", "ANDAR 7", "VAZIO")
        // A sync during a run replaces the mode label and adds the defeated-over-3 counter.
        sync(run = true, mode = "SPEEDRUNNER")
        has("MODO: SPEEDRUNNER", "POKEMON 1/3")
    }

    @Test
    fun `rental picks three, returns with the team, and Batalhar confirms it in the chosen mode`() {
        open((0 until 5).map { mon("Mon$it", 100 + it) })
        Play.click("Vazio")
        assertTrue(Play.screen is BattleFactoryRentalScreen)
        Play.click("Mon3")
        // With only one pick, Confirmar keeps the rental screen open, so a team needs three picks
        // to return.
        Play.click("Confirmar")
        assertTrue(Play.screen is BattleFactoryRentalScreen)
        // Mon3 is still picked, so Mon1 and Mon4 bring the team to three and the click on Mon0 is
        // ignored. This is why the team ends as Mon3, Mon1, Mon4.
        listOf("Mon1", "Mon4", "Mon0").forEach { Play.click(it) }
        has("3/3 SELECIONADOS")
        // Each of the three picks shows its order number twice, giving the sorted pairs
        // 1,1,2,2,3,3.
        assertEquals(listOf("1", "1", "2", "2", "3", "3"), Play.render().texts.map { it.text }.filter { it.length == 1 && it[0].isDigit() }.sorted())
        Play.click("Confirmar")
        assertTrue(Play.screen is BattleFactoryScreen)
        has("MON3", "MON1", "MON4")
        Play.click("Modo: Normal")
        Play.click("Speedrunner")
        Play.click("Batalhar")
        // The confirmed picks are positions in the pool list, not pool indices: Mon3 has pool
        // index 103 but is sent as 3. CloseScreenPayload follows it.
        assertEquals(listOf(ConfirmRentalPayload(listOf(3, 1, 4), "SPEEDRUNNER"), CloseScreenPayload), Play.sent.takeLast(2))
        assertNull(Play.screen)
    }

    @Test
    fun `Batalhar starts the battle in a run and sends nothing with fewer than three`() {
        open(run = true)
        Play.click("Batalhar")
        // During a run with an empty team, Batalhar sends nothing.
        assertTrue(Play.sent.isEmpty())
        Play.serverSends(SyncRentalTeamPayload(listOf(mon("A"), mon("B"), mon("C"))))
        Play.click("Batalhar")
        // Once the synced team has three members, Batalhar in a run sends StartBattlePayload
        // instead of a rental confirmation, and the screen closes.
        assertEquals(listOf(StartBattlePayload), Play.sent)
        assertNull(Play.screen)
    }

    @Test
    fun `swap sends one pick per side, or skip`() {
        val swap = OpenSwapScreenPayload(listOf(mon("Mine0"), mon("Mine1"), mon("Mine2")), listOf(mon("Foe0"), mon("Foe1")))
        Play.serverSends(swap)
        assertTrue(Play.screen is BattleFactorySwapScreen)
        Play.click("Mine1")
        Play.click("Confirmar Troca")
        // A pick on only one side does not send; the chosen card is marked "SELECIONADO" instead.
        assertTrue(Play.sent.isEmpty())
        has("SELECIONADO")
        Play.click("Foe1")
        Play.click("Confirmar Troca")
        // Both numbers are positions within their own list: Mine1 is 1 and Foe1 is 1.
        assertEquals(listOf(ConfirmSwapPayload(1, 1)), Play.sent)
        assertNull(Play.screen)
        Play.serverSends(swap)
        // This key call returns false and the swap screen stays open, so it is still there for
        // Pular below.
        assertFalse(Play.screen!!.method_25404(256, 0, 0))
        Play.click("Pular")
        assertEquals(SkipSwapPayload, Play.sent.last())
        assertNull(Play.screen)
    }

    @Test
    fun `the leaderboard requests its mode, fills from the sync and re-requests on a new mode`() {
        open()
        Play.click("Leaderboard")
        assertTrue(Play.screen is BattleFactoryLeaderboardScreen)
        // The leaderboard first asks for the mode from the open payload and shows the loading text
        // until a sync arrives.
        assertEquals(RequestLeaderboardPayload("NORMAL"), Play.sent.last())
        has("CARREGANDO...")
        // The same rows are read differently per mode. 1234 shows as "1.23K" wins in NORMAL and as
        // "ANDAR 1.23K" in INFINITE. The last field, in seconds, shows as "02:05" for 125 and
        // "01:01" for 61 in SPEEDRUNNER.
        val rows = listOf(LeaderboardEntry(UUID.randomUUID(), "Ash", 1234, 1, false, 125), LeaderboardEntry(UUID.randomUUID(), "Me", 12, 5, true, 61))
        Play.serverSends(SyncLeaderboardPayload(rows, 5))
        has("VITORIAS", "ASH", "1.23K", "SUA POSICAO: #5")
        Play.click("Speedrunner")
        // Switching mode sends a new request and clears the rows back to "CARREGANDO..." until its
        // sync arrives.
        assertEquals(RequestLeaderboardPayload("SPEEDRUNNER"), Play.sent.last())
        has("CARREGANDO...")
        Play.serverSends(SyncLeaderboardPayload(rows, 5, "SPEEDRUNNER"))
        has("TEMPO", "02:05", "01:01")
        Play.click("Infinita")
        Play.serverSends(SyncLeaderboardPayload(rows, 5, "INFINITE"))
        has("ANDAR 1.23K", "ANDAR 12")
        Play.click("Voltar")
        assertTrue(Play.screen is BattleFactoryScreen)
    }

    @Test
    fun `closing with no run sends CloseScreen, lock-in failures and feedback go to the chat`() {
        open()
        Play.click("Fechar")
        // With no run, Fechar sends CloseScreenPayload.
        assertEquals(listOf(CloseScreenPayload), Play.sent)
        open(run = true)
        Play.click("Fechar")
        // Play.sent still holds only the first close, so Fechar during a run sends nothing.
        assertEquals(listOf(CloseScreenPayload), Play.sent)
        Play.serverSends(LockInResultPayload(true, "ok"))
        Play.serverSends(LockInResultPayload(false, "Time inválido"))
        Play.serverSends(BattleFactoryFeedbackPayload(class_2561.method_43470("Andar 3 concluído")))
        // A successful lock-in adds nothing to the chat. A failed one shows its message prefixed
        // with §c, and feedback text is shown as sent.
        assertEquals(listOf("§cTime inválido", "Andar 3 concluído"), Play.chat)
    }

    @Test
    fun `rank tiers and name formatting`() {
        // Tiers by position: 1 is tier 4, 2–3 tier 3, 4–10 tier 2, 11–50 tier 1, and 0 or above 50
        // tier 0.
        val tiers = mapOf(0 to 0, 1 to 4, 2 to 3, 3 to 3, 4 to 2, 10 to 2, 11 to 1, 50 to 1, 51 to 0)
        tiers.forEach { (pos, tier) -> assertEquals(tier, BattleFactoryStyleKit.getRankTier(pos), "position $pos") }
        // The namespace is dropped, underscores become spaces and each word is title-cased, so
        // "HIGH" becomes "High".
        assertEquals("Broken Pokeball", BattleFactoryStyleKit.formatItem("lean-gts:broken_pokeball"))
        assertEquals("High Jump Kick", BattleFactoryStyleKit.formatMove("HIGH jump_kick"))
        assertEquals("Leftovers", BattleFactoryStyleKit.titleCase("leftovers"))
    }

    @Test
    fun `the rental grid pages by buttons, wheel and drag, and a click needs the same card`() {
        // Twenty cards fill two pages and Mon15 lands on page 2, so a page holds between 10 and 15
        // cards.
        open((0 until 20).map { mon("Mon$it", it) })
        Play.click("Vazio")
        has("PAGINA 1/2")
        Play.click(">")
        has("PAGINA 2/2", "MON19")
        // The next-page button is not drawn on the last page.
        assertFalse(">" in Play.render().texts.map { it.text })
        // A positive scroll amount moves back one page.
        Play.screen!!.method_25401(0.0, 0.0, 0.0, 1.0)
        has("PAGINA 1/2")
        val a = Play.find("Mon0")
        val b = Play.find("Mon1")
        val s = Play.screen!!
        s.method_25402(a.x.toDouble(), a.y.toDouble(), 0)
        // Pressing on Mon0 and releasing on Mon1 selects nothing, because a pick needs the press
        // and the release on the same card.
        s.method_25406(b.x.toDouble(), b.y.toDouble(), 0)
        s.method_25402(a.x.toDouble(), a.y.toDouble(), 0)
        // Dragging 90 up pages forward, and the drag does not count as a click on Mon0, hence page
        // 2 with no picks.
        s.method_25403(a.x.toDouble(), a.y - 90.0, 0, 0.0, -90.0)
        s.method_25406(a.x.toDouble(), a.y - 90.0, 0)
        has("PAGINA 2/2", "0/3 SELECIONADOS")
        Play.click("Mon15")
        // A second click on a picked card removes it again.
        Play.click("Mon15")
        has("0/3 SELECIONADOS")
    }

    @Test
    fun `the tower counts players per floor and infinite mode shows its totals`() {
        open()
        Play.serverSends(SyncActivePlayersPayload(listOf(ActivePlayerEntry("a", 3), ActivePlayerEntry("b", 3), ActivePlayerEntry("c", 5))))
        // Two players on floor 3 show as "2P" and one on floor 5 as "1P".
        has("2P", "1P")
        sync(run = true, mode = "INFINITE", floor = 23, defeated = 2)
        // At floor 23, 22 floors are cleared, and the defeated count is 22 × 3 + 2 = 68 using the
        // per-floor total of 3 from the payload.
        has("ANDAR ATUAL", "23", "POKEMON DERROTADOS", "68", "ANDARES LIMPOS", "22")
        // Exactly three star textures are drawn for this state.
        assertEquals(3, Play.render().ops.count { it is net.minecraft.class_332.Texture && "star_3" in it.id.toString() })
    }

    @Test
    fun `every payload crosses the wire unchanged`() {
        val team = listOf(mon("A", 4))
        val payloads = listOf(
            SyncRentalPoolPayload(team), SyncSwapOptionsPayload(team, team), SelectRentalPayload(1, 4), ForfeitRunPayload,
            RequestActivePlayersPayload, RequestSyncPayload, ConfirmRentalPayload(listOf(0, 7), "INFINITE"),
        )
        for (p in payloads) {
            // Only the two sync payloads travel server to client; the rest are client requests.
            val dir = if (p is SyncRentalPoolPayload || p is SyncSwapOptionsPayload) Network.Direction.S2C else Network.Direction.C2S
            // Each payload is encoded and decoded in its direction, and the copy must equal the
            // original.
            assertEquals(p, Network.wire(dir, p))
        }
    }
}
