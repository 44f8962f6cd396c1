/*
 * Checks the market screen against payloads injected through Play. It covers opening and syncing
 * listings, sorting, searching, the Meus filter, buying or removing a selected card, the history
 * view and the item tooltip. Listings wrap named item stacks, so each card's visible text is the
 * name, and cards() reads the grid order from it. Requests the screen makes are read back from
 * Play.sent in the order the buttons were pressed.
 */
package com.veldanix.mercado

import com.veldanix.mercado.client.MercadoScreen
import com.veldanix.mercado.common.payloads.BuyMercadoListingPayload
import com.veldanix.mercado.common.payloads.MercadoActionResultPayload
import com.veldanix.mercado.common.payloads.MercadoHistoryEntry
import com.veldanix.mercado.common.payloads.MercadoListingDto
import com.veldanix.mercado.common.payloads.OpenMercadoScreenPayload
import com.veldanix.mercado.common.payloads.RemoveMercadoListingPayload
import com.veldanix.mercado.common.payloads.RequestMercadoHistoryPayload
import com.veldanix.mercado.common.payloads.RequestMercadoRefreshPayload
import com.veldanix.mercado.common.payloads.RequestMochilaPayload
import com.veldanix.mercado.common.payloads.SyncMercadoHistoryPayload
import com.veldanix.mercado.common.payloads.SyncMercadoListingsPayload
import com.veldanix.test.Play
import net.minecraft.class_1799
import net.minecraft.class_1887
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_6880
import net.minecraft.class_7923
import net.minecraft.class_9135
import net.minecraft.class_9288
import net.minecraft.class_9304
import net.minecraft.class_9331
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class MercadoTest {
    companion object {
        /** The egg data Cobbreeding adds, when it is installed. */
        private val EGG = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655("cobbreeding", "pokemon_properties"), class_9331(class_9135.field_48554))

        /**
         * Looks the item up by the lower-cased name and also attaches the name as shown text, so a
         * card for stack("Ouro") reads Ouro. The !! fails if no item has that id.
         */
        private fun stack(name: String, count: Int = 1) =
            class_1799(class_7923.field_41178.method_10223(class_2960.method_60656(name.lowercase()))!!, count)
                .apply { method_57379(class_9334.field_49631, class_2561.method_43470(name)) }
    }

    /**
     * The id is id- plus the name, which the buy and remove tests expect back; time decides the
     * default newest-first order.
     */
    private fun listing(name: String, price: Long, time: Long, own: Boolean = false, count: Int = 1) =
        MercadoListingDto("id-$name", "Vendedor", price, time, own, stack(name, count))

    /**
     * Times 2, 3 and 1 put Ferro, Ouro, Diamante newest first. Prices 300, 100 and 900 give the
     * same order cheapest first and the reverse dearest first.
     */
    private val ouro = listing("Ouro", 300, time = 2)
    private val ferro = listing("Ferro", 100, time = 3, own = true, count = 5)
    private val diamante = listing("Diamante", 900, time = 1)

    /**
     * Opens with a balance of 750 and one of the player's slots in use; max is the slot limit and
     * bag the value on the bag badge.
     */
    private fun open(vararg l: MercadoListingDto, max: Int = 5, bag: Int = 3) =
        Play.serverSends(OpenMercadoScreenPayload(l.toList(), 750, 1, max, bag))

    private fun texts(): List<String> = Play.render().texts.map { it.text }

    /**
     * Keeps only the card names in drawing order, which is the grid order.
     */
    private fun cards(): List<String> = texts().filter { it in listOf("Ouro", "Ferro", "Diamante") }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.mercado.client.MercadoClient" in Play.client())
    }

    @Test
    fun `the open payload opens the screen with the listings newest first, the balance and the counts`() {
        open(ouro, ferro, diamante)
        assertTrue(Play.screen is MercadoScreen)
        assertEquals(listOf("Ferro", "Ouro", "Diamante"), cards())
        val shown = Play.shown()
        for (s in listOf("750 $", "300 $", "3 ANUNCIOS", "1/5 SLOTS SEUS")) assertTrue(s in shown, "$s in $shown")
        // 5 is Ferro's stack count and 3 the bag value passed to open.
        assertTrue("5" in texts() && "3" in texts(), "item count and bag badge")
    }

    @Test
    fun `the sort chips order by price and the search keeps the names that match`() {
        open(ouro, ferro, diamante)
        Play.press("Preço ↑")
        assertEquals(listOf("Ferro", "Ouro", "Diamante"), cards())
        Play.press("Preço ↓")
        assertEquals(listOf("Diamante", "Ouro", "Ferro"), cards())
        Play.press("Pesquisar por nome...")
        // iaM matches only Diamante, so the search ignores case, and the counter reads 1 of 3
        // listings.
        Play.type("iaM")
        assertEquals(listOf("Diamante"), cards())
        assertTrue("1/3 ANUNCIOS" in Play.shown())
    }

    @Test
    fun `buying selects a listing and sends its id`() {
        open(ouro, ferro)
        Play.press("Ouro")
        Play.press("Comprar")
        assertEquals(listOf(BuyMercadoListingPayload("id-Ouro")), Play.sent)
    }

    @Test
    fun `one of mine is removed instead`() {
        open(ouro, ferro)
        Play.press("Ferro")
        Play.press("Remover")
        assertEquals(listOf(RemoveMercadoListingPayload("id-Ferro")), Play.sent)
    }

    @Test
    fun `refresh, bag and history send their requests and the history shows what comes back`() {
        open(ouro)
        Play.press("↺ Atualizar")
        Play.press("Mochila")
        Play.press("Histórico")
        assertTrue("CARREGANDO HISTORICO..." in Play.shown())
        // Each entry becomes a line such as VENDEU PARA ANA with OURO X2, and the footer counts
        // the 2 entries.
        Play.serverSends(SyncMercadoHistoryPayload(listOf(
            MercadoHistoryEntry("VENDEU", "Ana", "Ouro", 2, 300, 0), MercadoHistoryEntry("COMPROU", "Bia", "Ferro", 1, 100, 0))))
        val shown = Play.shown()
        for (s in listOf("VENDEU PARA", "ANA", "OURO X2", "COMPROU DE", "BIA", "2 TRANSACOES")) assertTrue(s in shown, "$s in $shown")
        // Of these three presses only one sends a request, so the log ends with two history
        // requests after one refresh and one bag request.
        Play.press("↺ Atualizar")
        Play.press("◀ Mercado")
        Play.press("Histórico")
        assertEquals(listOf(RequestMercadoRefreshPayload, RequestMochilaPayload, RequestMercadoHistoryPayload, RequestMercadoHistoryPayload), Play.sent)
    }

    @Test
    fun `a sync replaces the listings and an action result shows beside the selected one`() {
        open(ouro, ferro)
        Play.press("Ouro")
        // The sync drops Ouro, so its selection and the Comprar button go. It also brings a
        // balance of 50, 2 slots in use and 0 for the bag, after which no 3 badge remains.
        Play.serverSends(SyncMercadoListingsPayload(listOf(ferro, diamante), 50, 2, 0))
        assertEquals(listOf("Ferro", "Diamante"), cards())
        val shown = Play.shown()
        for (s in listOf("50 $", "2/5 SLOTS SEUS")) assertTrue(s in shown, "$s in $shown")
        assertFalse("Comprar" in texts() || "3" in texts(), shown)
        Play.press("Ferro")
        // A result carries its message and a new balance: 40 replaces 50.
        Play.serverSends(MercadoActionResultPayload(true, "Removido!", 40))
        assertTrue("REMOVIDO!" in Play.shown() && "40 $" in Play.shown())
    }

    @Test
    fun `Meus keeps my listings and clears another's selection, and an empty grid says why`() {
        open()
        assertTrue("NENHUM ANUNCIO DISPONIVEL" in Play.shown())
        open(ouro, ferro)
        Play.press("Ouro")
        Play.press("□ Meus")
        assertEquals(listOf("Ferro"), cards())
        // Ouro is not the player's, so turning on the filter clears its selection and no buy
        // button remains.
        assertFalse("COMPRAR" in Play.shown())
        // A fresh open turns the filter off again, which is why the □ Meus label is there to press
        // once more.
        open(ouro)
        Play.press("□ Meus")
        assertTrue("VOCE NAO TEM ANUNCIOS ATIVOS" in Play.shown())
        Play.press("▣ Meus")
        Play.press("Pesquisar por nome...")
        Play.type("x")
        // The three empty-grid messages tell apart no listings at all, none of the player's, and a
        // search with no match.
        assertTrue("NENHUM ANUNCIO ENCONTRADO" in Play.shown())
    }

    @Test
    fun `without a slot limit the slots read infinity and a full bag reads 99+`() {
        // A limit of Int.MAX_VALUE is written as ∞, and a bag of 150 is capped on the badge as
        // 99+.
        open(ouro, max = Int.MAX_VALUE, bag = 150)
        val shown = Play.shown()
        assertTrue("1/∞ SLOTS SEUS" in shown && "99+" in shown, shown)
    }

    @Test
    fun `the tooltip lists the name, enchantments by id up to 12, the egg's species and the contents`() {
        val book = stack("Livro").apply {
            // Builds thirteen enchantments, e13 down to e01, each at level 1. Zero-padding makes
            // text order match number order, and the tooltip lists from e01 despite the insertion
            // order.
            method_57379(class_9334.field_49643, class_9304((13 downTo 1).associate {
                val id = class_2960.method_60656("e%02d".format(it))
                class_6880(id, class_1887(class_2561.method_43470(id.method_12832()))) to 1
            }))
            method_57379(EGG, "mr_mime shiny=yes")
            // The contents hold three Pedra and a stack of count 0; only the Pedra line appears.
            method_57379(class_9334.field_49622, class_9288(listOf(stack("Pedra", 3), class_1799(method_7909(), 0))))
        }
        Play.serverSends(OpenMercadoScreenPayload(listOf(MercadoListingDto("l", "Ana", 1, 1, false, book)), 0, 0, 5, 0))
        val card = Play.find("Livro")
        // Rendering at the card's position draws its tooltip. Counting from the item's key line,
        // lines[3] to lines[14] are the twelve enchantments shown, and the thirteenth folds into +
        // 1 mais...
        val lines = Play.render(card.x, card.y).texts.map { it.text }.dropWhile { it != "(item.minecraft.livro)" }
        assertEquals("  enchantment.minecraft.e01 enchantment.level.1", lines[3])
        assertEquals("  enchantment.minecraft.e12 enchantment.level.1", lines[14])
        // The species comes from the first word of the stored text, mr_mime, with the underscore
        // turned into a space and each word capitalised.
        assertEquals(listOf("  + 1 mais...", "", "Ovo de Pokemon:", "  Mr Mime", "", "Conteúdo:", "  x3 Pedra"), lines.drop(15))
    }
}
