/*
 * Client screen for a global trading station, with four tabs and a Wonder Trade button. Two tabs
 * browse either all listings or the player's own in a filterable, scrollable four-column grid
 * beside a details panel. The trade tab builds a requested-Pokémon spec, and the sell tab hands
 * control to GtsCreateListingPanel. method_25426 builds every widget and then calls setTab, which
 * switches widget visibility and reruns updateAndFilterListings; each filter widget's change
 * callback reruns that same method, which rewrites filteredListings, resets scroll and selection,
 * and prunes pokemonCache. Rendering reads filteredListings, scrollOffset and selectedListing
 * every frame, while the mouse handlers turn presses, drags, releases and wheel turns into
 * scrolling or a selected listing. Actions send their payload through ClientPlayNetworking and
 * then show a confirmation that blocks input and closes the screen about two seconds later.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.ListPokemonPayload
import com.veldanix.gts.common.payloads.PurchasePokemonPayload
import com.veldanix.gts.common.payloads.TradePokemonPayload
import com.veldanix.gts.common.payloads.WithdrawListingPayload
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_4286
import net.minecraft.class_437

/**
 * Both lists arrive through the constructor; BROWSE filters allListings and every other tab
 * filters myListings.
 */
@Environment(EnvType.CLIENT)
class GtsScreen(
    private var allListings: List<PokemonSummary>,
    private var myListings: List<PokemonSummary>,
) : class_437(class_2561.method_43470("GTS")) {

    /**
     * BROWSE and MY_LISTINGS share the grid, filters and action button, and differ only in source
     * list and action; SELL and TRADE hide the filter widgets.
     */
    enum class Tab { BROWSE, MY_LISTINGS, SELL, TRADE }
	/**
	 * NONE keeps the source list's order; NAME_AZ sorts species with plain String ordering, so
	 * uppercase names sort before lowercase ones.
	 */
	enum class SortMode { NONE, PRICE_ASC, PRICE_DESC, NAME_AZ }
	/**
	 * COMMON keeps listings carrying neither the "legendary" nor the "mythical" label; see the
	 * rarity step in updateAndFilterListings.
	 */
	enum class RarityFilter { ALL, COMMON, LEGENDARY, MYTHICAL }

    /**
     * One FloatingState is shared by every model drawn in a frame, so its aspects are set again
     * right before each drawProfile call.
     */
    private val state = FloatingState()
    /**
     * Survives widget rebuilds because method_25426 reapplies it through setTab at its end.
     */
    private var currentTab = Tab.BROWSE

    // State for selections
    private var party: List<Pokemon> = emptyList()
    /**
     * Party index 0..5 chosen on the SELL or TRADE tab, or -1 for none; setTab clears it, and a
     * second click on the same slot toggles it back to -1.
     */
    private var selectedPartySlot: Int = -1
    /**
     * Vertical pixel offset of the listing grid, clamped by applyScroll between 0 and the content
     * overflow; every refilter resets it to 0.
     */
    private var scrollOffset = 0.0
    /**
     * Listing shown in the details panel and targeted by performMainAction; a tap release sets it,
     * and every refilter and tab change clears it.
     */
    private var selectedListing: PokemonSummary? = null

    // UI Widgets
    private lateinit var searchField: class_342
    private lateinit var priceField: class_342
    private lateinit var tradeButton: class_4185
    private lateinit var listButton: class_4185
    /**
     * Buy, trade or withdraw button under the details panel; renderDetailsPanel rewrites its
     * label, style and enabled state each frame.
     */
    private lateinit var actionButton: class_4185
    private lateinit var tradeSpecSpeciesField: class_342
    private lateinit var tradeSpecMinLevelField: class_342
    private lateinit var tradeSpecNatureField: class_342
    private lateinit var tradeSpecAbilityField: class_342
    private lateinit var tradeSpecShinyCheckbox: class_4286
    private lateinit var minPriceField: class_342
    private lateinit var maxPriceField: class_342
    private lateinit var minLevelField: class_342
    private lateinit var maxLevelField: class_342
    private lateinit var natureField: class_342
    private lateinit var abilityField: class_342
    /**
     * IV inputs of the trade form keyed by the path of each stat's identifier; the same keys go
     * into PokemonSpec.ivs.
     */
    private val tradeSpecIvFields = mutableMapOf<String, class_342>()
    /**
     * Result of the last filter run; rendering, scrolling and hit testing all index into this
     * list, so they always agree on entry positions.
     */
    private var filteredListings: List<PokemonSummary> = allListings
    /**
     * Pokémon built from summaries only to draw their models, keyed by listingId; entries are
     * created lazily while rendering and dropped when their listing leaves the filtered list.
     */
    private val pokemonCache = mutableMapOf<UUID, Pokemon>()
	private var sortMode: SortMode = SortMode.NONE
	private var rarityFilter: RarityFilter = RarityFilter.ALL

    /**
     * When true, only listings whose shiny flag is set pass the filter.
     */
    private var shinyFilter: Boolean = false
    /**
     * Non-null while a confirmation shows; it swallows mouse clicks and makes method_25393 close
     * the screen once 2000 ms have passed.
     */
    private var confirmationMessage: class_2561? = null
    private var confirmationStartTime = 0L
    /**
     * Cleared at the start of every frame, set by a hovered trade listing during the grid pass,
     * and drawn last.
     */
    private var tooltipToShow: List<class_2561>? = null

    /**
     * Top edge of the listing grid, computed once in method_25426 from the sort button;
     * renderListTab, getListBounds and the scroll arrows all depend on it.
     */
    private var filterAreaBottomY = 0
    /**
     * Becomes true once the movement accumulated during a left-button drag exceeds 3 pixels; the
     * release then no longer counts as a tap.
     */
    private var isDraggingList = false
    private var dragStartMouseX = 0.0
    private var dragStartMouseY = 0.0
    private var totalDragDistance = 0.0
    /**
     * Listing under the cursor at press time; the release handler selects it only if no drag
     * happened in between.
     */
    private var pendingListingClick: PokemonSummary? = null
    private lateinit var scrollUpButton: class_4185
    private lateinit var scrollDownButton: class_4185
    /**
     * Owns the SELL tab: it draws itself and gets clicks, keys and typed characters first while
     * SELL is active.
     */
    private var createListingPanel: GtsCreateListingPanel? = null

    /**
     * The panel is 420x260 and centred on screen; all layout math below starts from its top-left
     * corner and the 10-pixel padding.
     */
    private companion object {
        const val PANEL_WIDTH = 420
        const val PANEL_HEIGHT = 260
        const val PADDING = 10

        /**
         * Returns the summary's own aspects when it has any. Otherwise it rebuilds them from the
         * shiny, gender and neutered flags, so a shiny female listing yields {"shiny", "female"},
         * and a genderless listing adds no gender entry.
         */
        fun buildAspectsFromSummary(listing: PokemonSummary): Set<String> {
            if (listing.aspects.isNotEmpty()) return listing.aspects
            // fallback derivado dos campos do anúncio
            val aspects = mutableSetOf<String>()
            if (listing.shiny) aspects += "shiny"
            when (listing.gender) {
                Gender.MALE -> aspects += "male"
                Gender.FEMALE -> aspects += "female"
                else -> {}
            }
            if (listing.isNeutered) aspects += "neutered"
            return aspects
        }
    }

    /**
     * Builds every widget on each call, positioned from the centred panel. setTab must come last
     * because it touches every lateinit widget created here.
     */
    override fun method_25426() {
        super.method_25426()
        // If this client field is null, the screen closes at once and builds nothing.
        if (field_22787?.field_1687 == null) {
            method_25419()
            return
        }
        // The party is copied when the screen is built; the slot indices sent later are positions
        // in this copy.
        party = CobblemonClient.storage.party.toList()

        // Centres the panel; on an 854-pixel-wide screen panelX is (854 - 420) / 2 = 217.
        val panelX = (field_22789 - PANEL_WIDTH) / 2
        val panelY = (field_22790 - PANEL_HEIGHT) / 2
        val contentY = panelY + 65 // Y where the main content starts

        // --- Tab Buttons ---
        val totalTabWidth = PANEL_WIDTH - (PADDING * 2);
		// Five equal buttons over 400 pixels with four 4-pixel gaps: (400 - 16) / 5 = 76, so they
		// start at offsets 0, 80, 160, 240 and 320 from the padding.
		val tabCount = 5;
		val tabGap = 4;
		val tabWidth = (totalTabWidth - (tabGap * (tabCount - 1))) / tabCount
        method_37063(TabButtonWidget(panelX + PADDING, panelY + 35, tabWidth, "Anúncios", Tab.BROWSE, currentTab == Tab.BROWSE) { setTab(Tab.BROWSE) })
        method_37063(TabButtonWidget(panelX + PADDING + (tabWidth + tabGap), panelY + 35, tabWidth, "Meus Anúncios", Tab.MY_LISTINGS, currentTab == Tab.MY_LISTINGS) { setTab(Tab.MY_LISTINGS) })
        method_37063(TabButtonWidget(panelX + PADDING + (tabWidth + tabGap) * 2, panelY + 35, tabWidth, "Vender", Tab.SELL, currentTab == Tab.SELL) { setTab(Tab.SELL) })
        method_37063(TabButtonWidget(panelX + PADDING + (tabWidth + tabGap) * 3, panelY + 35, tabWidth, "Trocar", Tab.TRADE, currentTab == Tab.TRADE) { setTab(Tab.TRADE) })
		// The fifth button is not a Tab value; it replaces this screen with
		// WonderTradePartyScreen.
		method_37063(
            StyledButtonWidget(
                panelX + PADDING + (tabWidth + tabGap) * 4, panelY + 35, tabWidth, 20,
                class_2561.method_43470("Wonder Trade"),
                { field_22787?.method_1507(WonderTradePartyScreen()) },
                ButtonType.SPECIAL
            )
        )

        // --- Filter and Search Widgets ---
        val listWidth = 180
        // Filter rows stack down from contentY in 22-pixel steps: a 20-pixel field plus a 2-pixel
        // gap.
        var selectorY = contentY
        searchField = class_342(field_22793, panelX + PADDING, selectorY, listWidth, 20, class_2561.method_43473()).apply {
            // Every filter field reruns updateAndFilterListings on each text change, so results
            // update while typing.
            method_47404(class_2561.method_43470("Pesquisar por nome...").method_27692(class_124.field_1063)); method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        selectorY += 22
        // Two fields share each 180-pixel row with a 5-pixel gap: (180 - 5) / 2 = 87 pixels each.
        val halfWidth = (listWidth - 5) / 2
        minPriceField = class_342(field_22793, panelX + PADDING, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            // The input filter rejects any text with a non-digit; an empty field, or a number too
            // long for a Long, parses to null and sets no bound.
            method_47404(class_2561.method_43470("Preço Mín.").method_27692(class_124.field_1063)); method_1890 { it.all { char -> char.isDigit() } }; method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        maxPriceField = class_342(field_22793, panelX + PADDING + halfWidth + 5, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Preço Máx.").method_27692(class_124.field_1063)); method_1890 { it.all { char -> char.isDigit() } }; method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        selectorY += 22
        minLevelField = class_342(field_22793, panelX + PADDING, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Lvl Mín.").method_27692(class_124.field_1063)); method_1890 { it.all { char -> char.isDigit() } }; method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        maxLevelField = class_342(field_22793, panelX + PADDING + halfWidth + 5, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Lvl Máx.").method_27692(class_124.field_1063)); method_1890 { it.all { char -> char.isDigit() } }; method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        selectorY += 22
        natureField = class_342(field_22793, panelX + PADDING, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Nature...").method_27692(class_124.field_1063)); method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        abilityField = class_342(field_22793, panelX + PADDING + halfWidth + 5, selectorY, halfWidth, 20, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Habilidade...").method_27692(class_124.field_1063)); method_1863 { updateAndFilterListings() }; method_37063(this)
        }
        selectorY += 22
        // Both toggle callbacks store the new choice and refilter immediately.
        method_37063(FilterToggleButtonWidget(panelX + PADDING, selectorY, 60, 18, class_2561.method_43470("Shiny ✨"), field_22793) { isActive -> shinyFilter = isActive; updateAndFilterListings() })
        method_37063(RarityFilterButtonWidget(panelX + PADDING + 65, selectorY, listWidth - 65, 18, class_2561.method_43470("Raridade"), field_22793) { selectedRarity -> rarityFilter = selectedRarity; updateAndFilterListings() })
        selectorY += 20
        val sortButton = method_37063(SortButtonWidget(panelX + PADDING, selectorY, listWidth, 18, class_2561.method_43470("Ordenar Por"), field_22793) { selectedSortMode -> sortMode = selectedSortMode; updateAndFilterListings() })
		 // The grid top sits 4 pixels below the sort button; with the button at contentY + 108 =
		 // panelY + 173 and 18 pixels tall, that is panelY + 195.
		 filterAreaBottomY = sortButton.method_46427() + sortButton.method_25364() + 4

		// Botões de scroll ▲▼ à direita da lista
		val scrollBtnX = panelX + PADDING + 180 + 6
		// The arrows sit 6 pixels right of the 180-pixel list and move by 21 pixels, about half of
		// one 44-pixel grid row.
		scrollUpButton = method_37063(StyledButtonWidget(scrollBtnX, filterAreaBottomY, 12, 14, class_2561.method_43470("▲"), { applyScroll(-21.0) }, ButtonType.PRIMARY))
		scrollDownButton = method_37063(StyledButtonWidget(scrollBtnX, filterAreaBottomY + 16, 12, 14, class_2561.method_43470("▼"), { applyScroll(21.0) }, ButtonType.PRIMARY))
        // --- Details Panel Widgets ---
        val detailsX = panelX + listWidth + 20
		// The details column starts 20 pixels past the list and spans 420 - 180 - 30 = 210 pixels.
		val detailsWidth = PANEL_WIDTH - listWidth - 30


        // 1. Y-POSITION SHARED BY THE PRICE BOX AND THE SELL BUTTON BLOCK
        val sellBlockY = panelY + 130 - 15 // Y-axis for the input field and sell button

        // 2. PLACE THE PRICE BOX
        priceField = class_342(field_22793, detailsX + (detailsWidth - 120) / 2, sellBlockY, 120, 20, class_2561.method_43473())
        priceField.method_47404(class_2561.method_43470("Preço").method_27692(class_124.field_1063))
        priceField.method_1890 { it.all(Char::isDigit) }; method_37063(priceField)

        // 3. PLACE THE SELL BUTTON DIRECTLY BELOW THE PRICE BOX
        listButton = StyledButtonWidget(detailsX + (detailsWidth - 120) / 2, sellBlockY + 25, 120, 20, class_2561.method_43470("LISTAR POKÉMON").method_27692(class_124.field_1067), { listSelectedPokemonForSale() }); method_37063(listButton)

        // 4. PLACE THE MAIN ACTION BUTTON
        actionButton = StyledButtonWidget(detailsX, panelY + PANEL_HEIGHT - PADDING - 15, detailsWidth, 15, class_2561.method_43473(), { performMainAction() }); method_37063(actionButton)

        // --- Trade Tab Widgets ---
        initTradeSpecFields(detailsX, contentY, detailsWidth)
        // --- Sell Tab Widget ---
        createListingPanel = GtsCreateListingPanel(
            panelX + PADDING, panelY + 60,
            PANEL_WIDTH - PADDING * 2,
            PANEL_HEIGHT - (panelY + 60 - panelY) - PADDING
        ) { setTab(Tab.BROWSE) }
        // Reapplying the current tab keeps it after a rebuild, while visibility and the filtered
        // list are recomputed.
        setTab(currentTab)
    }

    /**
     * Places the TRADE form in the details column: species field and shiny checkbox, then level,
     * nature and ability in three (210 - 10) / 3 = 66-pixel columns, then two rows of IV fields.
     * Visibility is left to setTab.
     */
    private fun initTradeSpecFields(detailsX: Int, contentY: Int, detailsWidth: Int) {
        val colWidth = (detailsWidth - 10) / 3

        // Row 1
        tradeSpecSpeciesField = class_342(field_22793, detailsX, contentY + 35, detailsWidth - 50, 20, class_2561.method_43473()).apply { method_47404(class_2561.method_43470("Nome do Pokémon*").method_27692(class_124.field_1063)); method_37063(this) }
        // The checkbox sits in the 50 pixels left beside the species field, which is detailsWidth
        // - 50 wide.
        tradeSpecShinyCheckbox = method_37063(class_4286.method_54787(class_2561.method_43470("Shiny"), field_22793).method_54789(detailsX + detailsWidth - 45, contentY + 40).method_54788())
        // Row 2
        tradeSpecMinLevelField = class_342(field_22793, detailsX, contentY + 60, colWidth, 20, class_2561.method_43473()).apply { method_47404(class_2561.method_43470("Lvl Mín.").method_27692(class_124.field_1063)); method_1890 { it.all { char -> char.isDigit() } }; method_37063(this) }
        tradeSpecNatureField = class_342(field_22793, detailsX + colWidth + 5, contentY + 60, colWidth, 20, class_2561.method_43473()).apply { method_47404(class_2561.method_43470("Nature").method_27692(class_124.field_1063)); method_37063(this) }
        tradeSpecAbilityField = class_342(field_22793, detailsX + (colWidth + 5) * 2, contentY + 60, colWidth, 20, class_2561.method_43473()).apply { method_47404(class_2561.method_43470("Habilidade").method_27692(class_124.field_1063)); method_37063(this) }
        // IV Fields
        val ivColWidth = (detailsWidth - 10) / 3
        // IV rows start at contentY + 105, leaving room for the heading renderPartySelectionTab
        // draws at contentY + 89.
        var currentIvY = contentY + 105
        // Takes the first six permanent stats in two rows of three; each field's x advances by 66
        // + 5 = 71 pixels and each row by 25.
        val stats = Stats.PERMANENT.take(6)
        stats.chunked(3).forEach { row ->
            var currentIvX = detailsX
            row.forEach { stat ->
                val statId = stat.identifier.method_12832()
                val statName = getFormattedStatName(statId)
                val field = class_342(field_22793, currentIvX, currentIvY, ivColWidth, 20, class_2561.method_43473()).apply {
                    method_47404(class_2561.method_43470("IV $statName").method_27692(class_124.field_1063))
                    method_1890 { it.all(Char::isDigit) }
                }
                tradeSpecIvFields[statId] = field
                method_37063(field)
                currentIvX += ivColWidth + 5
            }
            currentIvY += 25
        }
        // Button
        tradeButton = method_37063(StyledButtonWidget(detailsX, (field_22790 - PANEL_HEIGHT) / 2 + PANEL_HEIGHT - PADDING - 20, detailsWidth, 20, class_2561.method_43470("LISTAR PARA TROCA").method_27692(class_124.field_1067), { listSelectedPokemonForTrade() }))
    }

    /**
     * Runs every tick; once a confirmation has shown for more than 2000 ms, it clears the
     * confirmation and closes the screen, so each confirmed action ends the screen.
     */
    override fun method_25393() {
        super.method_25393()
        if (confirmationMessage != null && System.currentTimeMillis() - confirmationStartTime > 2000) {
            confirmationMessage = null
            method_25419()
        }
    }
    /**
     * Records the message and its start time, and deactivates every child that is a class_4185 so
     * the action cannot be repeated while the message shows.
     */
    private fun showConfirmation(message: class_2561) {
        this.confirmationMessage = message
        this.confirmationStartTime = System.currentTimeMillis()
        method_25396().forEach { (it as? class_4185)?.field_22763 = false }
    }
    /**
     * Shows or hides every filter control and both scroll arrows; the isInitialized checks let
     * this run before the arrows are assigned.
     */
    private fun setFilterWidgetsVisible(visible: Boolean) {
        searchField.field_22764 = visible
        minPriceField.field_22764 = visible
        maxPriceField.field_22764 = visible
        minLevelField.field_22764 = visible
        maxLevelField.field_22764 = visible
        natureField.field_22764 = visible
        abilityField.field_22764 = visible
        method_25396().filterIsInstance<FilterToggleButtonWidget>().forEach { it.field_22764 = visible }
		method_25396().filterIsInstance<SortButtonWidget>().forEach { it.field_22764 = visible }
		method_25396().filterIsInstance<RarityFilterButtonWidget>().forEach { it.field_22764 = visible }
		if (::scrollUpButton.isInitialized) scrollUpButton.field_22764 = visible
		if (::scrollDownButton.isInitialized) scrollDownButton.field_22764 = visible
    }
    /**
     * Clears both selections, switches each tab's widget group, marks the matching tab button and
     * refilters, which also resets the scroll.
     */
    private fun setTab(tab: Tab) {
        currentTab = tab
        selectedPartySlot = -1
        selectedListing = null

        // MY_LISTINGS reuses the BROWSE grid and filters; only the source list and the action
        // button differ.
        val isBrowsing = tab == Tab.BROWSE || tab == Tab.MY_LISTINGS
        setFilterWidgetsVisible(isBrowsing)

        // Sell Tab Widgets
        priceField.field_22764 = tab == Tab.SELL
        listButton.field_22764 = tab == Tab.SELL
        actionButton.field_22764 = isBrowsing
        // Trade Tab Widgets
        val isTrading = tab == Tab.TRADE
        tradeButton.field_22764 = isTrading

        tradeSpecSpeciesField.field_22764 = isTrading
        tradeSpecMinLevelField.field_22764 = isTrading
        tradeSpecShinyCheckbox.field_22764 = isTrading
        tradeSpecNatureField.field_22764 = isTrading
        tradeSpecAbilityField.field_22764 = isTrading
        tradeSpecIvFields.values.forEach { it.field_22764 = isTrading }

        // Only buttons of type TabButtonWidget are marked, so the Wonder Trade button is
        // unaffected.
        method_25396().filterIsInstance<TabButtonWidget>().forEach { it.selected = it.tab == tab }
        updateAndFilterListings()
    }
    /**
     * Rebuilds filteredListings by running every filter in order and then sorting. For example,
     * the query "pik" with a minimum price of 100 keeps a "pikachu" listing priced 150 and drops
     * one priced 90. It also keeps any listing whose seller name contains "pik".
     */
    private fun updateAndFilterListings() {
        val originalList = if (currentTab == Tab.BROWSE) allListings else myListings
        // The query is lowercased once; species matches ignoring case, and seller names are
        // lowercased before matching.
        val nameQuery = searchField.method_1882().lowercase()

        // Preços (dinheiro)
        val minPrice = minPriceField.method_1882().toLongOrNull()
        // Both price bounds are inclusive and a null bound is skipped, so min 100 with an empty
        // max keeps every price from 100 up.
        val maxPrice = maxPriceField.method_1882().toLongOrNull()

        // Levels
        val minLvl = minLevelField.method_1882().toIntOrNull()
        // Inclusive level bounds; a minimum above the maximum leaves the list empty.
        val maxLvl = maxLevelField.method_1882().toIntOrNull()

        // Nature / Habilidade
        val natureQuery = natureField.method_1882().lowercase()
        // Nature and ability match by lowercase substring, so "ada" matches "Adamant".
        val abilityQuery = abilityField.method_1882().lowercase()

        // Recalcula a lista filtrada
        val filtered = originalList
            .asSequence()
            // Nome / Vendedor
            .filter { listing ->
                (nameQuery.isBlank() ||
                        listing.species.contains(nameQuery, ignoreCase = true) ||
                        listing.sellerName.lowercase().contains(nameQuery))
            }
            // Shiny (Puro Shiny)
            .filter { listing ->
                !shinyFilter || listing.shiny
            }
            // Preço
            .filter { listing ->
                (minPrice == null || listing.price >= minPrice) && (maxPrice == null || listing.price <= maxPrice)
            }
            // Level
            .filter { listing ->
                (minLvl == null || listing.level >= minLvl) && (maxLvl == null || listing.level <= maxLvl)
            }
            // Nature
            .filter { listing ->
                natureQuery.isBlank() || listing.nature.lowercase().contains(natureQuery)
            }
            // Habilidade
            .filter { listing ->
                abilityQuery.isBlank() || listing.ability.lowercase().contains(abilityQuery)
            }
            // Raridade (tag)
            .filter { listing ->
                when (rarityFilter) {
                    RarityFilter.ALL -> true
                    RarityFilter.LEGENDARY -> listing.labels.contains("legendary")
                    RarityFilter.MYTHICAL -> listing.labels.contains("mythical")
                    // COMMON keeps a listing only if it carries neither label, so a listing with
                    // no labels at all counts as common.
                    RarityFilter.COMMON -> !listing.labels.contains("legendary") && !listing.labels.contains("mythical")
                }
            }
            .toList()

        // Ordenação
        filteredListings = when (sortMode) {
            // Kotlin's sortedBy is stable, so listings with equal prices keep their source order.
            SortMode.PRICE_ASC -> filtered.sortedBy { it.price }
            SortMode.PRICE_DESC -> filtered.sortedByDescending { it.price }
            SortMode.NAME_AZ -> filtered.sortedBy { it.species }
            SortMode.NONE -> filtered
        }

        // Reset seleção/posição
        scrollOffset = 0.0
        selectedListing = null

        // Limpeza cache (se houver)
        val keep = filteredListings.mapTo(HashSet()) { it.listingId }
        // Drops cached Pokémon whose listing was filtered out; getOrPut rebuilds them if they
        // reappear.
        pokemonCache.keys.retainAll(keep)
    }
    /**
     * Sends a sale only when a party slot is chosen and the price is positive. An empty, zero or
     * overflowing price parses to 0, and then nothing happens and no message shows.
     */
    private fun listSelectedPokemonForSale() {
        val price = priceField.method_1882().toLongOrNull() ?: 0L
        if (selectedPartySlot != -1 && price > 0) {
            // The slot index is a position in the party copy taken in method_25426.
            ClientPlayNetworking.send(ListPokemonPayload(selectedPartySlot, price))
            val message = class_2561.method_43470("Pokémon listado com sucesso!").method_27692(class_124.field_1060);
            showConfirmation(message);
        }
    }
    /**
     * Needs a chosen slot and a non-blank species, which is lowercased; other blank fields go out
     * as null, and if a requirement is missing nothing is sent.
     */
    private fun listSelectedPokemonForTrade() {
        if (selectedPartySlot != -1) {
            val species = tradeSpecSpeciesField.method_1882().takeIf { it.isNotBlank() }?.lowercase()
            if (species != null) {
                val minLevel = tradeSpecMinLevelField.method_1882().toIntOrNull()
                // Se o checkbox não estiver marcado, a specShiny será nula.
                val isShiny = if (tradeSpecShinyCheckbox.method_20372()) true else null
                val nature = tradeSpecNatureField.method_1882().takeIf { it.isNotBlank() }
                val ability = tradeSpecAbilityField.method_1882().takeIf { it.isNotBlank() }
                // Blank, unparseable or zero IV fields become 0 and are dropped, so only positive
                // minimums are sent; {"hp": 31, "attack": 0} goes out as {"hp": 31}.
                val ivs = tradeSpecIvFields
                    .mapValues { (_, It) -> It.method_1882().toIntOrNull() ?: 0 }
					.filterValues { it > 0 }

                // Passa a flag 'isShiny' para o construtor da spec.
                val spec = PokemonSpec(species, minLevel, isShiny, nature, ability, ivs)
                ClientPlayNetworking.send(TradePokemonPayload(selectedPartySlot, spec))
                val message = class_2561.method_43470("Pokémon listado para troca!").method_27692(class_124.field_1060); showConfirmation(message);
            }
        }
    }
    /**
     * Acts on the selected listing by tab. On BROWSE, a listing without a requested spec is bought
     * by id, and one with a spec opens GtsTradeFulfillmentScreen. On MY_LISTINGS the listing is
     * withdrawn. The confirmation follows all three cases, and other tabs return before it.
     */
    private fun performMainAction() {
        // Without a selection the button does nothing; renderDetailsPanel also keeps it inactive
        // then.
        val listing = selectedListing ?: return
        when (currentTab) {
            Tab.BROWSE -> if (listing.requestedPokemonSpec == null) ClientPlayNetworking.send(
                PurchasePokemonPayload(listing.listingId)
            )

            else field_22787?.method_1507(GtsTradeFulfillmentScreen(listing))

            Tab.MY_LISTINGS -> ClientPlayNetworking.send(WithdrawListingPayload(listing.listingId))
            else -> return
        }
        val message = class_2561.method_43470("Ação enviada ao servidor!").method_27692(class_124.field_1054)
        showConfirmation(message)
    }
    /**
     * Fills the whole screen between the two given ARGB colours behind the panel.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) { context.method_25296(0, 0, field_22789, field_22790, 0xC0110F40.toInt(), 0xD0101010.toInt()) }
    /**
     * Draws in layers: the panel and title, the active tab's content, the child widgets, the
     * confirmation overlay and finally the tooltip, so later layers cover earlier ones.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Cleared first so a tooltip shows only while a trade listing is hovered in this frame.
        tooltipToShow = null

        val panelX = (field_22789 - PANEL_WIDTH) / 2
        val panelY = (field_22790 - PANEL_HEIGHT) / 2
		// priceField and listButton are hidden and deactivated every frame, whatever setTab set;
		// the SELL tab is drawn by createListingPanel instead.
		priceField.field_22764 = false
		listButton.field_22764 = false
		priceField.field_22763 = false
		listButton.field_22763 = false

        RenderHelper.drawPanel(context, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT)
        val title = class_2561.method_43470("Global Trade System").method_27692(class_124.field_1067)
        // Centres the title by subtracting its measured width from the panel width.
        context.method_51439(field_22793, title, panelX + (PANEL_WIDTH - field_22793.method_27525(title)) / 2, panelY + 10, 0xFFFFFF, true)

        when (currentTab) {
            Tab.BROWSE, Tab.MY_LISTINGS -> renderListTab(context, panelX, panelY, mouseX, mouseY, filteredListings, delta)
            Tab.SELL -> createListingPanel?.render(context, mouseX, mouseY, delta)
            Tab.TRADE -> renderPartySelectionTab(context, panelX, panelY, mouseX, mouseY, delta)
        }

        super.method_25394(context, mouseX, mouseY, delta) // Renders children (buttons)

        // The dimming overlay and message are drawn after the children so they cover the buttons.
        confirmationMessage?.let { message ->
            context.method_25294(0, 0, field_22789, field_22790, 0x80000000.toInt())
            context.method_27534(field_22793, message, field_22789 / 2, field_22790 / 2, 0xFFFFFF)
        }
        tooltipToShow?.let { context.method_51434(field_22793, it, mouseX, mouseY) }
    }
    /**
     * Builds tooltip lines for a requested spec: a header, a separator and the species, then only
     * the optional parts that are set. Level and shiny share one line joined by " | ", so minLevel
     * 30 with shiny true gives " • Lvl: 30+ | Shiny". A spec with neither omits that line.
     */
    private fun buildTradeTooltip(spec: PokemonSpec): List<class_2561> {
        val lines = mutableListOf<class_2561>()
        lines.add(class_2561.method_43470("Requisitos da Troca").method_27695(class_124.field_1076, class_124.field_1067, class_124.field_1073))
        lines.add(class_2561.method_43470("──────────────────").method_27692(class_124.field_1063))

        // Linha do Pokémon
        val pokeName = spec.species.replaceFirstChar { it.uppercase() }
        lines.add(
            class_2561.method_43473()
                .method_10852(class_2561.method_43470(" • Pokémon: ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(pokeName).method_27692(class_124.field_1075))
        )

        // Linha única com Lvl e Shiny, separados por " | "
        val extras = buildList {
            spec.minLevel?.let {
                add(class_2561.method_43470("Lvl: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("${it}+").method_27692(class_124.field_1068)))
            }
            // shiny is compared to true, so false and null both add nothing.
            if (spec.shiny == true) add(class_2561.method_43470("Shiny").method_27692(class_124.field_1065))
        }
        if (extras.isNotEmpty()) {
            val joined = class_2561.method_43473().method_10852(class_2561.method_43470(" • ").method_27692(class_124.field_1063))
            extras.forEachIndexed { i, t ->
                joined.method_10852(t)
                if (i < extras.lastIndex) joined.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1063))
            }
            lines.add(joined)
        }

        // Nature / Habilidade
        spec.nature?.let {
            lines.add(
                class_2561.method_43473()
                    .method_10852(class_2561.method_43470(" • Nature: ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(it.replaceFirstChar { c -> c.titlecase() }).method_27692(class_124.field_1068))
            )
        }
        spec.ability?.let {
            lines.add(
                class_2561.method_43473()
                    .method_10852(class_2561.method_43470(" • Habilidade: ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(it.replaceFirstChar { c -> c.titlecase() }).method_27692(class_124.field_1068))
            )
        }

        // IVs mínimos
        if (spec.ivs.isNotEmpty()) {
            lines.add(class_2561.method_43470(" • IVs Mínimos:").method_27692(class_124.field_1080))
            spec.ivs.forEach { (statId, value) ->
                val statName = getFormattedStatName(statId)
                lines.add(
                    class_2561.method_43470("    $statName: ").method_27692(class_124.field_1062)
                        .method_10852(class_2561.method_43470("$value").method_27692(class_124.field_1068))
                )
            }
        }

        return lines
    }
    /**
     * Draws the listing grid: four 42-pixel entries per row with 2-pixel gaps, shifted up by
     * scrollOffset and clipped to the list inset, followed by the scrollbar and details panel.
     * method_25402 and applyScroll repeat this geometry, so changing entrySize, gridCols or the
     * 5-pixel margin means changing all three.
     */
    private fun renderListTab(context: class_332, panelX: Int, panelY: Int, mouseX: Int, mouseY: Int, listings: List<PokemonSummary>, delta: Float) {
        val listX = panelX + PADDING
        val listY = filterAreaBottomY
        // The list gets what remains of the panel below filterAreaBottomY minus the bottom
        // padding: with the grid at panelY + 195, that is 260 - 195 - 10 = 55 pixels.
        val listWidth = 180; val listHeight = PANEL_HEIGHT - (listY - panelY) - PADDING
        val entrySize = 42; val gridCols = 4
        RenderHelper.drawInset(context, listX, listY, listWidth, listHeight)

        // Drawing until method_44380 is limited to the list rectangle, so partly visible entries
        // are cut at its edges.
        context.method_44379(listX, listY, listX + listWidth, listY + listHeight)
        listings.forEachIndexed { index, listing ->
            val row = index / gridCols; val col = index % gridCols
            val entryX = listX + 5 + col * (entrySize + 2)
            val entryY = listY + 5 + row * (entrySize + 2) - scrollOffset.toInt()
            // Skips entries wholly above or below the list; the clip region would hide them
            // anyway, so this only saves drawing work.
            if (entryY + entrySize < listY || entryY > listY + listHeight) return@forEachIndexed
            val isSelected = selectedListing?.listingId == listing.listingId
            val isHovered = mouseX in entryX..(entryX + entrySize) && mouseY in entryY..(entryY + entrySize)
            RenderHelper.drawListEntry(context, entryX, entryY, entrySize, entrySize, isSelected, isHovered)
            if (isHovered && listing.requestedPokemonSpec != null) {
                // Hovering a trade listing schedules its requirements tooltip, which method_25394
                // draws at the end of the frame.
                tooltipToShow = buildTradeTooltip(listing.requestedPokemonSpec!!)
            }
            // Builds a listing's Pokémon on first draw and reuses it until updateAndFilterListings
            // prunes it.
            val pokemon = pokemonCache.getOrPut(listing.listingId) { listing.toPokemon() }
			// Sets the shared FloatingState to this listing's aspects right before its model is
			// drawn.
			state.setCurrentAspects(buildAspectsFromSummary(listing))
            // Desenha o modelo do Pokémon na entrada
            context.method_51448().method_22903()
            // Moves the model to the entry's horizontal centre (21 of 42 pixels), one pixel below
            // its top edge, at depth 100.
            context.method_51448().method_22904((entryX + 21).toDouble(), (entryY + 1).toDouble(), 100.0)
            drawProfile(pokemon.species.resourceIdentifier, context.method_51448(), state, 0f, 22f)
            // Restores the matrix state saved before the translation, so offsets do not pile up
            // across entries.
            context.method_51448().method_22909()
        }
        context.method_44380()
        // Rows round up: 10 listings make 3 rows, so the content is 3 * 44 + 10 = 142 pixels tall.
        val totalContentHeight = (listings.size + gridCols - 1) / gridCols * (entrySize + 2) + 10
        RenderHelper.drawScrollbar(context, listX + listWidth, listY, listHeight, scrollOffset, totalContentHeight)

        renderDetailsPanel(context, panelX, panelY)
    }
    /**
     * Shows whole hours and the remaining minutes, truncated: 5,400,000 ms gives "1h 30m", 59,999
     * ms gives "0m", and zero or less gives the expired text.
     */
    private fun formatTimeLeft(milliseconds: Long): class_2561 {
        if (milliseconds <= 0) return class_2561.method_43470("Expirado").method_27692(class_124.field_1061)

        val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60

        return if (hours > 0) {
            class_2561.method_43470("${hours}h ${minutes}m").method_27692(class_124.field_1075)
        } else {
            class_2561.method_43470("${minutes}m").method_27692(class_124.field_1075)
        }
    }
    /**
     * Updates the action button, then draws the selected listing top-down. currentY advances 12
     * pixels per text line and 22 per info pill; with no selection it draws a prompt and returns.
     */
    private fun renderDetailsPanel(context: class_332, panelX: Int, panelY: Int) {
		val listWidth = 180 // Padronize com renderListTab
		val contentY = panelY + 65
		var currentY = contentY
		val detailsX = panelX + listWidth + 20
		val detailsWidth = PANEL_WIDTH - listWidth - 30

		val listing = selectedListing
        (actionButton as? StyledButtonWidget)?.apply {
            // Enabled only while a listing is selected; on MY_LISTINGS it switches to the
            // destructive style.
            field_22763 = listing != null
            buttonType = if (currentTab == Tab.MY_LISTINGS) ButtonType.DESTRUCTIVE else ButtonType.PRIMARY
            method_25355(when (currentTab) {
                // On BROWSE the label depends on whether the listing asks for a Pokémon in
                // exchange.
                Tab.BROWSE -> class_2561.method_43470(if (listing?.requestedPokemonSpec == null) "COMPRAR" else "REALIZAR TROCA").method_27692(class_124.field_1067)
                Tab.MY_LISTINGS -> class_2561.method_43470("RETIRAR").method_27692(class_124.field_1067)
                else -> class_2561.method_43473()
            })
        }

        if (listing == null) {
            context.method_27534(field_22793, class_2561.method_43470("Selecione um Pokémon").method_27692(class_124.field_1080), detailsX + detailsWidth / 2, panelY + 130, 0xFFFFFF)
            return
        }

        // 1) Nome
        val nameText = class_2561.method_43470(listing.species.replaceFirstChar { it.uppercase() })
            .method_27695(if (listing.shiny) class_124.field_1065 else class_124.field_1068, class_124.field_1067)
        context.method_27534(field_22793, nameText, detailsX + detailsWidth / 2, currentY, 0xFFFFFF)
        currentY += 12

        // 2) Neuter / Gênero / Lvl / Dono
        if (listing.isNeutered) {
            context.method_27534(field_22793, class_2561.method_43470("Não pode procriar (Castrado)").method_27692(class_124.field_1061), detailsX + detailsWidth / 2, currentY, 0xFFFFFF)
            currentY += 12
        }

        val genderText = when (listing.gender) {
            Gender.MALE -> class_2561.method_43470("♂").method_27692(class_124.field_1075)
            Gender.FEMALE -> class_2561.method_43470("♀").method_27692(class_124.field_1076)
            else -> class_2561.method_43470("—").method_27692(class_124.field_1080)
        }
        // Use RenderHelper for consistent boxes:  [Lvl] [Gênero] [Dono]
        val gap = 4
        val lvlW = 45
        val genW = 60
        // The owner pill takes the rest of the row: 210 - 45 - 60 - 8 = 97 pixels.
        val donW = detailsWidth - lvlW - genW - gap * 2

        RenderHelper.drawInfoPill(context, field_22793, detailsX, currentY, lvlW, "Lvl", class_2561.method_43470("${listing.level}").method_27692(class_124.field_1068))
        RenderHelper.drawInfoPill(context, field_22793, detailsX + lvlW + gap, currentY, genW, "Gênero", genderText)
        RenderHelper.drawInfoPill(context, field_22793, detailsX + lvlW + genW + gap * 2, currentY, donW, "Dono", class_2561.method_43470(listing.sellerName).method_27692(class_124.field_1068))
        currentY += 22

        // 3) Preço
        val priceText = if (listing.requestedPokemonSpec == null)
            // Price listings show the formatted price; listings asking for a Pokémon show the
            // trade label instead.
            class_2561.method_43470("C$${formatCurrency(listing.price)}").method_27692(class_124.field_1054)
        else class_2561.method_43470("Troca").method_27692(class_124.field_1076)
        RenderHelper.drawInfoPill(context, field_22793, detailsX, currentY, detailsWidth, "Preço", priceText)
        currentY += 22

        // 4) Nature / Ability / HA
        RenderHelper.drawInfoPill(context, field_22793, detailsX, currentY, detailsWidth, "Nature", class_2561.method_43470(listing.nature).method_27692(class_124.field_1068))
        currentY += 22

        val abilityText = class_2561.method_43470(listing.ability).method_27661()
        // The (HA) suffix is appended only for hidden abilities, before the whole text gets the
        // value style.
        if (listing.isHiddenAbility) abilityText.method_10852(class_2561.method_43470(" (HA)").method_27692(class_124.field_1065))
        RenderHelper.drawInfoPill(context, field_22793, detailsX, currentY, detailsWidth, "Habilidade", abilityText.method_27692(class_124.field_1068))
        currentY += 22

        if (currentTab == Tab.MY_LISTINGS) {
            // Calcula o tempo de expiração (24h a partir do timestamp)
            val expirationTime = listing.timestamp + (24 * 60 * 60 * 1000L) // 24h em milissegundos
            // Counts down from timestamp plus 86,400,000 ms; a listing created 23 hours ago shows
            // "1h 0m".
            val timeLeft = expirationTime - System.currentTimeMillis()
            RenderHelper.drawInfoPill(context, field_22793, detailsX, currentY, detailsWidth, "Expira em", formatTimeLeft(timeLeft))
            currentY += 22
        }

       // The stat block starts below whatever pills were drawn, so on MY_LISTINGS it sits 22
       // pixels lower.
       renderCompactStatDisplay(context, detailsX, currentY, detailsWidth, listing)
    }
    /**
     * Maps known stat ids to short labels; any other id is uppercased, so "evasion" would show as
     * "EVASION".
     */
    private fun getFormattedStatName(statId: String): String {
        return when (statId) {
            "attack" -> "Atk"
            "special_attack" -> "Sp. Atk"
            "hp" -> "HP"
            "speed" -> "Speed"
            "special_defence" -> "Sp. Def"
            "defence" -> "Def"
            else -> statId.uppercase()
        }
    }
    /**
     * Draws six stats under a heading in two columns of width / 2 with a 12-pixel row pitch. Stat
     * i goes to column i % 2 and row i / 2, so i = 3 is the right column of the second row at y +
     * 24. Missing IV or EV entries show as 0, and an IV of exactly 31 gets its own colour.
     */
    private fun renderCompactStatDisplay(context: class_332, x: Int, y: Int, width: Int, summary: PokemonSummary) {
        context.method_51439(field_22793, class_2561.method_43470("Stats (IV/EV)").method_27692(class_124.field_1080), x, y, 0xFFFFFF, true)
        val statOrder = Stats.PERMANENT.take(6)
        val colWidth = width / 2
        statOrder.forEachIndexed { i, stat ->
            val statId = stat.identifier.method_12832(); val iv = summary.ivs[statId] ?: 0; val ev = summary.evs[statId] ?: 0; val statName = getFormattedStatName(statId)
            val currentX = x + (i % 2) * colWidth; val currentY = y + 12 + (i / 2) * 12
            context.method_51439(field_22793, class_2561.method_43470(statName).method_27692(class_124.field_1068), currentX, currentY, 0xFFFFFF, true)
            val ivText = class_2561.method_43470("$iv").method_27692(if (iv == 31) class_124.field_1065 else class_124.field_1068)
            val evText = class_2561.method_43470("$ev").method_27692(class_124.field_1075)
            val statText = class_2561.method_43473().method_10852(ivText).method_10852(class_2561.method_43470("/").method_27692(class_124.field_1080)).method_10852(evText)
            // Right-aligns the IV/EV text 5 pixels inside its column by subtracting its measured
            // width.
            context.method_51439(field_22793, statText, currentX + colWidth - field_22793.method_27525(statText) - 5, currentY, 0xFFFFFF, true)
        }
    }
    /**
     * Draws the party grid, then the headings of the trade form in the details column; their y
     * offsets line up with the fields placed by initTradeSpecFields.
     */
    private fun renderPartySelectionTab(context: class_332, panelX: Int, panelY: Int, mouseX: Int, mouseY: Int, delta: Float) {
        val contentY = panelY + 65
        val listWidth = 180
        renderPartyGrid(context, panelX, panelY, mouseX, mouseY, delta)
        val detailsX = panelX + listWidth + 20
        val detailsWidth = PANEL_WIDTH - listWidth - 30
        if (currentTab == Tab.SELL) {
            val pokemonSelected = selectedPartySlot != -1
            if (pokemonSelected) {
				val text = class_2561.method_43470("Preço Desejado").method_27692(class_124.field_1068)
                val centerX = priceField.method_46426() + priceField.method_25368() / 2
                context.method_27534(field_22793, text, centerX, priceField.method_46427() - 12, 0xFFFFFF)
            } else {
                val text = class_2561.method_43470("Selecione um Pokémon da sua equipe para vender.")
                val lines = field_22793.method_1728(text, detailsWidth - 10)
                val totalTextHeight = lines.size * field_22793.field_2000
                // Centraliza o bloco de texto verticalmente no painel
                val startTextY = panelY + (PANEL_HEIGHT - totalTextHeight) / 2
                var currentTextY = startTextY
                lines.forEach { line ->
                    val centerX = detailsX + detailsWidth / 2
					context.method_35719(field_22793, line, centerX, currentTextY, class_124.field_1080.method_532() ?: 0xAAAAAA)
                    currentTextY += field_22793.field_2000
                }
            }
        } else if (currentTab == Tab.TRADE) {
            // The title and subtitle sit at contentY and contentY + 10, above the species field at
            // contentY + 35.
            val title = class_2561.method_43470("Pelo o que você quer trocar?").method_27692(class_124.field_1068)
            context.method_27534(field_22793, title, detailsX + detailsWidth / 2, contentY, 0xFFFFFF)
            val subtitle = class_2561.method_43470("Apenas o nome do Pokémon é obrigatório.").method_27692(class_124.field_1063)
            context.method_27534(field_22793, subtitle, detailsX + detailsWidth / 2, contentY + 10, 0xFFFFFF)

            // Título dos IVs acima dos campos de IV
            context.method_51439(field_22793, class_2561.method_43470("IVs Mínimos (Opcional):").method_27692(class_124.field_1080), detailsX, contentY + 89, 0xFFFFFF,  true)
        }
    }
    /**
     * Draws six party slots in three columns and two rows: 50-pixel boxes on a 60-pixel pitch.
     * Slot 4 sits in column 1, row 1, 70 pixels right of and below the inset corner plus the
     * 10-pixel margin. method_25402 hit-tests with the same numbers.
     */
    private fun renderPartyGrid(context: class_332, panelX: Int, panelY: Int, mouseX: Int, mouseY: Int, delta: Float) {
        val contentY = panelY + 65
        val listWidth = 180
        val partyBoxX = panelX + PADDING
        val partyBoxY = contentY
        val partyBoxWidth = listWidth
        val partyBoxHeight = PANEL_HEIGHT - (partyBoxY - panelY) - PADDING
        RenderHelper.drawInset(context, partyBoxX, partyBoxY, partyBoxWidth, partyBoxHeight)

        for (i in 0..5) {
            val pokemon = party.getOrNull(i); val slotX = partyBoxX + 10 + (i % 3) * 60; val slotY = partyBoxY + 10 + (i / 3) * 60
            // Hover counts only on a filled slot, so an empty slot still draws its frame but never
            // highlights.
            val isSelected = selectedPartySlot == i; val isHovered = mouseX in slotX..(slotX + 50) && mouseY in slotY..(slotY + 50) && pokemon != null
            // An empty slot counts as not tradeable, but the overlay below is drawn only when a
            // Pokémon is present.
            val isTradeable = pokemon?.tradeable ?: false
            RenderHelper.drawListEntry(context, slotX, slotY, 50, 50, isSelected, isHovered)

            if (pokemon != null) {
    			// Define os aspectos do modelo com base no Pokémon atual do slot
				state.setCurrentAspects(pokemon.aspects)

                // Desenha o modelo do Pokémon no slot
                context.method_51448().method_22903()
                context.method_51448().method_22904((slotX + 25).toDouble(), (slotY - 2).toDouble(), 100.0)
                drawProfile(pokemon.species.resourceIdentifier, context.method_51448(), state, 0f, 25f)
                context.method_51448().method_22909()

                if (!isTradeable) {
                    context.method_25294(slotX, slotY, slotX + 50, slotY + 50, 0x80FF0000.toInt()) // Vermelho semi-transparente
                }
            }
        }
    }
    /**
     * Returns listX, listY, listWidth and listHeight in that order for destructuring, matching the
     * rectangle renderListTab draws.
     */
    private fun getListBounds(): IntArray {
        val panelX = (field_22789 - PANEL_WIDTH) / 2
        val panelY = (field_22790 - PANEL_HEIGHT) / 2
        val listX = panelX + PADDING
        val listY = filterAreaBottomY
        val listWidth = 180
        val listHeight = PANEL_HEIGHT - (listY - panelY) - PADDING
        return intArrayOf(listX, listY, listWidth, listHeight)
    }

	/**
	 * Adds delta and clamps the result to 0..(content height - list height). With 142 pixels of
	 * content and a 55-pixel list, the offset stays within 0..87; content shorter than the list
	 * pins it at 0.
	 */
	private fun applyScroll(delta: Double) {
		val (_, _, _, listHeight) = getListBounds()
		val entrySize = 42
		val gridCols = 4
		val totalContentHeight = ((filteredListings.size + gridCols - 1) / gridCols) * (entrySize + 2) + 10

		scrollOffset += delta
		if (scrollOffset < 0) scrollOffset = 0.0
		val maxScroll = (totalContentHeight - listHeight).coerceAtLeast(0)
		if (scrollOffset > maxScroll) scrollOffset = maxScroll.toDouble()
	}
    /**
     * Click order: an open confirmation swallows everything, then the sell panel on SELL, then the
     * child widgets, and only then the list or party hit tests. Returns true when any of them took
     * the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (confirmationMessage != null) return true
        if (currentTab == Tab.SELL && createListingPanel?.mouseClicked(mouseX, mouseY, button) == true) return true
        if (super.method_25402(mouseX, mouseY, button)) return true

        val panelX = (field_22789 - PANEL_WIDTH) / 2
        val panelY = (field_22790 - PANEL_HEIGHT) / 2
        val contentY = panelY + 65

		// SELL: sem arrastar ou selecionar da lista
		if (currentTab == Tab.BROWSE || currentTab == Tab.MY_LISTINGS) {
			val (listX, listY, listWidth, listHeight) = getListBounds()
			// A left press inside the list starts tap-or-drag tracking; the press selects nothing
			// itself and only remembers the entry under the cursor for the release.
			if (button == 0 && mouseX >= listX && mouseX < listX + listWidth && mouseY >= listY && mouseY < listY + listHeight) {
				// Prepara drag e registra possível tap no slot
				isDraggingList = false
				dragStartMouseX = mouseX
				dragStartMouseY = mouseY
				totalDragDistance = 0.0

				val entrySize = 42
				val gridCols = 4
				pendingListingClick = null
				// Uses the same geometry as renderListTab, so the remembered entry is the one
				// drawn under the cursor; a press on a gap leaves pendingListingClick null.
				filteredListings.forEachIndexed { index, listing ->
					val row = index / gridCols
					val col = index % gridCols
					val entryX = listX + 5 + col * (entrySize + 2)
					val entryY = listY + 5 + row * (entrySize + 2) - scrollOffset.toInt()
					if (mouseX >= entryX && mouseX < entryX + entrySize && mouseY >= entryY && mouseY < entryY + entrySize) {
						pendingListingClick = listing
					}
				}
				// The press is consumed inside the list even when it hits no entry.
				return true
			}
		} else if (currentTab != Tab.BROWSE && currentTab != Tab.MY_LISTINGS) {
            for (i in 0..5) {
                // Slot geometry matches renderPartyGrid: panelX + PADDING + 10 is its partyBoxX +
                // 10, and contentY + 10 is its partyBoxY + 10.
                val pokemon = party.getOrNull(i); val slotX = panelX + PADDING + 10 + (i % 3) * 60; val slotY = contentY + 10 + (i / 3) * 60
                if (pokemon != null && mouseX >= slotX && mouseX < slotX + 50 && mouseY >= slotY && mouseY < slotY + 50) {
                    // An untradeable Pokémon cannot be selected; a red message goes through
                    // method_43496 instead, and the click is still consumed.
                    if (pokemon.tradeable) {
						// Toggle da seleção do Pokémon na aba de venda/troca
						selectedPartySlot = if (selectedPartySlot == i) -1 else i
                    } else {
                        field_22787?.field_1724?.method_43496(class_2561.method_43470("Este Pokémon não pode ser trocado.").method_27692(class_124.field_1061))
                    }
                    return true
                }
            }
        }
        return false
    }

	/**
	 * Sums the absolute x and y movement of each left-button drag that started within the list's
	 * columns and below its top. Past 3 pixels it scrolls by -deltaY, so dragging the cursor up 10
	 * pixels raises scrollOffset by 10.
	 */
	override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
		// Drag para Browse/My Listings
		if (button == 0 && (currentTab == Tab.BROWSE || currentTab == Tab.MY_LISTINGS)) {
			val (listX, listY, listWidth, _) = getListBounds()
			if (dragStartMouseX >= listX && dragStartMouseX < listX + listWidth && dragStartMouseY >= listY) {
				totalDragDistance += abs(deltaY) + abs(deltaX)
				if (totalDragDistance > 3.0) isDraggingList = true
				if (isDraggingList) {
					// Scroll por arrasto (segue a direção do cursor)
					applyScroll(-deltaY)
					return true
				}
			}
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
	}

    /**
     * Selects the remembered entry only on a left release without a drag. On BROWSE, a price
     * listing also opens GtsListingDetailScreen with this screen as parent, while a trade listing
     * just stays selected for the action button. The drag state is reset on every release.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
		// Se não houve arrasto, faz o "tap" para selecionar o Pokémon
		val tapped = pendingListingClick
		if (button == 0 && !isDraggingList && tapped != null) {
			selectedListing = tapped
			if (currentTab == Tab.BROWSE && tapped.requestedPokemonSpec == null) {
				// listing com preço -> abre página de detalhes da listing
				field_22787?.method_1507(GtsListingDetailScreen(this, tapped))
			}
		}
		pendingListingClick = null
		isDraggingList = false
		totalDragDistance = 0.0
        return super.method_25406(mouseX, mouseY, button)
    }

	/**
	 * On SELL, keys go to the sell panel first; only keys it does not handle reach the normal
	 * widgets.
	 */
	override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
		if (currentTab == Tab.SELL && createListingPanel?.keyPressed(keyCode, scanCode, modifiers) == true) return true
		return super.method_25404(keyCode, scanCode, modifiers)
	}

	/**
	 * Typed characters follow the same order as keys: the sell panel first on SELL, then the
	 * normal widgets.
	 */
	override fun method_25400(chr: Char, modifiers: Int): Boolean {
		if (currentTab == Tab.SELL && createListingPanel?.charTyped(chr, modifiers) == true) return true
		return super.method_25400(chr, modifiers)
	}

	/**
	 * Wheel input inside the list rectangle scrolls 21 pixels per unit, negated so one notch up
	 * (verticalAmount 1) lowers scrollOffset by 21; the check does not look at the current tab.
	 */
	override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
		val (listX, listY, listWidth, listHeight) = getListBounds()
		if (mouseX >= listX && mouseX < listX + listWidth && mouseY >= listY && mouseY < listY + listHeight) {
			// Scroll padrão pela roda do mouse (segue a direção da roda)
			applyScroll(verticalAmount * -21.0)
			return true
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
	}

	/**
	 * Values under 1000, negatives included, print unchanged. Larger ones are divided by the
	 * largest matching power of 1000 and printed with two decimals in the US locale, so 1,500
	 * gives "1.50K" and 1,234,567 gives "1.23M".
	 */
	private fun formatCurrency(value: Long): String {
		if (value < 1000) return "$value"
		return when {
			value >= 1_000_000_000_000_000 -> "%.2fQa".format(Locale.US, value / 1_000_000_000_000_000.0)
			value >= 1_000_000_000_000     -> "%.2fT".format(Locale.US, value / 1_000_000_000_000.0)
			value >= 1_000_000_000         -> "%.2fB".format(Locale.US, value / 1_000_000_000.0)
			value >= 1_000_000             -> "%.2fM".format(Locale.US, value / 1_000_000.0)
			value >= 1000                  -> "%.2fK".format(Locale.US, value / 1000.0)
			else                           -> "$value"
		}
	}
}
