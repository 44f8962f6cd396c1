/*
 * Drives the GTS client screens end to end through the Play harness. Each test fakes server
 * payloads with Play.serverSends, presses on-screen labels, then checks the drawn text from
 * Play.shown or Play.render and the last payload in Play.sent. The private helpers build the
 * shared setup: open pushes the market screen, party replaces the client party, createPanel walks
 * into the listing panel, and detail opens a listing and answers its request. Each press acts on
 * whatever the current screen draws, so the order of presses matters, and start resets the shared
 * balance before every test.
 */
package com.veldanix.gts

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.client.GtsAuctionHouseScreen
import com.veldanix.gts.client.GtsClientData
import com.veldanix.gts.client.GtsListingDetailScreen
import com.veldanix.gts.client.GtsMyAuctionsScreen
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.*
import com.veldanix.test.Play
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class GtsMarketTest {
    @BeforeEach
    fun start() {
        // Fails early if the GTS client entrypoint is not loaded. Resetting the balance to 0 keeps
        // a balance synced by one test from leaking into the next.
        assertTrue("com.veldanix.gts.client.GtsClient" in Play.client())
        GtsClientData.setBalance(0)
    }

    /**
     * The vararg listings become the public market and mine becomes the player's own listings. No
     * market screen exists until this payload arrives.
     */
    private fun open(vararg listings: PokemonSummary, mine: List<PokemonSummary> = emptyList()) =
        Play.serverSends(OpenGtsScreenPayload(listings.toList(), mine))

    /** Clicks the party Pokemon whose model is drawn for [species]. */
    private fun clickModel(species: String) {
        // Takes the first drawn model whose species path matches, so with pikachu and onix in the
        // party each call hits one slot. The press lands 4 pixels below the model's drawn y.
        val m = Play.render().ops.filterIsInstance<class_332.Model>().first { it.species.method_12832() == species }
        Play.pressAt(m.x, m.y + 4)
    }

    /**
     * Clearing first makes the party exactly the given species, in order. Only onix is marked
     * untradeable, which the refusal test relies on.
     */
    private fun party(vararg species: String) = CobblemonClient.storage.party.slots.run {
        clear()
        species.forEach { add(Pokemon().apply { this.species = PokemonSpecies.getByName(it)!!; tradeable = it != "onix" }) }
    }

    /** Opens my listings and the create panel on the first empty slot, with pikachu picked from the party. */
    private fun createPanel() {
        party("pikachu", "onix")
        open(Gts.listing())
        Play.press("Meus Anúncios")
        Play.press("Novo Anúncio")
        clickModel("pikachu")
    }

    /**
     * Pressing the capitalized species opens the detail screen, so eevee is pressed as Eevee. That
     * screen must at once ask the server for the listing. The synced reply carries one price point
     * plus the given sales and bids.
     */
    private fun detail(listing: PokemonSummary, bids: List<BidHistoryEntry> = emptyList(), sales: List<SaleHistoryEntry> = emptyList()) {
        open(listing)
        Play.press(listing.species.replaceFirstChar { it.uppercase() })
        assertTrue(Play.screen is GtsListingDetailScreen)
        assertEquals(RequestListingDetailPayload(listing.listingId), Play.sent.last())
        Play.serverSends(SyncListingDetailPayload(listing, listOf(PricePoint(1, 900)), sales, bids, 5000))
    }

    @Test
    fun `the open payload shows the listings, searched, filtered and paged, with the balance`() {
        // Twenty-one buy-now listings by Ash and one bid auction by Misty.
        open(*(1..21).map { Gts.listing(species = "mon$it", seller = "Ash") }.toTypedArray(), Gts.listing(species = "mew", seller = "Misty", type = AuctionType.BID_AUCTION))
        Play.serverSends(SyncBalancePayload(12345))
        assertTrue(Play.screen is GtsAuctionHouseScreen)
        var shown = Play.shown()
        // 12345 is drawn as 12.35K, rounded to two decimals. MON20 is on page 1, while MON21
        // appears only after the next-page arrow.
        assertTrue("12.35K MONEY" in shown && "PAGINA 1 / 2" in shown && "MON20" in shown && "MEW" !in shown, shown)
        Play.press("▶")
        assertTrue("PAGINA 2 / 2" in Play.shown() && "MON21" in Play.shown())
        Play.press("Pesquisar...")
        // The query matches the seller name, so "misty" leaves only the mew and cuts the paging to
        // one page.
        Play.type("misty")
        Play.key(257)
        shown = Play.shown()
        assertTrue("MEW" in shown && "MON1" !in shown && "PAGINA 1 / 1" in shown, shown)
        // After clearing the search with ×, the Leilão type filter shows mew, the only bid
        // auction, and hides the buy-now listings.
        Play.press("×")
        Play.press("Todos")
        Play.press("Leilão")
        assertTrue("MEW" in Play.shown() && "MON1" !in Play.shown())
    }

    @Test
    fun `buy now, the detail screen asks for the listing, fills in, and Comprar confirmed buys it`() {
        val eevee = Gts.listing(species = "eevee", price = 1500)
        detail(eevee)
        val shown = Play.shown()
        // The price 1500 is drawn as 1.50K. ADAMANT comes from Gts.listing's defaults.
        assertTrue("COMPRAR" in shown && "1.50K MONEY" in shown && "ADAMANT" in shown, shown)
        // Comprar only asks for confirmation. The purchase is sent on Confirmar, after which the
        // screen returns to the market.
        Play.press("Comprar")
        assertTrue("COMPRAR POR 1.50K MONEY?" in Play.shown())
        Play.press("Confirmar")
        assertEquals(PurchasePokemonPayload(eevee.listingId), Play.sent.last())
        assertTrue(Play.screen is GtsAuctionHouseScreen)
    }

    @Test
    fun `a bid under the minimum is raised to it, then the confirmed bid is sent and the server's reply shown`() {
        val mew = Gts.listing(species = "mew", price = 1000, type = AuctionType.BID_AUCTION, currentBid = 2000)
        detail(mew, listOf(BidHistoryEntry(1, "Misty", mew.listingId, 2000)))
        // With a current bid of 2000 the minimum is 10 percent higher, 2200. The first Dar Lance
        // press with 2100 typed replaces the input with 2200 instead of sending.
        Play.press("Mín: 2.20K")
        Play.type("2100")
        Play.press("Dar Lance")
        assertTrue("2200" in Play.shown())
        // The second press asks for confirmation, and only Confirmar sends the bid. bidPending
        // then stays set until the server's result arrives.
        Play.press("Dar Lance")
        assertTrue("DAR LANCE DE 2.20K MONEY?" in Play.shown())
        Play.press("Confirmar")
        assertEquals(PlaceBidPayload(mew.listingId, 2200), Play.sent.last())
        assertTrue(GtsClientData.bidPending)
        // An accepted result clears bidPending, shows its message and takes the balance of 2800
        // from the server.
        Play.serverSends(SyncBidResultPayload(mew.listingId, true, class_2561.method_43470("Lance aceito"), 2800))
        assertTrue("✔ LANCE ACEITO" in Play.shown() && !GtsClientData.bidPending && GtsClientData.balance == 2800L)
        // A later update by Gary to 3000 is checked as 3.00K after method_25393 is called on the
        // open screen.
        Play.serverSends(SyncBidUpdatePayload(mew.listingId, 3000, "Gary", mew.expiresAt, emptyList()))
        Play.screen!!.method_25393()
        assertTrue("3.00K MONEY" in Play.shown(), Play.shown())
    }

    @Test
    fun `the bid history tab opens whatever the number of sales`() {
        val mew = Gts.listing(species = "mew", type = AuctionType.BID_AUCTION)
        // Eight sales and no bids must still let the bid history tab open and show its empty
        // message.
        detail(mew, sales = List(8) { SaleHistoryEntry(it.toLong(), "Ash", "Brock", 900, "mew", false) })
        Play.press("Histórico de Lances")
        assertTrue("NENHUM LANCE AINDA" in Play.shown(), Play.shown())
    }

    @Test
    fun `list a Pokemon from an empty slot to buy, to auction or to trade`() {
        createPanel()
        // The buy-now panel must not draw the duration dropdown, since ListPokemonPayload carries
        // no duration.
        assertFalse("3 DIAS ▼" in Play.shown(), "a sale offers no duration it cannot send")
        Play.press("Digite o preço (ex: 50k)...")
        // "1.5k" parses to 1500.
        Play.type("1.5k")
        Play.press("CONFIRMAR ANÚNCIO")
        assertEquals(ListPokemonPayload(0, 1500), Play.sent.last())
        // After listing, the screen is back on my listings with Novo Anúncio offered again.
        assertTrue(Play.screen is GtsMyAuctionsScreen && "NOVO ANUNCIO" in Play.shown())
        Play.press("Novo Anúncio")
        clickModel("pikachu")
        Play.press("Compra (0% taxa) ▼")
        Play.press("Leilão (0% taxa)")
        Play.press("3 dias ▼")
        Play.press("1 dia")
        Play.press("Digite o preço (ex: 50k)...")
        // "2m" parses to 2,000,000, and the 1 dia choice is sent as 86400 seconds.
        Play.type("2m")
        Play.press("CONFIRMAR ANÚNCIO")
        assertEquals(ListAuctionPayload(0, 2_000_000, 86400), Play.sent.last())
        Play.press("Novo Anúncio")
        clickModel("pikachu")
        Play.press("Compra (0% taxa) ▼")
        Play.press("Troca (0% taxa)")
        Play.press("ex: gengar, charizard...")
        // "Gengar" is sent as "gengar", with every other spec field left empty.
        Play.type("Gengar")
        Play.press("ANUNCIAR TROCA")
        assertEquals(TradePokemonPayload(0, PokemonSpec("gengar", null, null, null, null, emptyMap())), Play.sent.last())
    }

    @Test
    fun `withdraw one of my listings after confirming`() {
        val mine = Gts.listing(species = "snorlax")
        open(Gts.listing(), mine = listOf(mine))
        Play.press("Meus Anúncios")
        // Pressing my own listing's card asks to remove it. The withdraw is sent only after
        // Remover.
        Play.press("Snorlax")
        assertTrue("REMOVER ESTE ANUNCIO?" in Play.shown())
        Play.press("Remover")
        assertEquals(WithdrawListingPayload(mine.listingId), Play.sent.last())
    }

    @Test
    fun `the history tab asks for my history and shows it`() {
        open(Gts.listing())
        Play.press("Meus Anúncios")
        Play.press("Histórico")
        // Opening the tab shows a loading line and sends a history request.
        assertTrue("CARREGANDO HISTORICO..." in Play.shown())
        assertEquals(RequestPlayerHistoryPayload, Play.sent.last())
        Play.serverSends(SyncPlayerHistoryPayload(listOf(
            PlayerHistoryEntry(1, "SOLD", "Brock", "onix", 12, false, 300, ""),
            PlayerHistoryEntry(2, "TRADE_OUT", "Gary", "eevee", 5, true, 0, "pidgey"),
        )))
        val shown = Play.shown()
        // SOLD is drawn as VENDA with the buyer and +300. TRADE_OUT is drawn as TROCA with the
        // shiny mark on eevee and what was given, pidgey.
        for (s in listOf("ONIX", "VENDA", "PARA BROCK", "+ 300", "✨ EEVEE", "TROCA", "COM GARY", "DEU: PIDGEY")) assertTrue(s in shown, "$s in $shown")
        // Showing the received history must not request it a second time.
        assertEquals(1, Play.sent.count { it == RequestPlayerHistoryPayload })
    }

    @Test
    fun `feedback from the server goes to the chat`() {
        Play.serverSends(GtsFeedbackPayload(class_2561.method_43470("Anúncio criado!")))
        // Feedback text reaches the chat messages unchanged.
        assertEquals(listOf("Anúncio criado!"), class_310.method_1551().field_1705.method_1743().messages.map { it.string })
    }

    @Test
    fun `the create panel reads prices with k, m and b and refuses under 100, unknown species and untradeable Pokemon`() {
        // Suffixes scale by thousand, million and billion, so "3b" needs a Long at 3,000,000,000.
        // "0.1k" is exactly the 100 minimum and passes, "99" is under it, and "1.2.3" does not
        // parse. A refused price turns the confirm button into the minimum-price notice, and
        // pressing it sends nothing.
        for ((typed, price) in listOf("3b" to 3_000_000_000L, "0.1k" to 100L, "99" to null, "1.2.3" to null)) {
            createPanel()
            Play.press("Digite o preço (ex: 50k)...")
            Play.type(typed)
            if (price == null) {
                val sent = Play.sent.size
                Play.press("Preço mínimo: 100 money")
                assertEquals(sent, Play.sent.size, typed)
            } else {
                Play.press("CONFIRMAR ANÚNCIO")
                assertEquals(ListPokemonPayload(0, price), Play.sent.last())
            }
        }
        // farfetch'd is refused as a requested species. Picking the untradeable onix sends no
        // trade and posts exactly one refusal message to the player.
        createPanel()
        Play.press("Compra (0% taxa) ▼")
        Play.press("Troca (0% taxa)")
        Play.press("ex: gengar, charizard...")
        Play.type("farfetch'd")
        Play.press("Espécie pedida inválida")
        clickModel("onix")
        assertFalse(Play.sent.any { it is TradePokemonPayload })
        assertEquals("Este Pokémon não pode ser trocado.", class_310.method_1551().field_1724!!.messages.single().string)
    }

    @Test
    fun `the minimum bid is the price until someone bids, then 10 percent over the current bid`() {
        val fresh = Gts.listing(species = "mew", price = 1000, type = AuctionType.BID_AUCTION)
        // With no bids the minimum equals the price, 1000. After a bid of 1000 it is 1100, and
        // confirming with nothing typed sends that minimum.
        detail(fresh)
        assertTrue("MIN: 1.00K" in Play.shown())
        detail(fresh, listOf(BidHistoryEntry(1, "Misty", fresh.listingId, 1000)))
        assertTrue("MIN: 1.10K" in Play.shown())
        Play.press("Dar Lance")
        Play.press("Dar Lance")
        Play.press("Confirmar")
        assertEquals(PlaceBidPayload(fresh.listingId, 1100), Play.sent.last())
    }

    @Test
    fun `a listing expires at its auction end, else a day after it was listed, and times read as h m s`() {
        val screen = GtsAuctionHouseScreen(emptyList(), emptyList())
        val bid = Gts.listing(type = AuctionType.BID_AUCTION, timestamp = 1000, expiresAt = 5000)
        // A bid auction with expiresAt 5000 ends at 5000. With expiresAt 0, or as buy-now even
        // with expiresAt set, it ends 86,400,000 ms after timestamp 1000.
        assertEquals(listOf(5000L, 1000L + 86_400_000, 1000L + 86_400_000),
            listOf(bid, bid.copy(expiresAt = 0), bid.copy(auctionType = AuctionType.BUY_NOW)).map { screen.effectiveExpiry(it) })
        // Times are in seconds. 0 reads Expirado, 3725 reads 1h 2m with seconds dropped, 125 reads
        // 2m 05s with padded seconds, and 5 reads 5s.
        assertEquals(listOf("Expirado", "1h 2m", "2m 05s", "5s"), listOf(0, 3725, 125, 5).map { screen.formatTime(it) })
    }

    @Test
    fun `the sorts and the rarity filter order the cards`() {
        // The timestamps space the listings one second apart, so Mais Recentes has a strict order
        // with Zubat newest.
        val now = System.currentTimeMillis()
        open(
            Gts.listing(species = "Abra", price = 300, timestamp = now - 3000),
            Gts.listing(species = "Mew", price = 100, timestamp = now - 1000, labels = setOf("mythical")),
            Gts.listing(species = "Lugia", price = 200, timestamp = now - 2000, labels = setOf("legendary")),
            Gts.listing(species = "Zubat", price = 400, timestamp = now, shiny = true),
        )
        // The shiny Zubat's card label carries the ✨ prefix.
        val names = listOf("Abra", "Mew", "Lugia", "✨ Zubat")
        fun cards() = Play.render().texts.map { it.text }.filter { it in names }
        assertEquals(listOf("Abra", "Lugia", "Mew", "✨ Zubat"), cards())
        // Raridade puts mythical Mew first, then legendary Lugia, then shiny Zubat, then plain
        // Abra.
        for ((sort, order) in listOf(
            "Preço: Menor" to listOf("Mew", "Lugia", "Abra", "✨ Zubat"), "Preço: Maior" to listOf("✨ Zubat", "Abra", "Lugia", "Mew"),
            "Mais Recentes" to listOf("✨ Zubat", "Mew", "Lugia", "Abra"), "Raridade" to listOf("Mew", "Lugia", "✨ Zubat", "Abra"),
        )) {
            // The third drawn text is the sort button, whose label is the current sort, so it is
            // read from the render rather than named.
            Play.press(Play.render().texts[2].text)
            // The second argument picks which of several equal labels is pressed. The Raridade
            // option needs index 1.
            Play.press(sort, if (sort == "Raridade") 1 else 0)
            assertEquals(order, cards(), sort)
        }
        // The second Raridade label is the rarity filter, and Lendário keeps only Lugia.
        Play.press("Raridade", 1)
        Play.press("Lendário")
        assertEquals(listOf("Lugia"), cards())
    }
}
