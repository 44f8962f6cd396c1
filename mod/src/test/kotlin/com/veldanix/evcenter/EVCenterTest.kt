/*
 * Drives the EV center client screen in tests: each test delivers a server payload, clicks labels,
 * then checks the shown text, the client data and the last payload sent. Most cases trace amounts
 * through the per-stat cap of 252 and the total cap of 510 set by data, and through treinavel,
 * which bounds every amount. The time tests feed seconds left through training entries and read
 * them back as text. The last test sends each payload one way over Network.wire and expects an
 * equal object back.
 */
package com.veldanix.evcenter

import com.veldanix.evcenter.client.EVCenterClientData
import com.veldanix.evcenter.client.EVCenterScreen
import com.veldanix.evcenter.common.payload.EvCenterActionResultPayload
import com.veldanix.evcenter.common.payload.EvMonEntry
import com.veldanix.evcenter.common.payload.EvTrainingEntry
import com.veldanix.evcenter.common.payload.OpenEvCenterScreenPayload
import com.veldanix.evcenter.common.payload.RequestEvCenterSyncPayload
import com.veldanix.evcenter.common.payload.ResetEvsPayload
import com.veldanix.evcenter.common.payload.RetrieveEvFromBagPayload
import com.veldanix.evcenter.common.payload.StartTrainingPayload
import com.veldanix.evcenter.common.payload.SyncEvCenterDataPayload
import com.veldanix.evcenter.common.payload.WithdrawTrainingPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class EVCenterTest {
    /**
     * With no EVs given, the entry gets six zeros. Given values fill the six stats in the order
     * indiceDoStat uses, where special_attack is index 3.
     */
    private fun mon(name: String, vararg evs: Int) =
        EvMonEntry(UUID.randomUUID(), "cobblemon:${name.lowercase()}", listOf("shiny"), name, 50,
            evs.toList().ifEmpty { List(6) { 0 } }, "attack")

    /**
     * Every entry trains speed toward 100, so the screen reads VELOCIDADE and 10 / 100 EVS. 60
     * seconds left reads FALTAM 1M 0S.
     */
    private fun training(name: String, current: Int = 10, secondsLeft: Long = 60) =
        EvTrainingEntry(UUID.randomUUID(), "cobblemon:${name.lowercase()}", emptyList(), name, "speed", current, 100, secondsLeft)

    /**
     * The per-stat cap of 252 and the total cap of 510 are the same in every test. 1234567 and 500
     * are shown as 1.234.567 and 500.
     */
    private fun data(
        active: List<EvTrainingEntry> = emptyList(), bag: List<EvMonEntry> = emptyList(),
        party: List<EvMonEntry> = emptyList(), maxSlots: Int = 2, evPerSecond: Double = 2.5,
    ) = SyncEvCenterDataPayload(active, bag, party, evPerSecond, 1234567, 500, 252, 510, maxSlots, 9000)

    /**
     * Reads the screen once and reports each missing part together with the whole text.
     */
    private fun assertShown(vararg parts: String) {
        val shown = Play.shown()
        for (s in parts) assertTrue(s in shown, "$s in $shown")
    }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.evcenter.client.EVCenterClient" in Play.client())
    }

    @Test
    fun `the open payload opens the screen with its data and asks for a sync`() {
        val d = data(active = listOf(training("Eevee")))
        Play.serverSends(OpenEvCenterScreenPayload(d))
        assertTrue(Play.screen is EVCenterScreen)
        assertEquals(d.active, EVCenterClientData.active)
        assertEquals(listOf(RequestEvCenterSyncPayload), Play.sent)
        assertShown("EV POR SEGUNDO:", "2.50", "TETO POR STAT:", "252", "TETO TOTAL:", "510", "1.234.567", "500",
            "1/2 TREINOS", "EEVEE", "VELOCIDADE", "10 / 100 EVS", "FALTAM 1M 0S")
    }

    @Test
    fun `training picks a Pokemon, a stat and a clamped amount and sends it`() {
        val machop = mon("Machop", 0, 192, 0, 0, 0, 0)
        Play.serverSends(OpenEvCenterScreenPayload(data(party = listOf(machop))))
        Play.click("Treinar")
        Play.click("Machop")
        Play.click("Ataque")
        // Attack holds 192 of the 252 cap, so up to 60 can be trained, and the amount starts at 4.
        assertShown("+4 EVS")
        Play.click("+10")
        // 4 + 10 = 14, and 192 + 14 = 206 after training.
        assertShown("+14 EVS", "DEPOIS DO TREINO: 206")
        Play.click("100")
        // The 100 preset is clamped to the 60 that the stat can take.
        assertShown("+60 EVS")
        Play.click("+50")
        Play.click("-10")
        // +50 stays at the 60 limit, then -10 leaves 50. At 2.5 EVs per second, 50 EVs take 20
        // seconds.
        assertShown("+50 EVS", "TEMPO ESTIMADO", "20S")
        Play.click("Confirmar treino")
        assertEquals(StartTrainingPayload(machop.id, "attack", 50), Play.sent.last())
    }

    @Test
    fun `a Pokemon at the EV cap or no free slot gives the toast and sends nothing`() {
        val full = data(active = listOf(training("Eevee"), training("Onix")), party = listOf(mon("Pikachu")))
        // 252 + 252 + 6 = 510 reaches the total cap, so Snorlax is refused before any stat is
        // picked.
        Play.serverSends(OpenEvCenterScreenPayload(full.copy(party = listOf(mon("Snorlax", 252, 252, 6, 0, 0, 0)))))
        Play.click("Treinar")
        Play.click("Snorlax")
        assertShown("EVS NO MAXIMO.")
        Play.serverSends(full)
        Play.click("Pikachu")
        assertShown("SEM SLOT DE TREINO LIVRE.")
        // Both refusals send nothing; only the opening sync request is there.
        assertEquals(listOf(RequestEvCenterSyncPayload), Play.sent)
    }

    @Test
    fun `tapping a training entry withdraws or collects it`() {
        val done = training("Onix", current = 100, secondsLeft = 0)
        val eevee = training("Eevee")
        Play.serverSends(OpenEvCenterScreenPayload(data(active = listOf(done, eevee))))
        // The finished entry, at 100 of 100 with no time left, shows RESGATAR and TREINO COMPLETO,
        // and the running one shows RETIRAR. Both send the same withdraw payload.
        assertShown("RESGATAR", "RETIRAR", "TREINO COMPLETO")
        Play.click("Onix")
        assertEquals(WithdrawTrainingPayload(done.id), Play.sent.last())
        Play.click("Eevee")
        assertEquals(WithdrawTrainingPayload(eevee.id), Play.sent.last())
    }

    @Test
    fun `reset confirms a Pokemon with EVs and refuses one without`() {
        val pika = mon("Pikachu", 4, 0, 0, 0, 0, 0)
        Play.serverSends(OpenEvCenterScreenPayload(data(party = listOf(mon("Zubat"), pika))))
        Play.click("Resetar EVs")
        Play.click("Zubat")
        // Zubat's six zeros leave nothing to reset, so no confirmation appears.
        assertShown("ESTE POKEMON JA ESTA ZERADO.")
        Play.click("Pikachu")
        assertShown("ZERAR OS EVS?", "PIKACHU - 4 EVS")
        Play.click("Confirmar")
        assertEquals(ResetEvsPayload(pika.id), Play.sent.last())
    }

    @Test
    fun `the bag pages by rows and tapping an entry retrieves it`() {
        val bag = (1..7).map { mon("Mon$it") }
        Play.serverSends(OpenEvCenterScreenPayload(data(bag = bag)))
        Play.click("Mochila EV")
        // Seven entries make two pages, so an EV bag page holds at most six entries.
        assertShown("PAGINA 1/2")
        Play.click(">")
        Play.click("Mon7")
        assertEquals(RetrieveEvFromBagPayload(bag[6].id), Play.sent.last())
    }

    @Test
    fun `a sync refreshes the open screen and an action result shows its message`() {
        val machop = mon("Machop")
        Play.serverSends(OpenEvCenterScreenPayload(data(party = listOf(machop))))
        Play.click("Treinar")
        Play.click("Machop")
        Play.serverSends(data(evPerSecond = 12345.6))
        // The sync carries an empty party while Machop is being set up, so the screen drops back
        // to party choice with a notice.
        assertShown("O POKEMON SAIU DA PARTY.", "ESCOLHA O POKEMON DA PARTY QUE VAI TREINAR")
        Play.serverSends(EvCenterActionResultPayload(true, "§a<b>Treino iniciado</b>"))
        assertShown("TREINO INICIADO")
        assertEquals(RequestEvCenterSyncPayload, Play.sent.last())
    }

    @Test
    fun `treinavel is bounded by the stat cap and the total cap, never below zero`() {
        Play.serverSends(OpenEvCenterScreenPayload(data()))
        val d = EVCenterClientData
        // The expected values match the smaller of the stat's room and the total's room, floored
        // at zero. A: 252 - 200 = 52. B: stat 0 is empty, but only 510 - 500 = 10 is left in
        // total. C: the total of 514 already exceeds 510, giving 0 rather than a negative.
        assertEquals(52, d.treinavel(mon("A", 200, 0, 0, 0, 0, 0), 0))
        assertEquals(10, d.treinavel(mon("B", 0, 252, 248, 0, 0, 0), 0))
        assertEquals(0, d.treinavel(mon("C", 0, 252, 252, 10, 0, 0), 0))
        // D: index 5 holds 260, past the 252 cap, so it also gives 0.
        assertEquals(0, d.treinavel(mon("D", 0, 0, 0, 0, 0, 260), 5))
        assertEquals(3, d.indiceDoStat("special_attack"))
        // An unknown stat name falls back to index 0.
        assertEquals(0, d.indiceDoStat("luck"))
    }

    @Test
    fun `the amount starts at four or less and stays between one and what the stat can take`() {
        // Abra has 250 + 252 = 502, so 8 EVs remain in total. Speed, at 252, is full, and special
        // attack, at 250, has room for 2.
        Play.serverSends(OpenEvCenterScreenPayload(data(party = listOf(mon("Abra", 0, 0, 0, 250, 0, 252)))))
        Play.click("Treinar")
        Play.click("Abra")
        Play.click("Velocidade")
        assertShown("ESTE STAT JA ESTA NO MAXIMO.")
        Play.click("Atq. Especial")
        // The starting amount of 4 is cut down to the 2 available; -50 stops at 1, and the 4
        // preset is cut back to 2.
        assertShown("+2 EVS")
        Play.click("-50")
        assertShown("+1 EVS")
        Play.click("4")
        assertShown("+2 EVS")
    }

    @Test
    fun `times left read as hours and minutes, minutes and seconds, seconds, or ready`() {
        val times = listOf(3725L, 125L, 9L, 0L)
        Play.serverSends(OpenEvCenterScreenPayload(data(active = times.take(2).map { training("Mon$it", secondsLeft = it) })))
        // 3725 seconds reads 1H 2M with the seconds dropped; 125 seconds reads 2M 5S with no
        // padding.
        assertShown("FALTAM 1H 2M", "FALTAM 2M 5S")
        Play.serverSends(data(active = times.drop(2).map { training("Mon$it", secondsLeft = it) }))
        // This sync replaces the active list, and 0 seconds reads PRONTO.
        assertShown("FALTAM 9S", "FALTAM PRONTO")
    }

    @Test
    fun `every payload comes back from the wire as it was sent`() {
        val id = UUID.randomUUID()
        val c2s = listOf(RequestEvCenterSyncPayload, StartTrainingPayload(id, "speed", 252), WithdrawTrainingPayload(id),
            RetrieveEvFromBagPayload(id), ResetEvsPayload(id))
        c2s.forEach { assertEquals(it, Network.wire(Network.Direction.C2S, it)) }
        val sync = data(active = listOf(training("Eevee")), bag = listOf(mon("Onix", 1, 2, 3, 4, 5, 6)), party = listOf(mon("Abra")))
        listOf(sync, OpenEvCenterScreenPayload(sync), EvCenterActionResultPayload(false, "não"))
            .forEach { assertEquals(it, Network.wire(Network.Direction.S2C, it)) }
    }
}
