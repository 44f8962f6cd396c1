/*
 * Market screen for the client that draws player listings, a sidebar for buying or removing the
 * selected listing, and a transaction history, all on a fixed 664×424 canvas. It also turns mouse
 * and keyboard input into requests sent to the server. Each frame reads listings, balance, history
 * and action results from MercadoClientData, filters and sorts them through getFilteredListings,
 * and places them with geometry helpers. The input handlers reuse those same helpers for
 * hit-testing, so what is drawn and what is clickable line up. Pointer positions go through
 * tf.localX/localY before they are compared with any canvas rectangle. Selection, scroll offsets,
 * drag flags and search text are kept in fields and changed by the input handlers and
 * onListingsRefreshed, while drawing itself only clamps the history scroll and expires the action
 * message.
 */
package com.veldanix.mercado.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.mercado.common.payloads.BuyMercadoListingPayload
import com.veldanix.mercado.common.payloads.MercadoHistoryEntry
import com.veldanix.mercado.common.payloads.MercadoListingDto
import com.veldanix.mercado.common.payloads.RemoveMercadoListingPayload
import com.veldanix.mercado.common.payloads.RequestMercadoHistoryPayload
import com.veldanix.mercado.common.payloads.RequestMercadoRefreshPayload
import com.veldanix.mercado.common.payloads.RequestMochilaPayload
import java.text.SimpleDateFormat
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
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9304
import net.minecraft.class_9331
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class MercadoScreen : class_437(MercadoUi.kit("Mercado")) {

    companion object {
        /**
         * Design size given to the CanvasTransform. Every coordinate in this class is measured in
         * this 664×424 space, with the panel at (12, 34) and sized 640×380.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380
        /**
         * Sidebar width. sidebarX places the sidebar at x 430, so its drawn width works out to 12
         * + 640 - 15 - 430 = 207, the same as this value.
         */
        private const val SIDEBAR_W     = 207
        /**
         * Card height. Rows are spaced CARD_H + 6 = 76 apart, and the draw loop, listingAt and
         * totalGridH all rely on that stride.
         */
        private const val CARD_H        = 70
        private const val GRID_GAP      = 6
        /**
         * History rows are 32 tall, so a stride of 38 leaves a 6-pixel gap. The scroll bounds in
         * maxHistoryScroll use this value too.
         */
        private const val HIST_STRIDE   = 38
        /**
         * One formatter, shared by the sidebar and the history rows, prints day/month and
         * hour:minute in the JVM's default time zone.
         */
        private val DATE_FMT = SimpleDateFormat("dd/MM HH:mm")
        /**
         * The position in this array is sortIdx: 0 puts the newest first, 1 sorts by ascending
         * price, 2 by descending price. The click handler tests only chips 0..2 against these
         * three.
         */
        private val SORT_LABELS = arrayOf("Recente", "Menor Preço", "Maior Preço")

        private fun fmt(v: Long) = CurrencyFormatter.format(v)
    }

    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /**
     * These hold the same numbers as PANEL_X/Y/W/H. Both sets are used, for example in gridW, so
     * changing one set without the other pulls parts of the layout apart.
     */
    private val guiLeft = 12
    private val guiTop  = 34
    private val guiW    = 640
    private val guiH    = 380
    /**
     * The grid origin is (27, 98). The 257-tall grid ends at y 355, above the footer band that
     * starts at y 374.
     */
    private val gridX = guiLeft + 15
    private val gridY = guiTop + 64
    private val gridH = 257
    /**
     * The history panel (27, 74, 610×283) starts higher than the grid because the history tab has
     * no filter row.
     */
    private val histX = guiLeft + 15; private val histY = guiTop + 40
    private val histW = guiW - 30;    private val histH = 283

    private enum class Tab { MAIN, HISTORICO }

    private var activeTab   = Tab.MAIN
    private var sortIdx     = 0
    private var showOnlyMine = false
    /**
     * The selection is stored as an id rather than as the object, so it outlives list refreshes.
     * onListingsRefreshed clears it when the id is gone. A non-null value also switches the grid
     * to 4 columns and shows the sidebar.
     */
    private var selectedId: String? = null
    /**
     * Grid scroll offset in canvas pixels. Every writer keeps it inside 0..maxScroll, and it goes
     * back to 0 whenever the sort, owner filter or search text changes.
     */
    private var itemScroll  = 0f
    private var dragScrollbar = false
    private var dragOffset  = 0f
    /**
     * Set when a press lands on a grid that can scroll. Together with gridDragMoved and
     * pendingCardClickId it tells a drag apart from a click that selects a card on release.
     */
    private var dragGrid    = false
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var pendingCardClickId: String? = null
    /**
     * History scroll in whole pixels. Fractional drag movement builds up in historyDragRemainder
     * and is applied one pixel at a time.
     */
    private var historyScroll  = 0
    /**
     * Guards ensureHistoryRequested so that opening the history tab sends the request only once.
     * The Atualizar button clears it to force a new request.
     */
    private var historyRequested = false
    private var dragHistory   = false
    private var historyDragStartY = 0.0
    private var historyDragRemainder = 0.0
    private var searchQuery   = ""
    private var searchFocused = false
    /**
     * Drawing the grid sets this to the card under the pointer. It is read after the footer is
     * drawn, to show that card's tooltip, and cleared at the start of every frame.
     */
    private var hoveredCardListing: MercadoListingDto? = null

    // ── Derived grid width — full width when no item is selected ─────────────

    private fun gridW(): Int = if (selectedId != null) PANEL_W - SIDEBAR_W - 30 - 8 else guiW - 30
    private fun gridCols(): Int = if (selectedId != null) 4 else 6
    /**
     * Removes 16 pixels of side padding, 10 for the scrollbar strip and the gaps between columns,
     * then divides by the column count. Unselected this gives (610 - 26 - 30) / 6 = 92; selected
     * it gives (395 - 26 - 18) / 4 = 87 after integer division.
     */
    private fun cardW(): Int {
        val cols = gridCols()
        return (gridW() - 16 - 10 - GRID_GAP * (cols - 1)) / cols
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    override fun method_25426() {
        super.method_25426()
        // Computed with the window size at init. Render computes it again every frame, so a resize
        // is picked up before the next draw.
        tf.compute(field_22789, field_22790)
    }

    // ── Data helpers ──────────────────────────────────────────────────────────

    private fun getFilteredListings(): List<MercadoListingDto> {
        // Builds a new list on each call. It keeps only own listings if that filter is on, then
        // keeps names containing the trimmed query in any letter case, then sorts. A blank query
        // applies no text filter. The sorts are stable, so listings with equal prices keep the
        // order they had in MercadoClientData.listings.
        var list: List<MercadoListingDto> = MercadoClientData.listings
        if (showOnlyMine) list = list.filter { it.isOwn }
        if (searchQuery.isNotBlank()) list = list.filter {
            it.displayStack.method_7964().string.contains(searchQuery.trim(), ignoreCase = true)
        }
        return when (sortIdx) {
            1    -> list.sortedBy { it.price }
            2    -> list.sortedByDescending { it.price }
            else -> list.sortedByDescending { it.timestamp }
        }
    }

    /**
     * Searches the unfiltered list, so a selection still resolves while a filter hides it. Returns
     * null when nothing is selected or the id is no longer listed.
     */
    private fun getSelectedListing(): MercadoListingDto? =
        selectedId?.let { id -> MercadoClientData.listings.firstOrNull { it.id == id } }

    // ── External callbacks ────────────────────────────────────────────────────

    override fun method_25421() = false
    /**
     * Runs after new listings arrive. It drops a selection whose listing has disappeared and
     * scrolls back to the top, because the old offset could be larger than the new maxScroll.
     */
    fun onListingsRefreshed() { if (selectedId != null && getSelectedListing() == null) selectedId = null; itemScroll = 0f }
    fun onActionResult() {}
    fun onHistoryReceived() {}

    // ── Render ────────────────────────────────────────────────────────────────

    // No vanilla background behind the panel.
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Computed again before the pointer is converted, so lmx/lmy and the drawing below use the
        // same window size.
        tf.compute(field_22789, field_22790)
        val lmx = tf.localX(mouseX.toDouble()).toInt()
        val lmy = tf.localY(mouseY.toDouble()).toInt()

        // Only drawGridSection sets this, so no card tooltip appears on the history tab.
        hoveredCardListing = null
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        tf.begin(ctx)

        MercadoUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        MercadoUi.drawDecos(ctx, guiLeft, guiTop, guiW)

        val tr = field_22793
        MercadoUi.drawPlaca(ctx, tr, if (activeTab == Tab.MAIN) "MERCADO" else "HISTÓRICO", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx)

        when (activeTab) {
            Tab.MAIN -> {
                drawFilterRow(ctx, lmx, lmy)
                drawGridSection(ctx, lmx, lmy)
                if (selectedId != null) drawSidebar(ctx, lmx, lmy)
            }
            Tab.HISTORICO -> drawHistoryTab(ctx)
        }

        drawFooter(ctx, lmx, lmy)
        // The tooltip is drawn after the footer and sidebar so it appears on top of them. It uses
        // lmx/lmy, the same local coordinates used for layout. buildItemTooltip returns null when
        // a stack carries none of the extra data, and then nothing is drawn.
        hoveredCardListing?.let { listing ->
            val tooltip = buildItemTooltip(listing.displayStack)
            if (tooltip != null) {
                ctx.method_51434(field_22793, tooltip, lmx, lmy)
            }
        }
        tf.end(ctx)
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332) {
        val tr = field_22793
        if (activeTab == Tab.MAIN) {
            MercadoUi.drawTexto(ctx, tr, "ANÚNCIOS DE JOGADORES", guiLeft + 15, guiTop + 22, MercadoUi.TEXT_DIM)
            val saldo = "${fmt(MercadoClientData.balance)} $"
            // The pill is right-aligned 15 pixels inside the panel edge. It is at least 80 wide
            // (92 on the history tab), otherwise the text width plus 16.
            val w = maxOf(80, MercadoUi.larguraTexto(tr, saldo) + 16)
            MercadoUi.drawPill(ctx, tr, guiLeft + guiW - 15 - w, guiTop + 16, w, 16, saldo, MercadoUi.DOURADO)
        } else {
            MercadoUi.drawTexto(ctx, tr, "SUAS TRANSAÇÕES", guiLeft + 15, guiTop + 22, MercadoUi.TEXT_DIM)
            val label = "${MercadoClientData.history.size} TRANSAÇÕES"
            val w = maxOf(92, MercadoUi.larguraTexto(tr, label) + 16)
            MercadoUi.drawPill(ctx, tr, guiLeft + guiW - 15 - w, guiTop + 16, w, 16, label, MercadoUi.CIANO)
        }
    }

    // ── Filter row ────────────────────────────────────────────────────────────

    private fun filterChipRects(): Array<IntArray> {
        // Places chips left to right from x 27 at y 74. Each chip is its label width plus 14, with
        // 6-pixel gaps, and index 3 is the owner toggle. searchRect and the click handler call
        // this too, so their rectangles match the ones drawn.
        val tr = field_22793
        val rects = mutableListOf<IntArray>()
        var bx = guiLeft + 15
        for (label in SORT_LABELS) {
            val tw = MercadoUi.larguraTexto(tr, label) + 14
            rects += intArrayOf(bx, guiTop + 40, tw, 16)
            bx += tw + 6
        }
        val mw = MercadoUi.larguraTexto(tr, "MEUS") + 14
        rects += intArrayOf(bx, guiTop + 40, mw, 16)
        return rects.toTypedArray()
    }

    /**
     * The search box starts 6 pixels after the last chip and fills the row up to x 637, 15 pixels
     * inside the panel's right edge.
     */
    private fun searchRect(): IntArray {
        val chips = filterChipRects()
        val last = chips.last()
        val sx = last[0] + last[2] + 6
        return intArrayOf(sx, guiTop + 40, guiLeft + guiW - 15 - sx, 16)
    }

    private fun drawFilterRow(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val chips = filterChipRects()
        for (i in SORT_LABELS.indices) {
            val r = chips[i]; val sel = i == sortIdx
            MercadoUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], SORT_LABELS[i],
                if (sel) -1 else mx, if (sel) -1 else my, if (sel) MercadoUi.AMBAR_CLARO else MercadoUi.TEXT_MUTED)
            if (sel) MercadoUi.drawBorda(ctx, r[0], r[1], r[2], r[3], MercadoUi.HOVER_AZUL)
        }
        val rm = chips[3]
        MercadoUi.drawActionButton(ctx, tr, rm[0], rm[1], rm[2], rm[3], "Meus",
            if (showOnlyMine) -1 else mx, if (showOnlyMine) -1 else my,
            if (showOnlyMine) MercadoUi.ESMERALDA else MercadoUi.TEXT_MUTED)
        if (showOnlyMine) MercadoUi.drawBorda(ctx, rm[0], rm[1], rm[2], rm[3], MercadoUi.HOVER_AZUL)

        val sr = searchRect()
        MercadoUi.drawCard(ctx, sr[0], sr[1], sr[2], sr[3], searchFocused)
        MercadoUi.drawLupa(ctx, sr[0] + 6, sr[1] + 5)
        // The placeholder shows only while the box is empty and unfocused. A focused empty box
        // shows an empty string plus the cursor.
        val dt  = if (searchQuery.isEmpty() && !searchFocused) "Pesquisar..." else searchQuery
        val col = if (searchQuery.isEmpty() && !searchFocused) MercadoUi.TEXT_MUTED else MercadoUi.TEXT_PRIMARY
        val td  = MercadoUi.truncateKit(tr, dt, sr[2] - 26)
        MercadoUi.drawTexto(ctx, tr, td, sr[0] + 18, sr[1] + 5, col)
        // The cursor blinks by the wall clock and is visible during the first 500 ms of every
        // second. Its x follows the end of the truncated text and is capped 5 pixels inside the
        // box's right edge.
        if (searchFocused && System.currentTimeMillis() % 1000 < 500) {
            val cx = sr[0] + 20 + MercadoUi.larguraTexto(tr, td)
            ctx.method_25294(cx.coerceAtMost(sr[0] + sr[2] - 5), sr[1] + 3, (cx + 2).coerceAtMost(sr[0] + sr[2] - 3), sr[1] + 13, MercadoUi.TEXT_PRIMARY)
        }
    }

    // ── Grid section ──────────────────────────────────────────────────────────

    private fun drawGridSection(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val gw = gridW()
        MercadoUi.drawCardPalco(ctx, gridX, gridY, gw, gridH, accent = MercadoUi.LIMA)
        val items = getFilteredListings()
        if (items.isEmpty()) {
            // Message priority: no listings at all, then an owner filter with no matches, and
            // otherwise a search that found nothing.
            val msg = when { MercadoClientData.listings.isEmpty() -> "Nenhum anúncio disponível"; showOnlyMine -> "Você não tem anúncios ativos"; else -> "Nenhum anúncio encontrado" }
            MercadoUi.drawTextoCentrado(ctx, tr, msg, gridX + gw / 2, gridY + gridH / 2 - 4, MercadoUi.TEXT_DIM)
            return
        }
        // The scroll is cut to whole pixels here and in listingAt, so drawn cards and hit-tests
        // use the same offset.
        val cols = gridCols(); val cw = cardW(); val scroll = itemScroll.toInt()
        // Clipping starts 5 pixels below the grid top. The loop skips cards with continue and
        // never returns, so execution always reaches the method_44380 call after it.
        tf.scissor(ctx, gridX + 1, gridY + 5, gridX + gw - 1, gridY + gridH - 1)
        for (idx in items.indices) {
            val col = idx % cols; val row = idx / cols
            // Card i sits in column i % cols and row i / cols. For example, with 6 columns, index
            // 8 is column 2, row 1, at x 27 + 8 + 2 × 98 = 231 and y 98 + 10 + 76 minus the
            // scroll.
            val cx = gridX + 8 + col * (cw + GRID_GAP); val cy = gridY + 10 + row * (CARD_H + 6) - scroll
            // Cards entirely outside the grid rectangle are skipped. Cards that are partly visible
            // are drawn, and the clip trims them.
            if (cy + CARD_H <= gridY || cy >= gridY + gridH) continue
            val listing = items[idx]
            // Hover is tested only on the part of a card between 5 pixels inside the grid's top
            // and bottom edges, so the clipped-away part of a card does not react to the pointer.
            val clippedY = maxOf(cy, gridY + 5)
            val hov = mx in cx until cx + cw && my in clippedY until minOf(cy + CARD_H, gridY + gridH - 5)
            if (hov) hoveredCardListing = listing
            val sel = listing.id == selectedId
            val cardSelected = hov || sel
            MercadoUi.drawCard(ctx, cx, cy, cw, CARD_H, cardSelected, if (listing.isOwn) MercadoUi.ESMERALDA else MercadoUi.AMBAR)
            val ix = cx + (cw - 16) / 2
            // The item is drawn at depth 100 and the stack count at depth 200, so the count
            // appears in front of the icon.
            ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0.0f, 0.0f, 100.0f)
            ctx.method_51427(listing.displayStack, ix, cy + 8)
            ctx.method_51448().method_22909()
            if (listing.displayStack.method_7947() > 1) {
                val cs = listing.displayStack.method_7947().toString()
                ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0.0f, 0.0f, 200.0f)
                // The count text is right-aligned to the 16-pixel icon, with its right edge at ix
                // + 17.
                MercadoUi.drawTexto(ctx, tr, cs, ix + 17 - MercadoUi.larguraTexto(tr, cs), cy + 17, MercadoUi.TEXT_PRIMARY)
                ctx.method_51448().method_22909()
            }
            val rawName = listing.displayStack.method_7964().string
            val nm = MercadoUi.truncateKit(tr, rawName, cw - 8)
            MercadoUi.drawTextoCentrado(ctx, tr, nm, cx + cw / 2, cy + 28, MercadoUi.TEXT_PRIMARY)
            ctx.method_25294(cx + 6, cy + 41, cx + cw - 6, cy + 42, MercadoUi.DIVISOR)
            val precoStr = MercadoUi.truncateKit(tr, "${fmt(listing.price)} $", cw - 8)
            MercadoUi.drawTextoCentrado(ctx, tr, precoStr, cx + cw / 2, cy + 47, MercadoUi.DOURADO)
            val vendedor = MercadoUi.truncateKit(tr, listing.sellerName, cw - 8)
            MercadoUi.drawTextoCentrado(ctx, tr, vendedor, cx + cw / 2, cy + 59, MercadoUi.TEXT_DIM)
        }
        ctx.method_44380()
        val maxS = maxScroll(items)
        // The scrollbar is drawn only when the content is taller than the view. It receives the
        // visible-to-total height ratio and the scroll position as a fraction from 0 to 1.
        if (maxS > 0f) MercadoUi.drawScrollbar(ctx, gridX + gw - 10, gridY + 10, gridH - 18, gridAvailH().toFloat() / totalGridH(items).toFloat(), itemScroll / maxS)
    }

    /**
     * Usable grid height is 239, after removing 10 pixels of top padding and 8 at the bottom.
     */
    private fun gridAvailH() = gridH - 18
    /**
     * Rows are rounded up and multiplied by the 76-pixel stride. For example, 20 listings in 6
     * columns make 4 rows, or 304 pixels, so maxScroll is 304 - 239 = 65. 13 listings make 3 rows,
     * or 228 pixels, so there is no scrolling.
     */
    private fun totalGridH(items: List<MercadoListingDto>) = ((items.size + gridCols() - 1) / gridCols()) * (CARD_H + 6)
    private fun maxScroll(items: List<MercadoListingDto>) = maxOf(0f, (totalGridH(items) - gridAvailH()).toFloat())

    /**
     * The inverse of the draw loop. It moves the point into grid space, adds the scroll, divides
     * by the column stride (98, or 93 when selected) and the 76-pixel row stride, and returns null
     * for points in the gaps. For example, when unselected, mx 130 gives localX 95, column 0, and
     * a remainder of 95 ≥ 92, so null. The right 8 pixels, where the scrollbar sits, are excluded.
     */
    private fun listingAt(mx: Int, my: Int): MercadoListingDto? {
        val gw = gridW()
        if (mx >= gridX + gw - 8 || mx < gridX + 8) return null
        if (my >= gridY + gridH || my < gridY) return null
        val items = getFilteredListings()
        val cols = gridCols()
        val cw = cardW()
        val localX = mx - (gridX + 8)
        val localY = my - (gridY + 10) + itemScroll.toInt()
        if (localX < 0 || localY < 0) return null
        val col = localX / (cw + GRID_GAP)
        val row = localY / (CARD_H + 6)
        if (col !in 0 until cols) return null
        val inCardX = localX % (cw + GRID_GAP)
        val inCardY = localY % (CARD_H + 6)
        if (inCardX >= cw || inCardY >= CARD_H) return null
        // Returns null for empty cells after the last listing in a partly filled row.
        return items.getOrNull(row * cols + col)
    }

    private fun selectListing(clicked: MercadoListingDto) {
        // Clicking the selected listing again deselects it. Any pending action message is cleared
        // so it does not appear next to a different listing.
        selectedId = if (selectedId == clicked.id) null else clicked.id
        MercadoClientData.clearActionResult()
        MercadoUi.playClick()
    }

    // ── Sidebar ───────────────────────────────────────────────────────────────

    private fun sidebarX() = gridX + (PANEL_W - SIDEBAR_W - 30 - 8) + 8

    private fun drawSidebar(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // x is 430 and sw comes to 207, ending 15 pixels inside the panel. The click handler uses
        // the same two values for the button's hit box.
        val x = sidebarX(); val sw = guiLeft + guiW - 15 - x
        MercadoUi.drawCardPalco(ctx, x, gridY, sw, gridH, accent = MercadoUi.AMBAR)
        val sel = getSelectedListing()
        if (sel == null) { MercadoUi.drawTextoCentrado(ctx, tr, "Selecione um anúncio", x + sw / 2, gridY + gridH / 2 - 4, MercadoUi.TEXT_DIM); return }
        MercadoUi.drawCard(ctx, x + (sw - 44) / 2, gridY + 14, 44, 44)
        // The icon is drawn at scale 2 inside the 44-pixel frame, shifted 16 pixels left of centre
        // because the 16-pixel item becomes 32 wide.
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416((x + sw / 2 - 16).toFloat(), (gridY + 20).toFloat(), 150f); ctx.method_51448().method_22905(2f, 2f, 1f)
        ctx.method_51427(sel.displayStack, 0, 0); ctx.method_51448().method_22909()
        // The text lines below move down in fixed steps. The action message at gridH - 48 and the
        // button at gridH - 32 are anchored to the panel bottom instead.
        var lineY = gridY + 64
        val nome = MercadoUi.truncateKit(tr, sel.displayStack.method_7964().string + if (sel.displayStack.method_7947() > 1) " x${sel.displayStack.method_7947()}" else "", sw - 16)
        MercadoUi.drawTextoCentrado(ctx, tr, nome, x + sw / 2, lineY, MercadoUi.TEXT_PRIMARY); lineY += 14
        ctx.method_25294(x + 10, lineY, x + sw - 10, lineY + 1, MercadoUi.DIVISOR); lineY += 10
        MercadoUi.drawTexto(ctx, tr, "PREÇO:", x + 12, lineY, MercadoUi.TEXT_DIM); lineY += 14
        MercadoUi.drawTextoCentrado(ctx, tr, "${fmt(sel.price)} $", x + sw / 2, lineY, MercadoUi.DOURADO); lineY += 20
        MercadoUi.drawTexto(ctx, tr, "VENDEDOR:", x + 12, lineY, MercadoUi.TEXT_DIM); lineY += 14
        MercadoUi.drawTextoCentrado(ctx, tr, MercadoUi.truncateKit(tr, sel.sellerName, sw - 16), x + sw / 2, lineY, MercadoUi.AMBAR_CLARO); lineY += 20
        MercadoUi.drawTexto(ctx, tr, DATE_FMT.format(Date(sel.timestamp)), x + 12, lineY, MercadoUi.TEXT_DIM)

        if (MercadoClientData.lastActionSuccess != null) {
            // The last action result stays on screen for 3.5 s after lastActionResultTime. The
            // first frame after that clears it, so drawing expires the message rather than a
            // timer.
            if (System.currentTimeMillis() - MercadoClientData.lastActionResultTime < 3500L) {
                val col = if (MercadoClientData.lastActionSuccess == true) MercadoUi.ESMERALDA else MercadoUi.VERMELHO
                MercadoUi.drawTextoCentrado(ctx, tr, MercadoUi.truncateKit(tr, MercadoClientData.lastActionMessage, sw - 16), x + sw / 2, gridY + gridH - 48, col)
            } else MercadoClientData.clearActionResult()
        }

        // Own listings offer removal and other listings offer purchase. The click handler chooses
        // the payload by the same isOwn flag.
        val isOwn = sel.isOwn
        MercadoUi.drawActionButton(ctx, tr, x + 12, gridY + gridH - 32, sw - 24, 20, if (isOwn) "Remover" else "Comprar", mx, my,
            if (isOwn) MercadoUi.VERMELHO else MercadoUi.ESMERALDA)
    }

    // ── History tab ───────────────────────────────────────────────────────────

    private fun drawHistoryTab(ctx: class_332) {
        val tr = field_22793
        MercadoUi.drawCardPalco(ctx, histX, histY, histW, histH, accent = MercadoUi.AMBAR)
        // The loading state is checked before the empty check, so the loading text shows even if
        // entries are present.
        if (MercadoClientData.historyLoading) {
            MercadoUi.drawTextoCentrado(ctx, tr, "Carregando histórico...", histX + histW / 2, histY + histH / 2 - 4, MercadoUi.TEXT_DIM); return
        }
        if (MercadoClientData.history.isEmpty()) {
            MercadoUi.drawTextoCentrado(ctx, tr, "Nenhuma transação registrada.", histX + histW / 2, histY + histH / 2 - 4, MercadoUi.TEXT_DIM); return
        }
        val entries = MercadoClientData.history
        val maxS = maxHistoryScroll()
        // Clamped on every frame because the history can shrink or be replaced while this tab is
        // open.
        historyScroll = historyScroll.coerceIn(0, maxS)
        tf.scissor(ctx, histX + 1, histY + 5, histX + histW - 1, histY + histH - 1)
        entries.forEachIndexed { idx, entry ->
            val ey = histY + 10 + idx * HIST_STRIDE - historyScroll
            // A row is drawn when any of its 32 pixels overlaps the panel, and the clip trims the
            // rest.
            if (ey + 32 > histY && ey < histY + histH) drawHistoryRow(ctx, histX + 8, ey, histW - 16, entry)
        }
        ctx.method_44380()
        if (maxS > 0) MercadoUi.drawScrollbar(ctx, histX + histW - 10, histY + 10, histH - 18, (histH - 18).toFloat() / (entries.size * HIST_STRIDE).toFloat(), historyScroll.toFloat() / maxS.toFloat())
    }

    private fun drawHistoryRow(ctx: class_332, x: Int, y: Int, w: Int, entry: MercadoHistoryEntry) {
        val tr = field_22793
        // Any direction other than "VENDEU" is shown as a purchase.
        val isSold = entry.direction == "VENDEU"
        val accent = if (isSold) MercadoUi.ESMERALDA else MercadoUi.CIANO
        MercadoUi.drawCard(ctx, x, y, w, 32, accent = accent)
        // The left-hand texts are cut to half the row width minus 20, which leaves the right half
        // free for the right-aligned price and date.
        MercadoUi.drawTexto(ctx, tr, MercadoUi.truncateKit(tr, entry.itemName + if (entry.itemAmount > 1) " x${entry.itemAmount}" else "", w / 2 - 20), x + 12, y + 8, MercadoUi.TEXT_PRIMARY)
        MercadoUi.drawTexto(ctx, tr, MercadoUi.truncateKit(tr, (if (isSold) "Vendeu para " else "Comprou de ") + entry.counterpartyName, w / 2 - 20), x + 12, y + 20, accent)
        val pr = "${fmt(entry.price)} $"
        MercadoUi.drawTexto(ctx, tr, pr, x + w - 12 - MercadoUi.larguraTexto(tr, pr), y + 8, MercadoUi.DOURADO)
        val ds = DATE_FMT.format(Date(entry.timestamp))
        MercadoUi.drawTexto(ctx, tr, ds, x + w - 12 - MercadoUi.larguraTexto(tr, ds), y + 20, MercadoUi.TEXT_DIM)
    }

    /**
     * Content height minus the 265 visible pixels. For example, 10 entries give 380 - 265 = 115.
     * It is zero when everything fits.
     */
    private fun maxHistoryScroll() = maxOf(0, MercadoClientData.history.size * HIST_STRIDE - (histH - 18))

    private fun ensureHistoryRequested() {
        if (historyRequested) return
        // The flag is set and beginHistoryLoad runs before the send. Further calls do nothing
        // until the Atualizar button clears historyRequested.
        historyRequested = true
        MercadoClientData.beginHistoryLoad()
        ClientPlayNetworking.send(RequestMercadoHistoryPayload)
    }

    // ── Footer ────────────────────────────────────────────────────────────────

    private fun footerRects(): Array<IntArray> {
        // Four fixed widths plus three 6-pixel gaps add up to 418. Centred, the first button
        // starts at 12 + (640 - 418) / 2 = 123, all buttons at y 374 and 20 tall, which is the
        // band the click handler tests.
        val ws = intArrayOf(96, 110, 110, 84)
        val gap = 6; val total = ws.sum() + gap * 3
        var bx = guiLeft + (guiW - total) / 2
        return Array(4) { i -> intArrayOf(bx, guiTop + 340, ws[i], 20).also { bx += ws[i] + gap } }
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793; val by = guiTop + 340
        if (activeTab == Tab.MAIN) {
            val total = MercadoClientData.listings.size
            val filtered = getFilteredListings().size
            // Shows filtered/total only when a filter hides some listings.
            val countStr = if (filtered < total) "$filtered/$total ANÚNCIOS" else "$total ANÚNCIOS"
            MercadoUi.drawTexto(ctx, tr, countStr, guiLeft + 15, by + 6, MercadoUi.TEXT_DIM)
            // Int.MAX_VALUE is displayed as "MAX" instead of the number.
            val slotMax = if (MercadoClientData.maxSlots == Int.MAX_VALUE) "MAX" else MercadoClientData.maxSlots.toString()
            val slotStr = "${MercadoClientData.playerListingCount}/$slotMax SLOTS SEUS"
            MercadoUi.drawTexto(ctx, tr, slotStr, guiLeft + guiW - 15 - MercadoUi.larguraTexto(tr, slotStr), by + 6, MercadoUi.TEXT_DIM)
        } else {
            val count = MercadoClientData.history.size
            MercadoUi.drawTexto(ctx, tr, if (count == 0) "SEM TRANSAÇÕES" else "$count TRANSAÇÕES", guiLeft + 15, by + 6, MercadoUi.TEXT_DIM)
        }
        val rects = footerRects()
        MercadoUi.drawActionButton(ctx, tr, rects[0][0], rects[0][1], rects[0][2], rects[0][3], "Mochila",    mx, my, MercadoUi.LIMA)
        MercadoUi.drawActionButton(ctx, tr, rects[1][0], rects[1][1], rects[1][2], rects[1][3], if (activeTab == Tab.MAIN) "Histórico" else "Mercado", mx, my, MercadoUi.AMBAR_CLARO)
        MercadoUi.drawActionButton(ctx, tr, rects[2][0], rects[2][1], rects[2][2], rects[2][3], "Atualizar",  mx, my, MercadoUi.CIANO)
        MercadoUi.drawActionButton(ctx, tr, rects[3][0], rects[3][1], rects[3][2], rects[3][3], "Fechar",      mx, my, MercadoUi.TEXT_DIM)
        // The badge is drawn last so it sits over the Mochila button's top-right corner.
        drawMochilaBadge(ctx, rects[0][0], rects[0][1], rects[0][2])
    }

    private fun drawMochilaBadge(ctx: class_332, btnX: Int, btnY: Int, btnW: Int) {
        val count = MercadoClientData.mochilaItemCount
        if (count <= 0) return
        // Nothing is drawn for a count of zero or less, and counts above 99 show as "99+". The
        // badge is at least 14 wide, centred 4 pixels inside the button's right edge.
        val tr = field_22793; val label = if (count > 99) "99+" else count.toString()
        val bw = maxOf(14, MercadoUi.larguraTexto(tr, label) + 8)
        MercadoUi.drawCard(ctx, btnX + btnW - bw / 2 - 4, btnY - 6, bw, 14, accent = MercadoUi.VERMELHO)
        MercadoUi.drawTextoCentrado(ctx, tr, label, btnX + btnW - 4, btnY - 2, MercadoUi.VERMELHO)
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Other buttons go straight to the parent.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()

        val rects = footerRects()
        // The footer buttons are tested first and on both tabs. One y band, 374 to 393, covers all
        // four.
        if (my in (guiTop + 340) until (guiTop + 360)) {
            if (mx in rects[0][0] until rects[0][0] + rects[0][2])  { MercadoUi.playClick(); ClientPlayNetworking.send(RequestMochilaPayload); return true }
            // Switching to history sends the one-time request. Switching back to the main tab
            // leaves the history data untouched.
            if (mx in rects[1][0] until rects[1][0] + rects[1][2])  { MercadoUi.playClick(); if (activeTab == Tab.MAIN) { activeTab = Tab.HISTORICO; ensureHistoryRequested() } else activeTab = Tab.MAIN; return true }
            // On the history tab, Atualizar resets the guard and the scroll so
            // ensureHistoryRequested sends again. On the main tab it asks the server for new
            // listings.
            if (mx in rects[2][0] until rects[2][0] + rects[2][2])  { MercadoUi.playClick(); when (activeTab) { Tab.MAIN -> ClientPlayNetworking.send(RequestMercadoRefreshPayload); Tab.HISTORICO -> { historyRequested = false; historyScroll = 0; ensureHistoryRequested() } }; return true }
            if (mx in rects[3][0] until rects[3][0] + rects[3][2])  { MercadoUi.playClick(); method_25419(); return true }
        }

        // The history tab returns inside this block, so the sidebar, chip, search and grid checks
        // below run only on the main tab.
        if (activeTab == Tab.HISTORICO) {
            if (mx in histX until histX + histW && my in histY until histY + histH) {
                // A drag only starts when the history can scroll. Otherwise the press falls
                // through to the parent.
                if (maxHistoryScroll() > 0) { dragHistory = true; historyDragStartY = tf.localY(mouseY); historyDragRemainder = 0.0; return true }
            }
            return super.method_25402(mouseX, mouseY, button)
        }

        if (selectedId != null) {
            val x = sidebarX(); val sw = guiLeft + guiW - 15 - x
            if (mx in (x + 12) until (x + sw - 12) && my in (gridY + gridH - 32) until (gridY + gridH - 12)) {
                // If the selected id no longer resolves, the click is still consumed but nothing
                // is sent.
                val sel = getSelectedListing() ?: return true
                MercadoUi.playClick()
                if (sel.isOwn) ClientPlayNetworking.send(RemoveMercadoListingPayload(sel.id))
                else ClientPlayNetworking.send(BuyMercadoListingPayload(sel.id))
                return true
            }
        }

        val chips = filterChipRects()
        // Clicking the sort that is already active is consumed without a sound and without
        // resetting the scroll.
        for (i in 0..2) { val r = chips[i]; if (mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3]) { if (i != sortIdx) { sortIdx = i; itemScroll = 0f; MercadoUi.playClick() }; return true } }
        val rm = chips[3]
        if (mx in rm[0] until rm[0] + rm[2] && my in rm[1] until rm[1] + rm[3]) {
            showOnlyMine = !showOnlyMine; itemScroll = 0f; MercadoUi.playClick()
            // Turning the owner filter on drops a selection of someone else's listing, since that
            // listing would no longer appear in the grid.
            if (showOnlyMine) { val s = getSelectedListing(); if (s != null && !s.isOwn) { selectedId = null; MercadoClientData.clearActionResult() } }
            return true
        }

        val sr = searchRect()
        if (mx in sr[0] until sr[0] + sr[2] && my in sr[1] until sr[1] + sr[3]) { searchFocused = true; return true }
        // A click elsewhere removes search focus and keeps going, so the same click can still land
        // on the grid.
        if (searchFocused) searchFocused = false

        val items = getFilteredListings()
        val gw = gridW()
        if (maxScroll(items) > 0f) {
            val sbX = gridX + gw - 10
            // The scrollbar's hit strip is 4 pixels wide at the grid's right edge. It is tested
            // before the grid, so it takes priority over the cards.
            if (mx in sbX until gridX + gw - 6 && my in (gridY + 10) until (gridY + gridH - 8)) {
                dragScrollbar = true; val sbH = gridH - 18
                // The thumb height follows the visible-to-total ratio, with an 18-pixel minimum.
                // For example, 20 listings give 239 × 239 / 304 = 187.
                val thH = maxOf(18, (sbH.toFloat() * gridAvailH() / totalGridH(items)).toInt())
                val thumbY = gridY + 10 + ((itemScroll / maxScroll(items)) * (sbH - thH)).toInt()
                // Pressing on the thumb keeps the grab offset. Pressing on the track uses half the
                // thumb height, so the next drag centres the thumb on the pointer.
                dragOffset = if (my in thumbY until (thumbY + thH)) (my - thumbY).toFloat() else thH / 2f
                return true
            }
        }
        if (mx in gridX until gridX + gw && my in gridY until gridY + gridH) {
            // On a grid that can scroll, selection waits for release so that a drag does not
            // select a card. Otherwise the card under the pointer is toggled at once. The press is
            // consumed either way.
            if (maxScroll(items) > 0f) {
                dragGrid = true
                gridDragMoved = false
                gridDragStartY = tf.localY(mouseY)
                pendingCardClickId = listingAt(mx, my)?.id
            } else listingAt(mx, my)?.let { selectListing(it) }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragGrid) {
            val mx = tf.localX(mouseX).toInt()
            val my = tf.localY(mouseY).toInt()
            val pendingId = pendingCardClickId
            // A card is selected on release only if the pointer stayed within 3 pixels of the
            // press and the release is over the same listing that was pressed.
            val clicked = if (!gridDragMoved && pendingId != null) listingAt(mx, my)?.takeIf { it.id == pendingId } else null
            dragGrid = false
            gridDragMoved = false
            pendingCardClickId = null
            clicked?.let { selectListing(it) }
            return true
        }
        if (button == 0 && dragHistory) { dragHistory = false; historyDragRemainder = 0.0; return true }
        // Any other release ends a scrollbar drag.
        dragScrollbar = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (button == 0 && dragGrid) {
            // Distance is measured from the press point. Once the pointer moves more than 3 pixels
            // away, gridDragMoved stays set even if it comes back.
            if (abs(tf.localY(mouseY) - gridDragStartY) > 3.0) gridDragMoved = true
            // dY is divided by tf.scale and subtracted, so dragging down moves the content down.
            // The result is clamped to the current maxScroll.
            itemScroll = (itemScroll - (dY / tf.scale).toFloat()).coerceIn(0f, maxScroll(getFilteredListings()))
            return true
        }
        if (button == 0 && dragHistory) {
            // Fractions build up so that slow drags still scroll. For example, dY -2.5 at scale 1
            // adds 2.5, scrolls 2 pixels and keeps 0.5.
            historyDragRemainder -= (dY / tf.scale)
            while (historyDragRemainder >= 1.0) { historyScroll = (historyScroll + 1).coerceIn(0, maxHistoryScroll()); historyDragRemainder -= 1.0 }
            while (historyDragRemainder <= -1.0) { historyScroll = (historyScroll - 1).coerceIn(0, maxHistoryScroll()); historyDragRemainder += 1.0 }
            return true
        }
        if (dragScrollbar && activeTab == Tab.MAIN) {
            val items = getFilteredListings(); val my = tf.localY(mouseY).toFloat(); val sbH = gridH - 18
            val thH = maxOf(18, (sbH.toFloat() * gridAvailH() / totalGridH(items)).toInt())
            // Maps the thumb top (the pointer minus the grab offset) over the track's free length,
            // sbH - thH, onto 0..maxScroll. For example, with 20 listings the free length is 52,
            // so each track pixel is 65 / 52 = 1.25 scroll pixels.
            itemScroll = (((my - (gridY + 10) - dragOffset) / (sbH - thH)).coerceIn(0f, 1f) * maxScroll(items)); return true
        }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        when (activeTab) {
            // One wheel step moves 35 canvas pixels on the grid and 14 on the history, where the
            // amount is cut to whole pixels. The event is consumed even when nothing can scroll.
            Tab.MAIN -> { val items = getFilteredListings(); val m = maxScroll(items); if (m > 0f) itemScroll = (itemScroll - vAmt.toFloat() * 35f).coerceIn(0f, m) }
            Tab.HISTORICO -> { val m = maxHistoryScroll(); if (m > 0) historyScroll = (historyScroll - (vAmt * 14).toInt()).coerceIn(0, m) }
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first leaves the search box. Only a second press closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { if (searchFocused) { searchFocused = false; return true }; method_25419(); return true }
        if (searchFocused) {
            // Every edit resets the scroll and the selection, because the filtered list changes.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && searchQuery.isNotEmpty()) { searchQuery = searchQuery.dropLast(1); itemScroll = 0f; selectedId = null; return true }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { searchFocused = false; return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters with a code below 32 are ignored, and the query is capped at 32 characters.
        if (searchFocused && chr.code >= 32 && searchQuery.length < 32) { searchQuery += chr; itemScroll = 0f; selectedId = null; return true }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Builds the extra tooltip lines in sections: custom name, enchantments, egg species, then
     * contained items. Each later section adds a blank separator line only when something comes
     * before it. Returns null when no section added anything.
     */
    private fun buildItemTooltip(stack: class_1799): List<class_2561>? {
        val tooltip = mutableListOf<class_2561>()

        // A custom name gives two lines: the name itself, then the item's translated base name in
        // parentheses.
        val customMeta = stack.method_57824(class_9334.field_49631)
        if (customMeta != null) {
            tooltip.add(customMeta.method_27661().method_27692(class_124.field_1056))
            tooltip.add(class_2561.method_43470("(").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43471(stack.method_7909().method_7876()).method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080)))
        }

        addEnchantmentTooltip(tooltip, stack)
        addPokemonEggTooltip(tooltip, stack)

        val container = stack.method_57824(class_9334.field_49622)
        if (container != null) {
            // Empty slots are dropped. At most 18 items are listed, followed by a count of the
            // rest; for example, 25 items end with "+ 7 mais...".
            val items = container.method_57489().filter { !it.method_7960() }.toList()
            if (items.isNotEmpty()) {
                if (tooltip.isNotEmpty()) tooltip.add(class_2561.method_43473())
                val header = class_2561.method_43470("Conteúdo:").method_27692(class_124.field_1080)
                tooltip.add(header)
                for (item in items.take(18)) {
                    val countPrefix = if (item.method_7947() > 1) "x${item.method_7947()} " else ""
                    val customName = item.method_57824(class_9334.field_49631)
                    val baseName = if (customName != null) {
                        customName.method_27661().method_27695(class_124.field_1056, class_124.field_1068)
                    } else {
                        item.method_7964().method_27661().method_27692(class_124.field_1068)
                    }
                    val line = class_2561.method_43470("  $countPrefix").method_27692(class_124.field_1063)
                        .method_10852(baseName)
                    tooltip.add(line)
                }
                if (items.size > 18) {
                    val extra = class_2561.method_43470("  + ${items.size - 18} mais...").method_27692(class_124.field_1063)
                    tooltip.add(extra)
                }
            }
        }
        return if (tooltip.isEmpty()) null else tooltip
    }

    private fun addEnchantmentTooltip(tooltip: MutableList<class_2561>, stack: class_1799) {
        val enchantments = mutableListOf<class_2561>()
        // Reads two enchantment components into one list. The list is shown as up to 12 lines plus
        // a count of the remainder.
        collectEnchantments(enchantments, stack.method_57824(class_9334.field_49633))
        collectEnchantments(enchantments, stack.method_57824(class_9334.field_49643))
        if (enchantments.isEmpty()) return

        if (tooltip.isNotEmpty()) tooltip.add(class_2561.method_43473())
        tooltip.add(class_2561.method_43470("Encantamentos:").method_27692(class_124.field_1080))
        enchantments.take(12).forEach { enchantment ->
            tooltip.add(class_2561.method_43470("  ").method_27692(class_124.field_1063).method_10852(enchantment))
        }
        if (enchantments.size > 12) {
            tooltip.add(class_2561.method_43470("  + ${enchantments.size - 12} mais...").method_27692(class_124.field_1063))
        }
    }

    private fun collectEnchantments(
        tooltip: MutableList<class_2561>,
        enchantments: class_9304?
    ) {
        if (enchantments == null || enchantments.method_57543()) return
        // Entries are sorted by the key's string form, so the lines come out in the same order on
        // every frame.
        for (entry in enchantments.method_57539().sortedBy { it.key.toString() }) {
            tooltip.add(class_1887.method_8179(entry.key, entry.intValue).method_27661().method_27692(class_124.field_1075))
        }
    }

    private fun addPokemonEggTooltip(tooltip: MutableList<class_2561>, stack: class_1799) {
        // The components are looked up by id when this runs. When a lookup does not yield a
        // component, that source counts as absent.
        val nameComponent = class_7923.field_49658
            .method_10223(class_2960.method_60655("cobbreeding", "name")) as? class_9331<String>
        val propertiesComponent = class_7923.field_49658
            .method_10223(class_2960.method_60655("cobbreeding", "pokemon_properties")) as? class_9331<String>

        val eggName = nameComponent?.let { stack.method_57824(it) }
        val properties = propertiesComponent?.let { stack.method_57824(it) }
        // The egg name takes precedence over the properties. With neither, no egg section is
        // added.
        val speciesId = extractEggSpeciesName(eggName, properties) ?: return

        if (tooltip.isNotEmpty()) tooltip.add(class_2561.method_43473())
        tooltip.add(class_2561.method_43470("Ovo de Pokemon:").method_27692(class_124.field_1080))
        tooltip.add(
            class_2561.method_43470("  ")
                .method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470(speciesId).method_27692(class_124.field_1068))
        )
    }

    private fun extractEggSpeciesName(eggName: String?, properties: String?): String? {
        val speciesId = when {
            // Only the first whitespace-separated token is used as the species.
            !eggName.isNullOrBlank() -> eggName.trim().split(Regex("\\s+")).firstOrNull()
            !properties.isNullOrBlank() -> properties.trim().split(Regex("\\s+")).firstOrNull()
            else -> null
        } ?: return null

        // Underscores become spaces and each word is capitalised. For example, "great_tusk shiny"
        // gives the token "great_tusk", which becomes "Great Tusk".
        return speciesId
            .replace('_', ' ')
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
    }

}
