/*
 * Tests the breeding client screens by feeding them server payloads through Play.serverSends, then
 * reading what they draw and the packets they send back in Play.sent. The helpers fill every
 * payload field the tests don't care about with fixed values, so each test only states what it
 * changes. The centre screen, the parent picker and the egg bag are driven by clicks on their
 * labels. Screen text is read in upper case through Play.shown, and rendered text in its drawn
 * case through drawn. The last test encodes and decodes the S2C tag and egg IVs directly with a
 * buffer, with no screen involved.
 */
package com.veldanix.breed

import com.veldanix.breed.client.BreedBagScreen
import com.veldanix.breed.client.BreedClientData
import com.veldanix.breed.client.BreedParentSelectScreen
import com.veldanix.breed.client.BreedScreen
import com.veldanix.breed.common.payloads.BreedEggEntry
import com.veldanix.breed.common.payloads.BreedPairEntry
import com.veldanix.breed.common.payloads.BreedPartySlot
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import com.veldanix.breed.common.payloads.C2SClaimAllEggsPayload
import com.veldanix.breed.common.payloads.C2SClaimEggPayload
import com.veldanix.breed.common.payloads.C2SClaimSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SConfirmBreedPairPayload
import com.veldanix.breed.common.payloads.C2SDeleteSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SOpenBreedParentSelectPayload
import com.veldanix.breed.common.payloads.C2SRemovePairPayload
import com.veldanix.breed.common.payloads.OpenBreedScreenPayload
import com.veldanix.breed.common.payloads.OpenParentSelectPayload
import com.veldanix.breed.common.payloads.S2CBreedPayload
import com.veldanix.breed.common.payloads.SyncBreedDataPayload
import com.veldanix.test.Play
import java.util.UUID
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BreedTest {
    /**
     * Writes the same iv into all six IV slots, so a mon's IV total is six times iv: iv 31 totals
     * 186 and iv 1 totals 6.
     */
    private fun mon(
        species: String, gender: String = "MALE", level: Int = 20, iv: Int = 10,
        shiny: Boolean = false, neutered: Boolean = false, nick: String = "",
    ) = BreedPokemonInfo(species, nick, "Bold", "Static", gender, shiny, neutered, level, iv, iv, iv, iv, iv, iv)

    /** A pair [done] of the way through its 100 s egg. */
    private fun pair(a: String, b: String, done: Double): BreedPairEntry {
        // Backdating the start by done × 100 s against a 100 s span makes the shown progress equal
        // done: 0.5 starts 50 s ago and draws "50%", while 1.0 is ready and draws "OVO!".
        val start = System.currentTimeMillis() - (done * 100_000).toLong()
        return BreedPairEntry(UUID.randomUUID(), mon(a), mon(b, "FEMALE"), start, start + 100_000)
    }

    private fun egg(species: String, vararg aspects: String) = BreedEggEntry(UUID.randomUUID(), species, aspects.toSet())

    /**
     * The bag argument becomes the capacity in "OVOS: n/bag" and maxSlots the limit in "n/maxSlots
     * CASAIS". The last argument stays fixed for every test.
     */
    private fun open(pairs: List<BreedPairEntry>, eggs: List<BreedEggEntry> = emptyList(), maxSlots: Int = 3, bag: Int = 4) =
        Play.serverSends(OpenBreedScreenPayload(pairs, eggs, maxSlots, bag, 1800))

    private fun slot(info: BreedPokemonInfo) = BreedPartySlot(UUID.randomUUID(), info)

    /** The distinct texts the screen draws that start with [prefix], in drawing order. */
    private fun drawn(prefix: String): List<String> =
        Play.render().texts.map { it.text }.filter { it.startsWith(prefix) }.distinct()

    /** Clicks the search box that shows [box] and types [text]. */
    private fun search(box: String, text: String) {
        Play.click(box)
        // Each character goes to the open screen's character input one at a time, as typing would.
        // This throws if no screen is open.
        text.forEach { Play.screen!!.method_25400(it, 0) }
    }

    @BeforeEach
    fun start() {
        // Every test first checks that client setup has registered the breeding client, so that
        // payload handlers exist before any payload is sent.
        assertTrue("com.veldanix.breed.client.BreedClient" in Play.client())
    }

    @Test
    fun `the open payload opens the centre with its pairs, their progress and the egg count`() {
        // The first pair (at 0.5) is the one selected on open, so its "CASAL #1", "50%" and
        // "CHOCANDO..." are shown. The second pair only shows "OVO!" in its list row until it is
        // clicked.
        open(listOf(pair("pikachu", "ditto", 0.5), pair("eevee", "ditto", 1.0)), listOf(egg("pichu")))
        assertTrue(Play.screen is BreedScreen)
        assertEquals(4, BreedClientData.bagCapacity)
        val shown = Play.shown()
        for (s in listOf("OVOS: 1/4", "2/3 CASAIS", "PIKACHU + DITTO", "EEVEE + DITTO", "NOVO CASAL", "CASAL #1", "50%", "CHOCANDO...", "OVO!")) {
            assertTrue(s in shown, "$s in $shown")
        }
        Play.click("Eevee + Ditto")
        assertTrue("OVO PRONTO!" in Play.shown() && "100%" in Play.shown())
    }

    @Test
    fun `removing a pair asks first and sends its id`() {
        val eevee = pair("eevee", "ditto", 0.2)
        open(listOf(pair("pikachu", "ditto", 0.5), eevee))
        Play.click("Eevee + Ditto")
        Play.click("Remover Casal")
        assertTrue("REMOVER ESTE CASAL?" in Play.shown())
        // Nothing may be sent before the confirm: the first click on the remove button only opens
        // the question.
        assertTrue(Play.sent.isEmpty())
        Play.click("Confirmar")
        assertEquals(listOf(C2SRemovePairPayload(eevee.id)), Play.sent)
    }

    @Test
    fun `a new pair is asked for, picked from the party and confirmed`() {
        open(listOf(pair("pikachu", "ditto", 0.5)))
        Play.click("+ Novo Casal")
        // Asking for a new pair closes the centre and waits for the server's party list, so the
        // screen is null until OpenParentSelectPayload arrives.
        assertTrue(Play.sent.single() is C2SOpenBreedParentSelectPayload)
        assertNull(Play.screen)
        val (male, female, neutered) = listOf(mon("pikachu"), mon("ditto", "FEMALE"), mon("snorlax", neutered = true)).map(::slot)
        Play.serverSends(OpenParentSelectPayload(listOf(male, female, neutered)))
        assertTrue(Play.screen is BreedParentSelectScreen)
        // A neutered mon can't be picked, so clicking Snorlax leaves P1 empty.
        Play.click("Snorlax (M)")
        assertTrue("P1: ---" in Play.shown())
        Play.click("Pikachu (M)")
        Play.click("Ditto (F)")
        assertTrue("P1: PIKACHU" in Play.shown() && "P2: DITTO" in Play.shown())
        Play.click("Confirmar Casal")
        // The confirm sends the two slot UUIDs in pick order, P1 first, and closes the picker.
        assertEquals(C2SConfirmBreedPairPayload(male.uuid, female.uuid), Play.sent.last())
        assertNull(Play.screen)
    }

    @Test
    fun `eggs are claimed one, all or selected, and selected ones deleted after a confirm`() {
        val eggs = listOf(egg("pichu"), egg("eevee"), egg("zubat"))
        open(emptyList(), eggs)
        Play.click("Ver Ovos")
        assertTrue(Play.screen is BreedBagScreen)
        // The 2 picks the second "Pegar" button, which belongs to the second egg.
        Play.click("Pegar", 2)
        assertEquals(C2SClaimEggPayload(eggs[1].id), Play.sent.last())
        Play.click("Coletar Todos")
        assertTrue(Play.sent.last() is C2SClaimAllEggsPayload)
        Play.click("Selecionar")
        Play.click("Ovo de Zubat")
        Play.click("Ovo de Pichu")
        Play.click("Resgatar (2)")
        // Selected eggs are sent in the order they were clicked (Zubat, then Pichu), not in bag
        // order.
        assertEquals(C2SClaimSelectedEggsPayload(listOf(eggs[2].id, eggs[0].id)), Play.sent.last())
        Play.click("Selecionar")
        Play.click("Ovo de Eevee")
        Play.click("Excluir (1)")
        assertTrue("EXCLUIR 1 OVO(S)?" in Play.shown())
        Play.click("Sim, excluir")
        assertEquals(C2SDeleteSelectedEggsPayload(listOf(eggs[1].id)), Play.sent.last())
    }

    @Test
    fun `a sync refreshes the open centre and the open bag`() {
        val eevee = pair("eevee", "ditto", 0.2)
        val eggs = listOf(egg("pichu"), egg("zubat"))
        open(listOf(pair("pikachu", "ditto", 0.5), eevee), eggs)
        // A sync replaces both lists in the open centre: one pair and three eggs give "1/3 CASAIS"
        // and "OVOS: 3/4". Pikachu's pair disappears, and Eevee's 0.2 pair now shows "20%".
        Play.serverSends(SyncBreedDataPayload(listOf(eevee), eggs + egg("abra")))
        val shown = Play.shown()
        assertTrue("OVOS: 3/4" in shown && "1/3 CASAIS" in shown && "PIKACHU" !in shown && "20%" in shown, shown)
        Play.click("Ver Ovos")
        Play.click("Selecionar")
        Play.click("Ovo de Zubat")
        // Syncing away a selected egg drops it from the selection, so the counter reads 0, and the
        // bag stays open.
        Play.serverSends(SyncBreedDataPayload(listOf(eevee), listOf(eggs[0])))
        assertTrue(Play.screen is BreedBagScreen)
        assertTrue("RESGATAR (0)" in Play.shown() && "OVO DE ZUBAT" !in Play.shown())
    }

    @Test
    fun `a pair not started is at 0 and a ready pair pauses while the bag is full`() {
        val later = System.currentTimeMillis() + 60_000
        // Start and end both lie a minute ahead, so this pair hasn't begun: it draws 0% and still
        // counts as hatching.
        val waiting = BreedPairEntry(UUID.randomUUID(), mon("abra"), mon("ditto"), later, later)
        // A bag of 1 already holding one egg is full, so the ready Eevee pair is paused instead of
        // offering its egg.
        open(listOf(waiting, pair("eevee", "ditto", 1.0)), listOf(egg("pichu")), bag = 1)
        assertTrue("0%" in Play.shown() && "CHOCANDO..." in Play.shown())
        Play.click("Eevee + Ditto")
        val shown = Play.shown()
        assertTrue("PAUSADO" in shown && "MOCHILA CHEIA!" in shown && "OVO!" !in shown, shown)
    }

    @Test
    fun `the bag searches, sorts and filters its eggs`() {
        open(emptyList(), listOf(egg("zubat"), egg("eevee", "shiny"), egg("abra"), egg("pichu", "SHINY")))
        Play.click("Ver Ovos")
        // After this click the eggs run alphabetically by species.
        Play.click("Ordem")
        assertEquals(listOf("OVO DE ABRA", "OVO DE EEVEE", "OVO DE PICHU", "OVO DE ZUBAT"), drawn("OVO DE"))
        Play.click("Especie")
        // After this click the shiny eggs come first, whatever case their aspect is in ("shiny" or
        // "SHINY"). The rest follow in alphabetical order.
        assertEquals(listOf("OVO DE EEVEE", "OVO DE PICHU", "OVO DE ABRA", "OVO DE ZUBAT"), drawn("OVO DE"))
        Play.click("Todos")
        // The filter now keeps only shiny eggs, so the later "zu" search finds nothing: Zubat
        // isn't shiny.
        assertEquals(listOf("OVO DE EEVEE", "OVO DE PICHU"), drawn("OVO DE"))
        search("Buscar espécie...", "zu")
        assertTrue("NENHUM OVO ENCONTRADO" in Play.shown())
        Play.click("Limpar filtros")
        assertEquals(4, drawn("OVO DE").size)
        search("Buscar espécie...", "CHU")
        // The search ignores case: "CHU" matches pichu.
        assertEquals(listOf("OVO DE PICHU"), drawn("OVO DE"))
    }

    @Test
    fun `the parent list toggles P1 and P2, sorts, filters and searches`() {
        val slots = listOf(
            mon("zubat", level = 50, iv = 5), mon("eevee", "FEMALE", level = 10, iv = 31, nick = "Bolt"),
            mon("abra", level = 30, iv = 20, shiny = true), mon("onix", "GENDERLESS", level = 5, iv = 1, neutered = true),
        ).map(::slot)
        Play.serverSends(OpenParentSelectPayload(slots))
        // By default the list runs by IV total, highest first: eevee 186, abra 120, zubat 30, onix
        // 6. That gives levels 10, 30, 50, 5.
        assertEquals(listOf("LV. 10", "LV. 30", "LV. 50", "LV. 5"), drawn("LV."))
        fun picked(p1: String, p2: String) = assertTrue("P1: $p1" in Play.shown() && "P2: $p2" in Play.shown(), Play.shown())
        // Each click toggles that mon. An unpicked mon fills P1 if it is empty, otherwise it
        // replaces P2. Unpicking P1 (zubat, the fourth step) moves P2 up into P1, and clicking the
        // P2 mon again (the last step) empties P2.
        for ((level, p1, p2) in listOf(
            Triple("50", "ZUBAT", "---"), Triple("10", "ZUBAT", "EEVEE"), Triple("30", "ZUBAT", "ABRA"),
            Triple("50", "ABRA", "---"), Triple("10", "ABRA", "EEVEE"), Triple("10", "ABRA", "---"),
        )) {
            Play.click("Lv. $level")
            picked(p1, p2)
        }
        for ((sort, levels) in listOf("IV total" to "50 30 10 5", "Nivel" to "30 10 5 50", "Especie" to "30 10 50 5")) {
            Play.click(sort)
            assertEquals(levels.split(" ").map { "LV. $it" }, drawn("LV."))
        }
        Play.click("Machos")
        // Only the two MALE mons are left, in the species order just set: abra (30) before zubat
        // (50).
        assertEquals(listOf("LV. 30", "LV. 50"), drawn("LV."))
        Play.click("Não castrados")
        // The three mons that aren't neutered remain, so this filter replaces the males filter
        // instead of combining with it.
        assertEquals(3, drawn("LV.").size)
        search("Buscar espécie ou nick...", "bolt")
        // The search also matches nicknames, in any case: "bolt" finds eevee through its nick
        // "Bolt".
        assertEquals(listOf("LV. 10"), drawn("LV."))
    }

    @Test
    fun `the S2C tag picks the payload and an egg carries its IVs only when all six are known`() {
        val buf = class_9129()
        buf.writeByte(7)
        // A tag byte of 7 followed by a zero int decodes as a parent list with no slots.
        buf.writeInt(0)
        assertEquals(OpenParentSelectPayload(emptyList()), S2CBreedPayload.CODEC.decode(buf))
        val full = BreedEggEntry(UUID.randomUUID(), "eevee", setOf("shiny"), 31, 30, 29, 28, 27, 26)
        val partial = full.copy(ivSpe = null)
        // A full set of IVs survives the round trip. If even one IV is null, the decoded egg has
        // all six null.
        for ((sent, got) in listOf(full to full, partial to full.copy(ivHp = null, ivAtk = null, ivDef = null, ivSpA = null, ivSpD = null, ivSpe = null))) {
            val b = class_9129()
            BreedEggEntry.CODEC.encode(b, sent)
            assertEquals(got, BreedEggEntry.CODEC.decode(b))
            // The decode must consume every byte the encode wrote.
            assertFalse(b.isReadable)
        }
    }
}
