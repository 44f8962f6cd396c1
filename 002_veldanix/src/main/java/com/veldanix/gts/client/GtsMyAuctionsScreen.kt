/*
 * Draws a client-side GTS screen with three tabs: a grid of the player's own listings, a
 * placeholder for active bids, and a scrollable history of past transactions. Each frame,
 * method_25394 resets the hover flags, then draws the panel, header and tabs, the active tab's
 * content, the footer, the toast and the confirmation dialog, in that order. Mouse clicks act on
 * the hover flags left by the last frame, so input always follows a render pass. Clicking a
 * listing opens a confirmation that sends a WithdrawListingPayload, and clicking an empty slot
 * hands drawing and input to a GtsCreateListingPanel until it closes. The history tab sends one
 * request on first view, reads GtsClientData, and keeps a scroll offset that is clamped on every
 * draw and moved by the wheel and by dragging.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.RequestPlayerHistoryPayload
import com.veldanix.gts.common.payloads.WithdrawListingPayload

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * My Listings screen.
 * Shows only the player's own listings.
 * Scale is responsive: clamped to [280..456] wide and [200..300] tall.
 *
 * Bottom bar layout:
 *   [Atualizar]     X / 12 slots     [9999$ money]
 *   centered at guiLeft+guiW/2 (no overlap)
 *
 * Tabs: "Meus Anúncios" | "Lances Ativos" | "Histórico"
 */
@Environment(EnvType.CLIENT)
class GtsMyAuctionsScreen(
    private var allListings: List<PokemonSummary>,
    private var myListings: List<PokemonSummary>
) : class_437(class_2561.method_43470("GTS - Meus Anúncios")) {

    // Pokemon model states (keyed by card index for animation)
    private val pokemonStates = HashMap<Int, FloatingState>()

    // ─── Layout ───────────────────────────────────────────────────────────────
    private var guiLeft = 0
    /**
     * guiLeft and guiTop are the top-left corner of the centred panel; they stay 0 until
     * method_25426 computes them, and every other coordinate in the screen is derived from them.
     */
    private var guiTop = 0

    // Responsive bounds — scale with screen, clamped to readable range
    private var guiW = GUI_W_MAX
    /**
     * Start at the maxima and are replaced in method_25426; layout code elsewhere reads only these
     * fields, never the constants, so a resize takes effect on the next frame.
     */
    private var guiH = GUI_H_MAX

    // ─── Tab System ───────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private enum class Tab { MEUS_ANUNCIOS, LANCES_ATIVOS, HISTORICO }
    /**
     * The enum order must match the tabNames array in drawTabs, because drawTabs and method_25402
     * both turn a tab position into a Tab with Tab.values()[i].
     */
    private var activeTab = Tab.MEUS_ANUNCIOS

    // ─── Hover state ───────────────────────────────────────────────────────────
    private var hoveredCardIndex = -1
    /**
     * Hover flags are written while drawing and read by method_25402, so a click acts on whatever
     * the previous frame last saw under the cursor.
     */
    private var backHovered = false
    /**
     * Set each frame from the return value of drawSmallButton in drawFooter.
     */
    private var refreshHovered = false

    // Tab buttons
    private val tabXArr = IntArray(3)
    /**
     * Per-tab left edge and width, rewritten by drawTabs every frame; the size of 3 matches the
     * three tabs.
     */
    private val tabWArr = IntArray(3)
    /**
     * -1 means no tab is under the cursor; any other value indexes tabXArr, tabWArr and
     * Tab.values().
     */
    private var tabHoveredIndex = -1

    // ─── Create Listing Panel ──────────────────────────────────────────────────
    private var createListingPanel: GtsCreateListingPanel? = null
    /**
     * While this is true and the panel exists, rendering, clicks, key presses and typed characters
     * are forwarded to the panel instead of being handled here.
     */
    private var showingCreateListing = false

    // Unlist confirmation
    private var showUnlistConfirm = false
    /**
     * Captured when a listing card is clicked and left in place after the dialog closes; it is
     * read only when the Remover button is clicked.
     */
    private var unlistListingId: UUID? = null

    // Confirmation overlay buttons
    private var unlistYesHovered = false
    /**
     * Written by drawUnlistConfirmOverlay, so these flags are current only while showUnlistConfirm
     * is true.
     */
    private var unlistNoHovered = false

    // Result message toast
    private var resultMessage = ""
    /**
     * Millisecond time of the last showToast call; the toast stays visible for 3000 ms after it.
     */
    private var resultMessageTime = 0L
    /**
     * Chooses red with a cross prefix or green with a tick prefix for the toast.
     */
    private var resultIsError = false

    // ─── Colors ────────────────────────────────────────────────────────────────
    companion object {
        /**
         * Packs ARGB into one Int, masking each channel to 8 bits so an out-of-range value wraps
         * instead of spilling into the next channel; c(255, 200, 80, 255) gives 0xFFFFC850.
         */
        private fun c(r: Int, g: Int, b: Int, a: Int) =
            ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)
        /**
         * Subtracts the amount from each RGB channel, floors each at 0 and keeps alpha; darken of
         * (80, 200, 220) by 20 gives (60, 180, 200).
         */
        private fun darken(color: Int, amount: Int): Int {
            val a = (color ushr 24) and 0xFF
            val r = maxOf(0, ((color ushr 16) and 0xFF) - amount)
            val g = maxOf(0, ((color ushr 8) and 0xFF) - amount)
            val b = maxOf(0, (color and 0xFF) - amount)
            return (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        /**
         * Mirror of darken: adds to each RGB channel, caps each at 255 and keeps alpha.
         */
        private fun lighten(color: Int, amount: Int): Int {
            val a = (color ushr 24) and 0xFF
            val r = minOf(255, ((color ushr 16) and 0xFF) + amount)
            val g = minOf(255, ((color ushr 8) and 0xFF) + amount)
            val b = minOf(255, (color and 0xFF) + amount)
            return (a shl 24) or (r shl 16) or (g shl 8) or b
        }

        private val PANEL_BG           = c(10, 12, 18, 252)
        private val CARD_BG            = c(20, 24, 36, 255)
        private val CARD_HOVER_BG      = c(28, 34, 50, 255)
        private val CARD_BORDER        = c(40, 50, 70, 255)
        private val CARD_HOVER_BORDER  = c(80, 200, 220, 255)

        private val ACCENT_GOLD    = c(255, 200, 80, 255)
        /**
         * ACCENT_AMBER, ACCENT_CYAN and CARD_HOVER_BORDER share the value (80, 200, 220), so any
         * element drawn with one of them looks the same as the others.
         */
        private val ACCENT_AMBER   = c(80, 200, 220, 255)
        private val ACCENT_WARM    = c(60, 180, 255, 255)
        private val ACCENT_GREEN   = c(80, 220, 100, 255)
        private val ACCENT_RED     = c(220, 60, 60, 255)
        private val ACCENT_CYAN    = c(80, 200, 220, 255)

        private val TEXT_PRIMARY   = c(220, 230, 245, 255)
        private val TEXT_SECONDARY = c(150, 160, 185, 255)
        private val TEXT_DIM       = c(90, 100, 125, 255)
        private val TEXT_GOLD      = c(255, 210, 80, 255)

        private val BORDER_DARK      = c(25, 30, 50, 255)
        private val BORDER_HIGHLIGHT = c(60, 100, 180, 200)

        private val TAB_ACTIVE_BG   = c(20, 28, 50, 255)
        private val TAB_INACTIVE_BG = c(14, 16, 28, 255)

        private val EMPTY_SLOT_BG     = c(14, 16, 28, 220)
        private val EMPTY_SLOT_BORDER = c(40, 50, 70, 180)
        private val LOCKED_SLOT_BG    = c(10, 12, 22, 220)

        private const val GUI_W_MAX = 456
        private const val GUI_H_MAX = 300

        /**
         * The content area between header and footer is guiH - 38 - 24 - 2, which is 236 px at the
         * full height of 300.
         */
        private const val HEADER_H = 38
        private const val FOOTER_H = 24

        // ─── Grid ──────────────────────────────────────────────────────────────
        private const val GRID_COLS = 4
        /**
         * With GRID_COLS of 4, twelve slots fill three rows of cards.
         */
        private const val MAX_LISTING_SLOTS = 12
    }

    // ─── Init ──────────────────────────────────────────────────────────────────

    init {
        // One FloatingState per card index. renderPokemonInCard looks a state up by index modulo
        // the map size of 32, so each card keeps its own state across frames.
        for (i in 0 until 32) {
            pokemonStates[i] = FloatingState()
        }
    }

    /**
     * Runs on open and on every resize, so the panel is re-centred whenever the window changes.
     */
    override fun method_25426() {
        super.method_25426()
        // Recompute responsive panel size on init / resize
        guiW = minOf(GUI_W_MAX, maxOf(280, this.field_22789 - 16))
        guiH = minOf(GUI_H_MAX, maxOf(200, this.field_22790 - 16))
        guiLeft = (this.field_22789 - guiW) / 2
        guiTop = (this.field_22790 - guiH) / 2
    }

    /**
     * Replaces both lists; the next frame draws the new ones. handleMyListingsClick compares the
     * hovered index with the current list size, so a list that shrinks between frames sends a
     * click on a vanished card to the empty-slot branch.
     */
    fun updateListings(all: List<PokemonSummary>, mine: List<PokemonSummary>) {
        allListings = all
        myListings = mine
    }

    /**
     * Called from outside the screen with a result; the message is drawn by method_25394 from
     * resultMessageTime onward.
     */
    fun showToast(success: Boolean, message: String) {
        resultIsError = !success
        resultMessage = message
        resultMessageTime = System.currentTimeMillis()
        // Any success closes whatever open panels and lets the screen update
        if (success) {
            // A failed result leaves the dialog or create panel open so the player can retry.
            showUnlistConfirm = false
            showingCreateListing = false
            createListingPanel = null
        }
    }

    // ─── Render ────────────────────────────────────────────────────────────────

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Tints the whole window with a translucent black layer behind the panel.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, c(0, 0, 0, 90))
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(ctx, mouseX, mouseY, delta)

        // If create listing panel is open, render it instead
        if (showingCreateListing && createListingPanel != null) {
            // The early return skips the hover reset below, so the hover flags keep their last
            // values while the panel is open; clicks are forwarded to the panel, so those stale
            // values are not acted on.
            createListingPanel!!.render(ctx, mouseX, mouseY, delta)
            return
        }

        // Cleared before drawing so that only elements drawn in this frame can set them.
        hoveredCardIndex = -1
        backHovered = false
        refreshHovered = false
        tabHoveredIndex = -1

        // Draw main panel
        drawPanel(ctx)

        // Header
        drawHeader(ctx, mouseX, mouseY)

        // Content area — while confirmation is open use off-screen coords so no card is hovered
        val contentMouseX = if (showUnlistConfirm) Integer.MIN_VALUE else mouseX
        // Integer.MIN_VALUE fails every `in` range test in the content code, so no card or history
        // row counts as hovered behind the dialog.
        val contentMouseY = if (showUnlistConfirm) Integer.MIN_VALUE else mouseY
        // These match the rectangle openCreateListingPanel gives the panel, so the panel covers
        // exactly this content area.
        val contentY = guiTop + HEADER_H + 2
        val contentH = guiH - HEADER_H - FOOTER_H - 2
        drawContent(ctx, guiLeft + 6, contentY, guiW - 12, contentH, contentMouseX, contentMouseY, delta)
        if (showUnlistConfirm) hoveredCardIndex = -1

        // Footer
        drawFooter(ctx, mouseX, mouseY)

        // ── Tooltip (only when no overlay is open) ────────────────────────────
        if (!showUnlistConfirm && activeTab == Tab.MEUS_ANUNCIOS && hoveredCardIndex in myListings.indices) {
            // Restricted to real listings, because empty slots also set hoveredCardIndex but lie
            // outside myListings.indices.
            drawListingTooltip(ctx, myListings[hoveredCardIndex], mouseX, mouseY)
        }

        // ── Result toast at top ─────────────────────────────────────────────────
        if (resultMessage.length > 0 && System.currentTimeMillis() - resultMessageTime < 3000) {
            // Full opacity for 2500 ms, then a linear fade over the last 500 ms; at 2750 ms
            // elapsed, fade is 0.5, the alpha is 127 and the background alpha is 114.
            val elapsed = System.currentTimeMillis() - resultMessageTime
            val fade = if (elapsed > 2500) (3000 - elapsed) / 500f else 1f
            val a = (fade * 255).toInt().coerceIn(0, 255)
            val rawColor = if (resultIsError) ACCENT_RED else ACCENT_GREEN
            // Keeps the RGB of the accent colour and swaps in the fading alpha.
            val toastColor = (a shl 24) or (rawColor and 0x00FFFFFF)
            val toastBg = if (resultIsError) c(80, 25, 25, (a * 0.9).toInt())
                          else c(30, 70, 40, (a * 0.9).toInt())
            val prefix = if (resultIsError) "✖ " else "✔ "
            val toastMsg = prefix + resultMessage
            // The box is 20 px wider than the text and centred on the panel; text 100 px wide on a
            // 456 px panel gives toastW 120 and tx = guiLeft + 168.
            val tw = field_22793.method_1727(toastMsg)
            val toastW = tw + 20
            val toastH = 18
            val tx = guiLeft + (guiW - toastW) / 2
            val ty = guiTop + HEADER_H + 8
            // Shadow + background + border — all above content (z=450)
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 450f)
            ctx.method_25294(tx - 1, ty - 1, tx + toastW + 1, ty + toastH + 1, c(0, 0, 0, a))
            ctx.method_25294(tx, ty, tx + toastW, ty + toastH, toastBg)
            drawBorder(ctx, tx, ty, toastW, toastH, toastColor)
            // A second line inside the top border makes the top edge look thicker.
            ctx.method_25294(tx + 1, ty, tx + toastW - 1, ty + 1, toastColor)
            val textCol = (a shl 24) or 0x00FFFFFF
            ctx.method_27534(field_22793, class_2561.method_43470(toastMsg), tx + toastW / 2, ty + 5, textCol)
            ctx.method_51448().method_22909()
        }

        // ── Unlist confirmation overlay (drawn on top of everything) ──────────
        if (showUnlistConfirm) {
            // z = 600 is above the toast at 450 and the Pokémon models at 100, so the dialog
            // covers all of them.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 600f)
            drawUnlistConfirmOverlay(ctx, mouseX, mouseY)
            ctx.method_51448().method_22909()
        }
    }

    // ─── Panel ─────────────────────────────────────────────────────────────────

    private fun drawPanel(ctx: class_332) {
        // Draws the panel background, the top strip, the edge borders and the two separators that
        // frame the header, content and footer.
        val x = guiLeft; val y = guiTop; val w = guiW; val h = guiH

        // BG
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)

        // Top cyan accent strip
        for (px in 0 until w - 4) {
            // One 1-px column per step across w - 4 px, blending from (40, 80, 180) to about (100,
            // 180, 220); at the midpoint a column is (70, 130, 200). The divisor stays positive
            // because guiW is at least 280.
            val progress = px.toFloat() / (w - 4)
            val r = (40 + progress * 60).toInt()
            val g = (80 + progress * 100).toInt()
            val b = (180 + progress * 40).toInt()
            ctx.method_25294(x + 2 + px, y, x + 3 + px, y + 2, c(r, g, b, 200))
        }

        // Double border
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        // Lit on the left and dark on the right and bottom; the left band is drawn above as a 2 px
        // strip.
        ctx.method_25294(x + w - 2, y, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x, y + h - 2, x + w, y + h, c(25, 30, 50, 255))

        // Inner shadow
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))

        // Separator below header
        ctx.method_25294(x + 3, y + HEADER_H - 1, x + w - 3, y + HEADER_H, BORDER_DARK)

        // Separator above footer
        ctx.method_25294(x + 3, y + h - FOOTER_H - 1, x + w - 3, y + h - FOOTER_H, BORDER_DARK)
    }

    // ─── Header ────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332, mouseX: Int, mouseY: Int) {
        val hx = guiLeft; val hy = guiTop; val hw = guiW; val hs = hy + 2

        // Banner background
        for (i in 0 until 36) {
            // 36 rows whose alpha climbs from 200 to 253 (row 35: 35/36 × 55 ≈ 53), giving a
            // vertical fade.
            val ratio = i / 36f
            ctx.method_25294(hx + 2, hs + i, hx + hw - 2, hs + i + 1, c(12, 16, 28, 200 + (ratio * 55).toInt()))
        }

        // Title
        val title = "MEUS ANÚNCIOS"
        ctx.method_27534(field_22793, class_2561.method_43470(title).method_27692(class_124.field_1067), hx + hw / 2, hs + 4, ACCENT_CYAN)

        // Back button
        val backText = "← Voltar"
        val bx = hx + 6; val by = hs
        // The hit box is the text width plus 8 px wide, covering rows by+2 to by+13; this frame's
        // result is what a click uses.
        backHovered = mouseX in bx until (bx + field_22793.method_1727(backText) + 8) && mouseY in (by + 2) until (by + 14)
        ctx.method_51433(field_22793, backText, bx + 2, hs + 4, if (backHovered) ACCENT_CYAN else TEXT_SECONDARY, true)

        // Tabs row
        val tabsY = hy + HEADER_H - 18
        // tabsY is guiTop + 20; the 14 px tabs end at guiTop + 34, above the separator at HEADER_H
        // - 1.
        drawTabs(ctx, hx, tabsY, hw, mouseX, mouseY)
    }

    // ─── Tabs ──────────────────────────────────────────────────────────────────

    private fun drawTabs(ctx: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        // The labels' order must match the Tab enum order, since drawTabs maps each index with
        // Tab.values()[i].
        val tabNames = arrayOf("Meus Anúncios", "Lances Ativos", "Histórico")
        val allPadX = 6
        val allTabsW = w - allPadX * 2
        // Integer division leaves a remainder that the last tab absorbs; for w = 400, allTabsW =
        // 388, tabW = 129 and the last tab is 130 wide.
        val tabW = allTabsW / tabNames.size

        tabHoveredIndex = -1

        for (i in tabNames.indices) {
            tabXArr[i] = x + allPadX + i * tabW
            tabWArr[i] = if (i < tabNames.size - 1) tabW else allTabsW - tabW * (tabNames.size - 1)

            // Hover and active state are computed for each tab independently; the active one gets
            // a highlight border and a 2 px cyan underline.
            val isActive = activeTab == Tab.values()[i]
            val isHovered = mouseX in tabXArr[i] until (tabXArr[i] + tabWArr[i]) && mouseY in y until (y + 14)
            if (isHovered) tabHoveredIndex = i

            val bgColor = when {
                isActive -> TAB_ACTIVE_BG
                isHovered -> c(22, 28, 44, 255)
                else -> TAB_INACTIVE_BG
            }
            ctx.method_25294(tabXArr[i], y, tabXArr[i] + tabWArr[i], y + 14, bgColor)
            drawBorder(ctx, tabXArr[i], y, tabWArr[i], 14, if (isActive) BORDER_HIGHLIGHT else c(30, 40, 70, 180))

            if (isActive) {
                ctx.method_25294(tabXArr[i] + 1, y + 14 - 2, tabXArr[i] + tabWArr[i] - 1, y + 14, ACCENT_CYAN)
            }

            val textColor = when {
                isActive -> ACCENT_CYAN
                isHovered -> TEXT_PRIMARY
                else -> TEXT_SECONDARY
            }
            ctx.method_27534(field_22793, class_2561.method_43470(tabNames[i]), tabXArr[i] + tabWArr[i] / 2, y + 3, textColor)
        }
    }

    // ─── Content ───────────────────────────────────────────────────────────────

    private fun drawContent(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        // The MEUS_ANUNCIOS and HISTORICO branches set hover state here; the placeholder tab sets
        // none.
        when (activeTab) {
            Tab.MEUS_ANUNCIOS -> drawMyListings(ctx, x, y, w, h, mouseX, mouseY, delta)
            Tab.LANCES_ATIVOS -> drawPlaceholder(ctx, x, y, w, h, "Lances ativos em breve")
            Tab.HISTORICO -> drawHistoryList(ctx, x, y, w, h, mouseX, mouseY, delta)
        }
    }

    // ── Histórico ─────────────────────────────────────────────────────────────

    // Screen-absolute clipping region + scroll state (synced with drawHistoryList each frame)
    private var historyScroll = 0
    /**
     * Pixel height of every history row plus its spacing, saved by drawHistoryList for the scroll
     * and drag handlers that run between frames.
     */
    private var historyContentH = 0
    private var historyAreaY = 0
    private var historyAreaH = 0
    /**
     * Guards against sending the history request more than once; the Atualizar button clears it to
     * force a new request.
     */
    private var historyRequested = false
    /**
     * Set when a left click lands inside an overflowing history area and cleared on release;
     * method_25403 scrolls only while it is set.
     */
    private var draggingHistory = false

    // Model state cache per history row
    private val historyPokemonStates = HashMap<Int, FloatingState>().apply {
        // 64 states built up front; renderHistoryPokemon picks one by row index modulo 64, so rows
        // 64 apart share a state.
        for (i in 0 until 64) put(i, FloatingState())
    }

    /**
     * Formats timestamps with the default locale and time zone of the JVM.
     */
    private val historyDateFmt = java.text.SimpleDateFormat("dd/MM HH:mm", java.util.Locale.getDefault())

    /**
     * Lays out the rows, skips those outside the visible area, clips to the content rectangle and
     * adds a proportional scrollbar when the content overflows.
     */
    private fun drawHistoryList(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        // Request once, lazily, on first render of this tab
        ensureHistoryRequested()

        historyAreaY = y
        historyAreaH = h

        // Read fresh every frame, so entries that arrive after the request show up without further
        // calls.
        val entries = com.veldanix.gts.client.GtsClientData.playerHistory
        val loading = com.veldanix.gts.client.GtsClientData.playerHistoryLoading

        // The loading text appears only while nothing is cached yet; if a reload is running, the
        // previous entries stay on screen.
        if (loading && entries.isEmpty()) {
            ctx.method_27534(field_22793, class_2561.method_43470("Carregando histórico..."), x + w / 2, y + h / 2 - 4, TEXT_DIM)
            return
        }
        if (entries.isEmpty()) {
            ctx.method_27534(field_22793, class_2561.method_43470("Nenhuma transação registrada ainda."), x + w / 2, y + h / 2 - 10, TEXT_DIM)
            ctx.method_27534(field_22793, class_2561.method_43470("Venda, compre ou troque para aparecer aqui."), x + w / 2, y + h / 2 + 2, TEXT_DIM)
            return
        }

        // Each row advances 33 px (30 + 3); 10 entries give totalContentH 330, and with h = 236
        // that allows maxScroll 94.
        val rowH  = 30
        val rowMX = 2

        val rowSpacing = 3
        val totalContentH = entries.size * (rowH + rowSpacing)
        historyContentH = totalContentH

        val maxScroll = maxOf(0, totalContentH - h)
        // Clamped on every draw, so fewer entries or a taller window cannot leave the offset past
        // the end.
        historyScroll = historyScroll.coerceIn(0, maxScroll)

        ctx.method_44379(x, y, x + w, y + h)
        var ey = y + 2 - historyScroll
        entries.forEachIndexed { i, entry ->
            if (ey + rowH < y || ey > y + h) { ey += rowH + rowSpacing; return@forEachIndexed }
            // Rows that lie completely outside the area were skipped just above, but ey still
            // advanced for them, so the positions of later rows stay correct.
            val hov = mouseX in x until (x + w) && mouseY in ey until (ey + rowH)
            drawHistoryRow(ctx, x + rowMX, ey, w - rowMX * 2, rowH, entry, i, hov, delta)
            ey += rowH + rowSpacing
        }
        // Closes the clip region opened before the loop; renderHistoryPokemon opens and closes its
        // own clip for each portrait in between.
        ctx.method_44380()

        // Scrollbar
        if (totalContentH > h) {
            // Drawn only when totalContentH > h, which also makes maxScroll positive, so the
            // division for thumbY cannot be by zero.
            val barX = x + w - 3
            val barY = y + 1
            val barH = h - 2
            ctx.method_25294(barX, barY, barX + 2, barY + barH, c(0, 0, 0, 120))
            // Thumb height is proportional to the visible share of the list, with a minimum of 10;
            // barH 234, h 236 and total 330 give 167. At scroll 94 the thumb sits 67 px down.
            val thumbH = maxOf(10, barH * h / totalContentH)
            val thumbY = barY + (barH - thumbH) * historyScroll / maxScroll
            ctx.method_25294(barX, thumbY, barX + 2, thumbY + thumbH, ACCENT_CYAN)
        }
    }

    /**
     * Draws a 30 px row: colour bar, portrait, name and level, tag with counterparty, then amount
     * and date right-aligned on the bottom line.
     */
    private fun drawHistoryRow(
        ctx: class_332, rx: Int, ry: Int, rw: Int, rh: Int,
        entry: com.veldanix.gts.common.payloads.PlayerHistoryEntry,
        idx: Int,
        hovered: Boolean,
        delta: Float
    ) {
        // The border is lit on the top and left, with bottom and right darkened by 20 for a
        // bevelled look.
        val bg  = if (hovered) CARD_HOVER_BG else CARD_BG
        ctx.method_25294(rx, ry, rx + rw, ry + rh, bg)
        val brd = if (hovered) CARD_HOVER_BORDER else CARD_BORDER
        ctx.method_25294(rx, ry, rx + rw, ry + 1, brd)
        ctx.method_25294(rx, ry + rh - 1, rx + rw, ry + rh, darken(brd, 20))
        ctx.method_25294(rx, ry, rx + 1, ry + rh, brd)
        ctx.method_25294(rx + rw - 1, ry, rx + rw, ry + rh, darken(brd, 20))

        // ── Color bar ──────────────────────────────────────────────────────────
        // direction values: SOLD, BOUGHT, AUCTION_WON, AUCTION_SOLD,
        //                   TRADE_IN / TRADE_OUT (pokemon-for-pokemon trade)
        val (tagLabel, tagColor, priceSign) = when {
            // Any direction string not listed here falls to the dash label in TEXT_DIM with no
            // price sign.
            entry.direction == "SOLD"        -> Triple("VENDA",  ACCENT_GREEN,  "+")
            entry.direction == "AUCTION_WON" -> Triple("LEILÃO", ACCENT_CYAN,  "-")
            entry.direction == "BOUGHT"      -> Triple("COMPRA", ACCENT_CYAN,  "-")
            entry.direction == "AUCTION_SOLD"-> Triple("LEILÃO", ACCENT_GREEN,  "+")
            entry.direction == "TRADE_IN"    -> Triple("TROCA",  ACCENT_AMBER, "")
            entry.direction == "TRADE_OUT"   -> Triple("TROCA",  ACCENT_AMBER, "")
            else                             -> Triple("—",      TEXT_DIM,     "")
        }
        ctx.method_25294(rx + 1, ry + 1, rx + 4, ry + rh - 1, tagColor)

        // ── Pokemon portrait ───────────────────────────────────────────────────
        val pcSize = 32
        // The portrait box is 32 px wide starting 6 px in, which leaves room for the 3 px colour
        // bar.
        val pcX = rx + 6
        renderHistoryPokemon(ctx, entry, pcX, ry, pcSize, rh, idx, delta)

        // ── Text column ────────────────────────────────────────────────────────
        val tx = pcX + pcSize + 4
        // Width left for text after the portrait column and a 6 px right margin.
        val tw = rw - (tx - rx) - 6  // available width for text

        // Species + level  (row 1)
        val speciesDisp = entry.species.replaceFirstChar { it.uppercase() }
        val nameDisp = if (entry.shiny) "✨ $speciesDisp" else speciesDisp
        val lvlStr   = "L${entry.level}"
        // Draw species left, level right
        var nameTrimmed = nameDisp
        // The name is cut one character at a time, with no ellipsis, until it fits beside the
        // level, but never below 2 characters, so it can still overflow in a very narrow row.
        val nameMaxW = tw - field_22793.method_1727(lvlStr) - 8
        while (field_22793.method_1727(nameTrimmed) > nameMaxW && nameTrimmed.length > 2)
            nameTrimmed = nameTrimmed.dropLast(1)
        ctx.method_51433(field_22793, nameTrimmed, tx, ry + 3, ACCENT_CYAN, true)
        ctx.method_51433(field_22793, lvlStr, tx + tw - field_22793.method_1727(lvlStr) - 2, ry + 3, ACCENT_CYAN, true)

        // Tag label + counterparty  (row 2)
        val tagW = field_22793.method_1727(tagLabel) + 6
        // The tag box is 9 px tall starting 13 px into the row, between the name line and the
        // bottom line.
        val tagY = ry + 13
        ctx.method_25294(tx, tagY, tx + tagW, tagY + 9, c(0, 0, 0, 120))
        drawBorder(ctx, tx, tagY, tagW, 9, tagColor)
        ctx.method_51433(field_22793, tagLabel, tx + 3, tagY + 1, tagColor, false)

        // Counterparty name (after tag)
        val vs = when (entry.direction) {
            "TRADE_IN"     -> "com "
            "TRADE_OUT"    -> "com "
            else           -> when {
                // Sales get "para" and purchases or won auctions get "de"; unknown directions get
                // no prefix at all.
                entry.direction == "SOLD"        -> "para "
                entry.direction == "AUCTION_SOLD"-> "para "
                entry.direction == "AUCTION_WON" -> "de "
                entry.direction == "BOUGHT"      -> "de "
                else                             -> ""
            }
        }
        val counterpartyStr = "$vs${entry.counterpartyName}"
        val counterpartyX = tx + tagW + 4
        // The text starts at tx + tagW + 4, so this limit keeps it ending at least 2 px before the
        // right edge of the text column.
        val counterpartyMaxW = tw - tagW - 6
        var cpTrimmed = counterpartyStr
        while (field_22793.method_1727(cpTrimmed) > counterpartyMaxW && cpTrimmed.length > 3)
            cpTrimmed = cpTrimmed.dropLast(1)
        ctx.method_51433(field_22793, cpTrimmed, counterpartyX, tagY + 1, TEXT_SECONDARY, false)

        // ── Bottom row: price/trade + date ────────────────────────────────────
        val bottomY = ry + rh - 10
        // The timestamp is taken as epoch milliseconds.
        val dateStr = historyDateFmt.format(java.util.Date(entry.timestamp))
        val dateW   = field_22793.method_1727(dateStr)

        // For TRADE rows show what was traded; for others show price
        val financialStr: String
        val finColor: Int
        // Trade rows show the species exchanged instead of an amount, with a dash when
        // tradedSpecies is empty.
        if (entry.direction == "TRADE_OUT" || entry.direction == "TRADE_IN") {
            val traded = if (entry.tradedSpecies.isNotEmpty()) entry.tradedSpecies.replaceFirstChar { it.uppercase() } else "—"
            financialStr = if (entry.direction == "TRADE_OUT") "deu: $traded" else "recebeu: $traded"
            finColor = ACCENT_AMBER
        } else {
            val pPrefix = if (priceSign.isNotEmpty()) "$priceSign " else ""
            // Money rows show the sign chosen above followed by the CurrencyFormatter output for
            // the price.
            financialStr = pPrefix + com.veldanix.gts.common.util.CurrencyFormatter.format(entry.price)
            finColor = when (entry.direction) {
                "SOLD"        -> ACCENT_GREEN
                "AUCTION_SOLD"-> ACCENT_GREEN
                "AUCTION_WON" -> ACCENT_RED
                "BOUGHT"      -> ACCENT_RED
                else          -> ACCENT_AMBER
            }
        }
        var finTrimmed = financialStr
        // Width left beside the date, never below 10; the amount is right-aligned so that it ends
        // 6 px before the date.
        val finMaxW = (tw - dateW - 10).coerceAtLeast(10)
        while (field_22793.method_1727(finTrimmed) > finMaxW && finTrimmed.length > 3)
            finTrimmed = finTrimmed.dropLast(1)
        val finW = field_22793.method_1727(finTrimmed)
        val dateDrawX = tx + tw - dateW - 2
        val finDrawX  = dateDrawX - 6 - finW
        ctx.method_51433(field_22793, finTrimmed, finDrawX, bottomY, finColor, true)
        ctx.method_51433(field_22793, dateStr, dateDrawX, bottomY, TEXT_DIM, false)
    }

    /** Renders the Pokémon model in the history row. */
    private fun renderHistoryPokemon(
        ctx: class_332, entry: com.veldanix.gts.common.payloads.PlayerHistoryEntry,
        areaX: Int, areaY: Int, areaW: Int, areaH: Int,
        stateIdx: Int, delta: Float
    ) {
        // The modulo keeps any row index inside the 64 cached states; the elvis return is only a
        // fallback for a missing key.
        val state = historyPokemonStates[stateIdx % historyPokemonStates.size] ?: return
        val aspects = mutableSetOf<String>()
        if (entry.shiny) aspects.add("shiny")
        // History entries only carry the shiny flag, so the model gets at most the "shiny" aspect.
        state.currentAspects = aspects

        try {
            // Builds the id in the cobblemon namespace from the lowercased species; any exception
            // from here to the draw call falls to the letter fallback.
            val speciesId = class_2960.method_60655("cobblemon", entry.species.lowercase())
            val cx = areaX + areaW / 2
            val cy = areaY + 2
            // Clip to portrait column only
            ctx.method_44379(areaX, areaY + 1, areaX + areaW, areaY + areaH - 1)
            // The finally block undoes the transform and the clip even when drawProfile throws, so
            // the fallback letter and later rows are drawn without leftover state.
            ctx.method_51448().method_22903()
            try {
                // z=100 pushes the model in front of the row's rects
                ctx.method_51448().method_22904(cx.toDouble(), cy.toDouble(), 100.0)
                // Uses a fixed scale of 14, unlike the listing cards, which scale with their
                // column.
                drawProfile(speciesId, ctx.method_51448(), state, 0f, 14f)
            } finally {
                ctx.method_51448().method_22909()
                ctx.method_44380()
            }
        } catch (e: Exception) {
            // Fallback: first letter of species
            val letter = entry.species.take(1).uppercase()
            // Shows the first letter of the species when the model cannot be drawn.
            ctx.method_27534(field_22793, class_2561.method_43470(letter),
                areaX + areaW / 2, areaY + areaH / 2 - 4, TEXT_PRIMARY)
        }
    }

    /**
     * beginPlayerHistoryLoad runs before the request is sent, so GtsClientData is already in its
     * loading state when drawHistoryList reads it.
     */
    private fun ensureHistoryRequested() {
        if (historyRequested) return
        historyRequested = true
        com.veldanix.gts.client.GtsClientData.beginPlayerHistoryLoad()
        ClientPlayNetworking.send(RequestPlayerHistoryPayload)
    }
    // ── end Histórico ─────────────────────────────────────────────────────────

    private fun drawPlaceholder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, message: String) {
        // Centres a single dim line in the given area.
        ctx.method_27534(field_22793, class_2561.method_43470(message), x + w / 2, y + h / 2 - 4, TEXT_DIM)
    }

    // ─── My Listings ───────────────────────────────────────────────────────────

    private fun drawMyListings(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        // Every unlocked slot without a listing shows as "+ Novo Anúncio"
        val totalSlotsInGrid = maxOf(MAX_LISTING_SLOTS, myListings.size)

        // The grid has 4 equal columns with 3 px gaps and fixed 44 px slots, plus 3 px of padding
        // above the first row.
        val gap = 3; val innerPad = 3
        // A 444 px content width (panel 456) gives slotW = (444 - 9) / 4 = 108.
        val slotW = (w - gap * (GRID_COLS - 1)) / GRID_COLS
        val slotH = 44

        // Computed once per frame and passed to every card.
        val now = System.currentTimeMillis() / 1000 * 1000  // snapped to whole seconds

        // The loop covers at least 12 slots, and more when the player has more listings; those
        // extra indices are still drawn as cards, since the first branch checks the list first.
        for (i in 0 until totalSlotsInGrid) {
            val col = i % GRID_COLS
            val row = i / GRID_COLS
            val cx = x + col * (slotW + gap)
            // Each row moves down by slotH + gap, 47 px.
            val cy = y + innerPad + row * (slotH + gap)
            // Stops at the first slot whose bottom would pass the content area. With h = 136
            // (panel height 200), the third row needs 3 + 94 + 44 = 141 px, so slots 8 to 11 are
            // neither drawn nor clickable.
            if (cy + slotH > y + h) break

            val hovered = mouseX in cx until (cx + slotW) && mouseY in cy until (cy + slotH)

            when {
                i < myListings.size -> {
                    if (hovered) hoveredCardIndex = i
                    drawListingCard(ctx, cx, cy, slotW, slotH, myListings[i], hovered, i, delta, now)
                }
                // Empty slots also set hoveredCardIndex, which is how handleMyListingsClick knows
                // to open the create panel.
                i < MAX_LISTING_SLOTS -> {
                    // Unlocked but empty
                    if (hovered) hoveredCardIndex = i
                    drawEmptySlot(ctx, cx, cy, slotW, slotH, hovered)  // show as available
                }
                else -> {
                    // Locked (beyond MAX_LISTING_SLOTS)
                    drawLockedSlot(ctx, cx, cy, slotW, slotH)
                }
            }
        }
    }

    // Two-column card: species render left 30%, info right 70%
    private fun drawListingCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, listing: PokemonSummary, hovered: Boolean, cardIndex: Int, delta: Float, now: Long) {
        // For a 108 px card, the model column is 32 px (30 %) and the info column is 108 - 32 - 3
        // = 73 px.
        ctx.method_25294(x, y, x + w, y + h, if (hovered) CARD_HOVER_BG else CARD_BG)
        val border = if (hovered) CARD_HOVER_BORDER else CARD_BORDER
        ctx.method_25294(x, y, x + w, y + 1, border)
        ctx.method_25294(x, y + h - 1, x + w, y + h, darken(border, 20))
        ctx.method_25294(x, y, x + 1, y + h, border)
        ctx.method_25294(x + w - 1, y, x + w, y + h, darken(border, 20))
        if (hovered) {
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, c(80, 200, 220, 40))
            ctx.method_25294(x + 1, y + 1, x + 2, y + h - 1, c(80, 200, 220, 30))
        }

        // ── Left column: Pokémon render (fixed 30%) ──────────────────
        val specW = (w * 0.30f).toInt()
        // The card index selects this card's FloatingState.
        renderPokemonInCard(ctx, listing, x, y, specW, h, cardIndex, delta)

        // Thin vertical divider between columns
        val divX = x + specW
        ctx.method_25294(divX - 1, y + 2, divX, y + h - 2, c(40, 50, 80, 80))

        // ── Right column: all info (fixed 70%) ───────────────────────
        val infoX = divX
        // Name and level share the first line; the sale-type badge fills what is left of the card
        // below them.
        val infoW = w - specW - 3   // 3 px gap
        val pad   = 3
        var iy = y + pad + 1

        // Row 1: species name (left) + level badge (right) — on same row
        val levelStr = "L${listing.level}"
        val levelW   = field_22793.method_1727(levelStr)
        val nameMaxW = infoW - pad * 2 - levelW - 3
        val spec     = listing.species.replaceFirstChar { it.uppercase() }
        var nameStr  = if (listing.shiny) "✨ $spec" else spec
        var nameW    = field_22793.method_1727(nameStr)
        // Cut character by character with no ellipsis until the name fits beside the level,
        // keeping at least 2 characters.
        while (nameW > nameMaxW && nameStr.length > 2) { nameStr = nameStr.dropLast(1); nameW = field_22793.method_1727(nameStr) }
        ctx.method_51433(field_22793, nameStr, infoX + pad, iy, ACCENT_CYAN, true)
        ctx.method_51433(field_22793, levelStr, infoX + infoW - pad - levelW, iy, ACCENT_CYAN, true)
        iy += 12

        // Row 2: coloured sale-type badge — fills remaining height
        val badgeLabel = when (listing.auctionType) {
            // Any auction type other than BID_AUCTION or TRADE is labelled COMPRA and drawn in
            // green.
            com.veldanix.gts.common.AuctionType.BID_AUCTION -> "LANCE"
            com.veldanix.gts.common.AuctionType.TRADE       -> "TROCA"
            else                                           -> "COMPRA"
        }
        val badgeColor = when (listing.auctionType) {
            com.veldanix.gts.common.AuctionType.BID_AUCTION -> ACCENT_CYAN
            com.veldanix.gts.common.AuctionType.TRADE       -> ACCENT_AMBER
            else                                           -> ACCENT_GREEN
        }
        val badgeBg = when (listing.auctionType) {
            com.veldanix.gts.common.AuctionType.BID_AUCTION -> c(40, 80, 90, 220)
            com.veldanix.gts.common.AuctionType.TRADE       -> c(20, 50, 90, 220)
            else                                           -> c(40, 90, 50, 220)
        }
        val badgeX = infoX + pad
        val badgeW = infoW - pad * 2
        // iy is y + 16 at this point, so a 44 px card leaves 44 - 16 - 3 = 25 px for the badge; it
        // is never smaller than 11 px.
        val badgeH = (y + h - iy - pad).coerceAtLeast(11)
        ctx.method_25294(badgeX, iy, badgeX + badgeW, iy + badgeH, badgeBg)
        drawBorder(ctx, badgeX, iy, badgeW, badgeH, badgeColor)
        // Centres an 8 px text band vertically inside the badge.
        ctx.method_27534(field_22793, class_2561.method_43470(badgeLabel), badgeX + badgeW / 2, iy + (badgeH - 8) / 2, badgeColor)
    }

    private fun drawEmptySlot(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) {
        ctx.method_25294(x, y, x + w, y + h, if (hovered) CARD_HOVER_BG else EMPTY_SLOT_BG)
        ctx.method_25294(x, y, x + w, y + 1, if (hovered) ACCENT_GREEN else EMPTY_SLOT_BORDER)
        ctx.method_25294(x, y + h - 1, x + w, y + h, if (hovered) c(60, 150, 80, 255) else c(25, 35, 60, 150))
        ctx.method_25294(x, y, x + 1, y + h, if (hovered) ACCENT_GREEN else EMPTY_SLOT_BORDER)
        ctx.method_25294(x + w - 1, y, x + w, y + h, if (hovered) c(60, 150, 80, 255) else c(25, 35, 60, 150))

        val plusColor = if (hovered) ACCENT_GREEN else TEXT_DIM
        ctx.method_27534(field_22793, class_2561.method_43470("+"), x + w / 2, y + h / 2 - 10, plusColor)
        ctx.method_27534(field_22793, class_2561.method_43470("Novo Anúncio"), x + w / 2, y + h / 2 + 2, plusColor)
    }

    // Locked slot (beyond MAX_LISTING_SLOTS)
    private fun drawLockedSlot(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Dims the slot and draws its label with the section-sign formatting codes for dark grey
        // and strikethrough.
        ctx.method_25294(x, y, x + w, y + h, LOCKED_SLOT_BG)
        drawBorder(ctx, x, y, w, h, c(25, 30, 55, 100))
        ctx.method_27534(field_22793, class_2561.method_43470("§8§mBloqueado"), x + w / 2, y + h / 2 - 3, c(80, 90, 120, 200))
    }

    /**
     * Draws the species model centred at the top of the card's left column, or its first letter if
     * anything throws.
     */
    private fun renderPokemonInCard(ctx: class_332, listing: PokemonSummary, areaX: Int, areaY: Int, areaW: Int, areaH: Int, stateIdx: Int, delta: Float) {
        val state = pokemonStates[stateIdx % pokemonStates.size] ?: return
        // Aspects sent with the listing take precedence; buildAspects derives them from the shiny,
        // gender and neutered fields only when that set is empty.
        state.currentAspects = if (listing.aspects.isNotEmpty()) listing.aspects else buildAspects(listing)

        try {
            val pokemon = listing.toPokemon()
            // Center in the left column area
            val cx = areaX + areaW / 2
            val cy = areaY + 1
            // Scale from the smaller side of the column
            val scale = (minOf(areaW, areaH) * 0.50f).coerceAtLeast(10f)

            // The finally block undoes the translation even if toPokemon or drawProfile throws, so
            // the fallback letter is drawn in untransformed coordinates.
            ctx.method_51448().method_22903()
            try {
                ctx.method_51448().method_22904(cx.toDouble(), cy.toDouble(), 100.0)
                drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f, scale)
            } finally {
                ctx.method_51448().method_22909()
            }
        } catch (e: Exception) {
            val letter = listing.species.take(1).uppercase()
            ctx.method_27534(field_22793, class_2561.method_43470(letter), areaX + areaW / 2, areaY + areaH / 2 - 4, TEXT_PRIMARY)
        }
    }

    /**
     * Adds "shiny", one gender aspect for MALE or FEMALE (none for other genders) and "neutered",
     * each only when its field applies.
     */
    private fun buildAspects(listing: PokemonSummary): Set<String> {
        val aspects = mutableSetOf<String>()
        if (listing.shiny) aspects.add("shiny")
        when (listing.gender) {
            Gender.MALE -> aspects.add("male")
            Gender.FEMALE -> aspects.add("female")
            else -> {}
        }
        if (listing.isNeutered) aspects.add("neutered")
        return aspects
    }

    /**
     * A bid auction with a positive expiresAt uses that value; anything else expires 86,400,000 ms
     * (24 h) after its timestamp. For example, a fixed-price listing at t expires at t +
     * 86,400,000.
     */
    internal fun effectiveExpiry(l: PokemonSummary): Long =
        if (l.auctionType == com.veldanix.gts.common.AuctionType.BID_AUCTION && l.expiresAt > 0) l.expiresAt
        else l.timestamp + 86_400_000L

    /**
     * 3725 s gives "1h 2m" (seconds dropped), 125 s gives "2m 05s", 45 s gives "45s", and 0 or
     * less gives "Expirado".
     */
    internal fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return when { h > 0 -> "${h}h ${m}m"; m > 0 -> "${m}m %02ds".format(s); else -> "${s}s" }
    }

    private fun drawListingTooltip(ctx: class_332, listing: PokemonSummary, mouseX: Int, mouseY: Int) {
        // TooltipBuilder assembles the lines from the listing and two objects built around this
        // screen; the result is drawn at the cursor.
        val lines = TooltipBuilder.buildLinesForListing(
            listing,
            GtsMyAuctionsScreenDrawListingTooltipLinesClosure(this),
            GtsMyAuctionsScreenDrawListingTooltipLinesClosure2(this)
        )
        ctx.method_51434(field_22793, lines, mouseX, mouseY)
    }

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The footer occupies the bottom 24 px of the panel, just below the separator drawn by
        // drawPanel.
        val fy = guiTop + guiH - FOOTER_H
        val x = guiLeft; val w = guiW

        // Background gradient (same style as header)
        for (i in 0 until 22) {
            // 22 rows whose alpha rises from 200 to about 252, the same fade as the header.
            val r = i / 22f
            ctx.method_25294(x + 2, fy + i, x + w - 2, fy + i + 1, c(8, 10, 18, 200 + (r * 55).toInt()))
        }

        val footerTextY = fy + 7

        // LEFT: "Atualizar" button
        val btnW = 60; val btnH = 16
        val refreshX = x + 8; val refreshY = fy + 3
        // The hover result is stored for method_25402; the button does something only on the
        // history tab.
        refreshHovered = drawSmallButton(ctx, refreshX, refreshY, btnW, btnH, "Atualizar", mouseX, mouseY)

        // CENTER: slot counter (only in Meus Anúncios tab)
        if (activeTab == Tab.MEUS_ANUNCIOS) {
            // The counter is shown only on the listings tab and counts against the fixed limit of
            // 12.
            val slotStr = "${myListings.size} / $MAX_LISTING_SLOTS slots"
            ctx.method_27534(field_22793, class_2561.method_43470(slotStr), x + w / 2, footerTextY, TEXT_SECONDARY)
        }

        // RIGHT: money balance with a small icon
        val balStr = "${com.veldanix.gts.common.util.CurrencyFormatter.format(GtsClientData.balance)} money"
        // The balance is right-aligned 10 px from the panel edge and read from GtsClientData on
        // every frame.
        val balW = field_22793.method_1727(balStr)
        val balX = x + w - balW - 10
        // Two overlapping rects form a small block icon 3 to 8 px left of the text.
        ctx.method_25294(balX - 8, footerTextY + 1, balX - 3, footerTextY + 6, ACCENT_CYAN)
        ctx.method_25294(balX - 7, footerTextY, balX - 4, footerTextY + 7, ACCENT_CYAN) // $ icon
        ctx.method_51433(field_22793, balStr, balX, footerTextY, ACCENT_CYAN, true)
    }

    // ─── Unlist confirmation overlay ───────────────────────────────────────────

    private fun drawUnlistConfirmOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        // A 220×66 dialog centred on the panel rather than on the window.
        val ow = 220; val oh = 66
        // The buttons are 68 px wide, 10 px apart and centred, with their bottom 8 px above the
        // dialog's bottom edge.
        val ox = guiLeft + guiW / 2 - ow / 2; val oy = guiTop + guiH / 2 - oh / 2

        // Dim entire screen so user focuses on the dialog
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, c(0, 0, 0, 150))

        // Panel
        ctx.method_25294(ox, oy, ox + ow, oy + oh, PANEL_BG)
        ctx.method_25294(ox, oy, ox + ow, oy + 1, BORDER_HIGHLIGHT)
        ctx.method_25294(ox, oy, ox + 1, oy + oh, BORDER_HIGHLIGHT)
        ctx.method_25294(ox + ow - 1, oy, ox + ow, oy + oh, c(25, 30, 50, 255))
        ctx.method_25294(ox, oy + oh - 1, ox + ow, oy + oh, c(25, 30, 50, 255))

        ctx.method_27534(field_22793, class_2561.method_43470("Remover este anúncio?"), ox + ow / 2, oy + 10, TEXT_PRIMARY)
        ctx.method_27534(field_22793, class_2561.method_43470("O Pokémon será devolvido a você."), ox + ow / 2, oy + 22, TEXT_SECONDARY)

        // Yes button
        val btnW = 68; val btnH = 16; val btnY = oy + oh - btnH - 8
        val yesX = ox + ow / 2 - btnW - 5; val noX = ox + ow / 2 + 5

        // Hover flags are written here, during drawing; method_25402 reads them to decide what a
        // click does.
        unlistYesHovered = mouseX in yesX until (yesX + btnW) && mouseY in btnY until (btnY + btnH)
        ctx.method_25294(yesX, btnY, yesX + btnW, btnY + btnH, if (unlistYesHovered) c(40, 90, 50, 255) else c(30, 70, 40, 255))
        drawBorder(ctx, yesX, btnY, btnW, btnH, ACCENT_GREEN)
        ctx.method_27534(field_22793, class_2561.method_43470("Remover"), yesX + btnW / 2, btnY + 4, ACCENT_GREEN)

        // No button
        unlistNoHovered = mouseX in noX until (noX + btnW) && mouseY in btnY until (btnY + btnH)
        ctx.method_25294(noX, btnY, noX + btnW, btnY + btnH, if (unlistNoHovered) c(90, 40, 40, 255) else c(70, 30, 30, 255))
        drawBorder(ctx, noX, btnY, btnW, btnH, ACCENT_RED)
        ctx.method_27534(field_22793, class_2561.method_43470("Cancelar"), noX + btnW / 2, btnY + 4, ACCENT_RED)
    }

    // ─── Shared draw helpers ───────────────────────────────────────────────────

    private fun drawSmallButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, mx: Int, my: Int): Boolean {
        // Returns the hover state so the caller can keep it for click handling.
        val hov = mx in x until (x + w) && my in y until (y + h)
        val bg = if (hov) c(28, 34, 50, 255) else c(16, 20, 32, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // On hover, a darker 2 px strip at the bottom and the warm border colour give a pressed
        // look.
        if (hov) ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 12))
        val bc = if (hov) ACCENT_WARM else BORDER_DARK
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, bc)
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(bc, 20))
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, bc)
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(bc, 20))
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))
        ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2, if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    /**
     * A 1 px frame drawn inside the rectangle, so it does not change the outer size.
     */
    private fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    // ─── Input ─────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // Clicks are checked in order: create panel, confirmation dialog, start of history drag,
        // back, refresh, tabs, listing grid.
        if (showingCreateListing && createListingPanel != null) {
            return createListingPanel!!.mouseClicked(mouseX, mouseY, button)
        }

        // The dialog is modal: every left click is consumed, even one outside both buttons.
        if (showUnlistConfirm) {
            if (unlistYesHovered) {
                playClick()
                // The request goes out only if an id was captured, and the dialog closes right
                // away without waiting for a reply.
                unlistListingId?.let { ClientPlayNetworking.send(WithdrawListingPayload(it)) }
                showUnlistConfirm = false
            } else if (unlistNoHovered) {
                playClick(); showUnlistConfirm = false
            }
            return true
        }

        // Start drag-scrolling inside the history area
        if (activeTab == Tab.HISTORICO
            && mouseX >= guiLeft && mouseX <= guiLeft + guiW
            && mouseY >= historyAreaY && mouseY <= historyAreaY + historyAreaH
            && historyContentH > historyAreaH) {
            // Checked before the back, refresh and tab buttons, but its vertical range is only the
            // content area, so those header and footer buttons are not covered by it.
            draggingHistory = true
            return true
        }

        // Opens GtsAuctionHouseScreen and passes both current lists, so it starts with the same
        // data.
        if (backHovered) { playClick(); field_22787?.method_1507(GtsAuctionHouseScreen(allListings, myListings)); return true }
        if (refreshHovered) {
            playClick()
            // On the history tab, clears the request guard and the scroll, then requests again; on
            // the other tabs the click only plays the sound.
            if (activeTab == Tab.HISTORICO) { historyRequested = false; historyScroll = 0; ensureHistoryRequested() }
            return true
        }

        // Re-clicking the active tab only plays the sound; switching to history resets its scroll
        // to the top.
        if (tabHoveredIndex >= 0) {
            playClick()
            val newTab = Tab.values()[tabHoveredIndex]
            if (newTab != activeTab) {
                activeTab = newTab
                if (newTab == Tab.HISTORICO) { historyScroll = 0 }
            }
            return true
        }

        // Any remaining left click on the listings tab is consumed, even when no slot is hovered.
        if (activeTab == Tab.MEUS_ANUNCIOS) {
            handleMyListingsClick(); return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Uses the hover index from the last frame: an index below the list size asks for withdrawal
     * confirmation; an empty slot below 12 opens the create panel.
     */
    private fun handleMyListingsClick() {
        if (hoveredCardIndex < 0) return
        // Listing slot — show confirmation before withdrawing
        if (hoveredCardIndex < myListings.size) {
            // Storing the id now means the confirmation still targets this listing if the lists
            // are replaced while the dialog is open.
            playClick()
            unlistListingId = myListings[hoveredCardIndex].listingId
            showUnlistConfirm = true
            return
        }
        // Any unlocked empty slot opens the create panel
        if (hoveredCardIndex < MAX_LISTING_SLOTS) {
            // Any unlocked empty slot opens the same panel; the index of the clicked slot is not
            // passed on.
            playClick()
            openCreateListingPanel()
        }
    }

    /**
     * Gives the panel the same rectangle as the content area, computed the same way as in
     * method_25394.
     */
    private fun openCreateListingPanel() {
        val pX = guiLeft + 6
        val pY = guiTop + HEADER_H + 2
        val pW = guiW - 12
        val pH = guiH - HEADER_H - FOOTER_H - 2
        // The callback clears both fields, the same way escape and a successful showToast do, so
        // the screen takes input again.
        createListingPanel = GtsCreateListingPanel(pX, pY, pW, pH) {
            showingCreateListing = false
            createListingPanel = null
        }
        showingCreateListing = true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is GLFW escape; it first closes the create panel, then the dialog, and only
        // then returns to the auction house screen.
        if (keyCode == 256) {
            when {
                showingCreateListing -> { showingCreateListing = false; createListingPanel = null }
                showUnlistConfirm -> showUnlistConfirm = false
                else -> field_22787?.method_1507(GtsAuctionHouseScreen(allListings, myListings))
            }
            return true
        }
        // While the create panel is open, it gets other keys first; the superclass handles them
        // only if the panel is missing.
        if (showingCreateListing) {
            return createListingPanel?.keyPressed(keyCode, scanCode, modifiers) ?: super.method_25404(keyCode, scanCode, modifiers)
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Typed characters go to the create panel while it is open, so its text fields can be edited.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (showingCreateListing) {
            return createListingPanel?.charTyped(chr, modifiers) ?: super.method_25400(chr, modifiers)
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Scrolls only when the cursor is over the history area and the content overflows; otherwise
     * the event goes to the superclass.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (activeTab == Tab.HISTORICO
            && mouseX >= guiLeft && mouseX <= guiLeft + guiW
            && mouseY >= historyAreaY && mouseY <= historyAreaY + historyAreaH) {
            val maxScroll = maxOf(0, historyContentH - historyAreaH)
            if (maxScroll > 0) {
                // 14 px per wheel step, and positive verticalAmount moves toward the top; 2.5
                // steps subtract 35 px.
                historyScroll = (historyScroll - (verticalAmount * 14).toInt()).coerceIn(0, maxScroll)
                return true
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Once a drag has started, it keeps scrolling even if the cursor leaves the history area.
        if (button == 0 && draggingHistory) {
            val maxScroll = maxOf(0, historyContentH - historyAreaH)
            if (maxScroll > 0) {
                // deltaY: positive = dragging down = scroll content down
                historyScroll = (historyScroll - deltaY.toInt()).coerceIn(0, maxScroll)
            }
            // The event is consumed even when nothing overflows. toInt truncates fractional
            // deltas, so each motion event under 1 px moves nothing.
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only a left release ends the drag started in method_25402.
        if (button == 0 && draggingHistory) { draggingHistory = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    /**
     * Shared by every clickable element: plays class_3417.field_15015 at pitch 1.0 through the
     * class_310 instance.
     */
    private fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )
    }
}
