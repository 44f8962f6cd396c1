/*
 * Draws a fixed 664x424 canvas screen with three tabs: the player's own listings as a card grid, a
 * placeholder for active bids, and a scrollable transaction history that is requested over the
 * network. Each frame and each input handler first maps the mouse position into canvas space with
 * tf. Hit tests then use the same rectangle helpers that drawing uses (tabRects, cardRect,
 * footerRects and confirmBounds). State is layered: an open create-listing panel takes over
 * drawing and input; otherwise an open withdraw confirmation swallows clicks; otherwise tabs,
 * footer and tab content are tested in that order. Listings are replaced from outside through
 * updateListings, and results are shown through showToast.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.PlayerHistoryEntry
import com.veldanix.gts.common.payloads.RequestPlayerHistoryPayload
import com.veldanix.gts.common.payloads.WithdrawListingPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceIn
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * allListings is never drawn here; it is only passed on when the auction house screen is reopened
 * on back or Escape.
 */
@Environment(EnvType.CLIENT)
class GtsMyAuctionsScreen(
    private var allListings: List<PokemonSummary>,
    private var myListings: List<PokemonSummary>
) : class_437(GtsUi.kit("Meus Anúncios")) {

    /**
     * Tab order matters: tabRects, both label arrays and the click handler all index by ordinal,
     * and Tab.values()[i] maps a clicked tab rectangle back to its entry.
     */
    private enum class Tab { MEUS_ANUNCIOS, LANCES_ATIVOS, HISTORICO }

    companion object {
        /**
         * Every layout coordinate below is in this fixed canvas space, and mouse positions are
         * converted into it with tf.localX/localY before any hit test.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380

        private const val GRID_COLS = 4
        /**
         * Slot limit used for the grid and for the 'n/12 SLOTS' counter. Cards are 76 high on an
         * 82 stride, starting 10 below the grid top, so exactly three rows of four fit inside the
         * 257-high grid and all 12 slots are visible.
         */
        private const val MAX_LISTING_SLOTS = 12
        private const val CARD_H = 76
        private const val GRID_GAP = 6

        // Histórico: altura da linha e passo entre linhas.
        private const val HIST_ROW_H = 30
        /**
         * The stride is 4 larger than the row height, which leaves a 4-pixel gap between rows.
         * maxHistoryScroll and the scrollbar both measure content as entries.size * HIST_STRIDE.
         */
        private const val HIST_STRIDE = 34
    }

    // ── Transformação do canvas fixo ───────
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /** Sem fundo vanilla. */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // intencionalmente vazio
    }

    /**
     * tf.compute is also called at the top of every frame, so drawing and hit tests follow the
     * current screen size even without this call.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(this.field_22789, this.field_22790)
    }

    /**
     * The panel is fixed at 12,34 with size 640x380, so every position derived from these values
     * is a constant.
     */
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // Painel de conteúdo.
    private val gridX = guiLeft + 15
    private val gridY = guiTop + 64
    private val gridW = guiW - 30
    private val gridH = 257
    /**
     * Worked: gridW is 640 - 30 = 610. Taking away 8 of padding on each side and three 6-pixel
     * gaps leaves 576, so each of the 4 columns is 144 wide, and columns start at x 35, 185, 335
     * and 485.
     */
    private val cardW = (gridW - 8 * 2 - GRID_GAP * 3) / GRID_COLS

    // Stable FloatingStates para preview 3D
    private val pokemonStates = HashMap<Int, FloatingState>()
    /**
     * Each map holds one FloatingState per slot index, and that state is reused on every frame so
     * each preview keeps its own state. The card grid has 32 states and the history has 64; larger
     * indices wrap by modulo and share a state.
     */
    private val historyPokemonStates = HashMap<Int, FloatingState>()

    // Estado
    private var activeTab = Tab.MEUS_ANUNCIOS
    private var createListingPanel: GtsCreateListingPanel? = null
    /**
     * showingCreateListing and createListingPanel are set and cleared together, and drawing and
     * click handling check both before delegating to the panel.
     */
    private var showingCreateListing = false

    // Inline unlist confirmation
    private var showUnlistConfirm = false
    /**
     * Set when a listing card is clicked, and sent in WithdrawListingPayload only if the player
     * confirms.
     */
    private var unlistListingId: UUID? = null

    // Inline toast notifications
    private var resultMessage = ""
    private var resultMessageTime: Long = 0L
    /**
     * drawToast shows resultMessage for 3000 ms after resultMessageTime; an empty message shows
     * nothing.
     */
    private var resultIsError = false

    // Histórico (via network)
    private var historyScroll = 0
    /**
     * Limits history loading to one network request per screen instance. Only the Atualizar button
     * on the history tab resets it.
     */
    private var historyRequested = false
    private var draggingHistory = false
    /**
     * Canvas-space Y of the previous drag event. Each drag step scrolls by the difference and then
     * stores the new Y here.
     */
    private var historyDragStartY = 0.0

    /**
     * Day/month and 24-hour time, formatted in the JVM default time zone and locale.
     */
    private val historyDateFormat = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())

    /**
     * Filling the maps in advance means the modulo lookups in renderPokemonInCard and
     * drawHistoryRow always find a state.
     */
    init {
        for (i in 0 until 32) {
            pokemonStates[i] = FloatingState()
        }
        for (i in 0 until 64) {
            historyPokemonStates[i] = FloatingState()
        }
    }

    /**
     * Only the references are replaced, and the next frame draws the new lists. An open
     * confirmation keeps the unlistListingId chosen before the update.
     */
    fun updateListings(all: List<PokemonSummary>, mine: List<PokemonSummary>) {
        this.allListings = all
        this.myListings = mine
    }

    /**
     * A failure keeps any open confirmation or create panel so the player can retry, while a
     * success closes both. The message goes through GtsUi.limpo before it is displayed.
     */
    fun showToast(success: Boolean, message: String) {
        resultIsError = !success
        resultMessage = GtsUi.limpo(message)
        resultMessageTime = System.currentTimeMillis()
        if (success) {
            showUnlistConfirm = false
            showingCreateListing = false
            createListingPanel = null
        }
    }

    override fun method_25421(): Boolean = false

    // ── Geometria dinâmica ──────────

    private fun tabRects(): Array<IntArray> {
        val labels = arrayOf("Meus Anúncios", "Lances Ativos", "Histórico")
        var bx = guiLeft + 15
        return Array(3) { i ->
            val w = GtsUi.larguraTexto(this.field_22793, labels[i]) + 16
            intArrayOf(bx, guiTop + 40, w, 16).also { bx += w + 6 }
        }
    }

    /**
     * Index i goes to column i % 4 and row i / 4. For i = 5 that is column 1, row 1, giving x 185
     * and y 98 + 10 + 82 = 190.
     */
    private fun cardRect(i: Int): IntArray {
        val col = i % GRID_COLS
        val row = i / GRID_COLS
        return intArrayOf(
            gridX + 8 + col * (cardW + 6),
            gridY + 10 + row * (CARD_H + GRID_GAP),
            cardW, CARD_H
        )
    }

    /**
     * Two buttons of 96 and 84 with a 6-pixel gap total 186 and are centred at x 12 + (640 - 186)
     * / 2 = 239. They span 239-335 and 341-425 at y 374 with height 20, and the click handler
     * tests the same y band.
     */
    private fun footerRects(): Array<IntArray> {
        val ws = intArrayOf(96, 84)
        val total = ws.sum() + 6
        var bx = guiLeft + (guiW - total) / 2
        return Array(2) { i ->
            intArrayOf(bx, guiTop + 340, ws[i], 20).also { bx += ws[i] + 6 }
        }
    }

    /** Retângulo do painel de confirmação: [x, y, w, h]. */
    private fun confirmBounds(): IntArray = intArrayOf(
        guiLeft + (guiW - 240) / 2,
        guiTop + (guiH - 96) / 2,
        240, 96
    )

    // ── Render ──────────────────────────────────────────────────────────

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The transform is computed again each frame, and mx/my then give the mouse position in
        // canvas space for every hover test below. The raw mouseX/mouseY are passed only to the
        // background and super calls.
        tf.compute(this.field_22789, this.field_22790)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Canvas fixo 664x424.
        val tr = this.field_22793
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Every return path after this point must reach tf.end, including the early return for the
        // create panel.
        tf.begin(ctx)

        GtsUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(ctx, tr, "MEUS ANÚNCIOS", guiLeft + guiW / 2, guiTop - 7)

        GtsUi.drawTexto(ctx, tr, "SEUS ANÚNCIOS NO GTS", guiLeft + 15, guiTop + 22, GtsUi.TEXT_DIM)

        // The balance pill is at least 80 wide, grows with the formatted balance and sits 15 from
        // the panel's right edge.
        val saldo = CurrencyFormatter.format(GtsClientData.balance) + " $"
        val saldoW = max(80, GtsUi.larguraTexto(tr, saldo) + 16)
        GtsUi.drawPill(ctx, tr, guiLeft + guiW - 15 - saldoW, guiTop + 16, saldoW, 16, saldo, GtsUi.DOURADO)

        // Painel de criação (substitui o grid quando ativo)
        if (showingCreateListing && createListingPanel != null) {
            // The create panel replaces tabs, grid, footer, tooltip, toast and confirmation.
            // tf.end is called before returning so begin and end stay paired.
            createListingPanel!!.render(ctx, mx, my, delta); tf.end(ctx); return
        }

        // ── Tabs ──
        val tabs = tabRects()
        // Must stay in the same order as the Tab entries and as the labels in tabRects, because
        // the tab widths are measured from those strings.
        val labels = arrayOf("Meus Anúncios", "Lances Ativos", "Histórico")
        for (i in 0..2) {
            val sel = activeTab.ordinal == i
            // The selected tab gets -1 as the mouse position, which lies outside every tab, so it
            // is never drawn as hovered.
            GtsUi.drawActionButton(
                ctx, tr, tabs[i][0], tabs[i][1], tabs[i][2], tabs[i][3], labels[i],
                if (sel) -1 else mx, if (sel) -1 else my,
                if (sel) GtsUi.INDIGO_CLARO else GtsUi.TEXT_MUTED
            )
            if (sel) GtsUi.drawBorda(ctx, tabs[i][0], tabs[i][1], tabs[i][2], tabs[i][3], GtsUi.HOVER_AZUL)
        }

        // ── Painel de conteúdo ──
        var hoveredCard = -1
        GtsUi.drawCardPalco(ctx, gridX, gridY, gridW, gridH, color = GtsUi.INDIGO)

        // Only the listings tab reports a hovered card. The other tabs leave hoveredCard at -1, so
        // no tooltip is shown there.
        when (activeTab) {
            Tab.MEUS_ANUNCIOS -> hoveredCard = drawMyListings(ctx, mx, my)
            Tab.LANCES_ATIVOS -> GtsUi.drawTextoCentrado(
                ctx, tr, "Lances ativos em breve", gridX + gridW / 2, gridY + gridH / 2 - 4, GtsUi.TEXT_DIM
            )
            Tab.HISTORICO -> drawHistoryList(ctx, tr, mx, my)
        }

        // ── Info de slots ──
        val fy = guiTop + 340
        if (activeTab == Tab.MEUS_ANUNCIOS) {
            // Counts only the player's own listings against the fixed limit, e.g. 3/12 SLOTS.
            GtsUi.drawTexto(ctx, tr, "${myListings.size}/$MAX_LISTING_SLOTS SLOTS", guiLeft + 15, fy + 6, GtsUi.TEXT_DIM)
        }

        // ── Rodapé: Atualizar + Voltar ──
        val rects = footerRects()
        GtsUi.drawActionButton(ctx, tr, rects[0][0], rects[0][1], rects[0][2], rects[0][3], "Atualizar", mx, my, GtsUi.ELETRICO)
        GtsUi.drawActionButton(ctx, tr, rects[1][0], rects[1][1], rects[1][2], rects[1][3], "Voltar", mx, my, GtsUi.TEXT_MUTED)

        // ── Tooltip rico do anúncio sob o mouse (só na aba) ──
        // Bloqueado quando o painel de confirm de unlist está aberto.
        if (!showUnlistConfirm && activeTab == Tab.MEUS_ANUNCIOS &&
            hoveredCard in 0 until myListings.size
        ) {
            // The range check above leaves out free slots, whose indices are at or beyond
            // myListings.size. The builder receives this screen's formatTime and effectiveExpiry
            // as callbacks.
            val tooltipLines = TooltipBuilder.buildLinesForListing(
                myListings[hoveredCard], { formatTime(it) }, { effectiveExpiry(it) }
            )
            ctx.method_51434(tr, tooltipLines, mx, my)
        }

        // The toast and the withdraw dialog are drawn after the grid and tooltip, at raised depths
        // of 280 and 400.
        drawToast(ctx, tr)

        // ── Confirmação inline de unlist ──
        if (showUnlistConfirm) drawUnlistConfirmOverlay(ctx, tr, mx, my)
        tf.end(ctx)
    }

    /** Grelha de anúncios próprios — retorna o índice do card sob o mouse (-1). */
    private fun drawMyListings(ctx: class_332, mx: Int, my: Int): Int {
        val tr = this.field_22793
        var hovered = -1
        // At least the 12 slots are drawn. The loop stops at the first card whose bottom would
        // pass the grid's bottom edge, so with the current sizes only indices 0-11 appear.
        val totalCards = max(MAX_LISTING_SLOTS, myListings.size)
        // Clips drawing to the grid interior; the ctx.method_44380 call at the end of the method
        // is paired with it, as in the history methods.
        tf.scissor(ctx, gridX + 1, gridY + 5, gridX + gridW - 1, gridY + gridH - 1)
        for (i in 0 until totalCards) {
            val r = cardRect(i)
            if (r[1] + CARD_H > gridY + gridH) break
            // Hover is suppressed while the withdraw confirmation is open, which also keeps the
            // tooltip from appearing.
            val hov = !showUnlistConfirm && mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])
            if (hov) hovered = i

            when {
                // An index below the list size shows that listing. A free slot below the limit
                // shows the 'Anunciar' prompt, which opens the create panel when clicked.
                i < myListings.size -> drawListingCard(ctx, r[0], r[1], r[2], r[3], myListings[i], hov, i)
                i < MAX_LISTING_SLOTS -> {
                    GtsUi.drawCard(ctx, r[0], r[1], r[2], r[3], hov)
                    GtsUi.drawTextoCentrado(ctx, tr, "+", r[0] + r[2] / 2, r[1] + 26,
                        if (hov) GtsUi.ESMERALDA else GtsUi.TEXT_MUTED)
                    GtsUi.drawTextoCentrado(ctx, tr, "Anunciar", r[0] + r[2] / 2, r[1] + 42,
                        if (hov) GtsUi.ESMERALDA else GtsUi.TEXT_MUTED)
                }
                else -> {
                    GtsUi.drawCard(ctx, r[0], r[1], r[2], r[3])
                    GtsUi.drawTextoCentrado(ctx, tr, "Bloqueado", r[0] + r[2] / 2, r[1] + 34, GtsUi.TEXT_MUTED)
                }
            }
        }
        ctx.method_44380()
        return hovered
    }

    /** Card horizontal: preview 3D | info | badge de tipo | retirar. Acento ELÉTRICO. */
    private fun drawListingCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
                                 listing: PokemonSummary, hovered: Boolean, cardIndex: Int) {
        val tr = this.field_22793
        GtsUi.drawCard(ctx, x, y, w, h, hovered, GtsUi.ELETRICO)

        // The left 44 pixels hold the preview, and the text starts 6 pixels to its right, at x +
        // 50.
        val previewW = 44
        // The preview area is 44 wide and h - 16 = 60 high, so renderPokemonInCard draws at scale
        // min(44, 60) * 0.5 = 22.
        renderPokemonInCard(ctx, listing, x + 4, y + 8, previewW, h - 16, cardIndex)

        val tx = x + previewW + 6
        val species = listing.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
        // Shiny listings get a '*' prefix and are drawn in gold. The name is cut to the card width
        // minus the preview and margins.
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, if (listing.shiny) "* $species" else species, w - previewW - 12),
            tx, y + 10, if (listing.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO)
        GtsUi.drawTexto(ctx, tr, "LV.${listing.level}", tx, y + 22, GtsUi.TEXT_DIM)
        GtsUi.drawBadgeTipo(ctx, tr, tx, y + 36, w - (previewW + 6) - 8, listing.auctionType)
        // Only a label: the mouse handler starts the withdrawal when any part of a filled card is
        // clicked.
        GtsUi.drawTexto(ctx, tr, "Retirar", tx, y + 55, GtsUi.VERMELHO)
    }

    private fun renderPokemonInCard(ctx: class_332, listing: PokemonSummary, areaX: Int, areaY: Int,
                                     areaW: Int, areaH: Int, stateIndex: Int) {
        // stateIndex % 32 keeps the lookup inside the filled map, so the elvis return is not
        // reached for non-negative indices.
        val state = pokemonStates[stateIndex % pokemonStates.size] ?: return
        // Aspects sent with the listing take priority. Only an empty set falls back to aspects
        // derived from the shiny, gender and neutered flags.
        state.currentAspects = listing.aspects.ifEmpty { buildAspects(listing) }
        try {
            // The matrix is pushed and moved to the top centre of the area at z 100, and the model
            // is drawn at half the smaller side of the area, with a minimum scale of 10.
            val pokemon = listing.toPokemon()
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((areaX + areaW / 2).toDouble(), (areaY + 1).toDouble(), 100.0)
            drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state,
                0f, (min(areaW, areaH) * 0.5f).coerceAtLeast(10f))
            ctx.method_51448().method_22909()
        } catch (e: Exception) {
            val s = listing.species.take(1).uppercase()
            GtsUi.drawTextoCentrado(ctx, this.field_22793, s, areaX + areaW / 2, areaY + areaH / 2 - 4, GtsUi.TEXT_PRIMARY)
        }
    }

    /**
     * A gender other than male or female adds no gender aspect, so the returned set may be empty.
     */
    private fun buildAspects(listing: PokemonSummary): Set<String> {
        val s = mutableSetOf<String>()
        if (listing.shiny) s.add("shiny")
        when (listing.gender) {
            Gender.MALE -> s.add("male")
            Gender.FEMALE -> s.add("female")
            else -> {}
        }
        if (listing.isNeutered) s.add("neutered")
        return s
    }

    // ── Histórico (via networking, scrollável) ───────────────────────

    private fun drawHistoryList(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Sends the request the first time the tab is shown. The list is then read from
        // GtsClientData on every frame, so entries appear once that store is filled.
        ensureHistoryRequested()
        val entries = GtsClientData.playerHistory
        val loading = GtsClientData.playerHistoryLoading

        // During a reload, entries already held stay on screen. The loading text shows only when
        // nothing is held yet.
        if (loading && entries.isEmpty()) {
            GtsUi.drawTextoCentrado(ctx, tr, "Carregando histórico...", gridX + gridW / 2, gridY + gridH / 2 - 4, GtsUi.TEXT_DIM)
            return
        }
        if (entries.isEmpty()) {
            GtsUi.drawTextoCentrado(ctx, tr, "Nenhuma transação registrada ainda.", gridX + gridW / 2, gridY + gridH / 2 - 10, GtsUi.TEXT_DIM)
            GtsUi.drawTextoCentrado(ctx, tr, "Venda, compre ou troque para aparecer aqui.", gridX + gridW / 2, gridY + gridH / 2 + 4, GtsUi.TEXT_DIM)
            return
        }

        // Worked: 10 entries take 10 * 34 = 340 pixels against 257 - 20 = 237 visible, so the
        // scroll runs from 0 to 103. Clamping here covers a list that shrinks after a reload.
        val maxScroll = maxHistoryScroll()
        historyScroll = historyScroll.coerceIn(0, maxScroll)
        tf.scissor(ctx, gridX + 1, gridY + 5, gridX + gridW - 1, gridY + gridH - 1)

        // Rows start 10 below the grid top and move up by the scroll offset. Rows wholly outside
        // the grid are skipped but still advance rowY.
        var rowY = gridY + 10 - historyScroll
        for ((index, entry) in entries.withIndex()) {
            if (rowY + HIST_ROW_H >= gridY && rowY <= gridY + gridH) {
                drawHistoryRow(ctx, tr, gridX + 8, rowY, gridW - 22, entry, index)
            }
            rowY += HIST_STRIDE
        }
        ctx.method_44380()

        if (maxScroll > 0) {
            // The thumb size is the visible fraction, e.g. 239 / 340 for 10 entries, and its
            // position is the scroll divided by maxScroll.
            GtsUi.drawScrollbar(ctx, gridX + gridW - 10, gridY + 10, gridH - 18,
                (gridH - 18).toFloat() / (entries.size * HIST_STRIDE), historyScroll.toFloat() / maxScroll)
        }
    }

    private fun drawHistoryRow(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int,
                                entry: PlayerHistoryEntry, index: Int) {
        // Sales add money and purchases subtract it. Trades carry no sign, and any unknown
        // direction shows '?' in dim text.
        val (badgeLabel, badgeColor, sign) = when (entry.direction) {
            "SOLD" -> Triple("VENDA", GtsUi.ESMERALDA, "+")
            "AUCTION_SOLD" -> Triple("LEILÃO", GtsUi.ESMERALDA, "+")
            "BOUGHT" -> Triple("COMPRA", GtsUi.ELETRICO, "-")
            "AUCTION_WON" -> Triple("LEILÃO", GtsUi.ELETRICO, "-")
            "TRADE_OUT", "TRADE_IN" -> Triple("TROCA", GtsUi.INDIGO_CLARO, "")
            else -> Triple("?", GtsUi.TEXT_DIM, "")
        }

        GtsUi.drawCard(ctx, x, y, w, HIST_ROW_H, color = badgeColor)

        // Mini preview 3D do Pokémon da transação
        val previewW = 30
        // index % 64 keeps the lookup inside the filled map.
        val state = historyPokemonStates[index % historyPokemonStates.size]
        if (state != null) {
            // A history entry supplies only the shiny flag, so no gender or other aspects are
            // applied to this preview.
            val aspectsSet = mutableSetOf<String>()
            if (entry.shiny) aspectsSet.add("shiny")
            state.currentAspects = aspectsSet
            // The two flags record which of the scissor and the matrix push have happened. If
            // drawProfile throws, the catch block undoes exactly those steps.
            var scissored = false
            var pushed = false
            try {
                // The model id is the species name in lower case, in the cobblemon namespace.
                val speciesId = class_2960.method_60655("cobblemon", entry.species.lowercase())
                // Top and bottom are clamped to the grid interior, so the preview of a partly
                // scrolled row does not draw outside the list.
                tf.scissor(ctx, x + 4, maxOf(y + 4, gridY + 5), x + 4 + previewW,
                    minOf(y + HIST_ROW_H - 2, gridY + gridH - 5))
                scissored = true
                ctx.method_51448().method_22903()
                pushed = true
                ctx.method_51448().method_22904((x + 4 + previewW / 2).toDouble(), (y + 5).toDouble(), 100.0)
                drawProfile(speciesId, ctx.method_51448(), state, 0f, 12f)
                ctx.method_51448().method_22909()
                pushed = false
                ctx.method_44380()
                scissored = false
            } catch (e: Exception) {
                if (pushed) ctx.method_51448().method_22909()
                if (scissored) ctx.method_44380()
            }
        }

        val tx = x + previewW + 10
        val species = entry.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, if (entry.shiny) "* $species" else species, 150),
            tx, y + 6, if (entry.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO)
        // The name is cut to 150 pixels, so the level drawn at tx + 160 does not overlap it.
        GtsUi.drawTexto(ctx, tr, "LV.${entry.level}", tx + 160, y + 6, GtsUi.TEXT_DIM)

        // Sales use 'para', purchases use 'de', and trades or unknown directions use 'com' before
        // the counterparty name.
        val vsPrefix = when (entry.direction) {
            "SOLD", "AUCTION_SOLD" -> "para "; "BOUGHT", "AUCTION_WON" -> "de "; else -> "com "
        }
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, "$badgeLabel $vsPrefix${GtsUi.limpo(entry.counterpartyName)}", 220),
            tx, y + 18, badgeColor)

        // Trade rows show the species given or received instead of a price, with '?' when
        // tradedSpecies is empty. Other rows show the signed price, green for '+' and red
        // otherwise.
        val (valueLabel, valueColor) = if (entry.direction == "TRADE_OUT" || entry.direction == "TRADE_IN") {
            val traded = entry.tradedSpecies.ifEmpty { "?" }.replaceFirstChar { it.uppercase(Locale.ROOT) }
            Pair((if (entry.direction == "TRADE_OUT") "deu: " else "recebeu: ") + traded, GtsUi.INDIGO_CLARO)
        } else {
            Pair("$sign ${CurrencyFormatter.format(entry.price)}", if (sign == "+") GtsUi.ESMERALDA else GtsUi.VERMELHO)
        }
        // Value and date are both right-aligned 10 pixels from the row's right edge.
        GtsUi.drawTexto(ctx, tr, valueLabel, x + w - 10 - GtsUi.larguraTexto(tr, valueLabel), y + 6, valueColor)

        val dateLabel = historyDateFormat.format(Date(entry.timestamp))
        GtsUi.drawTexto(ctx, tr, dateLabel, x + w - 10 - GtsUi.larguraTexto(tr, dateLabel), y + 18, GtsUi.TEXT_DIM)
    }

    /**
     * Content height minus the visible height, both in canvas pixels; zero when every entry fits.
     */
    private fun maxHistoryScroll() =
        max(0, GtsClientData.playerHistory.size * HIST_STRIDE - (gridH - 20))

    /**
     * beginPlayerHistoryLoad runs before the send, so the loading state is already set when the
     * request goes out.
     */
    private fun ensureHistoryRequested() {
        if (historyRequested) return
        historyRequested = true
        GtsClientData.beginPlayerHistoryLoad()
        ClientPlayNetworking.send(RequestPlayerHistoryPayload)
    }

    private fun drawToast(ctx: class_332, tr: class_327) {
        // Nothing is drawn for an empty message, or once 3 seconds have passed since showToast.
        if (resultMessage.isEmpty() || System.currentTimeMillis() - resultMessageTime >= 3000) return
        val cor = if (resultIsError) GtsUi.VERMELHO else GtsUi.ESMERALDA
        val display = GtsUi.truncateKit(tr, resultMessage, guiW - 80)
        // The toast is the text width plus 24, capped at the panel width minus 40, and centred
        // horizontally.
        val w = min(guiW - 40, GtsUi.larguraTexto(tr, display) + 24)
        val x = guiLeft + (guiW - w) / 2

        ctx.method_51448().method_22903()
        // z 280 lifts the toast above the card grid and the 3D previews drawn at z 100.
        ctx.method_51448().method_46416(0f, 0f, 280f)
        GtsUi.drawCard(ctx, x, guiTop + 34, w, 18, color = cor)
        GtsUi.drawTextoCentrado(ctx, tr, display, x + w / 2, guiTop + 40, cor)
        ctx.method_51448().method_22909()
    }

    /**
     * Confirmação inline da retirada.
     */
    private fun drawUnlistConfirmOverlay(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        ctx.method_51448().method_22903()
        // z 400 places the dimming layer and the dialog above the toast at 280.
        ctx.method_51448().method_46416(0f, 0f, 400f)
        ctx.method_25294(guiLeft + 4, guiTop + 4, guiLeft + guiW - 4, guiTop + guiH - 4, GtsUi.c(0, 0, 0, 130))
        // Worked: the dialog sits at x 212, y 176 and measures 240x96. Each button is (240 - 34) /
        // 2 = 103 wide, Remover at 226-329 and Cancelar at 335-438, both at y 242-262. The click
        // handler recomputes these same numbers.
        val (px, py, pw, ph) = confirmBounds().let { listOf(it[0], it[1], it[2], it[3]) }
        GtsUi.drawCardPalco(ctx, px, py, pw, ph, color = GtsUi.VERMELHO)
        GtsUi.drawTextoCentrado(ctx, tr, "Remover este anúncio?", px + pw / 2, py + 14, GtsUi.TEXT_PRIMARY)
        GtsUi.drawTextoCentrado(ctx, tr, "O Pokémon será devolvido a você.", px + pw / 2, py + 30, GtsUi.TEXT_DIM)
        val bw = (pw - 34) / 2
        GtsUi.drawActionButton(ctx, tr, px + 14, py + ph - 30, bw, 20, "Remover", mx, my, GtsUi.VERMELHO)
        GtsUi.drawActionButton(ctx, tr, px + pw - 14 - bw, py + ph - 30, bw, 20, "Cancelar", mx, my, GtsUi.TEXT_MUTED)
        ctx.method_51448().method_22909()
    }

    // ── Input ───────────────────────────────────────────────────────────

    private fun cardIndexAt(mx: Int, my: Int): Int {
        // Uses the same geometry and row cut-off as drawMyListings, so both must change together.
        // Unlike the draw loop it ignores the confirmation state, because the click handler checks
        // that first.
        val totalCards = max(MAX_LISTING_SLOTS, myListings.size)
        for (i in 0 until totalCards) {
            val r = cardRect(i)
            if (r[1] + CARD_H > gridY + gridH) break
            if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) return i
        }
        return -1
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; any other button goes straight to the default
        // handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()

        // Painel de criação
        if (showingCreateListing && createListingPanel != null) {
            // While the create panel is open it receives every left click, and its result is
            // returned unchanged.
            return createListingPanel!!.mouseClicked(mx, my, button)
        }

        // Confirmação inline de retirada
        if (showUnlistConfirm) {
            val (px, py, pw, ph) = confirmBounds().let { listOf(it[0], it[1], it[2], it[3]) }
            val bw = (pw - 34) / 2
            if (my in (py + ph - 30) until (py + ph - 10)) {
                if (mx in (px + 14) until (px + 14 + bw)) {
                    GtsUi.playClick()
                    // The dialog closes immediately after the send; nothing here waits for the
                    // server's answer.
                    unlistListingId?.let { ClientPlayNetworking.send(WithdrawListingPayload(it)) }
                    showUnlistConfirm = false
                    return true
                }
                if (mx in (px + pw - 14 - bw) until (px + pw - 14)) {
                    GtsUi.playClick()
                    showUnlistConfirm = false
                    return true
                }
            }
            // Any left click outside the two buttons is consumed, so tabs, footer and cards cannot
            // be reached while the dialog is open.
            return true // bloqueia cliques fora do painel enquanto confirma
        }

        // Tabs
        val tabs = tabRects()
        for (i in 0..2) {
            if (mx in tabs[i][0] until (tabs[i][0] + tabs[i][2]) && my in tabs[i][1] until (tabs[i][1] + tabs[i][3])) {
                GtsUi.playClick()
                // Tab.values()[i] relies on the tab rectangles being in enum order.
                val newTab = Tab.values()[i]
                if (newTab != activeTab) {
                    activeTab = newTab
                    // The scroll resets only when switching to history. Clicking the already
                    // active tab changes nothing but still plays the click.
                    if (newTab == Tab.HISTORICO) historyScroll = 0
                }
                return true
            }
        }

        // Rodapé
        val rects = footerRects()
        // Same y band as footerRects, 374 to 394.
        if (my in (guiTop + 340) until (guiTop + 360)) {
            if (mx in rects[0][0] until (rects[0][0] + rects[0][2])) {
                GtsUi.playClick()
                // Atualizar only acts on the history tab: it clears the request flag so a new
                // request is sent. On other tabs it only plays the click.
                if (activeTab == Tab.HISTORICO) {
                    historyRequested = false; historyScroll = 0
                    ensureHistoryRequested()
                }
                return true
            }
            if (mx in rects[1][0] until (rects[1][0] + rects[1][2])) {
                GtsUi.playClick()
                // Back passes the current lists to a new GtsAuctionHouseScreen.
                this.field_22787?.method_1507(GtsAuctionHouseScreen(allListings, myListings))
                return true
            }
        }

        // Conteúdo por aba
        when (activeTab) {
            Tab.MEUS_ANUNCIOS -> {
                val idx = cardIndexAt(mx, my)
                if (idx >= 0) {
                    GtsUi.playClick()
                    when {
                        // A filled card opens the withdraw dialog for that listing, and a free
                        // slot opens the create panel.
                        idx < myListings.size -> {
                            unlistListingId = myListings[idx].listingId
                            showUnlistConfirm = true
                        }
                        idx < MAX_LISTING_SLOTS -> openCreateListingPanel()
                    }
                    return true
                }
            }
            Tab.HISTORICO -> {
                // Dragging starts only inside the grid, and only when the list is taller than the
                // visible area. The start Y is kept in canvas space, like the later drag events.
                if (mx in gridX until gridX + gridW && my in gridY until gridY + gridH && maxHistoryScroll() > 0) {
                    draggingHistory = true; historyDragStartY = tf.localY(mouseY); return true
                }
            }
            else -> {}
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    private fun openCreateListingPanel() {
        // The callback given to the panel closes it the same way Escape does.
        createListingPanel = GtsCreateListingPanel(gridX, gridY, gridW, gridH) {
            showingCreateListing = false; createListingPanel = null
        }
        showingCreateListing = true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && draggingHistory) {
            val cur = tf.localY(mouseY)
            // Worked: dragging the pointer down 20 pixels lowers the scroll by 20, so the content
            // follows the pointer. The result is clamped to 0..maxHistoryScroll.
            historyScroll = (historyScroll - (cur - historyDragStartY).toInt()).coerceIn(0, maxHistoryScroll())
            historyDragStartY = cur; return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A release ends only a history drag; other releases go to the default handling.
        if (button == 0 && draggingHistory) { draggingHistory = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
        if (activeTab == Tab.HISTORICO && mx in gridX until gridX + gridW && my in gridY until gridY + gridH) {
            // Each wheel notch of 1.0 scrolls 17 pixels, half a row stride. Scrolling up gives a
            // positive verticalAmount and so lowers the offset.
            historyScroll = (historyScroll - (verticalAmount * HIST_STRIDE / 2).toInt()).coerceIn(0, maxHistoryScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes the innermost layer first: the create panel, then the confirmation, and
        // only then returns to the auction house screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (showingCreateListing) { showingCreateListing = false; createListingPanel = null; return true }
            if (showUnlistConfirm) { showUnlistConfirm = false; return true }
            this.field_22787?.method_1507(GtsAuctionHouseScreen(allListings, myListings)); return true
        }
        // While the create panel is open, every other key goes to it and its result is returned.
        if (showingCreateListing && createListingPanel != null) return createListingPanel!!.keyPressed(keyCode, scanCode, modifiers)
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters reach the create panel only while it is open; otherwise they take the
        // default path.
        if (showingCreateListing && createListingPanel != null) return createListingPanel!!.charTyped(chr, modifiers)
        return super.method_25400(chr, modifiers)
    }

    /**
     * Bid auctions with a positive expiresAt use that value. Every other listing expires
     * 86,400,000 ms, one day, after its timestamp.
     */
    internal fun effectiveExpiry(l: PokemonSummary): Long =
        if (l.auctionType == AuctionType.BID_AUCTION && l.expiresAt > 0L) l.expiresAt else l.timestamp + 86_400_000L

    /**
     * Worked: 3725 gives 1 hour and 2 minutes, '1h 2m'; 125 gives '2m 05s'; 45 gives '45s'; zero
     * or less gives 'Expirado'. Seconds are dropped once hours are shown.
     */
    internal fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val hours = totalSeconds / 3600; val minutes = (totalSeconds % 3600) / 60
        if (hours > 0) return "${hours}h ${minutes}m"
        val seconds = totalSeconds % 60
        return if (minutes > 0) String.format("${minutes}m %02ds", seconds) else "${seconds}s"
    }
}
