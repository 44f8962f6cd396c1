/*
 * Shows GTS market listings on a fixed 664×424 canvas and lets the player filter, sort, page, pin
 * and buy them. Listings flow from allListings through applyFilters into filtered (sorted, pinned
 * first) and then pageSlice, a page of up to 12 cards. Rendering and click handling share the same
 * rectangle helpers, so what is drawn and what is hit stay aligned; mouse coordinates always pass
 * through tf first. Any change to filters, search text, page or pins must be followed by
 * applyFilters, or the cards and page count go stale. A purchase runs openConfirm, then the
 * overlay's Confirmar button, which sends PurchasePokemonPayload.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.PurchasePokemonPayload
import com.veldanix.gts.common.util.CurrencyFormatter

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Tela principal do GTS — Casa de Leilões.
 * Renderiza num canvas fixo em espaço local (CanvasTransform).
 */
@Environment(EnvType.CLIENT)
class GtsAuctionHouseScreen(
    allListings: List<PokemonSummary>,
    myListings: List<PokemonSummary>
) : class_437(GtsUi.kit("GTS")) {

    /**
     * Mutable copies of the constructor lists, so updateListings can swap in new data without
     * building a new screen.
     */
    private var allListings: List<PokemonSummary> = allListings
    private var myListings: List<PokemonSummary> = myListings

    // ── Canvas ───────────────────────────────────────────────────────────────────
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    // ── Layout (canvas-local) ────────────────────────────────────────────────────
    private val guiLeft = PANEL_X
    /**
     * Panel rectangle in canvas-local units; every other position is an offset from these.
     */
    private val guiTop  = PANEL_Y
    private val guiW    = PANEL_W
    private val guiH    = PANEL_H

    /**
     * Card stage: 15px inside the panel on each side and 64px below its top, leaving room for the
     * title and toolbar rows.
     */
    private val gridX = guiLeft + 15
    private val gridY = guiTop + 64
    private val gridW = guiW - 30
    private val gridH = 257
    /**
     * Four columns with 8px padding on each side and three 6px gaps: (610 - 16 - 18) / 4 = 144px
     * per card.
     */
    private val cardW = (gridW - 16 - 3 * 6) / 4

    // ── Estado dos pokémon 3D (um por slot de cartão) ────────────────────────────
    private val pokemonStates = HashMap<Int, FloatingState>()

    // ── Filtros ──────────────────────────────────────────────────────────────────
    private var selectedSortIndex   = 0
    private var selectedTypeIndex   = 0
    private var selectedRarityIndex = 0
    private var sortDropdownOpen    = false
    private var typeDropdownOpen    = false
    private var rarityDropdownOpen  = false
    private var searchText          = ""
    private var searchFocused       = false
    /**
     * Insert and delete position in searchText, kept within 0..searchText.length by the key and
     * char handlers.
     */
    private var cursorPos           = 0
    /**
     * One-based page number; applyFilters clamps it into 1..totalPages.
     */
    private var currentPage         = 1
    private var totalPages          = 1

    // ── Compra ───────────────────────────────────────────────────────────────────
    private var showConfirm      = false
    /**
     * Only looked up inside filtered; if the listing is no longer there, drawConfirmOverlay closes
     * the overlay itself.
     */
    private var confirmListingId: UUID? = null

    /**
     * Pins are held by listing UUID and survive both filter changes and updateListings.
     */
    private val pinnedListings = mutableSetOf<UUID>()

    /**
     * filtered is the whole sorted result used for counts and confirm lookups; pageSlice is the
     * subList of it for currentPage.
     */
    private var filtered:  List<PokemonSummary> = emptyList()
    private var pageSlice: List<PokemonSummary> = emptyList()

    /**
     * Computes the transform and fills pageSlice before the first frame, so cards appear without
     * waiting for an input event.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(this.field_22789, this.field_22790)
        applyFilters()
    }

    override fun method_25421(): Boolean = false

    init {
        // One FloatingState per card slot (0..11, matching PAGE_SIZE). State is keyed by slot, not
        // by listing, so a slot reuses its state when the page changes.
        repeat(12) { pokemonStates[it] = FloatingState() }
    }

    /**
     * Replaces both lists and refilters; the current page is kept unless the new result has fewer
     * pages.
     */
    fun updateListings(all: List<PokemonSummary>, mine: List<PokemonSummary>) {
        this.allListings = all
        this.myListings  = mine
        applyFilters()
    }

    private fun applyFilters() {
        // Case-insensitive substring match against species or sellerName; a blank query matches
        // everything.
        val q = searchText.lowercase().trim()
        // The selected indices map to the key arrays, which run parallel to the option labels
        // shown in the dropdowns.
        val type = TYPE_KEYS[selectedTypeIndex]
        val rarity = RARITY_KEYS[selectedRarityIndex]

        val base = allListings.filter { listing ->
            val nameOk = q.isEmpty() ||
                listing.species.lowercase().contains(q) ||
                listing.sellerName.lowercase().contains(q)
            // Maps the type key to an AuctionType; "ALL" and unknown keys pass every listing.
            val typeOk = when (type) {
                "ALL" -> true
                "BUY_NOW" -> listing.auctionType == AuctionType.BUY_NOW
                "BID" -> listing.auctionType == AuctionType.BID_AUCTION
                "TRADE" -> listing.auctionType == AuctionType.TRADE
                else -> true
            }
            // Shiny uses the listing flag; the other rarities need an exact lowercase label in
            // listing.labels.
            val rarityOk = when (rarity) {
                "ALL" -> true
                "SHINY" -> listing.shiny
                "LEGENDARY" -> listing.labels.contains("legendary")
                "MYTHICAL" -> listing.labels.contains("mythical")
                "ULTRA_BEAST" -> listing.labels.contains("ultra_beast")
                "PARADOX" -> listing.labels.contains("paradox")
                else -> true
            }
            // A listing must pass all three checks to stay in the list.
            nameOk && typeOk && rarityOk
        }

        // Indices follow SORT_OPTIONS order. Kotlin's sortedBy is stable, so equal keys keep their
        // incoming order.
        val sorted = when (selectedSortIndex) {
            // Soonest expiry first, using effectiveExpiry so that non-bid listings get a 24h
            // window after their timestamp.
            0 -> base.sortedBy { effectiveExpiry(it) }
            1 -> base.sortedBy { it.price }
            2 -> base.sortedByDescending { it.price }
            3 -> base.sortedByDescending { it.timestamp }
            // Highest rarityScore first: mythical, then legendary, then shiny, then the rest.
            4 -> base.sortedByDescending { rarityScore(it) }
            else -> base
        }

        // Fixar primeiro (pinned listings sempre no topo)
        filtered = pinnedFirst(sorted)

        // Integer division truncates toward zero, so 0 results give (-1/12)+1 = 1 page, 12 results
        // give 1, and 13 results give 2.
        totalPages  = ((filtered.size - 1) / PAGE_SIZE + 1).coerceAtLeast(1)
        if (currentPage > totalPages) currentPage = totalPages
        if (currentPage < 1) currentPage = 1
        // Example: page 2 of 13 results gives from = 12 and to = 13, so the page holds one card.
        val from = (currentPage - 1) * PAGE_SIZE
        val to   = (from + PAGE_SIZE).coerceAtMost(filtered.size)
        pageSlice = if (from < filtered.size) filtered.subList(from, to) else emptyList()
    }

    /**
     * partition keeps the relative order inside each group, so pinned and unpinned listings both
     * stay sorted.
     */
    private fun pinnedFirst(list: List<PokemonSummary>): List<PokemonSummary> {
        if (pinnedListings.isEmpty()) return list
        val (pinned, rest) = list.partition { it.listingId in pinnedListings }
        return pinned + rest
    }

    /** Expiração efetiva: leilões de lance usam expiresAt; os demais, timestamp + 24h. */
    internal fun effectiveExpiry(l: PokemonSummary): Long =
        if (l.auctionType == AuctionType.BID_AUCTION && l.expiresAt > 0) l.expiresAt
        else l.timestamp + 24 * 60 * 60 * 1000L

    /**
     * The first matching branch wins, so a shiny legendary scores 2, not 3.
     */
    private fun rarityScore(l: PokemonSummary): Int = when {
        "mythical" in l.labels -> 3
        "legendary" in l.labels -> 2
        l.shiny -> 1
        else -> 0
    }

    // ── Geometria dos controles (coords locais do canvas) ────────────────────────

    private fun dropdownRects(): Array<IntArray> {
        // All three toolbar controls share the row at guiTop+40 with height 16. Each array is [x,
        // y, w, h], and the buttons sit 6px apart.
        val y = guiTop + 40
        val h = 16
        return arrayOf(
            intArrayOf(guiLeft + 15, y, 118, h),   // ORDEM
            intArrayOf(guiLeft + 139, y, 78, h),   // TIPO
            intArrayOf(guiLeft + 223, y, 90, h)    // RARIDADE
        )
    }

    private fun searchRect(): IntArray {
        val x = guiLeft + 319
        // The search box starts 6px after the rarity button and stretches to 15px from the panel's
        // right edge: 640 - 15 - 319 = 306px wide.
        return intArrayOf(x, guiTop + 40, guiLeft + guiW - 15 - x, 16)
    }

    /**
     * Slot i goes to column i % 4 and row i / 4, with 82px row pitch. For example, i = 5 gives x =
     * gridX + 158 and y = gridY + 92.
     */
    private fun cardRect(i: Int): IntArray {
        val col = i % 4
        val row = i / 4
        val x = gridX + 8 + col * (cardW + 6)
        val y = gridY + 10 + row * 82
        return intArrayOf(x, y, cardW, CARD_H)
    }

    /**
     * The four footer buttons are 82+108+104+68 wide plus 3×6 in gaps, 380 in total, so they start
     * at guiLeft + 130. Their order is the index the click handler uses.
     */
    private fun footerRects(): Array<IntArray> {
        val y = guiTop + 340
        val labels = intArrayOf(82, 108, 104, 68)
        val gap = 6
        val total = labels.sum() + gap * (labels.size - 1)
        var x = guiLeft + (guiW - total) / 2
        return Array(labels.size) { i ->
            val r = intArrayOf(x, y, labels[i], 20)
            // The Array initializer runs in index order, so advancing the captured x places each
            // button right after the previous one.
            x += labels[i] + gap
            r
        }
    }

    /**
     * The right arrow sits 68px after the left one. The 42px between them, with 4px margins, holds
     * the page counter.
     */
    private fun pageArrowRects(): Array<IntArray> {
        val x = guiLeft + 15
        val y = guiTop + 340
        return arrayOf(
            intArrayOf(x, y, 18, 20),
            intArrayOf(x + 18 + 4 + 42 + 4, y, 18, 20)
        )
    }

    /**
     * A 240×110 dialog centred in the panel, at guiLeft + 200 and guiTop + 135.
     */
    private fun confirmBounds(): IntArray {
        val w = 240
        val h = 110
        val x = guiLeft + (guiW - w) / 2
        val y = guiTop + (guiH - h) / 2
        return intArrayOf(x, y, w, h)
    }

    // ── RENDER ────────────────────────────────────────────────────────────────────

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /**
     * Recomputes the transform every frame and converts the mouse position to canvas-local units
     * for all hover tests.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(this.field_22789, this.field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()
        val tr = this.field_22793

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Everything between tf.begin and tf.end is drawn in canvas-local coordinates.
        tf.begin(ctx)

        // ── Painel principal ──
        GtsUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(ctx, tr, "GTS", guiLeft + guiW / 2, guiTop - 7)
        GtsUi.drawTexto(ctx, tr, "CASA DE LEILÕES", guiLeft + 15, guiTop + 22, GtsUi.TEXT_DIM)

        // Saldo
        val saldo = "${CurrencyFormatter.format(GtsClientData.balance)} $"
        // The balance pill is at least 80px wide, otherwise text width plus 16, and is
        // right-aligned 15px in from the panel edge.
        val saldoW = maxOf(80, GtsUi.larguraTexto(tr, saldo) + 16)
        GtsUi.drawPill(ctx, tr, guiLeft + guiW - 15 - saldoW, guiTop + 16, saldoW, 16, saldo, GtsUi.DOURADO)

        // ── Toolbar ──
        val dd = dropdownRects()
        GtsUi.drawDropdownButton(ctx, tr, dd[0][0], dd[0][1], dd[0][2],
            SORT_OPTIONS[selectedSortIndex], mx, my, sortDropdownOpen, GtsUi.INDIGO_CLARO)
        // Type and rarity labels show muted at index 0 (no filter) and highlighted when a filter
        // is active.
        GtsUi.drawDropdownButton(ctx, tr, dd[1][0], dd[1][1], dd[1][2],
            TYPE_OPTIONS[selectedTypeIndex], mx, my, typeDropdownOpen,
            if (selectedTypeIndex == 0) GtsUi.TEXT_MUTED else GtsUi.ELETRICO)
        GtsUi.drawDropdownButton(ctx, tr, dd[2][0], dd[2][1], dd[2][2],
            RARITY_OPTIONS[selectedRarityIndex], mx, my, rarityDropdownOpen,
            if (selectedRarityIndex == 0) GtsUi.TEXT_MUTED else GtsUi.ELETRICO)
        drawSearchBar(ctx, mx, my)

        // ── Palco dos cartões ──
        GtsUi.drawCardPalco(ctx, gridX, gridY, gridW, gridH, false, GtsUi.INDIGO)

        var hoveredCard = -1
        if (pageSlice.isEmpty()) {
            // "Carregando..." shows only when there are no listings at all; otherwise the filters
            // matched nothing.
            val msg = if (allListings.isEmpty()) "Carregando..." else "Nenhum anúncio encontrado"
            GtsUi.drawTextoCentrado(ctx, tr, msg, gridX + gridW / 2, gridY + gridH / 2 - 4, GtsUi.TEXT_DIM)
        } else {
            // Clips card drawing to the inside of the card stage.
            tf.scissor(ctx, gridX + 1, gridY + 5, gridX + gridW - 1, gridY + gridH - 1)
            // take(PAGE_SIZE) caps the loop at 12 slots, the number of FloatingStates created in
            // init.
            for (i in pageSlice.indices.take(PAGE_SIZE)) {
                val r = cardRect(i)
                val listing = pageSlice[i]
                // Sem hover nos cartões enquanto um dropdown está aberto.
                val hov = popupAberto() == null &&
                    mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3]
                // Remembered so the tooltip can be drawn last, above every card.
                if (hov) hoveredCard = i
                drawAuctionCard(ctx, r[0], r[1], r[2], r[3], listing, hov, i)
            }
            ctx.method_44380()
        }

        // ── Footer ──
        val fy = guiTop + 340
        val arrows = pageArrowRects()
        GtsUi.drawActionButton(ctx, tr, arrows[0][0], arrows[0][1], arrows[0][2], arrows[0][3],
            "<", mx, my, if (currentPage > 1) GtsUi.ELETRICO else GtsUi.TEXT_MUTED)
        // Centres the counter in the 42px gap: 18 + 4 + 21 from the left arrow's x.
        GtsUi.drawTextoCentrado(ctx, tr, "$currentPage/$totalPages",
            arrows[0][0] + 18 + 4 + 21, fy + 6, GtsUi.TEXT_DIM)
        GtsUi.drawActionButton(ctx, tr, arrows[1][0], arrows[1][1], arrows[1][2], arrows[1][3],
            ">", mx, my, if (currentPage < totalPages) GtsUi.ELETRICO else GtsUi.TEXT_MUTED)
        val rects = footerRects()
        GtsUi.drawActionButton(ctx, tr, rects[0][0], rects[0][1], rects[0][2], rects[0][3],
            "Atualizar", mx, my, GtsUi.ELETRICO)
        GtsUi.drawActionButton(ctx, tr, rects[1][0], rects[1][1], rects[1][2], rects[1][3],
            "Meus Anúncios", mx, my, GtsUi.INDIGO_CLARO)
        GtsUi.drawActionButton(ctx, tr, rects[2][0], rects[2][1], rects[2][2], rects[2][3],
            "Wonder Trade", mx, my, GtsUi.ESMERALDA)
        GtsUi.drawActionButton(ctx, tr, rects[3][0], rects[3][1], rects[3][2], rects[3][3],
            "Fechar", mx, my, GtsUi.TEXT_MUTED)
        // Counts every filtered listing across all pages, not just the current page.
        val count = "${filtered.size} ANÚNCIOS"
        GtsUi.drawTexto(ctx, tr, count,
            guiLeft + guiW - 15 - GtsUi.larguraTexto(tr, count), fy + 6, GtsUi.TEXT_DIM)

        // ── Popup do dropdown aberto (por último, acima de tudo) ──
        popupAberto()?.let { drawDropdownList(ctx, tr, it, mx, my) }

        // Drawn after the dropdown list so the dialog covers it.
        if (showConfirm) drawConfirmOverlay(ctx, mx, my)

        // ── Tooltip do cartão hovered ──
        if (!showConfirm && popupAberto() == null && hoveredCard in pageSlice.indices) {
            // The tooltip is suppressed while a dialog or dropdown is open. Times are rendered
            // with formatTime.
            val lines = TooltipBuilder.buildLinesForListing(pageSlice[hoveredCard],
                { CurrencyFormatter.format(it) }, { formatTime(it) })
            ctx.method_51434(tr, lines, mx, my)
        }

        // Closes the canvas section opened by tf.begin.
        tf.end(ctx)
    }

    /** Índice do dropdown aberto (0=ordem, 1=tipo, 2=raridade) ou null. */
    private fun popupAberto(): Int? = when {
        // The click handler opens at most one list at a time; this order decides precedence if
        // several flags were set.
        sortDropdownOpen -> 0
        typeDropdownOpen -> 1
        rarityDropdownOpen -> 2
        else -> null
    }

    private fun drawSearchBar(ctx: class_332, mx: Int, my: Int) {
        val tr = this.field_22793
        val sr = searchRect()
        GtsUi.drawCard(ctx, sr[0], sr[1], sr[2], sr[3], searchFocused)
        GtsUi.drawLupa(ctx, sr[0] + 6, sr[1] + 5)
        // The placeholder appears only when the box is empty and unfocused.
        if (searchText.isEmpty() && !searchFocused) {
            GtsUi.drawTexto(ctx, tr, "Pesquisar...", sr[0] + 18, sr[1] + 5, GtsUi.TEXT_MUTED)
        } else {
            // Truncates 38px short of the box width to leave room for the magnifier and the clear
            // "X".
            val shown = GtsUi.truncateKit(tr, searchText, sr[2] - 38)
            GtsUi.drawTexto(ctx, tr, shown, sr[0] + 18, sr[1] + 5, GtsUi.TEXT_PRIMARY)
            // The caret blinks on for the first 500ms of each second. It sits after the shown
            // text, clamped so it never enters the clear-button area.
            if (searchFocused && System.currentTimeMillis() % 1000 < 500) {
                val cx = sr[0] + 20 + GtsUi.larguraTexto(tr, shown)
                ctx.method_25294(cx.coerceAtMost(sr[0] + sr[2] - 16), sr[1] + 3,
                    (cx + 2).coerceAtMost(sr[0] + sr[2] - 14), sr[1] + 13, GtsUi.TEXT_PRIMARY)
            }
            if (searchText.isNotEmpty()) {
                val cxClear = sr[0] + sr[2] - 12
                // The clear hotspot is the last 16px of the box, the same zone the click handler
                // checks.
                val hov = mx in (sr[0] + sr[2] - 16) until (sr[0] + sr[2]) && my in sr[1] until sr[1] + 16
                GtsUi.drawTexto(ctx, tr, "X", cxClear, sr[1] + 5, if (hov) GtsUi.VERMELHO else GtsUi.TEXT_MUTED)
            }
        }
    }

    /** Cartão de leilão: sprite 3D real + nome, nível, badge de tipo e valor. */
    private fun drawAuctionCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
                                listing: PokemonSummary, hovered: Boolean, cardIndex: Int) {
        val tr = this.field_22793
        val pinned = listing.listingId in pinnedListings
        // Pinned cards stay highlighted even when the mouse is not over them.
        GtsUi.drawCard(ctx, x, y, w, h, hovered || pinned, GtsUi.INDIGO)

        // sprite 3D à esquerda
        renderPokemonInCard(ctx, listing, x + 4, y + 8, 44, h - 16, cardIndex)

        // info à direita do sprite
        val tx = x + 50
        // Capitalises the first character; an empty species stays empty.
        val speciesName = listing.species.let {
            if (it.isNotEmpty()) it[0].uppercase() + it.substring(1) else it
        }
        val nome = if (listing.shiny) "* $speciesName" else speciesName
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, nome, w - 56), tx, y + 10,
            if (listing.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO)
        GtsUi.drawTexto(ctx, tr, "LV.${listing.level}", tx, y + 22, GtsUi.TEXT_DIM)
        GtsUi.drawBadgeTipo(ctx, tr, tx, y + 36, w - 50 - 8, listing.auctionType)
        // Trade listings show the requested species in place of a price, or "?" when no spec is
        // set.
        val valor = if (listing.auctionType == AuctionType.TRADE) {
            "QUER: ${listing.requestedPokemonSpec?.species?.uppercase() ?: "?"}"
        } else "${CurrencyFormatter.format(listing.price)} $"
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, valor, w - 56), tx, y + 55,
            if (listing.auctionType == AuctionType.TRADE) GtsUi.INDIGO_CLARO else GtsUi.DOURADO)

        // marcador de pin (a interação de clique acontece no handler de clique)
        if (pinned || hovered) {
            // The star is gold for pinned cards and muted on hover only. Clicks on it land in the
            // 14×14 top-left zone checked by method_25402.
            GtsUi.drawTexto(ctx, tr, "*", x + 5, y + 6,
                if (pinned) GtsUi.DOURADO else GtsUi.TEXT_MUTED)
        }
    }

    /** Renderiza o perfil 3D do Pokémon; em caso de erro, mostra a inicial da espécie. */
    private fun renderPokemonInCard(ctx: class_332, listing: PokemonSummary,
                                    areaX: Int, areaY: Int, areaW: Int, areaH: Int,
                                    stateIndex: Int) {
        // Draws nothing if the slot has no state, which happens only beyond index 11.
        val state = pokemonStates[stateIndex] ?: return
        // Listing-supplied aspects win; otherwise they are built from the shiny, gender and
        // neutered flags.
        state.currentAspects = if (listing.aspects.isNotEmpty()) listing.aspects else buildAspects(listing)

        try {
            val pokemon = listing.toPokemon()
            val cx = areaX + areaW / 2
            val ty = areaY + 1
            // With areaW 44 and areaH 60 (card height 76 - 16), scale = 44 × 0.5 = 22; the floor
            // of 10 covers very small areas.
            val scale = (minOf(areaW, areaH) * 0.5f).coerceAtLeast(10f)
            ctx.method_51448().method_22903()
            // The inner finally keeps method_22903 and method_22909 paired even when drawProfile
            // throws.
            try {
                ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                drawProfile(
                    pokemon.species.resourceIdentifier,
                    ctx.method_51448(),
                    state, 0f, scale
                )
            } finally {
                ctx.method_51448().method_22909()
            }
        } catch (e: Exception) {
            // Fallback when toPokemon or drawing throws: the species' first letter, centred in the
            // sprite area.
            val initial = listing.species.take(1).uppercase()
            GtsUi.drawTextoCentrado(ctx, this.field_22793, initial,
                areaX + areaW / 2, areaY + areaH / 2 - 4, GtsUi.TEXT_PRIMARY)
        }
    }

    private fun buildAspects(listing: PokemonSummary): Set<String> {
        val s = mutableSetOf<String>()
        if (listing.shiny) s += "shiny"
        when (listing.gender) {
            Gender.MALE   -> s += "male"
            Gender.FEMALE -> s += "female"
            else -> {}
        }
        if (listing.isNeutered) s += "neutered"
        return s
    }

    /**
     * Examples: 3725 gives "1h 2m", 125 gives "2m 05s", 45 gives "45s", and 0 or less gives
     * "Expirado".
     */
    internal fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        return when {
            h > 0 -> "${h}h ${m}m"
            // The minutes are interpolated into the format string itself, and only the seconds go
            // through %02d.
            m > 0 -> String.format("${m}m %02ds", totalSeconds % 60)
            else -> "${totalSeconds % 60}s"
        }
    }

    /**
     * Rows are 15px tall, starting 6px below the popup top, the same layout the click handler uses
     * to turn a y into an index.
     */
    private fun drawDropdownList(ctx: class_332, tr: class_327, kind: Int, mx: Int, my: Int) {
        val (bounds, options) = dropdownPopup(kind)
        val selectedIdx = when (kind) {
            0 -> selectedSortIndex
            1 -> selectedTypeIndex
            else -> selectedRarityIndex
        }
        ctx.method_51448().method_22903()
        // Third argument 300, below the 400 used by drawConfirmOverlay, so the confirm dialog
        // draws over an open list.
        ctx.method_51448().method_46416(0f, 0f, 300f)
        GtsUi.drawCardPalco(ctx, bounds[0], bounds[1], bounds[2], bounds[3], false, GtsUi.ELETRICO)
        options.forEachIndexed { i, label ->
            val iy = bounds[1] + 6 + i * 15
            val hov = mx in bounds[0] until bounds[0] + bounds[2] && my in iy until iy + 15
            if (hov) ctx.method_25294(bounds[0] + 4, iy, bounds[0] + bounds[2] - 4, iy + 14, GtsUi.c(34, 40, 68))
            // The selected entry keeps its highlight colour even when hovered.
            val cor = when {
                i == selectedIdx -> GtsUi.ELETRICO_CLARO
                hov -> GtsUi.TEXT_PRIMARY
                else -> GtsUi.TEXT_SECONDARY
            }
            GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, label, bounds[2] - 16), bounds[0] + 8, iy + 3, cor)
        }
        ctx.method_51448().method_22909()
    }

    /**
     * The popup opens 17px below its button, at least 110px wide and options × 15 + 8 tall. For
     * example, the type list is 110×68 and the sort list 118×83.
     */
    private fun dropdownPopup(kind: Int): Pair<IntArray, Array<String>> {
        val dd = dropdownRects()
        val r = dd[kind]
        val options = when (kind) {
            0 -> SORT_OPTIONS
            1 -> TYPE_OPTIONS
            else -> RARITY_OPTIONS
        }
        val bounds = intArrayOf(r[0], r[1] + 17, r[2].coerceAtLeast(110), options.size * 15 + 8)
        return bounds to options
    }

    private fun drawConfirmOverlay(ctx: class_332, mx: Int, my: Int) {
        val tr = this.field_22793
        // If the listing left filtered, through new data or a filter change, the overlay turns
        // itself off during render and draws nothing.
        val confirmListing = filtered.find { it.listingId == confirmListingId }
            ?: run { showConfirm = false; return }

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 400f)
        // Dims the panel, inset 4px from its edges.
        ctx.method_25294(guiLeft + 4, guiTop + 4, guiLeft + guiW - 4, guiTop + guiH - 4, GtsUi.c(0, 0, 0, 130))

        val (px, py, pw, ph) = confirmBounds()
        GtsUi.drawCardPalco(ctx, px, py, pw, ph, false, GtsUi.ESMERALDA)

        val speciesName = confirmListing.species.let {
            if (it.isNotEmpty()) it[0].uppercase() + it.substring(1) else it
        }
        GtsUi.drawTextoCentrado(ctx, tr, "Comprar $speciesName?", px + pw / 2, py + 14, GtsUi.TEXT_PRIMARY)
        GtsUi.drawTextoCentrado(ctx, tr, "Custo: ${CurrencyFormatter.format(confirmListing.price)} $",
            px + pw / 2, py + 32, GtsUi.DOURADO)
        // Can go negative; the line then turns red, and the Confirmar button is still drawn.
        val saldoApos = GtsClientData.balance - confirmListing.price
        GtsUi.drawTextoCentrado(ctx, tr, "Saldo: ${CurrencyFormatter.format(GtsClientData.balance)} A ${CurrencyFormatter.format(saldoApos)}",
            px + pw / 2, py + 48, if (saldoApos >= 0) GtsUi.ESMERALDA else GtsUi.VERMELHO)

        // Two buttons of (240 - 34) / 2 = 103px with 14px outer margins and a 6px gap between
        // them.
        val bw = (pw - 34) / 2
        GtsUi.drawActionButton(ctx, tr, px + 14, py + ph - 30, bw, 20, "Confirmar", mx, my, GtsUi.ESMERALDA)
        GtsUi.drawActionButton(ctx, tr, px + pw - 14 - bw, py + ph - 30, bw, 20, "Cancelar", mx, my, GtsUi.TEXT_MUTED)
        ctx.method_51448().method_22909()
    }

    // ── INTERAÇÃO ─────────────────────────────────────────────────────────────────

    private fun cardIndexAt(mx: Int, my: Int): Int {
        // Returns the first slot on the current page containing the point, or -1.
        for (i in pageSlice.indices) {
            val r = cardRect(i)
            if (mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3]) return i
        }
        return -1
    }

    /**
     * Only the left button is handled here. Checks run in priority order: confirm dialog, open
     * dropdown list, dropdown buttons, search, footer, cards.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Overlay de confirmação consome todos os cliques
        if (showConfirm) {
            val (px, py, pw, ph) = confirmBounds()
            val bw = (pw - 34) / 2
            // Button band from py+ph-30 to py+ph-10 matches the 20px buttons drawn by
            // drawConfirmOverlay.
            if (my in (py + ph - 30) until (py + ph - 10)) {
                if (mx in (px + 14) until (px + 14 + bw)) {
                    GtsUi.playClick()
                    // Sends only the listing id; this screen does not change the balance or
                    // listings itself.
                    confirmListingId?.let { ClientPlayNetworking.send(PurchasePokemonPayload(it)) }
                    showConfirm = false
                } else if (mx in (px + pw - 14 - bw) until (px + pw - 14)) {
                    GtsUi.playClick()
                    showConfirm = false
                }
            }
            // While the dialog is open, every left click is consumed, even outside it.
            return true
        }

        // Lista do dropdown aberto consome o clique
        popupAberto()?.let { kind ->
            val (bounds, options) = dropdownPopup(kind)
            if (mx in bounds[0] until bounds[0] + bounds[2] && my in bounds[1] until bounds[1] + bounds[3]) {
                // Converts the click y to a row. For example, my = top + 40 gives (40 - 6) / 15 =
                // 2, the third option.
                val idx = (my - bounds[1] - 6) / 15
                if (idx in options.indices) {
                    GtsUi.playClick()
                    when (kind) {
                        0 -> selectedSortIndex = idx
                        1 -> selectedTypeIndex = idx
                        else -> selectedRarityIndex = idx
                    }
                    applyFilters()
                }
            }
            // Any click while a list is open closes it, whether an option was picked or not.
            sortDropdownOpen = false; typeDropdownOpen = false; rarityDropdownOpen = false
            return true
        }

        // Os 3 botões de dropdown: qualquer clique alterna (fechar ao clicar no próprio botão)
        val dd = dropdownRects()
        for (i in dd.indices) {
            val r = dd[i]
            if (mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3]) {
                GtsUi.playClick()
                // The clicked button's list toggles and the other two close.
                sortDropdownOpen   = i == 0 && !sortDropdownOpen
                typeDropdownOpen   = i == 1 && !typeDropdownOpen
                rarityDropdownOpen = i == 2 && !rarityDropdownOpen
                return true
            }
        }

        // Barra de busca
        val sr = searchRect()
        if (mx in sr[0] until sr[0] + sr[2] && my in sr[1] until sr[1] + sr[3]) {
            // Clicking the clear zone empties the query and resets the cursor; clicking anywhere
            // else in the box focuses it.
            if (searchText.isNotEmpty() && mx >= sr[0] + sr[2] - 16) {
                searchText = ""; cursorPos = 0; applyFilters()
            } else {
                searchFocused = true
            }
            return true
        }
        // Any click that reaches this point outside the box removes search focus.
        searchFocused = false

        // Footer
        val rects = footerRects()
        // Footer row band, y from guiTop+340 to guiTop+360, shared by the arrows and the action
        // buttons.
        if (my in (guiTop + 340) until (guiTop + 360)) {
            val arrows = pageArrowRects()
            when {
                // Arrows react only when a page change is possible; otherwise the click falls
                // through to the remaining checks.
                mx in arrows[0][0] until arrows[0][0] + arrows[0][2] && currentPage > 1 -> {
                    GtsUi.playClick(); currentPage--; applyFilters()
                    return true
                }
                mx in arrows[1][0] until arrows[1][0] + arrows[1][2] && currentPage < totalPages -> {
                    GtsUi.playClick(); currentPage++; applyFilters()
                    return true
                }
                mx in rects[0][0] until rects[0][0] + rects[0][2] -> {
                    // Only calls applyFilters over the lists already held by the screen.
                    GtsUi.playClick(); applyFilters(); return true
                }
                mx in rects[1][0] until rects[1][0] + rects[1][2] -> {
                    GtsUi.playClick()
                    // Hands the current lists to the next screen.
                    this.field_22787?.method_1507(GtsMyAuctionsScreen(allListings, myListings))
                    return true
                }
                mx in rects[2][0] until rects[2][0] + rects[2][2] -> {
                    GtsUi.playClick()
                    this.field_22787?.method_1507(WonderTradePartyScreen())
                    return true
                }
                mx in rects[3][0] until rects[3][0] + rects[3][2] -> {
                    GtsUi.playClick(); method_25419(); return true
                }
            }
        }

        // Cartões
        val idx = cardIndexAt(mx, my)
        if (idx >= 0) {
            val listing = pageSlice[idx]
            val r = cardRect(idx)
            // Canto superior esquerdo: clicar no "*" alterna a fixação do anúncio
            if (mx in r[0] until r[0] + 14 && my in r[1] until r[1] + 14) {
                GtsUi.playClick()
                // add returns false when the id is already pinned, so a second click removes it.
                if (!pinnedListings.add(listing.listingId)) pinnedListings.remove(listing.listingId)
                applyFilters()
                return true
            }
            GtsUi.playClick()
            // Listings that request a Pokémon open the fulfilment screen; others open the detail
            // screen, which receives this screen.
            if (listing.requestedPokemonSpec != null) {
                this.field_22787?.method_1507(GtsTradeFulfillmentScreen(listing))
            } else {
                this.field_22787?.method_1507(GtsListingDetailScreen(this, listing))
            }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes the topmost layer first: dialog, then open list, then search focus, and
        // only then calls method_25419.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (showConfirm) { showConfirm = false; return true }
            if (popupAberto() != null) {
                sortDropdownOpen = false; typeDropdownOpen = false; rarityDropdownOpen = false; return true
            }
            if (searchFocused) { searchFocused = false; return true }
            method_25419(); return true
        }
        // While the search box is focused, every key is consumed here, so unhandled keys do
        // nothing.
        if (searchFocused) {
            when (keyCode) {
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { applyFilters(); searchFocused = false; return true }
                GLFW.GLFW_KEY_BACKSPACE -> {
                    // Backspace removes the character before the cursor, and the list refilters on
                    // every edit.
                    if (cursorPos > 0) { searchText = searchText.removeRange(cursorPos - 1, cursorPos); cursorPos-- }
                    applyFilters(); return true
                }
                GLFW.GLFW_KEY_DELETE -> {
                    if (cursorPos < searchText.length) searchText = searchText.removeRange(cursorPos, cursorPos + 1)
                    applyFilters(); return true
                }
                GLFW.GLFW_KEY_LEFT  -> { if (cursorPos > 0) cursorPos--; return true }
                GLFW.GLFW_KEY_RIGHT -> { if (cursorPos < searchText.length) cursorPos++; return true }
                GLFW.GLFW_KEY_HOME  -> { cursorPos = 0; return true }
                GLFW.GLFW_KEY_END   -> { cursorPos = searchText.length; return true }
                else -> {}
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused) {
            // Rejects control characters and caps the query at 32 characters.
            if (chr.code < 32) return false
            if (searchText.length >= 32) return false
            // Inserts at the cursor and moves the cursor past the new character.
            searchText = searchText.substring(0, cursorPos) + chr + searchText.substring(cursorPos)
            cursorPos++
            applyFilters()
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Entry point for the purchase dialog; the id must still be in filtered when the next frame
     * draws, or the dialog closes.
     */
    fun openConfirm(listingId: UUID) {
        confirmListingId = listingId
        showConfirm = true
    }

    companion object {
        /**
         * The panel at (12, 34) and 640×380 leaves 12px at each side and 10px at the bottom of the
         * 664×424 canvas.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X  = 12
        private const val PANEL_Y  = 34
        private const val PANEL_W  = 640
        private const val PANEL_H  = 380
        private const val PAGE_SIZE = 12
        private const val CARD_H    = 76
        /**
         * Matches the 6px card gap written as a literal in cardW and cardRect.
         */
        private const val GRID_GAP  = 6

        /**
         * SORT_OPTIONS indices correspond to the branches of the sort in applyFilters.
         */
        private val SORT_OPTIONS   = arrayOf("Tempo Restante", "Preço: Menor", "Preço: Maior", "Mais Recentes", "Raridade")
        private val TYPE_OPTIONS   = arrayOf("Todos", "Compra", "Leilão", "Troca")
        /**
         * TYPE_KEYS and RARITY_KEYS run parallel to their option arrays; adding an option needs a
         * matching key at the same index.
         */
        private val TYPE_KEYS      = arrayOf("ALL", "BUY_NOW", "BID", "TRADE")
        private val RARITY_OPTIONS = arrayOf("Raridade", "Shiny", "Lendário", "Mítico", "Ultra Beast", "Paradox")
        private val RARITY_KEYS    = arrayOf("ALL", "SHINY", "LEGENDARY", "MYTHICAL", "ULTRA_BEAST", "PARADOX")
    }
}
