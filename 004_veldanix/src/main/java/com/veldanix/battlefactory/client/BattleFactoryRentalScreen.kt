/*
 * Shows a paged 5-by-3 grid of rental Pokémon from BattleFactoryClientData.rentalPool and lets the
 * player pick exactly three. On confirm, it writes the picks back into that client data and opens
 * BattleFactoryScreen. Each frame, method_25394 clears the hover flags, and the grid and footer
 * drawing set them again from the mouse position. method_25402 acts on whatever those flags held
 * after the last rendered frame, so clicks depend on rendering having run first. Selection is kept
 * as pool indices in insertion order, and scrollOffset moves through the pool one whole page at a
 * time.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.RentalEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Client-only screen; everything it reads and writes lives in BattleFactoryClientData, and its
 * layout fields stay zero until method_25426 runs.
 */
@Environment(EnvType.CLIENT)
class BattleFactoryRentalScreen : class_437(class_2561.method_43470("Battle Factory - Aluguel")) {

    /**
     * One page holds COLS * ROWS = 15 cards, and MAX_SELECTION is both the cap on picks and the
     * exact count needed to confirm.
     */
    companion object {
        private const val GUI_W = 420
        private const val GUI_H = 260
        private const val HEADER_H = 30
        private const val FOOTER_H = 24

        private const val COLS = 5
        private const val ROWS = 3
        private const val GAP = 4
        private const val MAX_SELECTION = 3
    }

    /**
     * These positions are recomputed from the current screen size each time method_25426 runs, so
     * every drawing and hit test reads them from here.
     */
    private var guiLeft = 0; private var guiTop = 0
    private var gridX = 0; private var gridY = 0; private var gridW = 0; private var gridH = 0
    private var cardW = 0; private var cardH = 0

    /**
     * Holds the pool index under the mouse (not the display slot), or -1; like the flags below, it
     * is reset at the start of each frame and set again while drawing.
     */
    private var hoveredSlot = -1
    private var confirmHovered = false
    private var cancelHovered = false
    private var scrollUpHovered = false
    private var scrollDownHovered = false

    // Selection state
    private val selectedIndices = mutableSetOf<Int>()
    /**
     * Index of the first pool entry on the current page; it starts at 0 and only changes by whole
     * pages clamped at 0, so it stays a multiple of 15.
     */
    private var scrollOffset = 0

    /**
     * Holds a message shown above the panel until the System.currentTimeMillis() deadline in
     * popupTimer; the render loop clears it once that deadline passes.
     */
    private var popup: String? = null
    private var popupTimer = 0L

    // Pokemon model states, one per visible card slot
    private val pokemonStates = HashMap<Int, FloatingState>().apply {
        // Each grid position 0..14 gets its own FloatingState, so one state object is reused for
        // whichever entry lands in that slot on any page.
        for (i in 0 until COLS * ROWS) put(i, FloatingState())
    }

    /**
     * Worked numbers: gridW = 420 - 12 = 408 and gridH = 260 - 30 - 24 - 4 - 4 = 198, so cardW =
     * (408 - 16) / 5 = 78 after integer division and cardH = (198 - 8) / 3 = 63.
     */
    override fun method_25426() {
        super.method_25426()
        guiLeft = (field_22789 - GUI_W) / 2
        guiTop = (field_22790 - GUI_H) / 2
        gridX = guiLeft + 6
        gridY = guiTop + HEADER_H + GAP
        gridW = GUI_W - 12
        gridH = GUI_H - HEADER_H - FOOTER_H - GAP - 4
        cardW = (gridW - GAP * (COLS - 1)) / COLS
        cardH = (gridH - GAP * (ROWS - 1)) / ROWS
    }

    fun refreshPool() {
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BattleFactoryStyleKit.drawDimBackground(context, field_22789, field_22790)
    }

    /**
     * Order matters here: hover state is cleared first, the grid and footer set it, and only then
     * is the tooltip drawn for hoveredSlot, so the tooltip and the next click both see this
     * frame's hover.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hoveredSlot = -1; confirmHovered = false; cancelHovered = false
        scrollUpHovered = false; scrollDownHovered = false

        method_25420(context, mouseX, mouseY, delta)

        BattleFactoryStyleKit.drawPanel(context, guiLeft, guiTop, GUI_W, GUI_H, HEADER_H, FOOTER_H)

        drawHeader(context)
        drawGrid(context, mouseX, mouseY, delta)
        drawFooter(context, mouseX, mouseY)

        if (hoveredSlot >= 0) drawTooltip(context, mouseX, mouseY)

        // The popup is drawn until its deadline and then dropped, so it disappears on the first
        // frame after popupTimer without any timer callback.
        popup?.let { msg ->
            if (System.currentTimeMillis() < popupTimer) drawPopup(context, msg)
            else popup = null
        }

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun drawHeader(ctx: class_332) {
        BattleFactoryStyleKit.drawHeaderGradient(ctx, guiLeft, guiTop + 2, GUI_W, HEADER_H - 2)
        ctx.method_27535(field_22793, class_2561.method_43470("Selecionar Time de Aluguel"), guiLeft + 8, guiTop + 4, BattleFactoryStyleKit.ACCENT_CYAN)

        // Selection count
        val countText = "${selectedIndices.size}/$MAX_SELECTION selecionados"
        val countColor = if (selectedIndices.size == MAX_SELECTION) BattleFactoryStyleKit.ACCENT_GREEN else BattleFactoryStyleKit.TEXT_SECONDARY
        val countW = field_22793.method_1727(countText)
        ctx.method_27535(field_22793, class_2561.method_43470(countText), guiLeft + GUI_W - countW - 8, guiTop + 4, countColor)

        val pool = BattleFactoryClientData.rentalPool
        // Ceiling division with a floor of one page: 16 entries give (16 + 14) / 15 = 2 pages, and
        // an empty pool gives 0, which is shown as 1.
        val totalPages = ((pool.size + COLS * ROWS - 1) / (COLS * ROWS)).coerceAtLeast(1)
        // Because scrollOffset is a multiple of 15, offset 15 yields page 2.
        val currentPage = scrollOffset / (COLS * ROWS) + 1
        val pageText = "Pagina $currentPage/$totalPages"
        val pageW = field_22793.method_1727(pageText)
        ctx.method_27535(field_22793, class_2561.method_43470(pageText), guiLeft + GUI_W - pageW - 8, guiTop + 16, BattleFactoryStyleKit.TEXT_DIM)
    }

    private fun drawGrid(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val pool = BattleFactoryClientData.rentalPool
        ctx.method_25294(gridX, gridY, gridX + gridW, gridY + gridH, BattleFactoryStyleKit.PANEL_BG_DARK)

        val perPage = COLS * ROWS
        // All 15 display slots are walked even past the end of the pool; slots whose poolIdx has
        // no entry are drawn empty and can never become hovered.
        for (i in 0 until perPage) {
            val poolIdx = scrollOffset + i
            val entry = pool.getOrNull(poolIdx)
            val col = i % COLS
            val row = i / COLS
            val cx = gridX + col * (cardW + GAP)
            val cy = gridY + row * (cardH + GAP)
            // Slot i sits at column i % 5 and row i / 5, so slot 7 is column 2, row 1; the
            // half-open ranges mean the GAP pixels between cards hit no card.
            val hov = entry != null && mx in cx until (cx + cardW) && my in cy until (cy + cardH)
            if (hov) hoveredSlot = poolIdx
            val selected = poolIdx in selectedIndices
            drawRentalCard(ctx, cx, cy, cardW, cardH, i, entry, hov, selected, delta)
        }
    }

    /**
     * Empty slots get a plain dark box and return early; otherwise selected takes precedence over
     * hovered for both background and border.
     */
    private fun drawRentalCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, displaySlot: Int, entry: RentalEntry?, hovered: Boolean, selected: Boolean, delta: Float) {
        if (entry == null) {
            ctx.method_25294(x, y, x + w, y + h, BattleFactoryStyleKit.c(10, 12, 20, 255))
            BattleFactoryStyleKit.drawBorder(ctx, x, y, w, h, BattleFactoryStyleKit.c(25, 35, 60, 255))
            return
        }
        val bg = when {
            selected -> BattleFactoryStyleKit.c(20, 35, 20, 255)
            hovered -> BattleFactoryStyleKit.CARD_HOVER_BG
            else -> BattleFactoryStyleKit.CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)
        val borderC = when {
            selected -> BattleFactoryStyleKit.CARD_SELECTED_BORDER
            hovered -> BattleFactoryStyleKit.CARD_HOVER_BORDER
            else -> BattleFactoryStyleKit.CARD_BORDER
        }
        BattleFactoryStyleKit.drawBorder(ctx, x, y, w, h, borderC)

        // The bottom 22 pixels hold the name and level lines; the rest, 63 - 22 = 41 with the
        // default layout, is the model area.
        val infoH = 22
        val modelH = h - infoH
        renderPokemonModel(ctx, x + 2, y + 2, w - 4, modelH, displaySlot, entry, delta)

        val speciesName = entry.species.replaceFirstChar { it.uppercase() }
        val nameW = w - 4
        // Names wider than the card are cut to their first 8 characters plus "..".
        val trimmedName = if (field_22793.method_1727(speciesName) > nameW) speciesName.take(8) + ".." else speciesName
        ctx.method_27534(field_22793, class_2561.method_43470(trimmedName), x + w / 2, y + h - 18, BattleFactoryStyleKit.TEXT_PRIMARY)
        ctx.method_27534(field_22793, class_2561.method_43470("Lv.${entry.level}"), x + w / 2, y + h - 9, BattleFactoryStyleKit.TEXT_DIM)

        // Selection indicator (order number)
        if (selected) {
            // mutableSetOf keeps insertion order, so this is the 1-based position at which
            // entry.poolIndex was picked; removing an earlier pick renumbers the later ones.
            val orderNum = selectedIndices.toList().indexOf(entry.poolIndex) + 1
            ctx.method_25294(x + 1, y + 1, x + 10, y + 10, BattleFactoryStyleKit.ACCENT_GREEN)
            ctx.method_27535(field_22793, class_2561.method_43470("$orderNum"), x + 2, y + 1, BattleFactoryStyleKit.c(0, 0, 0, 255))
        }

        if (entry.shiny) ctx.method_27535(field_22793, class_2561.method_43470("\u2605"), x + w - 10, y + 2, BattleFactoryStyleKit.ACCENT_GOLD)
    }

    /**
     * A missing FloatingState or unknown species skips the model silently, and any exception while
     * drawing falls back to the species' initial.
     */
    private fun renderPokemonModel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, displaySlot: Int, entry: RentalEntry, delta: Float) {
        val state = pokemonStates[displaySlot] ?: return
        try {
            val species = PokemonSpecies.getByName(entry.species) ?: return
            val aspects = mutableSetOf<String>()
            if (entry.shiny) aspects.add("shiny")
            if (entry.gender == "FEMALE") aspects.add("female")
            // Aspects are rebuilt from the entry each frame, so a slot that shows a shiny on one
            // page and a plain entry on the next does not keep stale aspects.
            state.currentAspects = aspects
            // The scissor area and the pushed matrix are undone in the finally block, so a failing
            // drawProfile still leaves both balanced before the fallback text is drawn.
            ctx.method_44379(x, y, x + w, y + h)
            ctx.method_51448().method_22903()
            try {
                ctx.method_51448().method_22904((x + w / 2).toDouble(), (y - 2).toDouble(), 100.0)
                // Scale grows with model height but is capped: with h = 41, 41 * 0.45 = 18.45
                // becomes 18.
                val profileScale = (h * 0.45f).coerceAtMost(18f)
                drawProfile(species.resourceIdentifier, ctx.method_51448(), state, 0f, profileScale)
            } finally {
                ctx.method_51448().method_22909()
                ctx.method_44380()
            }
        } catch (_: Exception) {
            // Fall back to the species' initial when the model can't be drawn
            ctx.method_27534(field_22793, class_2561.method_43470(entry.species.take(1).uppercase()), x + w / 2, y + h / 2 - 4, BattleFactoryStyleKit.TEXT_DIM)
        }
    }

    /**
     * Arrow buttons are drawn only when a page exists in that direction, so their hover flags stay
     * false otherwise and clicks cannot scroll past either end.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + GUI_H - FOOTER_H
        BattleFactoryStyleKit.drawFooterGradient(ctx, guiLeft, fy, GUI_W)
        val btnY = fy + 4
        val btnH = 16

        // Pagination arrows
        val pool = BattleFactoryClientData.rentalPool
        val perPage = COLS * ROWS
        val canScrollUp = scrollOffset > 0
        // With 30 entries at offset 15, 15 + 15 < 30 is false, so the last page shows no forward
        // arrow.
        val canScrollDown = scrollOffset + perPage < pool.size

        if (canScrollUp) {
            scrollUpHovered = BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, guiLeft + 6, btnY, 20, btnH, "<", mx, my)
        }
        if (canScrollDown) {
            scrollDownHovered = BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, guiLeft + 28, btnY, 20, btnH, ">", mx, my)
        }

        // Confirm button
        val canConfirm = selectedIndices.size == MAX_SELECTION
        val btnW = 70
        val confirmX = guiLeft + GUI_W - btnW * 2
        // With fewer than three picks, a disabled button is drawn and confirmHovered stays false
        // from the frame reset, so it cannot be clicked.
        if (canConfirm) {
            confirmHovered = BattleFactoryStyleKit.drawAccentButton(ctx, field_22793, confirmX, btnY, btnW, btnH, "Confirmar", mx, my, BattleFactoryStyleKit.ACCENT_GREEN)
        } else {
            BattleFactoryStyleKit.drawDisabledButton(ctx, field_22793, confirmX, btnY, btnW, btnH, "Confirmar")
        }

        // Cancel button
        cancelHovered = BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, guiLeft + GUI_W - 64, btnY, 58, btnH, "Cancelar", mx, my)
    }

    /**
     * Builds colored lines from the hovered entry; empty strings act as blank spacer rows that
     * take height but draw nothing.
     */
    private fun drawTooltip(ctx: class_332, mx: Int, my: Int) {
        val entry = BattleFactoryClientData.rentalPool.getOrNull(hoveredSlot) ?: return
        val lines = mutableListOf<Pair<String, Int>>()
        val speciesName = entry.species.replaceFirstChar { it.uppercase() }
        lines.add("$speciesName Lv.${entry.level}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        lines.add("${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}" to BattleFactoryStyleKit.TEXT_SECONDARY)
        lines.add("Ability: ${BattleFactoryStyleKit.titleCase(entry.ability)}" to BattleFactoryStyleKit.TEXT_SECONDARY)
        // The held item line is omitted when the item is blank or the literal "none".
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none")
            lines.add("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}" to BattleFactoryStyleKit.ACCENT_GOLD)
        if (entry.shiny) lines.add("Shiny \u2605" to BattleFactoryStyleKit.ACCENT_GOLD)
        lines.add("" to 0)
        lines.add("IVs: HP ${entry.ivHp} / Atk ${entry.ivAtk} / Def ${entry.ivDef} / SpA ${entry.ivSpA} / SpD ${entry.ivSpD} / Spe ${entry.ivSpe}" to BattleFactoryStyleKit.ACCENT_CYAN)
        lines.add("EVs: HP ${entry.evHp} / Atk ${entry.evAtk} / Def ${entry.evDef} / SpA ${entry.evSpA} / SpD ${entry.evSpD} / Spe ${entry.evSpe}" to BattleFactoryStyleKit.ACCENT_PURPLE)
        lines.add("" to 0)
        lines.add("Moves:" to BattleFactoryStyleKit.TEXT_DIM)
        for (move in entry.moves) lines.add("  ${BattleFactoryStyleKit.formatMove(move)}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        // Size comes from the content: 12 lines (no item, not shiny, four moves) give a height of
        // 12 * 11 + 6 = 138, and the width is the widest line plus 12.
        val ttW = lines.maxOf { field_22793.method_1727(it.first) } + 12
        val ttH = lines.size * 11 + 6
        // The tooltip is placed above and right of the cursor, then shifted left to stay 4 pixels
        // from the right edge and down to stay at least 4 from the top.
        var ttX = mx + 8; var ttY = my - ttH - 4
        if (ttX + ttW > field_22789 - 4) ttX = field_22789 - ttW - 4
        if (ttY < 4) ttY = 4
        ctx.method_51448().method_22903()
        // Raising z to 400 inside a push/pop keeps the tooltip above the models, which the cards
        // draw at z 100.
        ctx.method_51448().method_22904(0.0, 0.0, 400.0)
        ctx.method_25294(ttX, ttY, ttX + ttW, ttY + ttH, BattleFactoryStyleKit.c(8, 10, 18, 240))
        BattleFactoryStyleKit.drawBorder(ctx, ttX, ttY, ttW, ttH, BattleFactoryStyleKit.BORDER_COLOR)
        var ly = ttY + 3
        for ((text, color) in lines) {
            if (text.isNotEmpty()) ctx.method_27535(field_22793, class_2561.method_43470(text), ttX + 6, ly, color)
            ly += 11
        }
        ctx.method_51448().method_22909()
    }

    /**
     * The popup is centered horizontally on the screen, sits 4 pixels above the top of the panel,
     * and has a red border.
     */
    private fun drawPopup(ctx: class_332, message: String) {
        val pw = field_22793.method_1727(message) + 20; val ph = 24
        val px = (field_22789 - pw) / 2; val py = guiTop - ph - 4
        ctx.method_25294(px, py, px + pw, py + ph, BattleFactoryStyleKit.c(30, 15, 50, 230))
        BattleFactoryStyleKit.drawBorder(ctx, px, py, pw, ph, BattleFactoryStyleKit.ACCENT_RED)
        ctx.method_27534(field_22793, class_2561.method_43470(message), px + pw / 2, py + 8, BattleFactoryStyleKit.TEXT_PRIMARY)
    }

    /**
     * Only button 0 is handled here. Checks run in a fixed priority of scroll arrows, cards,
     * confirm, then cancel; each uses flags from the last rendered frame and consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        if (scrollUpHovered) { BattleFactoryStyleKit.playClick(); scrollOffset = (scrollOffset - COLS * ROWS).coerceAtLeast(0); return true }
        if (scrollDownHovered) { BattleFactoryStyleKit.playClick(); val pool = BattleFactoryClientData.rentalPool; val perPage = COLS * ROWS; if (scrollOffset + perPage < pool.size) scrollOffset += perPage; return true }

        if (hoveredSlot >= 0) {
            val entry = BattleFactoryClientData.rentalPool.getOrNull(hoveredSlot)
            if (entry != null) {
                BattleFactoryStyleKit.playClick()
                if (hoveredSlot in selectedIndices) {
                    selectedIndices.remove(hoveredSlot)
                } else if (selectedIndices.size < MAX_SELECTION) {
                    selectedIndices.add(hoveredSlot)
                }
                return true
            }
        }

        if (confirmHovered && selectedIndices.size == MAX_SELECTION) {
            BattleFactoryStyleKit.playClick()
            // Store selected indices and build preview team
            BattleFactoryClientData.selectedPoolIndices = selectedIndices.toMutableList()
            BattleFactoryClientData.rentalTeam = BattleFactoryClientData.buildPreviewTeam()
            field_22787?.method_1507(BattleFactoryScreen())
            return true
        }

        // Cancel returns to BattleFactoryScreen without writing anything to
        // BattleFactoryClientData.
        if (cancelHovered) {
            BattleFactoryStyleKit.playClick()
            field_22787?.method_1507(BattleFactoryScreen())
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * A positive vertical amount moves back a page and a negative one moves forward, using the
     * same bounds as the arrow buttons; at either end the event falls through to the superclass.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val pool = BattleFactoryClientData.rentalPool
        val perPage = COLS * ROWS
        if (verticalAmount > 0 && scrollOffset > 0) {
            scrollOffset = (scrollOffset - perPage).coerceAtLeast(0); return true
        } else if (verticalAmount < 0 && scrollOffset + perPage < pool.size) {
            scrollOffset += perPage; return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25422(): Boolean = true
}
