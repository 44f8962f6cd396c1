/*
 * Draws a client-side market screen with two tabs: a scrollable grid of listings with sort chips,
 * an own-listings filter, a search box and a detail sidebar, and a scrollable transaction history.
 * Listings, balance and history are read from MercadoClientData on every frame, and buy, remove,
 * refresh, history and backpack requests go to the server as payloads. Each render pass resets the
 * hover fields and sets them again while drawing, and the click handler acts on those flags, so
 * input reflects the last drawn frame. Layout is computed in method_25426 and partly recomputed
 * each frame, because the grid widens to seven columns when nothing is selected.
 */
package com.veldanix.mercado.client

import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.mercado.common.payloads.BuyMercadoListingPayload
import com.veldanix.mercado.common.payloads.MercadoHistoryEntry
import com.veldanix.mercado.common.payloads.MercadoListingDto
import com.veldanix.mercado.common.payloads.RemoveMercadoListingPayload
import com.veldanix.mercado.common.payloads.RequestMercadoHistoryPayload
import com.veldanix.mercado.common.payloads.RequestMercadoRefreshPayload
import com.veldanix.mercado.common.payloads.RequestMochilaPayload
import com.veldanix.ranked.client.RankedStyleKit

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.math.abs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1887
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9304
import net.minecraft.class_9331
import net.minecraft.class_9334

/**
 * Screen state lives in the fields below, while server data is read from MercadoClientData on each
 * frame and click, so new data shows up without rebuilding the screen.
 */
@Environment(EnvType.CLIENT)
class MercadoScreen : class_437(class_2561.method_43470("Mercado")) {

    companion object {
        /**
         * Size bounds for the panel: setup clamps the window size minus 16 between the MIN and MAX
         * values.
         */
        private const val GUI_W_MAX = 460;  private const val GUI_H_MAX = 295
        private const val GUI_W_MIN = 360;  private const val GUI_H_MIN = 240
        private const val HEADER_H  = 28;   private const val FOOTER_H  = 22
        private const val SIDEBAR_W = 132
        /**
         * Chip metrics: height, text padding on each side and spacing between chips, used both to
         * draw the chips and to hit-test them.
         */
        private const val CHIP_H    = 13; private const val CHIP_PAD = 5; private const val CHIP_GAP = 3
        /**
         * GRID_COLS is the column count while a listing is selected and the sidebar is shown;
         * without a selection the render pass uses seven columns instead.
         */
        private const val GRID_COLS = 5; private const val COL_GAP = 3; private const val ROW_GAP = 3
        /**
         * Card height also sets the grid row stride (CARD_H + ROW_GAP = 71) and the wheel step of
         * half a card (34 px).
         */
        private const val CARD_H    = 68
        /**
         * Scrollbar width, reserved to the right of both the grid and the history list.
         */
        private const val SB_W      = 8
        private const val SEARCH_H  = 14

        /**
         * A history row plus its gap gives a 30 px stride, so 20 entries make 600 px of content.
         */
        private const val HIST_ROW_H = 28; private const val HIST_ROW_GAP = 2

        /**
         * Day, month and time only, with no year; shared by the sidebar and the history rows.
         */
        private val DATE_FMT    = SimpleDateFormat("dd/MM HH:mm")
        private val ACCENT_CYAN = RankedStyleKit.c(80, 200, 220, 255)

        /**
         * sortIdx indexes this array and matches hovChip values 0 to 2 and the branches of
         * getFilteredListings; the "Meus" chip uses hovChip 3, outside this range.
         */
        private val SORT_LABELS = arrayOf("Recente", "Preço ↑", "Preço ↓")

        /**
         * Every price and balance passes through CurrencyFormatter before " $" is appended.
         */
        private fun fmt(v: Long) = CurrencyFormatter.format(v)
    }

    /**
     * MAIN shows grid, chips, search and sidebar; HISTORICO shows only the history list, and the
     * search field is shown only on MAIN.
     */
    private enum class Tab { MAIN, HISTORICO }

    // ── Layout ────────────────────────────────────────────────────────────────
    private var guiW = GUI_W_MAX; private var guiH = GUI_H_MAX
    /**
     * Top-left corner of the centered panel, set during setup.
     */
    private var guiLeft = 0; private var guiTop = 0
    /**
     * sidebarX stays fixed after setup, while gridSectionW is rewritten each frame depending on
     * whether a listing is selected.
     */
    private var sidebarX = 0; private var gridSectionW = 0
    /**
     * Y positions of the chip row and of the search row beneath it.
     */
    private var chipRowY = 0; private var searchRowY = 0
    /**
     * Top-left of the card grid; gridOriginY sits HEADER_H + CHIP_H + SEARCH_H + 11 = 66 px below
     * guiTop, under header, chips and search.
     */
    private var gridOriginX = 0; private var gridOriginY = 0
    /**
     * gridAvailW, cardW and currentCols are recomputed each frame, gridAvailH only during setup.
     * With guiH 295, gridAvailH = 295 − 28 − 22 − 13 − 14 − 15 = 203.
     */
    private var gridAvailW = 0; private var gridAvailH = 0; private var cardW = 0; private var currentCols = GRID_COLS

    // Histórico
    private var histAreaX = 0; private var histAreaY = 0; private var histAreaW = 0; private var histAreaH = 0; private var histListW = 0

    // Widgets
    private lateinit var searchField: class_342

    // Estado
    private var searchQuery   = ""
    /**
     * The tab changes only through the footer tab button.
     */
    private var activeTab     = Tab.MAIN
    /**
     * 0 is newest first, 1 price ascending, 2 price descending.
     */
    private var sortIdx       = 0
    /**
     * When on, only listings flagged isOwn pass the filter.
     */
    private var showOnlyMine  = false
    /**
     * Selection is kept by id rather than by object, so it survives a listings refresh while a
     * listing with that id still exists; null hides the sidebar and switches the grid to seven
     * columns.
     */
    private var selectedId: String? = null

    /**
     * Grid scroll in pixels, clamped to 0..maxScroll every frame and on every change.
     */
    private var itemScroll      = 0f
    /**
     * Set when a press lands on the scrollbar track; cleared by a release that is not ending a
     * grid or history drag.
     */
    private var dragScrollbar   = false
    /**
     * Distance from the thumb top to the grab point, so the thumb does not jump under the cursor;
     * a press on the track outside the thumb uses half the thumb height, which centers the thumb
     * on the cursor.
     */
    private var dragOffset      = 0f
    /**
     * Drag-to-scroll on the grid itself: while the grid can scroll, a press on a card starts a
     * drag instead of selecting at once.
     */
    private var dragGrid        = false
    /**
     * Becomes true once the pointer is more than 3 px vertically from the press point; a moved
     * drag never selects a card on release.
     */
    private var gridDragMoved   = false
    private var gridDragStartY  = 0.0
    /**
     * Id of the card under the press, compared with the card under the release point to decide
     * whether the gesture was a click.
     */
    private var pendingCardClickId: String? = null

    // Histórico
    private var historyScroll    = 0
    /**
     * Prevents a second history request; the history refresh button clears it to force a new one.
     */
    private var historyRequested = false
    private var dragHistory         = false
    private var historyDragMoved    = false
    private var historyDragStartY   = 0.0
    /**
     * Drag distance not yet applied, because historyScroll is an Int and moves one pixel at a
     * time.
     */
    private var historyDragRemainder = 0.0

    // Hover
    private var hovChip    = -1; private var hovCard = -1
    /**
     * Hover flags are reset at the start of each render and set by the drawing code; the click
     * handler reads them, so clicks act on what the last frame drew.
     */
    private var hovClose   = false; private var hovRefresh = false
    private var hovAction  = false; private var hovTabBtn = false
    private var hovMochila = false
    /**
     * Listing under the pointer this frame; its tooltip is drawn last so it sits above everything
     * else.
     */
    private var hoveredCardListing: MercadoListingDto? = null

    // ── Estado derivado ───────────────────────────────────────────────────────

    private fun getFilteredListings(): List<MercadoListingDto> {
        // Builds a fresh list on each call: own-listings filter first, then a case-insensitive
        // substring match on the item name text, then the chosen order.
        var list = MercadoClientData.listings
        if (showOnlyMine) list = list.filter { it.isOwn }
        // Blank or whitespace-only search text applies no name filter; otherwise the trimmed text
        // is matched.
        if (searchQuery.isNotBlank()) {
            val q = searchQuery.trim()
            list = list.filter { it.displayStack.method_7964().string.contains(q, ignoreCase = true) }
        }
        // Any sortIdx other than 1 or 2 falls back to newest first by timestamp.
        return when (sortIdx) {
            1    -> list.sortedBy    { it.price }
            2    -> list.sortedByDescending { it.price }
            else -> list.sortedByDescending { it.timestamp }
        }
    }

    private fun getSelectedListing(): MercadoListingDto? {
        // Searches the full listing set, not the filtered one, so a selected listing stays in the
        // sidebar even when the search hides its card.
        val id = selectedId ?: return null
        return MercadoClientData.listings.firstOrNull { it.id == id }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun method_25421() = false

    /**
     * Layout setup: centers the panel, places grid, search row and history area, and rebuilds the
     * search field; a repeat call keeps the typed text through prevSearch.
     */
    override fun method_25426() {
        super.method_25426()
        // Example: a 400×300 window gives guiW = min(460, max(360, 384)) = 384 and guiLeft = (400
        // − 384) / 2 = 8.
        guiW    = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, field_22789  - 16))
        guiH    = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, field_22790 - 16))
        guiLeft = (field_22789  - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2

        // The sidebar hugs the right edge with a 2 px margin; its width is fixed and the grid
        // takes the rest.
        sidebarX     = guiLeft + guiW - SIDEBAR_W - 2
        gridSectionW = guiW - SIDEBAR_W - 6

        chipRowY     = guiTop + HEADER_H + 4
        searchRowY   = guiTop + HEADER_H + CHIP_H + 7
        gridOriginX  = guiLeft + 4
        gridOriginY  = guiTop + HEADER_H + CHIP_H + SEARCH_H + 11
        gridAvailW   = gridSectionW - SB_W - 6
        gridAvailH   = guiH - HEADER_H - FOOTER_H - CHIP_H - SEARCH_H - 15
        // Provisional values: the render pass overwrites currentCols, gridSectionW, gridAvailW and
        // cardW every frame.
        cardW        = (gridAvailW - COL_GAP * (GRID_COLS - 1)) / GRID_COLS

        // A new field replaces the old one on each setup, so the typed text is copied over first.
        val prevSearch = if (::searchField.isInitialized) searchField.method_1882() else ""
        searchField = class_342(field_22793, gridOriginX, searchRowY,
            gridSectionW - 6, SEARCH_H, class_2561.method_43473()).apply {
            method_47404(class_2561.method_43470("Pesquisar por nome...").method_27692(class_124.field_1063))
            method_1852(prevSearch)
            // Every edit resets the scroll and clears the selection, so the sidebar never keeps a
            // listing picked before the new search.
            method_1863 { query ->
                searchQuery = query
                itemScroll  = 0f
                selectedId  = null
            }
        }
        // Registered as a child so it receives input; it is also drawn explicitly in the MAIN
        // branch of the render pass.
        method_37063(searchField)

        // Histórico
        histAreaX = guiLeft + 2; histAreaY = guiTop + HEADER_H + 2
        // The history area spans the full panel width between header and footer; guiH 295 gives
        // histAreaH 241.
        histAreaW = guiW - 4;    histAreaH = guiH - HEADER_H - FOOTER_H - 4
        // List width leaves room on the right for the gaps and the history scrollbar.
        histListW = histAreaW - HIST_ROW_GAP * 2 - SB_W - 2
    }

    /**
     * Called after new listings arrive: drops the selection if its id is gone and returns the grid
     * to the top.
     */
    fun onListingsRefreshed() {
        val sel = selectedId
        if (sel != null && getSelectedListing() == null) selectedId = null
        itemScroll = 0f
    }
    fun onActionResult() {}
    fun onHistoryReceived() {}

    /**
     * Replaces the default background with the style kit's dimmed overlay over the whole window.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        RankedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Sem sidebar: grade ocupa quase toda a GUI (7 colunas)
        if (selectedId == null) {
            // Without a selection the grid widens to 7 columns: for guiW 460, gridSectionW = 454,
            // gridAvailW = 440 and cardW = (440 − 18) / 7 = 60.
            currentCols  = 7
            gridSectionW = guiW - 6
        } else {
            // With the sidebar open and guiW 460: gridSectionW = 322, gridAvailW = 308 and cardW =
            // (308 − 12) / 5 = 59.
            currentCols  = GRID_COLS
            gridSectionW = guiW - SIDEBAR_W - 6
        }
        gridAvailW = gridSectionW - SB_W - 6
        cardW      = (gridAvailW - COL_GAP * (currentCols - 1)) / currentCols
        // Clamping here keeps the scroll valid after the column count, filter or listings change,
        // for example when closing the sidebar leaves fewer rows.
        itemScroll = itemScroll.coerceIn(0f, maxScroll(getFilteredListings()))

        if (::searchField.isInitialized) searchField.method_25358(gridSectionW - 6)
        // The search field is shown only on the MAIN tab.
        searchField.field_22764 = activeTab == Tab.MAIN

        // Reset before drawing, so a control not drawn this frame, such as the sidebar button,
        // cannot keep a hover from an earlier frame.
        hovChip = -1; hovCard = -1; hovClose = false; hovRefresh = false
        hovAction = false; hovTabBtn = false; hovMochila = false; hoveredCardListing = null

        super.method_25394(ctx, mouseX, mouseY, delta)

        // Layers go panel, header, tab content, footer and then tooltip, each drawn over the
        // previous one.
        RankedStyleKit.drawPanel(ctx, guiLeft, guiTop, guiW, guiH, HEADER_H, FOOTER_H)
        RankedStyleKit.drawHeaderGradient(ctx, guiLeft, guiTop + 2, guiW, HEADER_H - 2)

        drawHeader(ctx, mouseX, mouseY)

        // Within MAIN the grid comes first, then chips, search field and scrollbar, and the
        // sidebar last.
        when (activeTab) {
            Tab.MAIN -> {
                drawGridSection(ctx, mouseX, mouseY)
                drawFilterChips(ctx, mouseX, mouseY)
                searchField.method_25394(ctx, mouseX, mouseY, delta)
                drawScrollbar(ctx)
                if (selectedId != null) drawSidebar(ctx, mouseX, mouseY)
            }
            Tab.HISTORICO -> drawHistoryTab(ctx, mouseX, mouseY)
        }

        drawFooter(ctx, mouseX, mouseY)
        // The tooltip is built from the hovered card's stack and skipped when the stack yields no
        // extra lines.
        hoveredCardListing?.let { listing ->
            val tooltip = buildItemTooltip(listing.displayStack)
            if (tooltip != null) ctx.method_51434(field_22793, tooltip, mouseX, mouseY)
        }
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val x = guiLeft; val y = guiTop

        ctx.method_27535(field_22793, class_2561.method_43470("MERCADO"), x + 8, y + 10, RankedStyleKit.ACCENT_BLUE)

        // Saldo
        val bal  = fmt(MercadoClientData.balance) + " $"
        val balW = field_22793.method_1727(bal)
        // The balance is right-aligned 56 px from the panel edge, leaving room for the 44 px close
        // button at guiW − 50.
        ctx.method_27535(field_22793, class_2561.method_43470(bal), x + guiW - balW - 56, y + 10, RankedStyleKit.ACCENT_GOLD)

        // The returned Boolean becomes hovClose, the first flag the click handler checks.
        hovClose = RankedStyleKit.drawSmallButton(ctx, field_22793,
            x + guiW - 50, y + 4, 44, 18, "Fechar", mx, my)
    }

    // ── Filtros (chips de ordenação + "Meus") ─────────────────────────────────

    private fun drawFilterChips(ctx: class_332, mx: Int, my: Int) {
        // cx advances by each chip's measured width plus CHIP_GAP, so chip positions depend on the
        // width of the label text.
        val y = chipRowY; var cx = gridOriginX

        for (i in SORT_LABELS.indices) {
            val label = SORT_LABELS[i]
            val cw    = field_22793.method_1727(label) + CHIP_PAD * 2
            // Hit-testing happens while drawing; the hovered index is kept in hovChip for the next
            // click.
            val hov   = mx in cx until cx + cw && my in y until y + CHIP_H
            if (hov) hovChip = i
            val sel  = i == sortIdx
            // Background alpha is 220 for the active sort, 160 when hovered and 80 otherwise.
            val a    = if (sel) 220 else if (hov) 160 else 80
            val bg   = RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, a)
            val bord = if (sel)     RankedStyleKit.lighten(RankedStyleKit.ACCENT_BLUE, 40)
                       else if (hov) RankedStyleKit.lighten(RankedStyleKit.ACCENT_BLUE, 20)
                       else           RankedStyleKit.darken(RankedStyleKit.ACCENT_BLUE, 20)
            ctx.method_25294(cx, y, cx + cw, y + CHIP_H, bg)
            RankedStyleKit.drawBorder(ctx, cx, y, cw, CHIP_H, bord)
            // A lighter 2 px strip on the left edge marks the active sort.
            if (sel) ctx.method_25294(cx, y, cx + 2, y + CHIP_H, RankedStyleKit.lighten(RankedStyleKit.ACCENT_BLUE, 60))
            val textCol = if (sel || hov) 0xFFFFFFFF.toInt() else RankedStyleKit.withAlpha(0xFFFFFFFF.toInt(), 180)
            ctx.method_27535(field_22793, class_2561.method_43470(label), cx + CHIP_PAD, y + 2, textCol)
            cx += cw + CHIP_GAP
        }

        // Chip "Meus"
        cx += 4
        // The "Meus" chip sits an extra 4 px to the right and reports hovChip 3, which the click
        // handler treats as the filter toggle.
        val mineLabel = if (showOnlyMine) "▣ Meus" else "□ Meus"
        val mineCw  = field_22793.method_1727(mineLabel) + CHIP_PAD * 2
        val mineHov = mx in cx until cx + mineCw && my in y until y + CHIP_H
        if (mineHov) hovChip = 3
        // The chip turns green while the filter is on.
        val mineColor  = if (showOnlyMine) RankedStyleKit.ACCENT_GREEN else RankedStyleKit.ACCENT_BLUE
        val mineAlpha  = if (showOnlyMine) 220 else if (mineHov) 140 else 70
        ctx.method_25294(cx, y, cx + mineCw, y + CHIP_H, RankedStyleKit.withAlpha(mineColor, mineAlpha))
        RankedStyleKit.drawBorder(ctx, cx, y, mineCw, CHIP_H,
            if (showOnlyMine) mineColor else if (mineHov) mineColor else RankedStyleKit.darken(mineColor, 30))
        if (showOnlyMine) ctx.method_25294(cx, y, cx + 2, y + CHIP_H, RankedStyleKit.lighten(mineColor, 60))
        val mineTextCol = if (showOnlyMine || mineHov) 0xFFFFFFFF.toInt() else RankedStyleKit.withAlpha(0xFFFFFFFF.toInt(), 180)
        ctx.method_27535(field_22793, class_2561.method_43470(mineLabel), cx + CHIP_PAD, y + 2, mineTextCol)
    }

    // ── Área do grid ──────────────────────────────────────────────────────────

    private fun drawGridSection(ctx: class_332, mx: Int, my: Int) {
        // The section box spans from header to footer; its width follows gridSectionW, so it
        // shrinks when the sidebar opens.
        val secX = guiLeft + 2; val secY = guiTop + HEADER_H + 2
        val secW = gridSectionW - 2; val secH = guiH - HEADER_H - FOOTER_H - 4

        ctx.method_25294(secX, secY, secX + secW, secY + secH, RankedStyleKit.SECTION_BG)
        RankedStyleKit.drawBorder(ctx, secX, secY, secW, secH, RankedStyleKit.BORDER_COLOR)

        val items = getFilteredListings()
        // Empty-state text: no listings at all, none of the player's own with the filter on, or
        // none matching the search.
        if (items.isEmpty()) {
            val msg = when {
                MercadoClientData.listings.isEmpty() -> "Nenhum anúncio disponível"
                showOnlyMine                         -> "Você não tem anúncios ativos"
                else                                 -> "Nenhum anúncio encontrado"
            }
            ctx.method_27534(field_22793, class_2561.method_43470(msg),
                gridOriginX + gridAvailW / 2, gridOriginY + gridAvailH / 2 - 4,
                RankedStyleKit.TEXT_DIM)
            return
        }

        // Clips drawing to the grid rectangle until the matching call after the loop; the
        // empty-state return comes before this, so the two calls stay paired.
        ctx.method_44379(gridOriginX, gridOriginY, gridOriginX + gridAvailW, gridOriginY + gridAvailH)
        val scroll = itemScroll.toInt()
        for (i in items.indices) {
            // Row-major layout: with 5 columns, item 12 sits in row 2, column 2.
            val col = i % currentCols; val row = i / currentCols
            val cx  = gridOriginX + col * (cardW + COL_GAP)
            val cy  = gridOriginY + row * (CARD_H + ROW_GAP) - scroll
            // Cards fully outside the grid are skipped; partly visible ones are drawn and cut by
            // the clip.
            if (cy + CARD_H < gridOriginY || cy > gridOriginY + gridAvailH) continue
            // A card counts as hovered only when it lies fully inside the grid, so partly clipped
            // cards give no hover, tooltip or direct click.
            val hov = mx in cx until cx + cardW && my in cy until cy + CARD_H
                && cy >= gridOriginY && cy + CARD_H <= gridOriginY + gridAvailH
            if (hov) hovCard = i
            drawCard(ctx, cx, cy, items[i], hov, items[i].id == selectedId)
        }
        ctx.method_44380()
    }

    /**
     * Draws one card at the current cardW; sel and hov only change colors and add the hover bottom
     * strip.
     */
    private fun drawCard(ctx: class_332, x: Int, y: Int, l: MercadoListingDto, hov: Boolean, sel: Boolean) {
        // Setting this here is what makes the render pass draw this card's tooltip.
        if (hov) hoveredCardListing = l
        val bg     = if (sel) RankedStyleKit.c(18, 28, 52, 255)
                     else if (hov) RankedStyleKit.CARD_HOVER_BG else RankedStyleKit.CARD_BG
        val border = if (sel) RankedStyleKit.CARD_SELECTED_BORDER
                     else if (hov) RankedStyleKit.CARD_HOVER_BORDER else RankedStyleKit.CARD_BORDER

        ctx.method_25294(x + 1, y + 1, x + cardW - 1, y + CARD_H - 1, bg)
        RankedStyleKit.drawBorder(ctx, x, y, cardW, CARD_H, border)
        if (hov) ctx.method_25294(x + 1, y + CARD_H - 3, x + cardW - 1, y + CARD_H - 1, RankedStyleKit.darken(bg, 15))
        // A small green square in the top-right corner marks the player's own listing.
        if (l.isOwn) ctx.method_25294(x + cardW - 6, y + 3, x + cardW - 3, y + 6, RankedStyleKit.ACCENT_GREEN)

        val iconX = x + (cardW - 16) / 2
        val iconY = y + 4
        // Ícone 1x centralizado
        ctx.method_51448().method_22903()
        // Raising z to 100 puts the icon above the card background; the count text goes to 200 so
        // it stays above the icon.
        ctx.method_51448().method_46416(0f, 0f, 100f)
        ctx.method_51427(l.displayStack, iconX, iconY)
        ctx.method_51448().method_22909()

        // Quantidade — canto inferior-direito do ícone, desenhada em z=200
        if (l.displayStack.method_7947() > 1) {
            // The count is drawn only above 1, right-aligned to the 16 px icon.
            val countStr = "${l.displayStack.method_7947()}"
            val countX   = iconX + 16 - field_22793.method_1727(countStr)
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 200f)
            ctx.method_51433(field_22793, countStr, countX, iconY + 9, 0xFFFFFF, true)
            ctx.method_51448().method_22909()
        }

        // Nome
        val maxW = cardW - 6
        val fullName = l.displayStack.method_7964().string
        var name = fullName
        // Drops one character at a time until the name fits cardW − 6, keeping at least one
        // character, then appends ".." if anything was cut.
        while (field_22793.method_1727(name) > maxW && name.length > 1) name = name.dropLast(1)
        if (name != fullName) name = "$name.."
        ctx.method_27534(field_22793, class_2561.method_43470(name), x + cardW / 2, y + 24, RankedStyleKit.TEXT_PRIMARY)

        // Linha divisória
        ctx.method_25294(x + 4, y + 38, x + cardW - 4, y + 39, RankedStyleKit.withAlpha(RankedStyleKit.BORDER_COLOR, 120))

        // Preço
        var priceStr = fmt(l.price) + " $"
        // The price is cut to fit like the name but without the ".." marker.
        while (field_22793.method_1727(priceStr) > maxW && priceStr.length > 1) priceStr = priceStr.dropLast(1)
        ctx.method_27534(field_22793, class_2561.method_43470(priceStr), x + cardW / 2, y + 42, RankedStyleKit.ACCENT_GOLD)

        // Vendedor
        var seller = l.sellerName
        // The seller name is trimmed the same way as the item name.
        while (field_22793.method_1727(seller) > maxW && seller.length > 1) seller = seller.dropLast(1)
        if (seller != l.sellerName) seller = "$seller.."
        ctx.method_27534(field_22793, class_2561.method_43470(seller), x + cardW / 2, y + 54, RankedStyleKit.TEXT_DIM)
    }

    // ── Scrollbar principal ───────────────────────────────────────────────────

    private fun drawScrollbar(ctx: class_332) {
        // Nothing is drawn when all cards fit, since maxScroll is then 0.
        val items = getFilteredListings()
        val maxS  = maxScroll(items)
        if (maxS <= 0f) return

        val sbX = gridOriginX + gridAvailW + 2
        val sbH = gridAvailH - 2; val sbY = gridOriginY
        ctx.method_25294(sbX, sbY, sbX + SB_W, sbY + sbH, RankedStyleKit.withAlpha(RankedStyleKit.BORDER_DARK, 120))

        // Thumb height is proportional to the visible share, never below 12 px. Example: 40
        // listings in 5 columns give 8 rows × 71 = 568 px; with gridAvailH 203 and sbH 201, thumbH
        // = 201 × 203 / 568 ≈ 71.
        val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
        // The thumb travels over sbH − thumbH; at full scroll (365 in that example) it sits 130 px
        // down.
        val thumbY = sbY + (itemScroll / maxS * (sbH - thumbH)).toInt()
        ctx.method_25294(sbX + 1, thumbY, sbX + SB_W - 1, thumbY + thumbH,
            RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, 160))
    }

    // ── Sidebar ───────────────────────────────────────────────────────────────

    private fun drawSidebar(ctx: class_332, mx: Int, my: Int) {
        // The sidebar covers the same vertical span as the grid section.
        val x = sidebarX; val y = guiTop + HEADER_H + 2
        val h = guiH - HEADER_H - FOOTER_H - 4

        ctx.method_25294(x, y, x + SIDEBAR_W, y + h, RankedStyleKit.SECTION_BG)
        RankedStyleKit.drawBorder(ctx, x, y, SIDEBAR_W, h, RankedStyleKit.BORDER_COLOR)
        ctx.method_25294(x + 2, y, x + SIDEBAR_W - 2, y + 2, RankedStyleKit.ACCENT_BLUE)

        val sel = getSelectedListing()
        // getSelectedListing returns null once the selected id is gone from the listings, so the
        // placeholder shows instead.
        if (sel == null) { drawSidebarEmpty(ctx, x, y, h); return }
        drawSidebarListing(ctx, mx, my, x, y, h, sel)
    }

    private fun drawSidebarEmpty(ctx: class_332, x: Int, y: Int, h: Int) {
        ctx.method_27534(field_22793, class_2561.method_43470("Selecione um"),
            x + SIDEBAR_W / 2, y + h / 2 - 14, RankedStyleKit.TEXT_DIM)
        ctx.method_27534(field_22793, class_2561.method_43470("anúncio"),
            x + SIDEBAR_W / 2, y + h / 2 - 4, RankedStyleKit.TEXT_DIM)
    }

    private fun drawSidebarListing(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, h: Int, sel: MercadoListingDto) {
        // Item centralizado 2.5×
        val iconScale = 2.5f
        // The stack is drawn at 0,0 after translating to the icon corner and then scaling, so the
        // scale does not shift its position.
        val iconSize  = (16 * iconScale).toInt()   // 40px com 2.5x
        val iconX = x + (SIDEBAR_W - iconSize) / 2
        val iconY = y + 8

        ctx.method_51448().method_22903()
        // z 150 lifts the scaled icon above the sidebar background.
        ctx.method_51448().method_46416(iconX.toFloat(), iconY.toFloat(), 150f)
        ctx.method_51448().method_22905(iconScale, iconScale, 1f)
        ctx.method_51427(sel.displayStack, 0, 0)
        ctx.method_51448().method_22909()

        val maxW  = SIDEBAR_W - 10
        // lineY walks down the sidebar with fixed steps, so later lines follow whatever was drawn
        // above, such as the count line that appears only for stacks above 1.
        var lineY = iconY + iconSize + 6

        val fullName = sel.displayStack.method_7964().string
        var name = fullName
        while (field_22793.method_1727(name) > maxW && name.length > 1) name = name.dropLast(1)
        if (name != fullName) name = "$name.."
        ctx.method_27534(field_22793, class_2561.method_43470(name), x + SIDEBAR_W / 2, lineY, RankedStyleKit.TEXT_PRIMARY)
        lineY += 11

        if (sel.displayStack.method_7947() > 1) {
            ctx.method_27534(field_22793, class_2561.method_43470("x${sel.displayStack.method_7947()}"),
                x + SIDEBAR_W / 2, lineY, RankedStyleKit.TEXT_SECONDARY)
            lineY += 11
        }

        ctx.method_25294(x + 6, lineY, x + SIDEBAR_W - 6, lineY + 1, RankedStyleKit.BORDER_COLOR)
        lineY += 6

        ctx.method_51433(field_22793, "Preço:", x + 6, lineY, RankedStyleKit.TEXT_DIM, true)
        lineY += 10
        ctx.method_27534(field_22793, class_2561.method_43470(fmt(sel.price) + " $"),
            x + SIDEBAR_W / 2, lineY, RankedStyleKit.ACCENT_GOLD)
        lineY += 13

        ctx.method_51433(field_22793, "Vendedor:", x + 6, lineY, RankedStyleKit.TEXT_DIM, true)
        lineY += 10
        var seller = sel.sellerName
        while (field_22793.method_1727(seller) > maxW && seller.length > 1) seller = seller.dropLast(1)
        if (seller != sel.sellerName) seller = "$seller.."
        ctx.method_27534(field_22793, class_2561.method_43470(seller), x + SIDEBAR_W / 2, lineY, RankedStyleKit.TEXT_PRIMARY)
        lineY += 13

        ctx.method_51433(field_22793, DATE_FMT.format(Date(sel.timestamp)), x + 6, lineY,
            RankedStyleKit.withAlpha(RankedStyleKit.TEXT_DIM, 180), true)

        // The last action result shows for 3.5 s after lastActionResultTime and is then cleared
        // from MercadoClientData here, so this happens only while a listing is selected and drawn.
        if (MercadoClientData.lastActionSuccess != null) {
            val age = System.currentTimeMillis() - MercadoClientData.lastActionResultTime
            if (age < 3500) {
                // lastActionSuccess is a nullable Boolean: true gives green, false gives red.
                val col = if (MercadoClientData.lastActionSuccess == true) RankedStyleKit.ACCENT_GREEN else RankedStyleKit.ACCENT_RED
                // The message sits 46 px above the sidebar bottom, above the separator at 30 px
                // and the button at 26 px.
                val msgY = y + h - 46
                ctx.method_25294(x + 2, msgY - 3, x + SIDEBAR_W - 2, msgY + 11,
                    RankedStyleKit.withAlpha(RankedStyleKit.c(0, 0, 0, 255), 120))
                ctx.method_27534(field_22793, class_2561.method_43470(MercadoClientData.lastActionMessage),
                    x + SIDEBAR_W / 2, msgY, col)
            } else {
                MercadoClientData.clearActionResult()
            }
        }

        val sepY = y + h - 30
        ctx.method_25294(x + 6, sepY, x + SIDEBAR_W - 6, sepY + 1, RankedStyleKit.BORDER_COLOR)

        // One button whose meaning follows ownership: own listings get "Remover" in red, others
        // "Comprar" in green, and its hover flag decides which payload a click sends.
        val btnX = x + 6; val btnY = y + h - 26; val btnW = SIDEBAR_W - 12
        val isOwn    = sel.isOwn
        val btnLabel = if (isOwn) "Remover" else "Comprar"
        val btnAccent = if (isOwn) RankedStyleKit.ACCENT_RED else RankedStyleKit.ACCENT_GREEN
        hovAction = RankedStyleKit.drawAccentButton(ctx, field_22793, btnX, btnY, btnW, 20, btnLabel, mx, my, btnAccent)
    }

    // ── Aba Histórico ─────────────────────────────────────────────────────────

    private fun drawHistoryTab(ctx: class_332, mx: Int, my: Int) {
        // The history panel fills the whole content area, with a cyan top strip instead of the
        // blue one.
        ctx.method_25294(histAreaX, histAreaY, histAreaX + histAreaW, histAreaY + histAreaH, RankedStyleKit.SECTION_BG)
        RankedStyleKit.drawBorder(ctx, histAreaX, histAreaY, histAreaW, histAreaH, RankedStyleKit.BORDER_COLOR)
        ctx.method_25294(histAreaX + 2, histAreaY, histAreaX + histAreaW - 2, histAreaY + 2, ACCENT_CYAN)

        // The loading text takes priority, so "no transactions" shows only after loading has
        // ended.
        if (MercadoClientData.historyLoading) {
            ctx.method_27534(field_22793, class_2561.method_43470("Carregando histórico..."),
                histAreaX + histAreaW / 2, histAreaY + histAreaH / 2 - 4, RankedStyleKit.TEXT_DIM)
            return
        }
        val entries = MercadoClientData.history
        if (entries.isEmpty()) {
            ctx.method_27534(field_22793, class_2561.method_43470("Nenhuma transação registrada."),
                histAreaX + histAreaW / 2, histAreaY + histAreaH / 2 - 4, RankedStyleKit.TEXT_DIM)
            return
        }

        val rowH   = HIST_ROW_H + HIST_ROW_GAP
        val totalH = entries.size * rowH
        // Example: 20 entries give totalH 600; with histAreaH 241, maxS = 600 − 241 + 4 = 363, the
        // 4 covering the 2 px inset at top and bottom.
        val maxS   = maxOf(0, totalH - histAreaH + 4)
        // Clamped each frame so a shorter new history cannot leave the list scrolled past its end.
        historyScroll = historyScroll.coerceIn(0, maxS)

        val listX = histAreaX + 2; val listY = histAreaY + 2
        // The clip is histListW wide, leaving the scrollbar outside it.
        ctx.method_44379(listX, listY, listX + histListW, listY + histAreaH - 4)

        for ((i, entry) in entries.withIndex()) {
            val ey = listY + i * rowH - historyScroll
            // Rows fully above or below the list are skipped; partly visible rows are cut by the
            // clip.
            if (ey + HIST_ROW_H < listY || ey > listY + histAreaH) continue
            drawHistoryRow(ctx, listX, ey, histListW, entry)
        }
        ctx.method_44380()

        // Scrollbar histórico
        if (maxS > 0) {
            val sbX = histAreaX + histAreaW - SB_W - 2
            val sbH = histAreaH - 4; val sbY = histAreaY + 2
            ctx.method_25294(sbX, sbY, sbX + SB_W, sbY + sbH, RankedStyleKit.withAlpha(RankedStyleKit.BORDER_DARK, 120))
            // Same proportional thumb as the grid, with a 12 px minimum.
            val thumbH = maxOf(12, (sbH.toFloat() * histAreaH / totalH).toInt())
            val thumbY = sbY + (historyScroll.toFloat() / maxS * (sbH - thumbH)).toInt()
            ctx.method_25294(sbX + 1, thumbY, sbX + SB_W - 1, thumbY + thumbH,
                RankedStyleKit.withAlpha(ACCENT_CYAN, 160))
        }
    }

    private fun drawHistoryRow(ctx: class_332, x: Int, y: Int, w: Int, entry: MercadoHistoryEntry) {
        ctx.method_25294(x, y, x + w, y + HIST_ROW_H, RankedStyleKit.CARD_BG)
        RankedStyleKit.drawBorder(ctx, x, y, w, HIST_ROW_H, RankedStyleKit.CARD_BORDER)
        // Only the exact string VENDEU counts as a sale; any other direction is drawn as a
        // purchase in cyan.
        val isSold = entry.direction == "VENDEU"
        val accent = if (isSold) RankedStyleKit.ACCENT_GREEN else ACCENT_CYAN
        ctx.method_25294(x, y, x + 3, y + HIST_ROW_H, accent)
        val pad = 8
        // row1 is the lower line (direction, counterpart, date) at y + 16 and row2 the upper line
        // (item, price) at y + 4.
        val row1 = y + HIST_ROW_H / 2 + 2
        val row2 = y + HIST_ROW_H / 2 - 10

        val dirLabel = if (isSold) "Vendeu para" else "Comprou de"
        ctx.method_51433(field_22793, dirLabel, x + pad, row1, RankedStyleKit.withAlpha(accent, 200), true)
        var cp = entry.counterpartyName
        // The counterpart name may use up to half the row width minus padding, keeping it clear of
        // the date on the right.
        val cpMaxW = w / 2 - pad - 4
        while (field_22793.method_1727(cp) > cpMaxW && cp.length > 1) cp = cp.dropLast(1)
        if (cp != entry.counterpartyName) cp = "$cp.."
        ctx.method_51433(field_22793, cp, x + pad + field_22793.method_1727(dirLabel) + 3, row1, RankedStyleKit.TEXT_PRIMARY, true)

        // The amount is shown as " xN" only when above 1.
        val itemLabel = entry.itemName + if (entry.itemAmount > 1) " x${entry.itemAmount}" else ""
        var itemDisplay = itemLabel; val itemMaxW = w / 2 - pad
        while (field_22793.method_1727(itemDisplay) > itemMaxW && itemDisplay.length > 1) itemDisplay = itemDisplay.dropLast(1)
        if (itemDisplay != itemLabel) itemDisplay = "$itemDisplay.."
        ctx.method_51433(field_22793, itemDisplay, x + pad, row2, RankedStyleKit.TEXT_PRIMARY, true)

        val priceStr = fmt(entry.price) + " $"
        // Price and date are right-aligned to the row edge minus the 8 px padding.
        val priceX   = x + w - field_22793.method_1727(priceStr) - pad
        ctx.method_51433(field_22793, priceStr, priceX, row2, RankedStyleKit.ACCENT_GOLD, true)

        val dateStr = DATE_FMT.format(Date(entry.timestamp))
        val dateX   = x + w - field_22793.method_1727(dateStr) - pad
        ctx.method_51433(field_22793, dateStr, dateX, row1, RankedStyleKit.TEXT_DIM, true)
    }

    /**
     * Sends at most one history request until historyRequested is cleared; called when entering
     * the history tab and by refresh there.
     */
    private fun ensureHistoryRequested() {
        if (historyRequested) return
        historyRequested = true
        // Loading is begun in MercadoClientData before sending, so the tab shows the loading text
        // until a reply arrives.
        MercadoClientData.beginHistoryLoad()
        ClientPlayNetworking.send(RequestMercadoHistoryPayload)
    }

    // ── Footer ────────────────────────────────────────────────────────────────

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Footer buttons sit at fixed offsets from the right edge (refresh −58, tab −116, backpack
        // −170) on both tabs, so each hover flag means the same place on either tab.
        val fy = guiTop + guiH - FOOTER_H
        RankedStyleKit.drawFooterGradient(ctx, guiLeft, fy, guiW, FOOTER_H)

        when (activeTab) {
            Tab.MAIN -> {
                val total    = MercadoClientData.listings.size
                val filtered = getFilteredListings().size
                // Shows "filtered/total" only when filtering hides some listings, for example
                // "3/12 anúncios".
                val countStr = if (filtered < total) "$filtered/$total anúncios" else "$total anúncios"
                ctx.method_51433(field_22793, countStr, guiLeft + 8, fy + 7, RankedStyleKit.TEXT_DIM, true)

                // A maxSlots of Int.MAX_VALUE is shown as the infinity sign.
                val slotMax = if (MercadoClientData.maxSlots == Int.MAX_VALUE) "∞" else "${MercadoClientData.maxSlots}"
                val slotStr = "${MercadoClientData.playerListingCount}/$slotMax slots seus"
                ctx.method_27534(field_22793, class_2561.method_43470(slotStr),
                    guiLeft + guiW / 2, fy + 7, RankedStyleKit.TEXT_DIM)

                hovRefresh = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 58, fy + 3, 52, 16, "↺ Atualizar", mx, my)
                hovTabBtn  = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 116, fy + 3, 54, 16, "Histórico", mx, my)
                hovMochila = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 170, fy + 3, 50, 16, "Mochila", mx, my)
                // The badge is drawn after the button so it overlaps the button's top-right
                // corner.
                drawMochilaBadge(ctx, guiLeft + guiW - 170, fy + 3)
            }
            Tab.HISTORICO -> {
                val count    = MercadoClientData.history.size
                val countStr = if (count == 0) "Sem transações" else "$count transações"
                ctx.method_51433(field_22793, countStr, guiLeft + 8, fy + 7, RankedStyleKit.TEXT_DIM, true)
                hovRefresh = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 58, fy + 3, 52, 16, "↺ Atualizar", mx, my)
                hovTabBtn  = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 116, fy + 3, 54, 16, "◀ Mercado", mx, my)
                hovMochila = RankedStyleKit.drawSmallButton(ctx, field_22793, guiLeft + guiW - 170, fy + 3, 50, 16, "Mochila", mx, my)
                drawMochilaBadge(ctx, guiLeft + guiW - 170, fy + 3)
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun gridRowH() = CARD_H + ROW_GAP
    /**
     * Ceiling division of the item count by the columns, times the 71 px row stride: 12 items in 7
     * columns give 2 rows, 142 px.
     */
    private fun totalGridH(items: List<MercadoListingDto>) = ((items.size + currentCols - 1) / currentCols) * gridRowH()
    /**
     * Never negative: 142 px of content in 203 px of room gives 0, which turns off the scrollbar,
     * grid dragging and wheel scrolling.
     */
    private fun maxScroll(items: List<MercadoListingDto>) = maxOf(0f, totalGridH(items).toFloat() - gridAvailH)

    /**
     * Same formula as drawHistoryTab, for input code that runs outside a render pass.
     */
    private fun maxHistoryScroll(): Int {
        val total = MercadoClientData.history.size * (HIST_ROW_H + HIST_ROW_GAP)
        return maxOf(0, total - histAreaH + 4)
    }

    /**
     * Half-open ranges: a point on the right or bottom edge counts as outside.
     */
    private fun isInGridArea(mx: Int, my: Int) =
        mx in gridOriginX until gridOriginX + gridAvailW && my in gridOriginY until gridOriginY + gridAvailH

    /**
     * Excludes the history scrollbar column and a 2 px band at top and bottom.
     */
    private fun isInHistoryArea(mx: Int, my: Int) =
        mx in histAreaX until histAreaX + histListW && my in histAreaY + 2 until histAreaY + histAreaH - 2

    /**
     * Maps a screen point to a listing by arithmetic rather than by stored card rectangles, so it
     * works on press and release outside rendering.
     */
    private fun listingAt(mx: Int, my: Int): MercadoListingDto? {
        if (!isInGridArea(mx, my)) return null
        val items  = getFilteredListings()
        val localX = mx - gridOriginX
        // Adding the scroll converts the point to content coordinates.
        val localY = my - gridOriginY + itemScroll.toInt()
        if (localX < 0 || localY < 0) return null
        val col = localX / (cardW + COL_GAP); val row = localY / gridRowH()
        if (col !in 0 until currentCols) return null
        // Rejects points in the gaps between cards. With cardW 59: localX 130 gives column 130 /
        // 62 = 2, remainder 6, inside; localY 150 gives row 150 / 71 = 2, remainder 8, inside;
        // index 2 × 5 + 2 = 12.
        if (localX % (cardW + COL_GAP) >= cardW || localY % gridRowH() >= CARD_H) return null
        // getOrNull yields null for empty slots after the last listing in a partial row.
        return items.getOrNull(row * currentCols + col)
    }

    private fun selectListing(clicked: MercadoListingDto) {
        // Clicking the selected card again deselects it; any selection change clears the last
        // action result.
        selectedId = if (selectedId == clicked.id) null else clicked.id
        MercadoClientData.clearActionResult()
        RankedStyleKit.playClick()
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Only the primary button is handled here; other buttons go straight to the default
        // handling.
        if (button != 0) return super.method_25402(mx, my, button)
        val mX = mx.toInt(); val mY = my.toInt()

        // ── Fechar ────────────────────────────────────────────────────────────
        if (hovClose) { RankedStyleKit.playClick(); method_25419(); return true }

        // ── Mochila ───────────────────────────────────────────────────────────
        if (hovMochila) {
            // Handlers run in a fixed order (close, backpack, tab, refresh, history drag, sidebar
            // action, chips, scrollbar, grid drag, card click) and the first match consumes the
            // click.
            RankedStyleKit.playClick()
            ClientPlayNetworking.send(RequestMochilaPayload)
            return true
        }

        // ── Aba ───────────────────────────────────────────────────────────────
        if (hovTabBtn) {
            RankedStyleKit.playClick()
            // Entering the history tab requests history once; going back to MAIN leaves it
            // untouched.
            if (activeTab == Tab.MAIN) { activeTab = Tab.HISTORICO; ensureHistoryRequested() }
            else activeTab = Tab.MAIN
            return true
        }

        // ── Atualizar ─────────────────────────────────────────────────────────
        if (hovRefresh) {
            RankedStyleKit.playClick()
            when (activeTab) {
                Tab.MAIN      -> ClientPlayNetworking.send(RequestMercadoRefreshPayload)
                // Refresh on the history tab resets the guard and the scroll, so a new request is
                // always sent.
                Tab.HISTORICO -> { historyRequested = false; historyScroll = 0; ensureHistoryRequested() }
            }
            return true
        }

        // ── Histórico drag ────────────────────────────────────────────────────
        if (activeTab == Tab.HISTORICO) {
            // A history drag starts only when the list can scroll; otherwise the click goes to the
            // default handling, and none of the grid handlers below run on this tab.
            if (isInHistoryArea(mX, mY) && maxHistoryScroll() > 0) {
                dragHistory        = true; historyDragMoved  = false
                historyDragStartY  = my; historyDragRemainder = 0.0; return true
            }
            return super.method_25402(mx, my, button)
        }

        // ── Sidebar: ação ─────────────────────────────────────────────────────
        if (hovAction) {
            // If the selected listing is gone by the time of the click, the click is consumed
            // without sending anything.
            val sel = getSelectedListing() ?: return true
            RankedStyleKit.playClick()
            // The server receives only the listing id.
            if (sel.isOwn) ClientPlayNetworking.send(RemoveMercadoListingPayload(sel.id))
            else           ClientPlayNetworking.send(BuyMercadoListingPayload(sel.id))
            return true
        }

        // ── Chips de ordenação ────────────────────────────────────────────────
        if (hovChip in 0..2) {
            // Choosing the already active sort changes nothing but still consumes the click.
            if (hovChip != sortIdx) { sortIdx = hovChip; itemScroll = 0f; RankedStyleKit.playClick() }
            return true
        }

        // ── Chip "Meus" ───────────────────────────────────────────────────────
        if (hovChip == 3) {
            showOnlyMine = !showOnlyMine
            itemScroll   = 0f
            RankedStyleKit.playClick()
            // Turning the filter on drops a selection that is not the player's own, so the sidebar
            // cannot show a listing the grid now hides.
            if (showOnlyMine) {
                val sel = getSelectedListing()
                if (sel != null && !sel.isOwn) { selectedId = null; MercadoClientData.clearActionResult() }
            }
            return true
        }

        // ── Scrollbar ─────────────────────────────────────────────────────────
        val items = getFilteredListings()
        // The scrollbar exists only when content overflows, matching drawScrollbar.
        if (maxScroll(items) > 0f) {
            val sbX = gridOriginX + gridAvailW + 2; val sbH = gridAvailH - 2; val sbY = gridOriginY
            if (mX in sbX until sbX + SB_W && mY in sbY until sbY + sbH) {
                dragScrollbar = true
                val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
                val thumbY = sbY + (itemScroll / maxScroll(items) * (sbH - thumbH)).toInt()
                // A grab inside the thumb keeps its offset; a press elsewhere on the track centers
                // the thumb on the cursor at the next drag event.
                dragOffset = if (mY in thumbY until thumbY + thumbH) (mY - thumbY).toFloat() else thumbH / 2f
                return true
            }
        }

        // ── Grid: início de drag ──────────────────────────────────────────────
        if (isInGridArea(mX, mY) && maxScroll(items) > 0f) {
            // While the grid can scroll, selection is deferred to release; gridDragStartY keeps
            // the exact Double for the 3 px movement test.
            dragGrid           = true; gridDragMoved = false
            gridDragStartY     = my
            pendingCardClickId = listingAt(mX, mY)?.id
            return true
        }

        // ── Clique no card ────────────────────────────────────────────────────
        if (hovCard >= 0) {
            // hovCard indexes the filtered list as drawn in the last frame; the bound check covers
            // a list that has shrunk since.
            if (hovCard < items.size) selectListing(items[hovCard])
            return true
        }

        return super.method_25402(mx, my, button)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // Selects only when the pointer never moved more than 3 px and is released over the same
        // card it was pressed on; any other release just ends the drag.
        if (button == 0 && dragGrid) {
            val capturedId     = pendingCardClickId
            val listingAtMouse = listingAt(mx.toInt(), my.toInt())
            val toSelect       = if (!gridDragMoved && capturedId != null && listingAtMouse?.id == capturedId) listingAtMouse else null
            // Drag state is cleared before selectListing runs.
            dragGrid           = false; gridDragMoved = false; pendingCardClickId = null
            toSelect?.let { selectListing(it) }
            return true
        }
        if (button == 0 && dragHistory) {
            dragHistory = false; historyDragMoved = false; historyDragRemainder = 0.0
            return true
        }
        // Scrollbar dragging ends on release of any button, as long as no grid or history drag
        // claimed the release above.
        dragScrollbar = false
        return super.method_25406(mx, my, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragGrid) {
            // Movement is measured from the press point and never reset, so a drag that returns to
            // within 3 px still counts as moved.
            if (abs(my - gridDragStartY) > 3.0) gridDragMoved = true
            val maxS = maxScroll(getFilteredListings())
            // Content follows the pointer: dragging down (positive deltaY) lowers the scroll
            // value.
            itemScroll = (itemScroll - deltaY.toFloat()).coerceIn(0f, maxS)
            return true
        }
        if (button == 0 && dragHistory) {
            if (abs(my - historyDragStartY) > 3.0) historyDragMoved = true
            // Integer stepping with a remainder: deltaY −2.5 adds 2.5, the loop applies 2 px of
            // scroll and keeps 0.5 for the next event.
            historyDragRemainder -= deltaY
            while (historyDragRemainder >= 1.0) {
                historyScroll = (historyScroll + 1).coerceIn(0, maxHistoryScroll())
                historyDragRemainder -= 1.0
            }
            while (historyDragRemainder <= -1.0) {
                historyScroll = (historyScroll - 1).coerceIn(0, maxHistoryScroll())
                historyDragRemainder += 1.0
            }
            return true
        }
        // Maps the pointer position on the track to a 0–1 share, then to pixels. With sbH 201,
        // thumbH 71, dragOffset 0 and the pointer 65 px below the track top, 65 / 130 = 0.5, half
        // of maxScroll.
        if (dragScrollbar && activeTab == Tab.MAIN) {
            val items  = getFilteredListings()
            val sbY    = gridOriginY; val sbH    = gridAvailH - 2
            val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
            itemScroll = ((my.toFloat() - sbY - dragOffset) / (sbH - thumbH)).coerceIn(0f, 1f) * maxScroll(items)
            return true
        }
        return super.method_25403(mx, my, button, deltaX, deltaY)
    }

    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        when (activeTab) {
            Tab.MAIN -> {
                val items = getFilteredListings(); val maxS = maxScroll(items)
                // One wheel notch moves half a card height, 34 px.
                if (maxS > 0f) itemScroll = (itemScroll - vAmt.toFloat() * (CARD_H * 0.5f)).coerceIn(0f, maxS)
            }
            Tab.HISTORICO -> {
                val totalH = MercadoClientData.history.size * (HIST_ROW_H + HIST_ROW_GAP)
                val maxS   = maxOf(0, totalH - histAreaH + 4)
                // One notch moves 14 px, truncated to Int.
                if (maxS > 0) historyScroll = (historyScroll - (vAmt * 14).toInt()).coerceIn(0, maxS)
            }
        }
        // Always reports the wheel as handled, even when nothing could scroll.
        return true
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        // This key code closes the screen directly.
        if (key == 256) { method_25419(); return true }
        return super.method_25404(key, scan, mods)
    }

    // ── Badge de contagem da Mochila ──────────────────────────────────────────

    private fun drawMochilaBadge(ctx: class_332, btnX: Int, btnY: Int) {
        val count = MercadoClientData.mochilaItemCount
        if (count <= 0) return
        // Hidden at zero or below; counts above 99 show as "99+".
        val label  = if (count > 99) "99+" else "$count"
        val labelW = field_22793.method_1727(label)
        val padH   = 2; val padW = 3
        val bw     = labelW + padW * 2; val bh = 8 + padH * 2
        // Centered horizontally on the right edge of the 50 px backpack button (btnX + 50) and
        // vertically on its top edge.
        val bx     = btnX + 50 - bw / 2 - 1; val by = btnY - bh / 2 + 1

        ctx.method_25294(bx - 1, by - 1, bx + bw + 1, by + bh + 1, RankedStyleKit.c(0, 0, 0, 180))
        ctx.method_25294(bx, by, bx + bw, by + bh, RankedStyleKit.ACCENT_RED)
        ctx.method_51433(field_22793, label, bx + padW, by + padH, 0xFFFFFFFF.toInt(), true)
    }

    // ── Tooltip de itens ──────────────────────────────────────────────────────

    private fun buildItemTooltip(stack: class_1799): List<class_2561>? {
        // Sections follow in this order: custom name with the base item name in parentheses,
        // enchantments, egg species, container contents; each later section gets a blank line
        // before it when lines already exist.
        val lines = ArrayList<class_2561>()

        stack.method_57824(class_9334.field_49631)?.let { customName ->
            lines.add(customName.method_27661().method_27692(class_124.field_1056))
            lines.add(class_2561.method_43470("(").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43471(stack.method_7909().method_7876()).method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080)))
        }

        addEnchantmentTooltip(lines, stack)
        addPokemonEggTooltip(lines, stack)

        stack.method_57824(class_9334.field_49622)?.let { container ->
            val contents = container.method_57489().filter { !it.method_7960() }.toList()
            if (contents.isNotEmpty()) {
                if (lines.isNotEmpty()) lines.add(class_2561.method_43473())
                lines.add(class_2561.method_43470("Conteúdo:").method_27692(class_124.field_1080))
                for (inner in contents.take(18)) {
                    val prefix = if (inner.method_7947() > 1) "x${inner.method_7947()} " else ""
                    // Inner items show their custom name when present, otherwise the stack's own
                    // name text.
                    val nameComp = inner.method_57824(class_9334.field_49631)?.let { cn ->
                        cn.method_27661().method_27695(class_124.field_1056, class_124.field_1068)
                    } ?: inner.method_7964().method_27661().method_27692(class_124.field_1068)
                    lines.add(class_2561.method_43470("  $prefix").method_27692(class_124.field_1063)
                        .method_10852(nameComp))
                }
                if (contents.size > 18)
                    lines.add(class_2561.method_43470("  + ${contents.size - 18} mais...").method_27692(class_124.field_1063))
            }
        }
        // Returning null instead of an empty list lets the render pass skip the tooltip.
        return if (lines.isEmpty()) null else lines
    }

    private fun addEnchantmentTooltip(lines: MutableList<class_2561>, stack: class_1799) {
        val rendered = ArrayList<class_2561>()
        // Two component types are read into one list; the section header appears only if either of
        // them holds entries.
        collectEnchantments(rendered, stack.method_57824(class_9334.field_49633))
        collectEnchantments(rendered, stack.method_57824(class_9334.field_49643))
        if (rendered.isEmpty()) return
        if (lines.isNotEmpty()) lines.add(class_2561.method_43473())
        lines.add(class_2561.method_43470("Encantamentos:").method_27692(class_124.field_1080))
        // Capped at 12 lines, followed by a count of the rest.
        for (e in rendered.take(12)) lines.add(class_2561.method_43470("  ").method_27692(class_124.field_1063).method_10852(e))
        if (rendered.size > 12)
            lines.add(class_2561.method_43470("  + ${rendered.size - 12} mais...").method_27692(class_124.field_1063))
    }

    private fun collectEnchantments(lines: MutableList<class_2561>, e: class_9304?) {
        // Null or empty enchantment data adds nothing.
        if (e == null || e.method_57543()) return
        // Sorted by a string taken from each entry's key, so the order stays the same from frame
        // to frame.
        for (entry in e.method_57539().sortedBy { it.key.method_55840() }) {
            lines.add(class_1887.method_8179(entry.key, entry.intValue).method_27661().method_27692(class_124.field_1075))
        }
    }

    private fun addPokemonEggTooltip(lines: MutableList<class_2561>, stack: class_1799) {
        @Suppress("UNCHECKED_CAST")
        val nameType  = class_7923.field_49658.method_10223(class_2960.method_60655("cobbreeding", "name")) as? class_9331<String>
        @Suppress("UNCHECKED_CAST")
        val propsType = class_7923.field_49658.method_10223(class_2960.method_60655("cobbreeding", "pokemon_properties")) as? class_9331<String>
        val eggName   = nameType?.let { stack.method_57824(it) }
        val properties= propsType?.let { stack.method_57824(it) }
        // Without a species name no egg section is added.
        val speciesName = extractEggSpeciesName(eggName, properties) ?: return
        if (lines.isNotEmpty()) lines.add(class_2561.method_43473())
        lines.add(class_2561.method_43470("Ovo de Pokemon:").method_27692(class_124.field_1080))
        lines.add(class_2561.method_43470("  ").method_27692(class_124.field_1063)
            .method_10852(class_2561.method_43470(speciesName).method_27692(class_124.field_1068)))
    }

    private fun extractEggSpeciesName(eggName: String?, properties: String?): String? {
        val speciesId = when {
            // The name component wins over the properties, and only the first whitespace-separated
            // word is kept, so "mr_mime shiny" yields "mr_mime".
            !eggName.isNullOrBlank()   -> eggName.trim().split(Regex("\\s+")).firstOrNull()
            !properties.isNullOrBlank()-> properties.trim().split(Regex("\\s+")).firstOrNull()
            else -> null
        } ?: return null
        // Underscores become spaces and each word is capitalized, so "mr_mime" becomes "Mr Mime".
        return speciesId.replace('_', ' ').split(' ').filter { it.isNotBlank() }
            .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase() } }
    }
}
