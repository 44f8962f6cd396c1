/*
 * Shows the rental pool from BattleFactoryClientData as a paged 5×3 grid of cards and lets the
 * player pick exactly three entries before going back to BattleFactoryScreen. Drawing uses a fixed
 * 584×424 canvas through CanvasTransform, and every input handler maps the mouse into that canvas
 * with tf.localX/localY. Drawing and hit-testing use the same layout constants, so they must
 * change together. Each frame clears the hover state, redraws it in drawGrid and drawFooter, and
 * then reads hoveredSlot for the tooltip. Pressing on the grid starts a gesture: dragging flips
 * whole pages, and releasing without movement over the same card toggles it.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.breed.client.CanvasTransform
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Marked client-only with Fabric's Environment annotation; the title comes from
 * BattleFactoryUi.kit.
 */
@Environment(EnvType.CLIENT)
class BattleFactoryRentalScreen : class_437(BattleFactoryUi.kit("Time de Aluguel")) {

    companion object {
        /**
         * Logical canvas size that tf scales onto the real screen; every position below, and the
         * tooltip clamping, is in these units.
         */
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        /**
         * Panel rectangle inside the canvas; guiLeft, guiTop, guiW and guiH copy these values.
         */
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380

        // grade do pool
        private const val COLS = 5
        /**
         * COLS × ROWS gives 15 cards per page, and the literal 15 used for perPage, totalPages and
         * the init loop has to stay equal to that product.
         */
        private const val ROWS = 3
        /**
         * Spacing between cards, and also between the header pills and between the footer buttons.
         */
        private const val GAP = 6
        /**
         * Cap on the selection size, and also the exact count that the Confirm button requires.
         */
        private const val MAX_SELECTION = 3
    }

    /**
     * Recomputed on every frame in method_25394 and in method_25426; the input handlers use tf
     * without recomputing it.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // grade
    private val listX = guiLeft + 15
    private val listY = guiTop + 40
    private val listW = PANEL_W - 30
    private val listH = 283
    /**
     * The 16 and 20 are twice the 8 and 10 insets from the grid edge. Width is (530 − 16 − 24) / 5
     * = 98 and height is (283 − 20 − 12) / 3 = 83 after integer division.
     */
    private val cardW = (listW - 16 - GAP * (COLS - 1)) / COLS
    private val cardH = (listH - 20 - GAP * (ROWS - 1)) / ROWS

    /**
     * Holds a pool index, not a display slot, and is -1 when no filled card is under the mouse; it
     * is reset at the start of each frame.
     */
    private var hoveredSlot = -1

    private var confirmHovered = false
    private var cancelHovered = false

    private var scrollUpHovered = false
    private var scrollDownHovered = false

    /**
     * Holds pool indices, so selections survive page changes; mutableSetOf keeps insertion order,
     * which drives the numbered badge.
     */
    private val selectedIndices = mutableSetOf<Int>()

    /**
     * Pool index of the first visible card; mudaPagina and the wheel handler only move it in steps
     * of 15 and never below 0, so it stays a multiple of 15.
     */
    private var scrollOffset = 0

    /**
     * When set, the message is drawn until System.currentTimeMillis() passes popupTimer, and then
     * the render pass clears it.
     */
    private var popup: String? = null
    private var popupTimer = 0L

    // arrasto da grade para navegar (clique = selecionar)
    private var dragGrid = false
    /**
     * Becomes true once the pointer has moved more than 6 canvas units vertically from
     * gridDragStartY, which cancels the pending click.
     */
    private var gridDragMoved = false
    /**
     * Stored in canvas units, unlike the raw deltaY values added to gridDragRemainder, which are
     * divided by tf.scale.
     */
    private var gridDragStartY = 0.0
    private var gridDragRemainder = 0.0
    /** Card sob o cursor no pressionar (clique dispara ao soltar, se sem arrasto). */
    private var pendingCardClick = -1

    // estado (FloatingState) por slot visível da página
    private val pokemonStates = HashMap<Int, FloatingState>()

    init {
        // Pre-fills one state per card position; drawRentalCard still uses getOrPut as a fallback.
        for (i in 0 until 15) pokemonStates[i] = FloatingState()
    }

    /** Índice do pool sob (mx,my), ou -1. Convenção de layout compartilhada
     *  entre o arrasto (pendingCardClick) e o clique de toggle. */
    private fun poolIndexAt(mx: Int, my: Int): Int {
        // Same geometry as drawGrid. For example, localX = 100 gives col 100 / 104 = 0, but 100 %
        // 104 = 100 ≥ 98, so the point lies in the gap and the result is -1.
        if (mx !in listX until (listX + listW) || my !in listY until (listY + listH)) return -1
        val localX = mx - (listX + 8)
        val localY = my - (listY + 10)
        if (localX < 0 || localY < 0) return -1
        val col = localX / (cardW + GAP)
        val row = localY / (cardH + GAP)
        if (col !in 0 until COLS || row !in 0 until ROWS) return -1
        if (localX % (cardW + GAP) >= cardW || localY % (cardH + GAP) >= cardH) return -1
        val idx = scrollOffset + row * COLS + col
        // On a partial last page, positions past the end of the pool give -1.
        return if (idx in 0 until BattleFactoryClientData.rentalPool.size) idx else -1
    }

    /**
     * The click sound plays even when the set is full and nothing is added.
     */
    private fun toggleSelect(poolIdx: Int) {
        BattleFactoryUi.playClick()
        if (poolIdx in selectedIndices) {
            selectedIndices.remove(poolIdx)
        } else if (selectedIndices.size < MAX_SELECTION) {
            selectedIndices.add(poolIdx)
        }
    }

    override fun method_25426() {
        super.method_25426()
        // Computed here as well so coordinates map correctly before the first frame is drawn.
        tf.compute(field_22789, field_22790)
    }

    fun refreshPool() {
    }

    // ---- Render ----

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The mouse is converted into canvas units once, and mx/my are used for every hover test
        // this frame.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        // Clearing the hover flags first means a card or button left since the last frame does not
        // stay highlighted.
        hoveredSlot = -1
        confirmHovered = false; cancelHovered = false
        scrollUpHovered = false; scrollDownHovered = false

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        tf.begin(ctx)

        BattleFactoryUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        BattleFactoryUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        BattleFactoryUi.drawPlaca(ctx, field_22793, "TIME DE ALUGUEL", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx)

        drawGrid(ctx, mx, my)
        drawFooter(ctx, mx, my)

        // Drawn after the grid and footer so it follows them in draw order; hoveredSlot is a pool
        // index, and getOrNull covers a pool that shrank.
        if (hoveredSlot >= 0) {
            BattleFactoryClientData.rentalPool.getOrNull(hoveredSlot)?.let { entry ->
                drawEntryTooltip(ctx, entry, mx, my)
            }
        }

        val pop = popup
        if (pop != null && System.currentTimeMillis() < popupTimer) {
            drawPopup(ctx, pop)
        } else {
            popup = null
        }

        tf.end(ctx)
    }

    private fun drawHeader(ctx: class_332) {
        val tr = field_22793
        BattleFactoryUi.drawTexto(ctx, tr, "SELECIONE 3 POKEMON", guiLeft + 15, guiTop + 22, BattleFactoryUi.TEXT_DIM)

        val chipY = guiTop + 16
        val pool = BattleFactoryClientData.rentalPool
        // Rounds up; for example, 31 entries give (31 + 14) / 15 = 3 pages, and an empty pool is
        // coerced to show 1/1.
        val totalPages = ((pool.size + 15 - 1) / 15).coerceAtLeast(1)
        val currentPage = scrollOffset / 15 + 1
        val pagLabel = "PÁGINA $currentPage/$totalPages"
        // Each pill is at least 92 wide; the selection pill sits GAP to the left of the page pill,
        // which is right-aligned 15 from the panel edge.
        val pagW = maxOf(92, BattleFactoryUi.larguraTexto(tr, pagLabel) + 16)
        val pagX = guiLeft + guiW - 15 - pagW
        BattleFactoryUi.drawPill(ctx, tr, pagX, chipY, pagW, 16, pagLabel, BattleFactoryUi.ACO)

        val selLabel = "${selectedIndices.size}/$MAX_SELECTION SELECIONADOS"
        val selW = maxOf(92, BattleFactoryUi.larguraTexto(tr, selLabel) + 16)
        BattleFactoryUi.drawPill(ctx, tr, pagX - GAP - selW, chipY, selW, 16, selLabel,
            if (selectedIndices.size == MAX_SELECTION) BattleFactoryUi.ESMERALDA else BattleFactoryUi.ACO)
    }

    /**
     * Always lays out 15 positions; those past the end of the pool get an empty card and can never
     * set hoveredSlot, because hov requires an entry.
     */
    private fun drawGrid(ctx: class_332, mx: Int, my: Int) {
        BattleFactoryUi.drawCardPalco(ctx, listX, listY, listW, listH, false, BattleFactoryUi.ACO)

        val pool = BattleFactoryClientData.rentalPool
        val perPage = 15
        for (i in 0 until perPage) {
            val poolIdx = scrollOffset + i
            val entry = pool.getOrNull(poolIdx)
            val col = i % COLS
            val row = i / COLS
            val cx = listX + 8 + col * (cardW + GAP)
            val cy = listY + 10 + row * (cardH + GAP)
            val hov = entry != null && mx in cx until (cx + cardW) && my in cy until (cy + cardH)
            if (hov) hoveredSlot = poolIdx
            drawRentalCard(ctx, cx, cy, i, entry, hov, poolIdx in selectedIndices)
        }
    }

    private fun drawRentalCard(
        ctx: class_332, x: Int, y: Int, displaySlot: Int, entry: RentalEntry?,
        hovered: Boolean, selected: Boolean,
    ) {
        val tr = field_22793
        if (entry == null) {
            BattleFactoryUi.drawCard(ctx, x, y, cardW, cardH)
            return
        }
        BattleFactoryUi.drawCard(ctx, x, y, cardW, cardH, hovered || selected,
            if (selected) BattleFactoryUi.ESMERALDA else BattleFactoryUi.ACO)

        // modelH is 83 − 34 = 49, and the last argument is min(49 × 0.45 ≈ 22.05, 18) = 18.
        val state = pokemonStates.getOrPut(displaySlot) { FloatingState() }
        val modelH = cardH - 34
        BattleFactoryUi.renderModel(ctx, tr, tf, entry.species, entry.shiny, entry.gender, state,
            x + 4, y + 6, cardW - 8, modelH, (modelH * 0.45f).coerceAtMost(18f))

        val species = entry.species
        // Upper-cases only the first character; an empty species is passed through unchanged.
        val speciesName = if (species.isNotEmpty()) species.substring(0, 1).uppercase() + species.substring(1) else species
        BattleFactoryUi.drawTextoCentrado(ctx, tr,
            BattleFactoryUi.truncateKit(tr, speciesName, cardW - 8),
            x + cardW / 2, y + cardH - 24, BattleFactoryUi.TEXT_PRIMARY)
        BattleFactoryUi.drawTextoCentrado(ctx, tr, "Lv. ${entry.level}", x + cardW / 2, y + cardH - 12, BattleFactoryUi.ACO)

        if (selected) {
            // scrollOffset + displaySlot is this card's pool index, and its position in the
            // insertion-ordered set plus 1 is the pick number shown.
            val ordem = selectedIndices.toList().indexOf(scrollOffset + displaySlot) + 1
            BattleFactoryUi.drawCard(ctx, x + 5, y + 7, 14, 14, false, BattleFactoryUi.ESMERALDA)
            BattleFactoryUi.drawTextoCentrado(ctx, tr, "$ordem", x + 12, y + 11, BattleFactoryUi.ESMERALDA)
        }

        if (entry.shiny) BattleFactoryUi.drawEstrela(ctx, x + cardW - 13, y + 7, BattleFactoryUi.DOURADO)
    }

    /**
     * The page arrows are drawn only when a page exists in that direction, using the same
     * conditions that method_25402 tests.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val by = guiTop + PANEL_H - 40
        val pool = BattleFactoryClientData.rentalPool
        val perPage = 15

        if (scrollOffset > 0) {
            scrollUpHovered = BattleFactoryUi.drawActionButton(ctx, tr, guiLeft + 15, by, 30, 20,
                "<", mx, my, BattleFactoryUi.TEXT_MUTED)
        }
        if (scrollOffset + perPage < pool.size) {
            scrollDownHovered = BattleFactoryUi.drawActionButton(ctx, tr, guiLeft + 51, by, 30, 20,
                ">", mx, my, BattleFactoryUi.TEXT_MUTED)
        }

        // centralizado
        val total = 150 + GAP + 100
        // total is 150 + 6 + 100 = 256, so bx = 12 + (560 − 256) / 2 = 164, the same value
        // method_25402 computes as fbx.
        var bx = guiLeft + (guiW - total) / 2
        val canConfirm = selectedIndices.size == MAX_SELECTION
        confirmHovered = if (canConfirm) {
            BattleFactoryUi.drawActionButton(ctx, tr, bx, by, 150, 20,
                "Confirmar", mx, my, BattleFactoryUi.ESMERALDA)
        } else {
            // Passing −1, −1 as the mouse keeps the disabled button from ever showing a hover
            // state.
            BattleFactoryUi.drawActionButton(ctx, tr, bx, by, 150, 20, "Confirmar", -1, -1, BattleFactoryUi.TEXT_MUTED)
            false
        }
        bx += 150 + GAP
        cancelHovered = BattleFactoryUi.drawActionButton(ctx, tr, bx, by, 100, 20,
            "Cancelar", mx, my, BattleFactoryUi.TEXT_DIM)
    }

    private fun drawEntryTooltip(ctx: class_332, entry: RentalEntry, mx: Int, my: Int) {
        val tr = field_22793
        val lines = mutableListOf<Pair<String, Int>>()

        val species = entry.species
        val speciesName = if (species.isNotEmpty()) species.substring(0, 1).uppercase() + species.substring(1) else species
        lines.add("$speciesName Lv. ${entry.level}" to BattleFactoryUi.TEXT_PRIMARY)
        lines.add("${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}" to BattleFactoryUi.TEXT_SECONDARY)
        lines.add("Habilidade: ${BattleFactoryStyleKit.titleCase(entry.ability)}" to BattleFactoryUi.TEXT_SECONDARY)
        // An item of "none" or a blank item gets no line.
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            lines.add("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}" to BattleFactoryUi.DOURADO)
        }
        if (entry.shiny) lines.add("Shiny!" to BattleFactoryUi.DOURADO)
        // Empty pairs act as spacer rows; the drawing loop skips their text but still advances 12.
        lines.add("" to 0)
        lines.add("IVs: ${entry.ivHp}/${entry.ivAtk}/${entry.ivDef}/${entry.ivSpA}/${entry.ivSpD}/${entry.ivSpe}" to BattleFactoryUi.ACO)
        lines.add("EVs: ${entry.evHp}/${entry.evAtk}/${entry.evDef}/${entry.evSpA}/${entry.evSpD}/${entry.evSpe}" to BattleFactoryUi.ROXO)
        lines.add("" to 0)
        lines.add("Golpes:" to BattleFactoryUi.TEXT_DIM)
        for (move in entry.moves) {
            lines.add("  ${BattleFactoryStyleKit.formatMove(move)}" to BattleFactoryUi.TEXT_PRIMARY)
        }

        // Width is the widest line plus 20 and height is 12 per line plus 12; maxOf is safe
        // because lines always holds at least the fixed rows.
        val ttW = lines.maxOf { BattleFactoryUi.larguraTexto(tr, it.first) } + 20
        val ttH = lines.size * 12 + 12
        // Kept inside the canvas; for example, mx = 500 with ttW = 150 gives 510, capped at 584 −
        // 150 − 6 = 428.
        val ttX = (mx + 10).coerceAtMost(CANVAS_W - ttW - 6).coerceAtLeast(6)
        // Placed above the cursor but never above y = 6.
        val ttY = (my - ttH - 4).coerceAtLeast(6)
        ctx.method_51448().method_22903()
        // The 700 offset on the third axis is applied between the paired method_22903 and
        // method_22909 calls, so it does not leak into later drawing.
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BattleFactoryUi.drawTooltipPanel(ctx, ttX, ttY, ttW, ttH)

        var ly = ttY + 8
        for ((text, color) in lines) {
            if (text.isNotEmpty()) BattleFactoryUi.drawTexto(ctx, tr, text, ttX + 10, ly, color)
            ly += 12
        }
        ctx.method_51448().method_22909()
    }

    private fun drawPopup(ctx: class_332, message: String) {
        val tr = field_22793
        val pw = BattleFactoryUi.larguraTexto(tr, message) + 24
        val ph = 26
        val px = guiLeft + (guiW - pw) / 2
        // Sits above the panel: py = 34 − 26 − 6 = 2.
        val py = guiTop - ph - 6
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BattleFactoryUi.drawTooltipPanel(ctx, px, py, pw, ph)
        BattleFactoryUi.drawBorda(ctx, px, py, pw, ph, BattleFactoryUi.VERMELHO)
        BattleFactoryUi.drawTextoCentrado(ctx, tr, message, px + pw / 2, py + 9, BattleFactoryUi.TEXT_PRIMARY)
        ctx.method_51448().method_22909()
    }

    // ---- Input ----

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Checks run in order: page arrows, Confirm, Cancel,
        // then the grid, and the first match consumes the click.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val by = guiTop + PANEL_H - 40
        val pool = BattleFactoryClientData.rentalPool

        // Hit areas match the 30-wide arrow buttons at guiLeft + 15 and guiLeft + 51 drawn by
        // drawFooter.
        if (scrollOffset > 0 && mx in (guiLeft + 15) until (guiLeft + 45) && my in by until (by + 20)) {
            BattleFactoryUi.playClick(); mudaPagina(-1); return true
        }
        if (scrollOffset + 15 < pool.size && mx in (guiLeft + 51) until (guiLeft + 81) && my in by until (by + 20)) {
            BattleFactoryUi.playClick(); mudaPagina(1); return true
        }

        // confirmar / cancelar (mesmo layout do drawFooter)
        val fbx = guiLeft + (guiW - (150 + GAP + 100)) / 2
        // Clicks in the Confirm area are consumed even when fewer than three are selected; in that
        // case nothing happens.
        if (mx in fbx until (fbx + 150) && my in by until (by + 20)) {
            if (selectedIndices.size == MAX_SELECTION) {
                BattleFactoryUi.playClick()
                // Copies the set in insertion order, so pick order is kept, and it is assigned
                // before buildPreviewTeam is called.
                BattleFactoryClientData.selectedPoolIndices = selectedIndices.toMutableList()
                BattleFactoryClientData.rentalTeam = BattleFactoryClientData.buildPreviewTeam()
                field_22787?.method_1507(BattleFactoryScreen())
            }
            return true
        }
        // Cancel leaves selectedPoolIndices and rentalTeam untouched.
        if (mx in (fbx + 150 + GAP) until (fbx + 150 + GAP + 100) && my in by until (by + 20)) {
            BattleFactoryUi.playClick()
            field_22787?.method_1507(BattleFactoryScreen())
            return true
        }

        // pressionar num card: ARRASTAR navega a grade, SOLTAR sem arrastar seleciona
        if (mx in listX until (listX + listW) && my in listY until (listY + listH)) {
            // A press anywhere in the grid box starts a drag, even over a gap, where
            // pendingCardClick becomes -1 and release cannot select.
            dragGrid = true
            gridDragMoved = false
            gridDragStartY = tf.localY(mouseY)
            gridDragRemainder = 0.0
            pendingCardClick = poolIndexAt(mx, my)
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragGrid) {
            // Only vertical distance from the press point counts toward cancelling the click.
            if (kotlin.math.abs(tf.localY(mouseY) - gridDragStartY) > 6.0) gridDragMoved = true
            // One page turns per 80 canvas units of travel. For example, dragging up 170 units
            // flips two pages forward and leaves −10 carried over.
            gridDragRemainder += deltaY / tf.scale
            val stepPx = 80.0
            /** Mouse ↑ (dedo sobe) → próxima página (conteúdo rola pra cima). */
            while (gridDragRemainder <= -stepPx) { mudaPagina(+1); gridDragRemainder += stepPx }
            /** Mouse ↓ → página anterior. */
            while (gridDragRemainder >= stepPx) { mudaPagina(-1); gridDragRemainder -= stepPx }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragGrid) {
            val pending = pendingCardClick
            val mx = tf.localX(mouseX).toInt()
            val my = tf.localY(mouseY).toInt()
            // seleciona SÓ se: não houve arrasto, há card sob o clique e é o mesmo do pressionar
            val shouldClick = !gridDragMoved && pending >= 0 && pending == poolIndexAt(mx, my)
            // All gesture state is reset before toggling, so each press starts fresh.
            dragGrid = false; gridDragMoved = false; pendingCardClick = -1; gridDragRemainder = 0.0
            if (shouldClick) toggleSelect(pending)
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The wheel pages the grid wherever the mouse is: a positive amount goes back a page and a
     * negative one goes forward.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val pool = BattleFactoryClientData.rentalPool
        val perPage = 15
        if (verticalAmount > 0 && scrollOffset > 0) {
            scrollOffset = (scrollOffset - perPage).coerceAtLeast(0)
            return true
        }
        if (verticalAmount < 0 && scrollOffset + perPage < pool.size) {
            scrollOffset += perPage
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25422(): Boolean = true

    /**
     * Página INTEIRA pro lado, com bounds defensivos. Falha em silêncio:
     * retorna false se não mudou (no fim/início).
     */
    private fun mudaPagina(delta: Int): Boolean {
        val pool = BattleFactoryClientData.rentalPool
        val perPage = 15
        // The value is clamped at 0, so stepping back from offset 0 yields 0 and returns false.
        val novo = (scrollOffset + delta * perPage).coerceAtLeast(0)
        // For example, with 31 entries at offset 30, 30 + 15 ≥ 31, so it is already on the last
        // page and nothing changes.
        if (delta > 0 && scrollOffset + perPage >= pool.size) return false  // já na última
        if (novo == scrollOffset) return false
        scrollOffset = novo
        return true
    }
}
