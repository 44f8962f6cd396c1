/*
 * A client-side auction screen that shows PokemonSummary listings as a 4×5 card grid with model
 * previews. It lets the player filter by search text, listing type and rarity, sort the results,
 * pin favourites for the session, page through them, and open detail, trade, own-listing or
 * wonder-trade screens. Listings arrive through the constructor or updateListings and pass through
 * applyFilters, which builds `filtered` (the full ordered result) and `pageSlice` (the current
 * page), and drawing reads only pageSlice. Each frame clears every hover flag and sets them again
 * while drawing, and the click handler acts on those flags, so a click hits whatever was hovered
 * in the last frame drawn. method_25426 computes every layout field from field_22789 and
 * field_22790 and then filters.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.PurchasePokemonPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Main Auction House screen with floating model previews and listing tooltips.
 */
@Environment(EnvType.CLIENT)
class GtsAuctionHouseScreen(
    private var allListings: List<PokemonSummary>,
    private var myListings: List<PokemonSummary>,
) : class_437(class_2561.method_43470("GTS - Casa de Leilões")) {

    /**
     * One FloatingState per card slot on the page, keyed 0..19 by slot index and not by listing.
     * When a different listing lands in a slot, it reuses that slot's state.
     */
    private val pokemonStates = HashMap<Int, FloatingState>()

    // GUI layout (dynamic based on screen size)
    private var guiLeft = 0
    private var guiTop = 0
    /**
     * Start at the maximum size. method_25426 replaces these values before anything is drawn.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var gridX = 0
    private var gridY = 0
    private var gridW = 0
    private var gridH = 0
    /**
     * Derived in method_25426 for 4 columns by 5 rows, with 3 px gaps between cards.
     */
    private var cardW = 0
    private var cardH = 0

    // Hover states
    private var hoveredCardIndex = -1
    /**
     * Page-slot index of the card whose pin star is under the mouse, or -1. While it is set, the
     * tooltip is suppressed and a click toggles the pin instead of opening the card.
     */
    private var pinHoveredIndex = -1
    private var closeHovered = false
    private var refreshHovered = false
    private var searchBtnHovered = false
    private var prevPageHovered = false
    private var nextPageHovered = false
    private var myAuctionsHovered = false
    private var sortBtnHovered = false
    private var typeBtnHovered = false
    private var rarityBtnHovered = false
    private var wonderTradeHovered = false

    // Dropdown states
    private var sortDropdownOpen = false
    private var sortDropdownX = 0
    private var sortDropdownY = 0
    private var sortDropdownW = 0
    /**
     * Index into SORT_OPTIONS and the sort branch in applyFilters. The hovered index is -1 when no
     * item is hovered and is cleared every frame.
     */
    private var selectedSortIndex = 0
    private var hoveredSortIndex = -1
    private var typeDropdownOpen = false
    private var typeDropdownX = 0
    private var typeDropdownY = 0
    private var typeDropdownW = 0
    /**
     * One index serves both TYPE_OPTIONS (the label) and TYPE_KEYS (the filter key), so the two
     * arrays must keep the same length and order.
     */
    private var selectedTypeIndex = 0
    private var hoveredTypeIndex = -1
    private var rarityDropdownOpen = false
    private var rarityDropdownX = 0
    private var rarityDropdownY = 0
    private var rarityDropdownW = 0
    /**
     * One index serves both RARITY_OPTIONS and RARITY_KEYS, so the two arrays must stay parallel.
     */
    private var selectedRarityIndex = 0
    private var hoveredRarityIndex = -1

    // Search
    private var searchText = ""
    private var searchFocused = false
    private var searchBarX = 0
    private var searchBarY = 0
    private var searchBarW = 0
    private var searchBarH = 0
    /**
     * Character offset into searchText, kept within 0..searchText.length by the key and char
     * handlers.
     */
    private var cursorPos = 0
    /**
     * Every edit or cursor move resets this. The blink test is (now - lastBlinkTime) % 1000 < 500,
     * so the cursor is visible for the first 500 ms after any change.
     */
    private var lastBlinkTime = System.currentTimeMillis()

    // Pagination
    private var currentPage = 1
    private var totalPages = 1

    // Confirmation popup
    private var showConfirm = false
    /**
     * The popup looks this id up in `filtered` on every frame. If the id is null, or the listing
     * is no longer in `filtered`, the popup closes itself.
     */
    private var confirmListingId: java.util.UUID? = null
    private var confirmYesHovered = false
    private var confirmNoHovered = false

    // Pinned/favorites (session-only)
    private val pinnedListings = mutableSetOf<java.util.UUID>()

    // Filtered
    private var filtered: List<PokemonSummary> = emptyList()
    /**
     * Holds at most PAGE_SIZE entries. A card's slot index, its hover index and its FloatingState
     * key all index into this list.
     */
    private var pageSlice: List<PokemonSummary> = emptyList()

    /**
     * Twenty states, matching PAGE_SIZE, so every grid slot has one.
     */
    init {
        for (i in 0 until 20) {
            pokemonStates[i] = FloatingState()
        }
    }

    override fun method_25426() {
        super.method_25426()
        // The panel is at most GUI_W_MAX wide, and no wider than the screen minus a 16 px margin,
        // but never below 280. Example: a 400-wide screen gives min(456, 384) = 384. A 250-wide
        // screen still gives 280, because the lower bound is applied last. The height follows the
        // same rule with 300 and 200.
        guiW = GUI_W_MAX.coerceAtMost(field_22789 - 16).coerceAtLeast(280)
        guiH = GUI_H_MAX.coerceAtMost(field_22790 - 16).coerceAtLeast(200)
        // Centers the panel. With a 384×300 panel on a 400×320 screen, guiLeft = 8 and guiTop =
        // 10.
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2
        gridX = guiLeft + 6
        gridY = guiTop + HEADER_H + 2
        gridW = guiW - 12
        gridH = guiH - HEADER_H - FOOTER_H - 4
        // Four columns share three 3 px gaps (9 px) and five rows share four (12 px). At full
        // size, gridW = 456 - 12 = 444, giving cardW = (444 - 9) / 4 = 108. gridH = 300 - 38 - 24
        // - 4 = 234, giving cardH = (234 - 12) / 5 = 44.
        cardW = (gridW - 9) / 4
        cardH = (gridH - 12) / 5

        // Single-line header controls: [Sort] [Type] [Rarity] [Search bar ... ] [Buscar]
        val r1y = guiTop + 20
        // Fixed widths, laid out left to right with 4 px gaps, all on the row 20 px below the
        // panel top.
        sortDropdownW = 88
        sortDropdownX = guiLeft + 6
        sortDropdownY = r1y
        typeDropdownW = 70
        typeDropdownX = sortDropdownX + sortDropdownW + 4
        typeDropdownY = r1y
        rarityDropdownW = 86
        rarityDropdownX = typeDropdownX + typeDropdownW + 4
        rarityDropdownY = r1y
        // Fill the remaining space BEFORE the Buscar button with the search bar.
        searchBarH = 14
        searchBarX = rarityDropdownX + rarityDropdownW + 6
        searchBarY = r1y
        // The search bar takes what remains, minus 50 px for the 40 px BUSCAR button, its 3 px gap
        // and a margin. Example at full size with guiLeft 0: the dropdowns start at 6, 98 and 172,
        // searchBarX = 264, and searchBarW = 456 - 264 - 50 = 142.
        searchBarW = guiLeft + guiW - searchBarX - 50

        // Runs last so pageSlice is ready before the first frame. Because this method recomputes
        // the layout, it also refilters on every re-run.
        applyFilters()
    }

    /**
     * Replaces both lists and refilters. The current page is kept but clamped, and the pins are
     * kept.
     */
    fun updateListings(all: List<PokemonSummary>, mine: List<PokemonSummary>) {
        allListings = all
        myListings = mine
        applyFilters()
    }

    // ═══════════════════════════════════════════════════
    // Filtering
    // ═══════════════════════════════════════════════════

    private fun applyFilters() {
        // The pipeline runs search, then type, then rarity, then sort, then pinned-first, then
        // pagination. Each step works on the list the previous step produced.
        var list = allListings
        // Typing does not reach this method. New search text takes effect only when applyFilters
        // runs, for example on Enter, BUSCAR, Atualizar, clearing, or any other refilter. A blank
        // query keeps every listing. Otherwise it matches case-insensitive substrings of the
        // species or the seller name.
        val q = searchText.lowercase().trim()
        if (q.isNotEmpty()) {
            list = list.filter {
                it.species.lowercase().contains(q) ||
                        it.sellerName.lowercase().contains(q)
            }
        }
        // The "ALL" key has no branch, so every listing type passes.
        when (TYPE_KEYS[selectedTypeIndex]) {
            "BUY_NOW" -> list = list.filter { it.auctionType == AuctionType.BUY_NOW }
            "BID" -> list = list.filter { it.auctionType == AuctionType.BID_AUCTION }
            "TRADE" -> list = list.filter { it.auctionType == AuctionType.TRADE }
        }
        // Listing labels must match these lowercase strings exactly. "SHINY" checks the shiny flag
        // instead of the labels, and "ALL" filters nothing.
        when (RARITY_KEYS[selectedRarityIndex]) {
            "SHINY" -> list = list.filter { it.shiny }
            "LEGENDARY" -> list = list.filter { "legendary" in it.labels }
            "MYTHICAL" -> list = list.filter { "mythical" in it.labels }
            "ULTRA_BEAST" -> list = list.filter { "ultra_beast" in it.labels }
            "PARADOX" -> list = list.filter { "paradox" in it.labels }
        }
        // sortedBy and sortedWith keep listings with equal keys in their incoming order. Indices
        // 1–3 use the comparator objects matching the SORT_OPTIONS labels "Preço: Menor", "Preço:
        // Maior" and "Mais Recentes". Any other index leaves the order unchanged.
        list = when (selectedSortIndex) {
            // "Tempo Restante": sort by effective expiry — bid auctions use their bid
            // window end; others expire 24h after listing.
            0 -> list.sortedBy { effectiveExpiry(it) }
            1 -> list.sortedWith(GtsAuctionHouseScreenApplyFiltersInlinedSortedByClosure2())
            2 -> list.sortedWith(GtsAuctionHouseScreenApplyFiltersInlinedSortedByDescendingClosure())
            3 -> list.sortedWith(GtsAuctionHouseScreenApplyFiltersInlinedSortedByDescendingClosure2())
            // Highest score first, so mythical (3) comes before legendary (2), then shiny (1),
            // then the rest. Equal scores keep their order.
            4 -> list.sortedByDescending { rarityScore(it) }
            else -> list
        }
        // Pinning after sorting means pinned listings always lead the first pages, whatever sort
        // is chosen.
        filtered = pinnedFirst(list)
        // Ceiling division with a floor of one page. 0 entries gives (-1 / 20) + 1 = 1 (integer
        // division truncates toward zero), 20 entries give 1 page, and 21 give 2.
        totalPages = ((filtered.size - 1) / PAGE_SIZE + 1).coerceAtLeast(1)
        // Keeps the current page valid when the result shrinks, for example from page 3 down to a
        // new total of 2 pages.
        if (currentPage > totalPages) currentPage = totalPages
        if (currentPage < 1) currentPage = 1
        // Example with 45 results: page 2 spans indices 20..40 and page 3 spans 40..45. The end is
        // capped at the list size.
        val startIdx = (currentPage - 1) * PAGE_SIZE
        val endIdx = (startIdx + PAGE_SIZE).coerceAtMost(filtered.size)
        // Only an empty `filtered` (start 0, size 0) reaches the empty branch after clamping.
        pageSlice = if (startIdx < filtered.size) filtered.subList(startIdx, endIdx) else emptyList()
    }

    /** Moves pinned listings to the front, preserving their relative order. */
    private fun pinnedFirst(list: List<PokemonSummary>): List<PokemonSummary> {
        // With no pins, the sorted list is returned untouched.
        if (pinnedListings.isEmpty()) return list
        // partition keeps the relative order inside each group, so pinned listings stay in sort
        // order among themselves.
        val (pinned, rest) = list.partition { it.listingId in pinnedListings }
        return pinned + rest
    }

    /** The moment a listing expires (epoch ms). Non-bid listings, and bids without
     *  an explicit expiry, use 24h after the listing timestamp. */
    internal fun effectiveExpiry(l: PokemonSummary): Long =
        if (l.auctionType == AuctionType.BID_AUCTION && l.expiresAt > 0) l.expiresAt
        else l.timestamp + 24 * 3_600_000L

    /**
     * The first matching case wins. A shiny legendary scores 2, and a listing labelled both
     * mythical and legendary scores 3.
     */
    private fun rarityScore(l: PokemonSummary): Int = when {
        "mythical" in l.labels -> 3
        "legendary" in l.labels -> 2
        l.shiny -> 1
        else -> 0
    }

    // ═══════════════════════════════════════════════════
    // Rendering
    // ═══════════════════════════════════════════════════

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dims the whole screen with black at alpha 90 behind the panel.
        ctx.method_25294(0, 0, field_22789, field_22790, c(0, 0, 0, 90))
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Every hover flag is cleared before drawing, and the draw helpers set them again. A new
        // clickable element needs both a reset here and a set during drawing, or clicks would act
        // on stale hover state.
        hoveredCardIndex = -1
        pinHoveredIndex = -1
        searchBtnHovered = false; refreshHovered = false; closeHovered = false
        myAuctionsHovered = false; wonderTradeHovered = false
        prevPageHovered = false; nextPageHovered = false
        typeBtnHovered = false; sortBtnHovered = false; rarityBtnHovered = false
        hoveredSortIndex = -1; hoveredTypeIndex = -1; hoveredRarityIndex = -1

        // Later calls paint over earlier ones. The panel, header, grid and footer come first, then
        // open dropdowns, then the popup.
        super.method_25394(ctx, mouseX, mouseY, delta)
        drawPanel(ctx)
        drawHeader(ctx, mouseX, mouseY)
        drawGrid(ctx, mouseX, mouseY, delta)
        drawFooter(ctx, mouseX, mouseY)

        // Each list opens 14 px below its button (the button height) and is drawn after the grid,
        // so it covers the cards.
        if (sortDropdownOpen) drawDropdown(ctx, mouseX, mouseY, SORT_OPTIONS, sortDropdownX, sortDropdownY + 14, sortDropdownW, DropdownKind.SORT)
        if (typeDropdownOpen) drawDropdown(ctx, mouseX, mouseY, TYPE_OPTIONS, typeDropdownX, typeDropdownY + 14, typeDropdownW, DropdownKind.TYPE)
        if (rarityDropdownOpen) drawDropdown(ctx, mouseX, mouseY, RARITY_OPTIONS, rarityDropdownX, rarityDropdownY + 14, rarityDropdownW, DropdownKind.RARITY)

        if (showConfirm) drawConfirmOverlay(ctx, mouseX, mouseY)

        // Deferred tooltip on top of everything
        if (!showConfirm && !sortDropdownOpen && !typeDropdownOpen && !rarityDropdownOpen) {
            // The tooltip appears only when no popup or dropdown is open and the mouse is not on a
            // pin star. It is drawn last so it stays on top.
            if (hoveredCardIndex in pageSlice.indices && pinHoveredIndex == -1) {
                drawListingTooltip(ctx, pageSlice[hoveredCardIndex], mouseX, mouseY)
            }
        }
    }

    // ═══════════════════════════════════════════════════
    // Panel
    // ═══════════════════════════════════════════════════

    private fun drawPanel(ctx: class_332) {
        // Draws the background, then a 2 px gradient strip across the top.
        val x = guiLeft; val y = guiTop; val w = guiW; val h = guiH
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        val strW = w - 4
        for (i in 0 until strW) {
            // p runs from 0 to just under 1 across the strip. At the left edge the color is (40,
            // 80, 180), and near the right edge it approaches (100, 180, 220).
            val p = i.toFloat() / strW
            val r = (40 + p * 60).toInt(); val g = (80 + p * 100).toInt(); val b = (180 + p * 40).toInt()
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2, c(r, g, b, 200))
        }
        // The left edge gets a highlight, while the right and bottom edges get a dark border. A 1
        // px inner shadow runs along the top and left, and two dark lines separate the header and
        // footer areas.
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        ctx.method_25294(x + w - 2, y, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x, y + h - 2, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))
        ctx.method_25294(x + 3, y + HEADER_H - 1, x + w - 3, y + HEADER_H, BORDER_DARK)
        ctx.method_25294(x + 3, y + h - FOOTER_H - 1, x + w - 3, y + h - FOOTER_H, BORDER_DARK)
    }

    // ═══════════════════════════════════════════════════
    // Header
    // ═══════════════════════════════════════════════════

    private fun drawHeader(ctx: class_332, mouseX: Int, mouseY: Int) {
        // A 36-row vertical band. Its alpha rises from 200 on the first row to about 253 on the
        // last.
        val r1y = guiTop + 2
        for (row in 0 until 36) {
            val p = row / 36f
            ctx.method_25294(guiLeft + 2, r1y + row, guiLeft + guiW - 2, r1y + row + 1, c(12, 16, 28, 200 + (p * 55).toInt()))
        }
        ctx.method_27534(field_22793,
            class_2561.method_43470("GTS - CASA DE LEILÕES").method_27692(class_124.field_1067), guiLeft + guiW / 2, r1y + 4, ACCENT_CYAN)
        // The close glyph sits 16 px from the right edge, with a 12×10 hit box.
        val cx = guiLeft + guiW - 16; val cy = r1y + 3
        closeHovered = mouseX in cx until cx + 12 && mouseY in cy until cy + 10
        ctx.method_51433(field_22793, "✖", cx, cy, if (closeHovered) ACCENT_RED else TEXT_DIM, true)
        // Each button returns its hover state, which the click handler reads to toggle that
        // dropdown.
        sortBtnHovered = drawDropdownButton(ctx, sortDropdownX, sortDropdownY, sortDropdownW, 14, SORT_OPTIONS[selectedSortIndex], mouseX, mouseY, sortDropdownOpen)
        typeBtnHovered = drawDropdownButton(ctx, typeDropdownX, typeDropdownY, typeDropdownW, 14, TYPE_OPTIONS[selectedTypeIndex], mouseX, mouseY, typeDropdownOpen)
        rarityBtnHovered = drawDropdownButton(ctx, rarityDropdownX, rarityDropdownY, rarityDropdownW, 14, RARITY_OPTIONS[selectedRarityIndex], mouseX, mouseY, rarityDropdownOpen)
        drawSearchBar(ctx, mouseX, mouseY)
        // BUSCAR sits 3 px right of the search bar, is 40 px wide and shares the bar's height.
        val br = searchBarX + searchBarW + 3; val bby = searchBarY
        searchBtnHovered = drawSmallButton(ctx, br, bby, 40, searchBarH, "BUSCAR", mouseX, mouseY)
    }

    /**
     * Returns whether the mouse is inside the button. The label is truncated to fit w - 14,
     * leaving room for the arrow.
     */
    private fun drawDropdownButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, text: String, mx: Int, my: Int, isOpen: Boolean): Boolean {
        val hov = mx in x until x + w && my in y until y + h
        // Background priority is open, then hovered, then normal.
        val bg = if (isOpen) c(22, 28, 44, 255) else if (hov) c(20, 26, 42, 255) else CARD_BG
        ctx.method_25294(x, y, x + w, y + h, bg)
        drawBorder(ctx, x, y, w, h, if (hov || isOpen) ACCENT_WARM else BORDER_DARK)
        var display = text; val maxTW = w - 14
        // Characters are dropped from the end until the label fits, but at least two are kept. The
        // ".." is then appended, so a truncated label can run slightly past maxTW.
        while (field_22793.method_1727(display) > maxTW && display.length > 2) display = display.dropLast(1)
        if (display != text) display += ".."
        ctx.method_51433(field_22793, display, x + 4, y + 3, TEXT_PRIMARY, true)
        ctx.method_51433(field_22793, if (isOpen) "▲" else "▼", x + w - 10, y + 3, TEXT_DIM, false)
        return hov
    }

    private fun drawSearchBar(ctx: class_332, mouseX: Int, mouseY: Int) {
        val hov = mouseX in searchBarX until searchBarX + searchBarW && mouseY in searchBarY until searchBarY + searchBarH
        ctx.method_25294(searchBarX, searchBarY, searchBarX + searchBarW, searchBarY + searchBarH, c(20, 18, 14, 255))
        drawBorder(ctx, searchBarX, searchBarY, searchBarW, searchBarH, if (searchFocused) ACCENT_CYAN else if (hov) ACCENT_WARM else BORDER_DARK)
        val tx = searchBarX + 4; val ty = searchBarY + 3
        // The placeholder appears only when the bar is empty and unfocused. A focused empty bar
        // shows just the blinking cursor.
        if (searchText.isEmpty() && !searchFocused) ctx.method_51433(field_22793, "Pesquisar...", tx, ty, TEXT_DIM, false)
        else {
            var visible = searchText; val availW = searchBarW - 10
            // Leading characters are dropped until the text fits, so the end of long text stays
            // visible while the bar scrolls left.
            while (field_22793.method_1727(visible) > availW && visible.isNotEmpty()) visible = visible.substring(1)
            ctx.method_51433(field_22793, visible, tx, ty, TEXT_PRIMARY, true)
            if (searchFocused && (System.currentTimeMillis() - lastBlinkTime) % 1000 < 500) {
                // `off` counts the hidden leading characters. The cursor's x is measured from the
                // first visible character, so a cursor inside the hidden head is not drawn.
                val off = searchText.length - visible.length
                // The cursor is only drawn while it lies within the visible tail of the text
                if (cursorPos >= off) {
                    val sub = searchText.substring(off, cursorPos)
                    val curX = tx + field_22793.method_1727(sub)
                    ctx.method_25294(curX, ty - 1, curX + 1, ty + 9, TEXT_PRIMARY)
                }
            }
            if (searchText.isNotEmpty()) {
                // The clear glyph sits 10 px from the right edge. Its hover box here is drawn only
                // for highlighting; the click handler uses its own threshold of 12 px from the
                // right edge, on x alone.
                val clearX = searchBarX + searchBarW - 10
                val clearHov = mouseX >= clearX - 2 && mouseX < clearX + 8 && mouseY >= ty - 2 && mouseY < ty + 10
                ctx.method_51433(field_22793, "×", clearX, ty, if (clearHov) TEXT_PRIMARY else TEXT_DIM, true)
            }
        }
    }

    // ═══════════════════════════════════════════════════
    // Grid
    // ═══════════════════════════════════════════════════

    private fun drawGrid(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(gridX, gridY, gridX + gridW, gridY + gridH, PANEL_BG_DARK)
        if (pageSlice.isEmpty()) {
            // "Carregando..." is shown while no listings have arrived at all. Otherwise the
            // message says that nothing matched the filters.
            val msg = if (allListings.isEmpty()) "Carregando..." else "Nenhum anúncio encontrado"
            ctx.method_27534(field_22793, class_2561.method_43470(msg), gridX + gridW / 2, gridY + gridH / 2 - 4, TEXT_DIM)
            return
        }
        // Paired with method_44380 after the loop. The empty case returns before this call, so the
        // pair always stays balanced.
        ctx.method_44379(gridX, gridY, gridX + gridW, gridY + gridH)
        val worldTime = (System.currentTimeMillis() / 1000 * 1000)
        for (i in pageSlice.indices.take(PAGE_SIZE)) {
            // Row-major placement. Slot 5 lands at column 1, row 1, and slot 19 at column 3, row
            // 4.
            val col = i % 4; val row = i / 4
            val cx = gridX + col * (cardW + 3); val cy = gridY + row * (cardH + 3); val l = pageSlice[i]
            val hov = mouseX in cx until cx + cardW && mouseY in cy until cy + cardH
            if (hov) hoveredCardIndex = i
            val pinX = cx + 2; val pinY = cy + 2
            // The 11×11 pin hit box lies inside the card, so both hover indices are set. The click
            // handler checks the pin before the card.
            val pinHov = mouseX in pinX until pinX + 11 && mouseY in pinY until pinY + 11
            if (pinHov) pinHoveredIndex = i
            drawAuctionCard(ctx, cx, cy, cardW, cardH, l, hov, pinHov, i, delta, worldTime)
        }
        ctx.method_44380()
    }

    private fun drawAuctionCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, listing: PokemonSummary, hovered: Boolean, pinHov: Boolean, cardIndex: Int, delta: Float, worldTime: Long) {
        // Pinned state comes from the session set, not from the listing itself.
        val pinned = listing.listingId in pinnedListings
        // Card background & borders
        val bg = if (hovered) CARD_HOVER_BG else if (pinned) c(18, 24, 40, 255) else CARD_BG
        ctx.method_25294(x, y, x + w, y + h, bg)
        ctx.method_25294(x, y, x + w, y + 1, if (hovered) CARD_HOVER_BORDER else if (pinned) CARD_HOVER_BORDER else CARD_BORDER)
        ctx.method_25294(x, y + h - 1, x + w, y + h, darken(if (hovered) CARD_HOVER_BORDER else if (pinned) CARD_HOVER_BORDER else CARD_BORDER, 20))
        ctx.method_25294(x, y, x + 1, y + h, if (hovered) CARD_HOVER_BORDER else if (pinned) CARD_HOVER_BORDER else CARD_BORDER)
        ctx.method_25294(x + w - 1, y, x + w, y + h, darken(if (hovered) CARD_HOVER_BORDER else if (pinned) CARD_HOVER_BORDER else CARD_BORDER, 20))
        if (hovered) { ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, c(80, 200, 220, 40)); ctx.method_25294(x + 1, y + 1, x + 2, y + h - 1, c(80, 200, 220, 30)) }

        // Left side: 3D model
        val modelX = x; val modelW = (w * 0.30f).toInt(); val textAreaX = x + modelW; val textAreaW = w - modelW - 3
        renderPokemonInCard(ctx, listing, modelX, y, modelW, h, cardIndex, delta)
        // Vertical divider
        ctx.method_25294(textAreaX - 1, y + 2, textAreaX, y + h - 2, c(40, 50, 80, 80))

        // Right side: name + badge
        val pad = 3; val nameY = y + pad + 1; val nameMaxWidth = textAreaW - pad * 2
        // The name's width budget leaves room for the level text plus a 3 px gap, and the level is
        // right-aligned on the same line.
        val levelText = "L${listing.level}"; val levelWidth = field_22793.method_1727(levelText)
        val nameWidth = nameMaxWidth - levelWidth - 3
        var name = listing.species.replaceFirstChar { it.uppercase() }
        // The shiny prefix counts toward the width, so shiny names lose more characters when
        // truncated.
        if (listing.shiny) name = "✨ $name"
        while (field_22793.method_1727(name) > nameWidth && name.length > 2) name = name.dropLast(1)
        ctx.method_51433(field_22793, name, textAreaX + pad, nameY, ACCENT_CYAN, true)
        ctx.method_51433(field_22793, levelText, textAreaX + textAreaW - pad - levelWidth, nameY, ACCENT_CYAN, true)

        // Auction type badge: color + label by type.
        val (typeLabel, typeColor, typeBg) = when (listing.auctionType) {
            AuctionType.BID_AUCTION -> Triple("LANCE", ACCENT_CYAN, c(40, 80, 90, 220))
            AuctionType.TRADE -> Triple("TROCA", ACCENT_AMBER, c(20, 50, 90, 220))
            else -> Triple("COMPRA", ACCENT_GREEN, c(40, 90, 50, 220))
        }
        val badgeX = textAreaX + pad; val badgeY = nameY + 12
        // The badge fills the card down to 3 px above its bottom, with a minimum height of 11.
        // With cardH 44, nameY = y + 4, badgeY = y + 16 and badgeH = 44 - 16 - 3 = 25.
        val badgeW = textAreaW - pad * 2; val badgeH = (y + h - badgeY - 3).coerceAtLeast(11)
        ctx.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, typeBg)
        drawBorder(ctx, badgeX, badgeY, badgeW, badgeH, typeColor)
        ctx.method_27534(field_22793, class_2561.method_43470(typeLabel), badgeX + badgeW / 2, badgeY + (badgeH - 8) / 2, typeColor)

        // Pin/favorite toggle — small star in the card's top-left corner. Hollow star by
        // default, solid when pinned, visible on hover even when not pinned. Clicking
        // it pins/unpins (session-only) rather than opening the detail screen.
        if (pinned || hovered) {
            // The star box's position and size match the 11×11 hit box tested in drawGrid.
            val pbX = x + 2; val pbY = y + 2
            val pinBg = if (pinned) c(20, 40, 80, 180) else c(20, 18, 14, 140)
            ctx.method_25294(pbX, pbY, pbX + 11, pbY + 11, pinBg)
            val star = if (pinned) "★" else "☆"
            val starColor = if (pinHov) c(80, 200, 220, 255) else if (pinned) c(80, 200, 220, 220) else TEXT_DIM
            ctx.method_51433(field_22793, star, pbX + 2, pbY + 2, starColor, false)
        }
    }

    private fun renderPokemonInCard(ctx: class_332, listing: PokemonSummary, areaX: Int, areaY: Int, areaW: Int, areaH: Int, stateIndex: Int, delta: Float) {
        // The state comes from the card's slot. Slots outside 0..19 have no state and draw
        // nothing.
        val state = pokemonStates[stateIndex] ?: return
        // Use the listing's aspect set so variant forms render their correct model;
        // fall back to the shiny/gender/neutered subset when it carries none.
        state.currentAspects = if (listing.aspects.isNotEmpty()) listing.aspects else buildAspects(listing)
        try {
            val pokemon = listing.toPokemon()
            val cx = areaX + areaW / 2; val ty = areaY + 1
            // Half the smaller side of the model area, with a minimum of 10. A 32×44 area gives a
            // scale of 16.
            val modelSize = (minOf(areaW, areaH) * 0.50f).coerceAtLeast(10f)
            ctx.method_51448().method_22903()
            // The finally block runs method_22909 even if drawProfile throws, so the method_22903
            // call on the matrix stack is always undone before the fallback runs.
            try {
                ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state, partialTicks = 0f, scale = modelSize)
            } finally {
                ctx.method_51448().method_22909()
            }
        } catch (_: Exception) {
            // If converting or drawing fails, the slot shows the species' first letter,
            // uppercased, in the middle of the area.
            val initial = listing.species.take(1).uppercase()
            ctx.method_27534(field_22793, class_2561.method_43470(initial), areaX + areaW / 2, areaY + areaH / 2 - 4, TEXT_PRIMARY)
        }
    }

    /**
     * Used only when the listing carries no aspects. A gender other than male or female adds
     * nothing.
     */
    private fun buildAspects(listing: PokemonSummary): Set<String> = buildSet {
        if (listing.shiny) add("shiny")
        when (listing.gender) {
            Gender.MALE -> add("male")
            Gender.FEMALE -> add("female")
            else -> {}
        }
        if (listing.isNeutered) add("neutered")
    }

    /**
     * Examples: 3725 gives "1h 2m", 125 gives "2m 05s" and 42 gives "42s". Zero or negative gives
     * "Expirado". Once hours are shown, seconds are dropped, so 3600 gives "1h 0m".
     */
    internal fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        if (hours > 0) return "${hours}h ${minutes}m"
        val seconds = totalSeconds % 60
        if (minutes > 0) return "${minutes}m %02ds".format(seconds)
        return "${seconds}s"
    }

    private fun drawListingTooltip(ctx: class_332, listing: PokemonSummary, mouseX: Int, mouseY: Int) {
        // TooltipBuilder builds the lines for the listing, receiving two closure objects that each
        // hold this screen. They are drawn at the mouse position.
        val lines = TooltipBuilder.buildLinesForListing(
            listing,
            GtsAuctionHouseScreenDrawListingTooltipLinesClosure(this),
            GtsAuctionHouseScreenDrawListingTooltipLinesClosure2(this),
        )
        ctx.method_51434(field_22793, lines, mouseX, mouseY)
    }

    // ═══════════════════════════════════════════════════
    // Footer
    // ═══════════════════════════════════════════════════

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val footerY = guiTop + guiH - FOOTER_H
        // A 22-row band. Its alpha rises from 200 to about 253 over the rows.
        for (row in 0 until 22) {
            val p = row / 22f
            ctx.method_25294(guiLeft + 2, footerY + row, guiLeft + guiW - 2, footerY + row + 1, c(8, 10, 18, 200 + (p * 55).toInt()))
        }
        // Three buttons run left to right, 56, 74 and 78 px wide with 3 px gaps. Their hover
        // results drive the click handler.
        val refreshX = guiLeft + 6; val refreshY = footerY + 3
        refreshHovered = drawSmallButton(ctx, refreshX, refreshY, 56, 16, "Atualizar", mouseX, mouseY)
        val myX = refreshX + 56 + 3
        myAuctionsHovered = drawSmallButton(ctx, myX, refreshY, 74, 16, "Meus Anúncios", mouseX, mouseY)
        val wtW = 78; val wtX = myX + 74 + 3
        wonderTradeHovered = drawSmallButton(ctx, wtX, refreshY, wtW, 16, "Wonder Trade", mouseX, mouseY)

        // Balance with a small coin icon
        val balText = CurrencyFormatter.format(GtsClientData.balance) + " money"
        val balW = field_22793.method_1727(balText)
        val balX = guiLeft + guiW - balW - 10; val balY = footerY + 7
        ctx.method_25294(balX - 8, balY + 1, balX - 3, balY + 6, ACCENT_CYAN)
        ctx.method_25294(balX - 7, balY, balX - 4, balY + 7, ACCENT_CYAN)
        ctx.method_51433(field_22793, balText, balX, balY, ACCENT_CYAN, true)

        // Pagination centered in the free space between the left buttons and the balance
        val pageText = "Página $currentPage / $totalPages"
        val pageTextW = field_22793.method_1727(pageText)
        val arrowW = 14; val arrowH = 14
        // The block is two 14 px arrows and the page text, with 4 px gaps. It is centered between
        // 6 px past the Wonder Trade button and 14 px before the balance. If the block is wider
        // than that span, coerceAtLeast pins it to the span's left end instead of a negative
        // offset.
        val pageBlockW = arrowW + 4 + pageTextW + 4 + arrowW
        val leftClusterRight = wtX + wtW
        val freeStart = leftClusterRight + 6
        val freeEnd = balX - 14
        val pageLeft = (freeStart + (freeEnd - freeStart - pageBlockW) / 2).coerceAtLeast(freeStart)
        val arrowY = footerY + 4
        val prevX = pageLeft
        val pageTextX = prevX + arrowW + 4
        val nextX = pageTextX + pageTextW + 4
        ctx.method_51433(field_22793, pageText, pageTextX, footerY + 7, TEXT_SECONDARY, true)
        // An arrow is drawn only when a page exists in its direction. Otherwise its hover flag
        // stays false from the frame reset, so clicks there do nothing.
        if (currentPage > 1) prevPageHovered = drawSmallButton(ctx, prevX, arrowY, arrowW, arrowH, "◀", mouseX, mouseY)
        if (currentPage < totalPages) nextPageHovered = drawSmallButton(ctx, nextX, arrowY, arrowW, arrowH, "▶", mouseX, mouseY)
    }

    // ═══════════════════════════════════════════════════
    // Dropdowns
    // ═══════════════════════════════════════════════════

    @Environment(EnvType.CLIENT)
    private enum class DropdownKind { SORT, TYPE, RARITY }

    /**
     * Drawn with an offset of 300 on the third coordinate, between the 100 used for card models
     * and the popup's 400. Rows are 14 px tall and are hit-tested per row.
     */
    private fun drawDropdown(ctx: class_332, mouseX: Int, mouseY: Int, options: Array<String>, x: Int, y: Int, w: Int, kind: DropdownKind) {
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 300f)
        val itemH = 14
        val totalH = options.size * itemH
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + totalH + 1, c(0, 0, 0, 200))
        ctx.method_25294(x, y, x + w, y + totalH, DROPDOWN_BG)
        drawBorder(ctx, x, y, w, totalH, DROPDOWN_BORDER)
        val selectedIdx = when (kind) {
            DropdownKind.SORT -> selectedSortIndex
            DropdownKind.TYPE -> selectedTypeIndex
            DropdownKind.RARITY -> selectedRarityIndex
        }
        for (i in options.indices) {
            val itemY = y + i * itemH
            val hov = mouseX in x until x + w && mouseY in itemY until itemY + itemH
            // Only the hovered index of the matching dropdown kind is set. The click handler reads
            // it to pick the option.
            if (hov) {
                when (kind) {
                    DropdownKind.SORT -> hoveredSortIndex = i
                    DropdownKind.TYPE -> hoveredTypeIndex = i
                    DropdownKind.RARITY -> hoveredRarityIndex = i
                }
                ctx.method_25294(x + 1, itemY, x + w - 1, itemY + itemH, DROPDOWN_HOVER)
            }
            val sel = i == selectedIdx
            val textCol = if (sel) ACCENT_CYAN else if (hov) TEXT_PRIMARY else TEXT_SECONDARY
            var label = options[i]; val maxTW = w - 8
            while (field_22793.method_1727(label) > maxTW && label.length > 2) label = label.dropLast(1)
            ctx.method_51433(field_22793, label, x + 4, itemY + 3, textCol, true)
            // The selected option gets a 2 px accent bar on its left, and every row except the
            // last gets a faint separator below it.
            if (sel) ctx.method_25294(x + 1, itemY, x + 3, itemY + itemH, ACCENT_CYAN)
            if (i < options.size - 1) ctx.method_25294(x + 4, itemY + itemH - 1, x + w - 4, itemY + itemH, c(40, 50, 80, 100))
        }
        ctx.method_51448().method_22909()
    }

    // ═══════════════════════════════════════════════════
    // Confirmation popup
    // ═══════════════════════════════════════════════════

    private fun drawConfirmOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Cleared first so that no stale hover survives an early close.
        confirmYesHovered = false
        confirmNoHovered = false
        val id = confirmListingId ?: run { showConfirm = false; return }
        // The popup closes itself when the listing disappears from `filtered`, for example after a
        // filter change or a list update removes it.
        val listing = filtered.firstOrNull { it.listingId == id } ?: run { showConfirm = false; return }
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 400f)
        ctx.method_25294(0, 0, field_22789, field_22790, c(0, 0, 0, 150))
        val popupW = 230; val popupH = 90
        val popupX = (field_22789 - popupW) / 2; val popupY = (field_22790 - popupH) / 2
        ctx.method_25294(popupX, popupY, popupX + popupW, popupY + popupH, c(10, 12, 18, 255))
        ctx.method_25294(popupX, popupY, popupX + popupW, popupY + 2, ACCENT_CYAN)
        ctx.method_25294(popupX, popupY + popupH - 2, popupX + popupW, popupY + popupH, ACCENT_AMBER)
        ctx.method_25294(popupX, popupY, popupX + 2, popupY + popupH, ACCENT_CYAN)
        ctx.method_25294(popupX + popupW - 2, popupY, popupX + popupW, popupY + popupH, ACCENT_AMBER)
        val species = listing.species.replaceFirstChar { it.uppercase() }
        ctx.method_27534(field_22793,
            class_2561.method_43470("Comprar $species?").method_27692(class_124.field_1067), popupX + popupW / 2, popupY + 10, TEXT_PRIMARY)
        val cost = CurrencyFormatter.format(listing.price) + " money"
        ctx.method_27534(field_22793, class_2561.method_43470("Custo: $cost"), popupX + popupW / 2, popupY + 26, ACCENT_CYAN)
        // The projected balance after buying. It is shown in red when it would drop below zero,
        // but that does not block the Confirmar button.
        val remaining = GtsClientData.balance - listing.price
        val balLine = "Saldo: " + CurrencyFormatter.format(GtsClientData.balance) + " → " + CurrencyFormatter.format(remaining)
        val balCol = if (remaining >= 0) ACCENT_GREEN else ACCENT_RED
        ctx.method_27534(field_22793, class_2561.method_43470(balLine), popupX + popupW / 2, popupY + 40, balCol)
        val btnW = 55; val btnH = 18; val btnGap = 12
        val totalBtnW = btnW * 2 + btnGap
        // The two 55 px buttons with a 12 px gap total 122 px, centered in the 230 px popup, so
        // they start 54 px in.
        val btnStartX = popupX + (popupW - totalBtnW) / 2
        val btnY = popupY + popupH - 26
        confirmYesHovered = drawSmallButton(ctx, btnStartX, btnY, btnW, btnH, "Confirmar", mouseX, mouseY)
        confirmNoHovered = drawSmallButton(ctx, btnStartX + btnW + btnGap, btnY, btnW, btnH, "Cancelar", mouseX, mouseY)
        ctx.method_51448().method_22909()
    }

    // ═══════════════════════════════════════════════════
    // Widgets
    // ═══════════════════════════════════════════════════

    private fun drawSmallButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, text: String, mx: Int, my: Int): Boolean {
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) c(28, 34, 50, 255) else c(16, 20, 32, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        if (hov) ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 12))
        val bc = if (hov) ACCENT_WARM else BORDER_DARK
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, bc)
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(bc, 20))
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, bc)
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(bc, 20))
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))
        ctx.method_27534(field_22793, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2, if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    /**
     * A 1 px outline drawn inside the rectangle, so it does not enlarge the w×h footprint.
     */
    private fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    // ═══════════════════════════════════════════════════
    // Input
    // ═══════════════════════════════════════════════════

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button (0) is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // The popup is modal: every left click is consumed while it is open, even one on neither
        // button.
        if (showConfirm) {
            if (confirmYesHovered) {
                playClick()
                val id = confirmListingId
                // Sends the purchase request with the listing id and closes the popup. The local
                // lists are not changed here.
                if (id != null) ClientPlayNetworking.send(PurchasePokemonPayload(id))
                showConfirm = false
                return true
            }
            if (confirmNoHovered) {
                playClick()
                showConfirm = false
                return true
            }
            return true
        }

        // An open dropdown takes the next click. Choosing an option applies it and refilters. A
        // click elsewhere just closes the dropdown and is consumed, so it never reaches the cards
        // underneath.
        if (sortDropdownOpen) {
            if (hoveredSortIndex >= 0) {
                playClick()
                selectedSortIndex = hoveredSortIndex
                sortDropdownOpen = false
                applyFilters()
                return true
            }
            sortDropdownOpen = false
            return true
        }
        if (typeDropdownOpen) {
            if (hoveredTypeIndex >= 0) {
                playClick()
                selectedTypeIndex = hoveredTypeIndex
                typeDropdownOpen = false
                applyFilters()
                return true
            }
            typeDropdownOpen = false
            return true
        }
        if (rarityDropdownOpen) {
            if (hoveredRarityIndex >= 0) {
                playClick()
                selectedRarityIndex = hoveredRarityIndex
                rarityDropdownOpen = false
                applyFilters()
                return true
            }
            rarityDropdownOpen = false
            return true
        }

        // Clicking a dropdown button toggles that dropdown and closes the other two, so at most
        // one is open at a time.
        if (closeHovered) { playClick(); method_25419(); return true }
        if (sortBtnHovered) {
            playClick()
            sortDropdownOpen = !sortDropdownOpen
            typeDropdownOpen = false
            rarityDropdownOpen = false
            return true
        }
        if (typeBtnHovered) {
            playClick()
            typeDropdownOpen = !typeDropdownOpen
            sortDropdownOpen = false
            rarityDropdownOpen = false
            return true
        }
        if (rarityBtnHovered) {
            playClick()
            rarityDropdownOpen = !rarityDropdownOpen
            sortDropdownOpen = false
            typeDropdownOpen = false
            return true
        }

        // A click inside the search bar focuses it, unless it lands in the clear zone.
        val clickedSearch = mouseX >= searchBarX && mouseX < searchBarX + searchBarW && mouseY >= searchBarY && mouseY < searchBarY + searchBarH
        if (clickedSearch) {
            // Clicking the "×" area clears the search
            if (searchText.isNotEmpty() && mouseX >= searchBarX + searchBarW - 12) {
                searchText = ""
                cursorPos = 0
                applyFilters()
                return true
            }
            searchFocused = true
            lastBlinkTime = System.currentTimeMillis()
            return true
        }
        // Any other click drops focus. Text typed so far stays in the bar but is not applied until
        // the next refilter.
        searchFocused = false

        if (searchBtnHovered) { playClick(); applyFilters(); return true }
        // Atualizar only re-runs applyFilters on the lists already held. This handler sends no
        // request.
        if (refreshHovered) { playClick(); applyFilters(); return true }
        if (myAuctionsHovered) {
            playClick()
            // The own-listings screen receives the current lists.
            field_22787?.method_1507(GtsMyAuctionsScreen(allListings, myListings))
            return true
        }
        if (wonderTradeHovered) {
            playClick()
            field_22787?.method_1507(WonderTradePartyScreen())
            return true
        }
        // Moves one page and refilters, which rebuilds pageSlice for the new page.
        if (prevPageHovered && currentPage > 1) { playClick(); currentPage--; applyFilters(); return true }
        if (nextPageHovered && currentPage < totalPages) { playClick(); currentPage++; applyFilters(); return true }

        if (pinHoveredIndex >= 0 && pinHoveredIndex < pageSlice.size) {
            playClick()
            val id = pageSlice[pinHoveredIndex].listingId
            // add returns false when the id is already pinned, so the same click unpins it.
            // Refiltering moves the card to or from the front, so it may leave the current page.
            if (!pinnedListings.add(id)) pinnedListings.remove(id)
            applyFilters()
            return true
        }

        if (hoveredCardIndex >= 0 && hoveredCardIndex < pageSlice.size) {
            playClick()
            val listing = pageSlice[hoveredCardIndex]
            // Listings that carry a requested Pokémon spec open the trade fulfillment screen. All
            // others open the detail screen, which receives this screen.
            if (listing.requestedPokemonSpec != null) {
                field_22787?.method_1507(GtsTradeFulfillmentScreen(listing))
            } else {
                field_22787?.method_1507(GtsListingDetailScreen(this, listing))
            }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape
        if (keyCode == 256) {
            // Escape closes one layer per press: first the popup, then all dropdowns at once, then
            // search focus, and finally the screen itself.
            if (showConfirm) { showConfirm = false; return true }
            if (!sortDropdownOpen && !typeDropdownOpen && !rarityDropdownOpen) {
                if (searchFocused) { searchFocused = false; return true }
                method_25419()
                return true
            }
            sortDropdownOpen = false
            typeDropdownOpen = false
            rarityDropdownOpen = false
            return true
        }
        // While the search is focused, every key is consumed, including unlisted ones through the
        // else branch, so none reach the superclass.
        if (searchFocused) {
            when (keyCode) {
                // Enter / keypad Enter
                257, 335 -> { applyFilters(); searchFocused = false; return true }
                // Backspace
                259 -> {
                    if (cursorPos > 0) {
                        // Removes the character just before the cursor, then moves the cursor back
                        // to keep it on the same boundary.
                        searchText = searchText.removeRange(cursorPos - 1, cursorPos)
                        cursorPos--
                        lastBlinkTime = System.currentTimeMillis()
                    }
                    return true
                }
                // Delete
                261 -> {
                    if (cursorPos < searchText.length) {
                        // Removes the character at the cursor, and the cursor stays where it is.
                        searchText = searchText.removeRange(cursorPos, cursorPos + 1)
                        lastBlinkTime = System.currentTimeMillis()
                    }
                    return true
                }
                // Right arrow
                262 -> {
                    if (cursorPos < searchText.length) { cursorPos++; lastBlinkTime = System.currentTimeMillis() }
                    return true
                }
                // Left arrow
                263 -> {
                    if (cursorPos > 0) { cursorPos--; lastBlinkTime = System.currentTimeMillis() }
                    return true
                }
                // Home
                268 -> { cursorPos = 0; lastBlinkTime = System.currentTimeMillis(); return true }
                // End
                269 -> { cursorPos = searchText.length; lastBlinkTime = System.currentTimeMillis(); return true }
                else -> return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused) {
            // Control characters below space are refused, and so is any input once the text
            // reaches 32 characters.
            if (chr < ' ') return false
            if (searchText.length >= 32) return false
            // Inserts at the cursor and moves the cursor past the new character. Results change
            // only on the next refilter.
            searchText = searchText.substring(0, cursorPos) + chr + searchText.substring(cursorPos)
            cursorPos++
            lastBlinkTime = System.currentTimeMillis()
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421(): Boolean = false

    private fun playClick() {
        // Called before each click action the handlers carry out.
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    companion object {
        /**
         * Packs the channels into one ARGB int, with alpha in the top byte. Each channel is masked
         * to 8 bits, so c(0, 0, 0, 90) is 0x5A000000.
         */
        private fun c(r: Int, g: Int, b: Int, a: Int) = ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)
        /**
         * Subtracts `amount` from R, G and B, clamping each at 0, and keeps alpha. Darkening (40,
         * 50, 70) by 20 gives (20, 30, 50).
         */
        private fun darken(color: Int, amount: Int): Int { val a = (color ushr 24) and 0xFF; val r = (((color ushr 16) and 0xFF) - amount).coerceAtLeast(0); val g = (((color ushr 8) and 0xFF) - amount).coerceAtLeast(0); val b = ((color and 0xFF) - amount).coerceAtLeast(0); return (a shl 24) or (r shl 16) or (g shl 8) or b }
        /**
         * Adds `amount` to R, G and B, clamping each at 255, and keeps alpha. Lightening (16, 20,
         * 32) by 15 gives (31, 35, 47).
         */
        private fun lighten(color: Int, amount: Int): Int { val a = (color ushr 24) and 0xFF; val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255); val g = (((color ushr 8) and 0xFF) + amount).coerceAtMost(255); val b = ((color and 0xFF) + amount).coerceAtMost(255); return (a shl 24) or (r shl 16) or (g shl 8) or b }
        private val PANEL_BG = c(10, 12, 18, 252)
        private val PANEL_BG_DARK = c(6, 8, 14, 255)
        private val CARD_BG = c(20, 24, 36, 255)
        private val CARD_HOVER_BG = c(28, 34, 50, 255)
        private val CARD_BORDER = c(40, 50, 70, 255)
        private val CARD_HOVER_BORDER = c(80, 200, 220, 255)
        private val ACCENT_GOLD = c(255, 200, 80, 255)
        private val ACCENT_AMBER = c(80, 200, 220, 255)
        private val ACCENT_WARM = c(60, 180, 255, 255)
        private val ACCENT_GREEN = c(80, 220, 100, 255)
        private val ACCENT_RED = c(220, 60, 60, 255)
        private val ACCENT_CYAN = c(80, 200, 220, 255)
        private val TEXT_PRIMARY = c(220, 230, 245, 255)
        private val TEXT_SECONDARY = c(150, 160, 185, 255)
        private val TEXT_DIM = c(90, 100, 125, 255)
        private val TEXT_GOLD = c(255, 210, 80, 255)
        private val BORDER_DARK = c(25, 30, 50, 255)
        private val BORDER_HIGHLIGHT = c(60, 100, 180, 200)
        private val DROPDOWN_BG = c(12, 14, 22, 250)
        private val DROPDOWN_HOVER = c(24, 32, 52, 255)
        private val DROPDOWN_BORDER = c(40, 55, 90, 255)
        /**
         * Upper bounds for the panel. method_25426 shrinks them to fit the screen, down to
         * minimums of 280×200.
         */
        private const val GUI_W_MAX = 456; private const val GUI_H_MAX = 300
        private const val HEADER_H = 38
        /**
         * PAGE_SIZE must equal the 4×5 grid and the number of FloatingStates created in init.
         */
        private const val FOOTER_H = 24; private const val PAGE_SIZE = 20
        /**
         * The positions must match the index branches of the sort in applyFilters. Index 0 sorts
         * by effectiveExpiry and index 4 by rarityScore.
         */
        private val SORT_OPTIONS = arrayOf("Tempo Restante", "Preço: Menor", "Preço: Maior", "Mais Recentes", "Raridade")
        private val TYPE_OPTIONS = arrayOf("Todos", "Compra", "Leilão", "Troca")
        /**
         * Parallel to TYPE_OPTIONS. applyFilters switches on these keys using the index chosen
         * from the labels.
         */
        private val TYPE_KEYS = arrayOf("ALL", "BUY_NOW", "BID", "TRADE")
        private val RARITY_OPTIONS = arrayOf("Raridade", "Shiny", "Lendário", "Mítico", "Ultra Beast", "Paradox")
        /**
         * Parallel to RARITY_OPTIONS. Index 0, labelled "Raridade", maps to "ALL" and applies no
         * rarity filter.
         */
        private val RARITY_KEYS = arrayOf("ALL", "SHINY", "LEGENDARY", "MYTHICAL", "ULTRA_BEAST", "PARADOX")
    }
}
