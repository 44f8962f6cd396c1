/*
 * Drives the daycare client screen in tests: each test delivers a server payload with
 * Play.serverSends, clicks labels on the screen, then checks the text from Play.shown and the
 * payloads collected in Play.sent. The helpers build entries and sync payloads with fixed fields,
 * so the expected strings follow from their defaults. The last test sends each payload one way
 * over Network.wire and expects an equal object back.
 */
package com.veldanix.daycare

import com.veldanix.daycare.client.DaycareClientData
import com.veldanix.daycare.client.DaycareScreen
import com.veldanix.daycare.common.payload.DaycareActionResultPayload
import com.veldanix.daycare.common.payload.DaycareMonEntry
import com.veldanix.daycare.common.payload.DepositPokemonPayload
import com.veldanix.daycare.common.payload.OpenDaycareScreenPayload
import com.veldanix.daycare.common.payload.RequestDaycareSyncPayload
import com.veldanix.daycare.common.payload.RetrieveFromBagPayload
import com.veldanix.daycare.common.payload.SyncDaycareDataPayload
import com.veldanix.daycare.common.payload.WithdrawPokemonPayload
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class DaycareTest {
    /**
     * Each call gets a fresh random UUID, so two entries with the same name stay distinct. The
     * species id is the lowercased name under the cobblemon namespace. The 1500 field is what the
     * first test expects to see as XP PENDENTE +1.500.
     */
    private fun mon(name: String, level: Int = 20, maxed: Boolean = false) =
        DaycareMonEntry(UUID.randomUUID(), "cobblemon:${name.lowercase()}", listOf("shiny"), name, level, 0.5f, 1500, maxed)

    /**
     * The defaults are a 2.50 XP rate, a cost of 1234567 shown as 1.234.567, and two slots. The
     * remaining arguments are the same in every test.
     */
    private fun data(
        active: List<DaycareMonEntry> = emptyList(), bag: List<DaycareMonEntry> = emptyList(),
        party: List<DaycareMonEntry> = emptyList(), maxSlots: Int = 2, xpPerSecond: Double = 2.5, cost: Long = 1234567,
    ) = SyncDaycareDataPayload(active, bag, party, maxSlots, xpPerSecond, cost, 100, true, "2h", 5000)

    @BeforeEach
    fun start() {
        // Fails early unless the daycare client class name is in what Play.client returns.
        assertTrue("com.veldanix.daycare.client.DaycareClient" in Play.client())
    }

    @Test
    fun `the open payload opens the screen with its data and asks for a sync`() {
        val d = data(active = listOf(mon("Eevee")))
        Play.serverSends(OpenDaycareScreenPayload(d))
        assertTrue(Play.screen is DaycareScreen)
        assertEquals(d.active, DaycareClientData.active)
        // Opening sends exactly one sync request and nothing else, so Play.sent starts each of
        // these tests empty.
        assertEquals(listOf(RequestDaycareSyncPayload), Play.sent)
        val shown = Play.shown()
        // One active Eevee against two slots reads 1/2 SLOTS, and all screen text is upper-cased.
        for (s in listOf("XP POR SEGUNDO", "2.50", "1.234.567", "PASSE LIVRE", "2H", "1/2 SLOTS", "EEVEE", "XP PENDENTE +1.500")) {
            assertTrue(s in shown, "$s in $shown")
        }
    }

    @Test
    fun `deposit confirms a party Pokemon and sends its uuid`() {
        val pika = mon("Pikachu")
        Play.serverSends(OpenDaycareScreenPayload(data(party = listOf(pika))))
        Play.click("Depositar Pokémon")
        Play.click("Pikachu")
        assertTrue("CONFIRMAR DEPOSITO?" in Play.shown())
        Play.click("Confirmar")
        assertEquals(DepositPokemonPayload(pika.id), Play.sent.last())
    }

    @Test
    fun `a maxed Pokemon or a full daycare gives the toast and sends nothing`() {
        val full = data(active = listOf(mon("Eevee"), mon("Onix")), party = listOf(mon("Pikachu")))
        Play.serverSends(OpenDaycareScreenPayload(full.copy(party = listOf(mon("Snorlax", 100, maxed = true)))))
        Play.click("Depositar Pokémon")
        Play.click("Snorlax")
        assertTrue("NIVEL MAXIMO NAO ENTRA." in Play.shown())
        // A plain sync replaces the party with Pikachu while both slots stay filled, so the next
        // refusal comes from the slot check rather than the level check.
        Play.serverSends(full)
        Play.click("Pikachu")
        assertTrue("SEM SLOT LIVRE." in Play.shown())
        // Neither refusal sends anything, and the sync payload itself triggers no new request;
        // only the opening request is there.
        assertEquals(listOf(RequestDaycareSyncPayload), Play.sent)
    }

    @Test
    fun `tapping a Pokemon in training withdraws it`() {
        val eevee = mon("Eevee")
        Play.serverSends(OpenDaycareScreenPayload(data(active = listOf(mon("Onix"), eevee))))
        Play.click("Eevee")
        assertEquals(WithdrawPokemonPayload(eevee.id), Play.sent.last())
    }

    @Test
    fun `the bag pages by rows and tapping an entry retrieves it`() {
        val bag = (1..13).map { mon("Mon$it") }
        Play.serverSends(OpenDaycareScreenPayload(data(bag = bag)))
        Play.click("Mochila Daycare")
        // Thirteen entries make two pages, so a daycare bag page holds between seven and twelve
        // entries.
        assertTrue("PAGINA 1/2" in Play.shown())
        // Paging stops at both ends: < on the first page, and a second > on the last page, leave
        // the page unchanged.
        Play.click("<")
        assertTrue("PAGINA 1/2" in Play.shown())
        Play.click(">")
        Play.click(">")
        assertTrue("PAGINA 2/2" in Play.shown())
        Play.click("Mon13")
        assertEquals(RetrieveFromBagPayload(bag[12].id), Play.sent.last())
    }

    @Test
    fun `a sync refreshes the open screen and an action result shows its message`() {
        Play.serverSends(OpenDaycareScreenPayload(data()))
        Play.serverSends(data(xpPerSecond = 12345.6, cost = 7))
        val shown = Play.shown()
        // The sync replaces the rate on the screen that is already open, so 12345.6 shows as
        // 12.345 and the old 2.50 is gone.
        assertTrue("12.345" in shown && "2.50" !in shown, shown)
        // The message text appears upper-cased, and an action result is followed by a new sync
        // request.
        Play.serverSends(DaycareActionResultPayload(true, "§a<b>Depositado</b>"))
        assertTrue("DEPOSITADO" in Play.shown())
        assertEquals(RequestDaycareSyncPayload, Play.sent.last())
    }

    @Test
    fun `every payload comes back from the wire as it was sent`() {
        val id = UUID.randomUUID()
        listOf(RequestDaycareSyncPayload, DepositPokemonPayload(id), WithdrawPokemonPayload(id), RetrieveFromBagPayload(id))
            .forEach { assertEquals(it, Network.wire(Network.Direction.C2S, it)) }
        val sync = data(active = listOf(mon("Eevee")), bag = listOf(mon("Onix", maxed = true)), party = listOf(mon("Abra")))
        listOf(sync, OpenDaycareScreenPayload(sync), DaycareActionResultPayload(false, "não"))
            .forEach { assertEquals(it, Network.wire(Network.Direction.S2C, it)) }
    }
}
