/*
 * Shows BreedClientData.eggs as two-column cards on a fixed 584x424 canvas, with a search box,
 * sort and filter, a claim button on each egg and a selection mode for claiming or deleting eggs
 * in a batch, and sends the matching client-to-server payloads. Each frame, method_25394 clears
 * every hover flag and then draws the header, list and footer. That drawing records hovered cards,
 * card positions and footer hit rectangles, and the input handlers read them later, so clicks are
 * tested against the layout of the last drawn frame. Mouse, drag and scroll coordinates pass
 * through tf.localX/localY before any test, so they are in the same canvas units as the drawing.
 * visibleEggs is recomputed on every call from the search text, filter and sort mode, so drawing,
 * scroll limits and hit tests all see the same ordering. While confirmDeleteIds is non-null, a
 * dialog is drawn on top and it takes every click.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedEggEntry
import com.veldanix.breed.common.payloads.C2SClaimAllEggsPayload
import com.veldanix.breed.common.payloads.C2SClaimEggPayload
import com.veldanix.breed.common.payloads.C2SClaimSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SDeleteSelectedEggsPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Mochila de ovos em 584x424 com lista em 2 colunas, busca/filtros e acoes por ovo.
 */
@Environment(EnvType.CLIENT)
class BreedBagScreen : class_437(BreedUi.kit("Mochila de Ovos")) {

    /**
     * Built with the same 584x424 size as CANVAS_W and CANVAS_H, which drawEggTooltip uses to keep
     * the tooltip inside the canvas.
     */
    private val tf = CanvasTransform(584, 424)
    // Canvas
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // Area da lista (dentro do painel principal)
    private val listX = guiLeft + 15
    /**
     * With PANEL_X 12 and PANEL_Y 34 the list box starts at canvas (27, 100) and is 530 wide;
     * cards start 8 right and 10 below that corner.
     */
    private val listY = guiTop + 66
    private val listW = PANEL_W - 30
    /**
     * Only listViewH (257 - 18 = 239) counts toward scrolling; the full 257 bounds the box, the
     * clip area and isInEggList.
     */
    private val listH = 257

    /**
     * Vertical shift of the cards in canvas units; every change clamps it to 0..maxScroll(), and
     * changing search, sort or filter resets it to 0 because the row count may change.
     */
    private var scrollOffset = 0

    // Busca, ordenacao e filtro
    private var searchText = ""
    private var searchFocused = false
    private var sortMode = EggSortMode.ORIGINAL
    private var filterMode = EggFilterMode.ALL

    // Ovos marcados para claim/delete em lote e o dialogo de confirmacao.
    private var selectMode = false
    /**
     * Insertion-ordered, so the lists sent in the claim and delete payloads follow the order in
     * which eggs were marked; refreshData drops ids that are no longer in BreedClientData.eggs.
     */
    private val selectedEggs = linkedSetOf<UUID>()

    // Botoes hover
    private var backHovered = false
    private var claimAllHovered = false
    private var selectModeHovered = false
    private var claimSelectedHovered = false
    private var deleteSelectedHovered = false
    /**
     * Snapshot of the ids to delete, taken when the delete button is clicked; non-null means the
     * confirmation dialog is open, and the tooltip is not drawn.
     */
    private var confirmDeleteIds: List<UUID>? = null
    private var confirmDeleteYesHovered = false
    private var confirmDeleteNoHovered = false
    private var clearSearchHovered = false
    private var sortHovered = false
    private var filterHovered = false
    private var searchHovered = false
    private var hoveredEggId: UUID? = null
    private var hoveredEgg: BreedEggEntry? = null
    /**
     * Canvas position of the hovered card from the last frame, used to anchor the tooltip next to
     * the card instead of the cursor.
     */
    private var hoveredCardX = 0
    private var hoveredCardY = 0
    /**
     * Drag state is used only when a press lands in the list while it can scroll; a press becomes
     * a click on release only if the cursor moved no more than 3 units and is still over the same
     * egg.
     */
    private var dragList = false
    private var listDragMoved = false
    private var listDragStartY = 0.0
    /**
     * Keeps the fraction of drag distance not yet applied, so slow drags still scroll one unit at
     * a time.
     */
    private var listDragRemainder = 0.0
    private var pendingEggClickId: UUID? = null
    /**
     * True when the press began on the claim button of the pending egg; the claim is sent on
     * release only if the release is on that same button.
     */
    private var pendingEggClaimClick = false

    // Cache dos botoes de rodape para hit test
    private val footerRects = mutableListOf<Pair<IntArray, Int>>() // [x,y,w,h] -> acao id

    /**
     * Computes tf for the current field_22789/field_22790 and then reconciles selection and scroll
     * with the current egg data.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        refreshData()
    }

    /**
     * Removes marked ids for eggs that are gone and clamps the scroll, so an offset left from a
     * longer list cannot show empty space past the end.
     */
    fun refreshData() {
        val availableIds = BreedClientData.eggs.map { it.id }.toHashSet()
        selectedEggs.removeIf { it !in availableIds }
        scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    }

    // --- Fundo escurecido e ancorado ao viewport ---
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    // --- Render ---
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedUi.setTextRenderer(field_22793)
        tf.compute(field_22789, field_22790)
        // Hover tests below use these canvas-space coordinates; the raw mouseX/mouseY are passed
        // only to the background and super calls.
        val mx = tf.localX(mouseX.toDouble()).toInt(); val my = tf.localY(mouseY.toDouble()).toInt()
        // Clearing every hover flag first means a flag set by a button that is not drawn this
        // frame cannot carry over into a later frame.
        backHovered = false; claimAllHovered = false; selectModeHovered = false
        claimSelectedHovered = false; deleteSelectedHovered = false
        confirmDeleteYesHovered = false; confirmDeleteNoHovered = false
        clearSearchHovered = false; sortHovered = false; filterHovered = false
        searchHovered = false; hoveredEggId = null; hoveredEgg = null
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Everything between tf.begin and tf.end is drawn in canvas units.
        tf.begin(ctx)
        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        BreedStyleKit.drawDecos(ctx, guiLeft, guiTop, guiW)
        BreedStyleKit.drawPlaca(ctx, field_22793, "MOCHILA DE OVOS", guiLeft + guiW / 2, guiTop - 7)

        // Order matters: drawEggList sets hoveredEgg and the card position that the tooltip uses,
        // and drawFooter rebuilds footerRects before the next click is tested.
        drawHeader(ctx, mx, my)
        drawEggList(ctx, mx, my)
        drawFooter(ctx, mx, my)

        // The dialog and the tooltip are exclusive; while deletion is being confirmed, no egg
        // tooltip is shown.
        if (confirmDeleteIds != null) {
            drawDeleteConfirmDialog(ctx, mx, my)
        } else {
            hoveredEgg?.let { egg -> drawEggTooltip(ctx, egg, mx, my) }
        }
        tf.end(ctx)
    }

    // --- Cabecalho ---
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawTitle(
            ctx,
            field_22793,
            "Seus Ovos",
            guiLeft + 15,
            guiTop + 22,
            1.28f
        )

        // The counter turns red once the egg count reaches bagCapacity and stays yellow below it.
        val eggCount = BreedClientData.eggs.size
        val countColor = if (eggCount >= BreedClientData.bagCapacity)
            BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_YELLOW
        val countStr = "$eggCount/${BreedClientData.bagCapacity} OVOS"
        // The pill is at least 92 wide and is right-aligned 15 units inside the panel edge, so
        // longer counts grow it to the left.
        val countW = maxOf(92, BreedStyleKit.larguraTexto(field_22793, countStr) + 16)
        val countX = guiLeft + guiW - 15 - countW
        BreedUi.drawMutedPill(ctx, field_22793, countX, guiTop + 16, countW, 16, countStr, countColor)

        // The three header controls sit at guiTop + 40; method_25402 repeats their exact
        // rectangles for hit testing, so a move here must be mirrored there.
        searchHovered = BreedStyleKit.drawSearchBox(
            ctx, field_22793, guiLeft + 15, guiTop + 40, 378, 18, searchText,
            "Buscar espécie...", searchFocused, mx, my
        )
        sortHovered = BreedStyleKit.drawActionButton(
            ctx, field_22793, guiLeft + 399, guiTop + 40, 70, 18, sortMode.label, mx, my,
            accent = BreedStyleKit.ACCENT_PINK
        )
        filterHovered = BreedStyleKit.drawActionButton(
            ctx, field_22793, guiLeft + 475, guiTop + 40, 70, 18, filterMode.label, mx, my,
            accent = if (filterMode == EggFilterMode.SHINY) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_LILAC
        )
    }

    // --- Lista de ovos (scroll) ---
    private fun drawEggList(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawInnerPanel(ctx, listX, listY, listW, listH)

        // These locals repeat the companion constants CARD_W, CARD_H, GAP and COLS that eggAt and
        // isInEggClaimButton use; the two sets must stay equal or clicks will miss the drawn
        // cards.
        val COLS = 2; val cardW = 253; val cardH = 62; val gap = 8
        val cx = listX + 8; val cy = listY + 10
        val eggs = visibleEggs()

        // With no visible eggs, the empty state replaces the list and the scrollbar, and no card
        // can be hovered.
        if (eggs.isEmpty()) {
            drawEmptyState(ctx, listX + 8, listY + 10, listW - 16, listH - 20, mx, my)
            return
        }

        // Limits drawing to the inside of the list box, so cards partly scrolled out are cut at
        // its edges.
        BreedUi.scissor(ctx, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
        eggs.forEachIndexed { i, egg ->
            val col = i % COLS
            val row = i / COLS
            val x = cx + col * (cardW + gap)
            val y = cy + row * (cardH + gap) - scrollOffset
            // Skips cards that lie fully above or below the list box; partly visible ones are
            // drawn and clipped.
            if (y + cardH <= listY || y >= listY + listH) return@forEachIndexed

            val cardHov = dentro(x, y, cardW, cardH, mx, my)
            if (cardHov) {
                hoveredEggId = egg.id
                hoveredEgg = egg
                hoveredCardX = x
                hoveredCardY = y
            }
            drawEggCard(ctx, mx, my, x, y, egg, cardHov, selectedEggs.contains(egg.id))
        }
        ctx.method_44380()

        // Scrollbar
        val totalH = totalContentHeight(eggs.size)
        // Example: 8 eggs give 4 rows, 4*62 + 3*8 = 272 total height against 239 visible, so the
        // bar is drawn and maxScroll is 33.
        val visH = listViewH()
        if (totalH > visH) {
            val scrollX = listX + listW - 6
            ctx.method_25294(scrollX, cy, scrollX + 3, cy + visH, BreedStyleKit.c(0x29, 0x19, 0x30, 190))
            // The thumb scales with the visible fraction, with a minimum of 16; for 272 against
            // 239 it is 239*239/272 = 210 units tall.
            val thumbH = maxOf(16, (visH * visH / totalH).coerceAtMost(visH))
            val maxScr = maxScroll()
            // Maps the offset onto the free track: at scrollOffset 33 of 33 the thumb moves down
            // by 239 - 210 = 29 units.
            val thumbY = if (maxScr > 0) cy + (((visH - thumbH) * scrollOffset).toFloat() / maxScr).toInt() else cy
            ctx.method_25294(scrollX, thumbY, scrollX + 3, thumbY + thumbH, BreedStyleKit.ACCENT_PINK)
        }
    }

    // --- Card individual ---
    private fun drawEggCard(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, egg: BreedEggEntry, hov: Boolean, selected: Boolean) {
        // The literal 253x62 card size repeats CARD_W/CARD_H; the green border is drawn one unit
        // outside it.
        BreedStyleKit.drawInnerPanel(ctx, x, y, 253, 62, hov)
        if (selected) BreedStyleKit.drawPinkBorder(ctx, x - 1, y - 1, 255, 64, BreedStyleKit.ACCENT_GREEN)

        val iconSize = 46
        val iconY = y + 8
        BreedStyleKit.drawItemAccentBox(ctx, x + 8, iconY, iconSize, hov)
        BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.eggStackForSpecies(egg.speciesName), x + 8 + 5, iconY + 5, iconSize - 10, 1.0f)

        val tx = x + 8 + iconSize + 8
        // Width left for text right of the icon, at least 20 so clipping never gets a negative
        // width.
        val maxW = (x + 253 - tx - 8).coerceAtLeast(20)
        val name = "Ovo de ${BreedUi.displayName(egg.speciesName)}"
        val nameColor = if (isShinyEgg(egg)) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.TEXT_PRIMARY
        BreedUi.drawTextClipped(ctx, field_22793, name, tx, y + 9, maxW, nameColor)
        // A shiny egg shows only the Shiny pill in the second line; its other aspects appear only
        // in the tooltip.
        if (isShinyEgg(egg)) {
            val shinyLabel = "Shiny"
            val shinyW = BreedStyleKit.larguraTexto(field_22793, shinyLabel) + 12
            BreedUi.drawMutedPill(ctx, field_22793, tx, y + 21, shinyW, 12, shinyLabel, BreedStyleKit.ACCENT_YELLOW)
        } else {
            // Aspects are sorted alphabetically so the text does not depend on the order in the
            // entry.
            val aspectsLabel = if (egg.aspects.isNotEmpty()) egg.aspects.sorted().joinToString(", ") else "Sem aspectos"
            BreedUi.drawTextClipped(ctx, field_22793, aspectsLabel, tx, y + 22, maxW, BreedStyleKit.TEXT_DIM)
        }

        // The button box comes from eggButtonBoundsAt, the same helper isInEggClaimButton uses, so
        // the drawn button and its click area match.
        val b = eggButtonBoundsAt(x, y)
        // In selection mode the same button slot shows the marked state instead of Pegar; a click
        // on any part of the card toggles the mark.
        if (selectMode) {
            BreedStyleKit.drawActionButton(ctx, field_22793, b[0], b[1], b[2], b[3], if (selected) "Marcado" else "Marcar", mx, my, accent = BreedStyleKit.ACCENT_GREEN)
        } else {
            BreedStyleKit.drawActionButton(ctx, field_22793, b[0], b[1], b[2], b[3], "Pegar", mx, my, accent = BreedStyleKit.ACCENT_GREEN)
        }
    }

    /**
     * Half-open bounds: a rectangle at x 10 with width 5 contains mx 10 to 14 but not 15.
     */
    private fun dentro(x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) =
        mx in x until x + w && my in y until y + h

    // --- Rodape com botoes ---
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Footer row at canvas y 374, below the list box, which ends at y 357.
        val by = guiTop + 340
        val bh = 20
        footerRects.clear()

        // Selection-mode footer: four buttons centred as a group; the claim and delete buttons get
        // a hit rectangle only when something is marked.
        if (selectMode && BreedClientData.eggs.isNotEmpty()) {
            val enabled = selectedEggs.isNotEmpty()
            val claimLabel = "Resgatar (${selectedEggs.size})"
            val deleteLabel = "Excluir (${selectedEggs.size})"
            val widths = intArrayOf(
                76,
                BreedStyleKit.larguraTexto(field_22793, claimLabel) + 20,
                BreedStyleKit.larguraTexto(field_22793, deleteLabel) + 20,
                92
            )
            val gap = 6
            // Centres the group: if the widths add up to 338 plus 3 gaps of 6, bx = 12 + (560 -
            // 356) / 2 = 114.
            var bx = guiLeft + (guiW - (widths.sum() + gap * 3)) / 2

            backHovered = BreedStyleKit.drawActionButton(ctx, field_22793, bx, by, widths[0], bh, "Voltar", mx, my, accent = BreedStyleKit.TEXT_DIM)
            footerRects.add(intArrayOf(bx, by, widths[0], bh) to 0)
            bx += widths[0] + gap

            // A disabled button is drawn with mouse (-1, -1) so it never shows a hover state, and
            // its flag is forced false.
            claimSelectedHovered = if (enabled) {
                BreedStyleKit.drawActionButton(ctx, field_22793, bx, by, widths[1], bh, claimLabel, mx, my, accent = BreedStyleKit.ACCENT_GREEN)
            } else {
                BreedStyleKit.drawActionButton(ctx, field_22793, bx, by, widths[1], bh, claimLabel, -1, -1, accent = BreedStyleKit.TEXT_DIM)
                false
            }
            if (enabled) footerRects.add(intArrayOf(bx, by, widths[1], bh) to 3)
            bx += widths[1] + gap

            deleteSelectedHovered = if (enabled) {
                BreedStyleKit.drawDangerButton(ctx, field_22793, bx, by, widths[2], bh, deleteLabel, mx, my)
            } else {
                BreedStyleKit.drawDangerButton(ctx, field_22793, bx, by, widths[2], bh, deleteLabel, -1, -1)
                false
            }
            if (enabled) footerRects.add(intArrayOf(bx, by, widths[2], bh) to 4)
            bx += widths[2] + gap

            // Cancelar uses action id 2, the same as Selecionar, so a click leaves selection mode
            // and clears the marks.
            selectModeHovered = BreedStyleKit.drawActionButton(ctx, field_22793, bx, by, widths[3], bh, "Cancelar", mx, my, accent = BreedStyleKit.ACCENT_PINK)
            footerRects.add(intArrayOf(bx, by, widths[3], bh) to 2)
        } else {
            backHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 99, by, 90, bh, "Voltar", mx, my, accent = BreedStyleKit.TEXT_DIM)
            footerRects.add(intArrayOf(guiLeft + 99, by, 90, bh) to 0)
            claimAllHovered = if (BreedClientData.eggs.isNotEmpty())
                BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 195, by, 150, bh, "Coletar Todos", mx, my, accent = BreedStyleKit.ACCENT_GREEN)
            else {
                BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 195, by, 150, bh, "Coletar Todos", -1, -1, accent = BreedStyleKit.TEXT_DIM)
                false
            }
            if (BreedClientData.eggs.isNotEmpty()) footerRects.add(intArrayOf(guiLeft + 195, by, 150, bh) to 1)
            selectModeHovered = if (BreedClientData.eggs.isNotEmpty())
                BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 351, by, 110, bh, "Selecionar", mx, my, accent = BreedStyleKit.ACCENT_LILAC)
            else {
                BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 351, by, 110, bh, "Selecionar", -1, -1, accent = BreedStyleKit.TEXT_DIM)
                false
            }
            if (BreedClientData.eggs.isNotEmpty()) footerRects.add(intArrayOf(guiLeft + 351, by, 110, bh) to 2)
        }
    }

    // --- Estado vazio ---
    private fun drawEmptyState(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        // A blank search and the ALL filter count as no filters; this picks both the message and
        // the button shown.
        val hasFilters = searchText.isNotBlank() || filterMode != EggFilterMode.ALL
        val cx = x + w / 2
        // The icon size is kept between 30 and 52; the list's empty area is 237 tall, so 237/3 =
        // 79 gives 52.
        val iconSize = minOf(52, maxOf(30, h / 3))
        val iconY = y + h / 2 - iconSize - 10
        BreedStyleKit.drawItemAccentBox(ctx, cx - iconSize / 2, iconY, iconSize)
        BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.getDefaultEggStack(), cx - iconSize / 2 + 7, iconY + 7, iconSize - 14, 1.0f)
        ctx.method_27534(field_22793,
            BreedUi.kit(if (hasFilters) "Nenhum ovo encontrado" else "Nenhum ovo guardado"),
            cx, y + h / 2 + 6, BreedStyleKit.ACCENT_PINK)
        ctx.method_27534(field_22793,
            BreedUi.kit(if (hasFilters) "Ajuste a busca ou limpe os filtros." else "Ovos prontos aparecerão aqui."),
            cx, y + h / 2 + 18, BreedStyleKit.TEXT_SECONDARY)
        // The button rectangles here are recomputed in method_25402 from the same list geometry,
        // so both places must change together.
        if (hasFilters) {
            clearSearchHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - 56, y + h / 2 + 34, 112, 20,
                "Limpar filtros", mx, my, accent = BreedStyleKit.ACCENT_PINK)
        } else {
            backHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - 62, y + h / 2 + 34, 124, 20,
                "Voltar ao Centro", mx, my, accent = BreedStyleKit.ACCENT_PINK)
        }
    }

    // --- Tooltip detalhado do ovo ---
    private fun drawEggTooltip(ctx: class_332, egg: BreedEggEntry, mx: Int, my: Int) {
        // IV lines are shown only when all six values are present; otherwise the tooltip shrinks
        // from 104 to 58 units tall.
        val ivs = eggIvs(egg)
        val tw = 214
        val th = if (ivs != null) 104 else 58
        // Anchored 110 units right of the card's left edge and 6 below its top.
        var ttx = hoveredCardX + 110
        var tty = hoveredCardY + 6
        // Flips to the left of the cursor when it would pass the canvas edge: a right-column card
        // at x 296 gives 406 + 214 = 620 > 578, so ttx = mx - 224.
        if (ttx + tw > CANVAS_W - 6) ttx = mx - tw - 10
        if (tty + th > CANVAS_H - 6) tty = CANVAS_H - th - 6
        // Final clamp keeps the tooltip at least 6 units from the canvas's left and top edges,
        // even after flipping.
        ttx = ttx.coerceAtLeast(6)
        tty = tty.coerceAtLeast(6)
        ctx.method_51448().method_22903()
        // Pushes the tooltip forward in depth so it draws over the cards and item icons; the
        // matching pop at the end restores the stack.
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BreedStyleKit.drawTooltipPanel(ctx, ttx, tty, tw, th)
        val nameColor = if (isShinyEgg(egg)) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_PINK
        ctx.method_27535(field_22793, BreedUi.kit("Ovo de ${BreedUi.displayName(egg.speciesName)}"), ttx + 10, tty + 10, nameColor)
        val aspects = if (egg.aspects.isEmpty()) "Sem aspectos especiais" else egg.aspects.sorted().joinToString(", ")
        BreedUi.drawTextClipped(ctx, field_22793, aspects, ttx + 10, tty + 24, tw - 20, BreedStyleKit.TEXT_SECONDARY)
        if (ivs != null) {
            val total = ivs.sum()
            // Integer percent of 186, which is six stats at 31, the top tier in ivColor; a total
            // of 150 gives 15000/186 = 80, which is green.
            val percent = total * 100 / 186
            val percentColor = when {
                percent >= 80 -> BreedStyleKit.ACCENT_GREEN
                percent >= 50 -> BreedStyleKit.ACCENT_YELLOW
                else -> BreedStyleKit.ACCENT_RED
            }
            ctx.method_27535(field_22793, BreedUi.kit("IVs:"), ttx + 10, tty + 40, BreedStyleKit.TEXT_SECONDARY)
            ctx.method_27535(field_22793, BreedUi.kit("$percent%"), ttx + 34, tty + 40, percentColor)
            ctx.method_27535(field_22793, BreedUi.kit("($total/186)"), ttx + 66, tty + 40, BreedStyleKit.TEXT_DIM)
            drawIvTooltipRow(ctx, ttx + 10, tty + 54, listOf("HP" to ivs[0], "Atk" to ivs[1], "Def" to ivs[2]))
            drawIvTooltipRow(ctx, ttx + 10, tty + 67, listOf("SpA" to ivs[3], "SpD" to ivs[4], "Spe" to ivs[5]))
        }
        // The last line is placed from the tooltip bottom so it fits both heights.
        ctx.method_27535(field_22793,
            BreedUi.kit(if (selectMode) "Clique para marcar" else "Clique em Pegar para resgatar"),
            ttx + 10, tty + th - 16, BreedStyleKit.TEXT_DIM)
        ctx.method_51448().method_22909()
    }

    // --- Dialogo de confirmacao de exclusao ---
    private fun drawDeleteConfirmDialog(ctx: class_332, mx: Int, my: Int) {
        // The dialog is 300 wide (guiW - 28 = 532 is larger), which places it at canvas (142, 180)
        // over a dark shade that covers the whole panel.
        val ids = confirmDeleteIds ?: return
        val count = ids.size
        val dw = minOf(300, guiW - 28)
        val dh = 88
        val dx = guiLeft + (guiW - dw) / 2
        val dy = guiTop + (guiH - dh) / 2
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 800.0)
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH, BreedStyleKit.c(0, 0, 0, 185))
        BreedStyleKit.drawTooltipPanel(ctx, dx, dy, dw, dh)
        ctx.method_27534(field_22793, BreedUi.kit("Excluir $count ovo(s)?"), dx + dw / 2, dy + 12, BreedStyleKit.ACCENT_RED)
        ctx.method_27534(field_22793, BreedUi.kit("Essa ação não resgata os ovos."), dx + dw / 2, dy + 27, BreedStyleKit.TEXT_SECONDARY)
        val btnW = 108
        val btnY = dy + 56
        // Button positions dx + 18 and dx + dw - btnW - 18 are repeated in method_25402; both
        // places must be changed together.
        confirmDeleteYesHovered = BreedStyleKit.drawDangerButton(ctx, field_22793, dx + 18, btnY, btnW, 20, "Sim, excluir", mx, my)
        confirmDeleteNoHovered = BreedStyleKit.drawActionButton(ctx, field_22793, dx + dw - btnW - 18, btnY, btnW, 20,
            "Nao", mx, my, accent = BreedStyleKit.ACCENT_PINK)
        ctx.method_51448().method_22909()
    }

    // --- Click handler ---
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // All tests below use canvas coordinates, and every branch that handles the click returns
        // true so only one action runs.
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()

        // While the dialog is open, every click is taken here; a click outside both buttons does
        // nothing and the dialog stays open.
        if (confirmDeleteIds != null) {
            val dw = minOf(300, guiW - 28)
            val dx = guiLeft + (guiW - dw) / 2
            val dy = guiTop + (guiH - 88) / 2
            if (dentro(dx + 18, dy + 56, 108, 20, mx, my)) {
                BreedStyleKit.playClick()
                // Sends the snapshot taken when delete was pressed, not the current selection,
                // then leaves selection mode.
                ClientPlayNetworking.send(C2SDeleteSelectedEggsPayload(confirmDeleteIds!!))
                selectedEggs.clear()
                selectMode = false
                confirmDeleteIds = null
            } else if (dentro(dx + dw - 126, dy + 56, 108, 20, mx, my)) {
                BreedStyleKit.playClick()
                confirmDeleteIds = null
            }
            return true
        }

        // Botoes do rodape
        for ((r, acao) in footerRects) {
            if (dentro(r[0], r[1], r[2], r[3], mx, my)) {
                when (acao) {
                    // Opens a new BreedScreen through class_310.method_1551().method_1507.
                    0 -> { BreedStyleKit.playClick(); class_310.method_1551().method_1507(BreedScreen()) }
                    1 -> { BreedStyleKit.playClick(); ClientPlayNetworking.send(C2SClaimAllEggsPayload()) }
                    // Each toggle clears the marks, both on entering and on leaving selection
                    // mode.
                    2 -> { BreedStyleKit.playClick(); selectMode = !selectMode; selectedEggs.clear() }
                    3 -> if (selectedEggs.isNotEmpty()) {
                        BreedStyleKit.playClick()
                        ClientPlayNetworking.send(C2SClaimSelectedEggsPayload(selectedEggs.toList()))
                        selectedEggs.clear(); selectMode = false
                    }
                    4 -> if (selectedEggs.isNotEmpty()) {
                        BreedStyleKit.playClick()
                        confirmDeleteIds = selectedEggs.toList()
                    }
                }
                return true
            }
        }

        // Repeats drawEmptyState's layout to hit its single button; with 237 height that button's
        // top is at ey + 118 + 34.
        if (visibleEggs().isEmpty()) {
            val ex = listX + 8
            val ey = listY + 10
            val ew = listW - 16
            val eh = listH - 20
            val cx = ex + ew / 2
            val hasFilters = searchText.isNotBlank() || filterMode != EggFilterMode.ALL
            if (hasFilters && dentro(cx - 56, ey + eh / 2 + 34, 112, 20, mx, my)) {
                BreedStyleKit.playClick()
                searchText = ""
                filterMode = EggFilterMode.ALL
                scrollOffset = 0
                return true
            }
            if (!hasFilters && dentro(cx - 62, ey + eh / 2 + 34, 124, 20, mx, my)) {
                BreedStyleKit.playClick()
                class_310.method_1551().method_1507(BreedScreen())
                return true
            }
        }

        // A click in the search box focuses it; any click that reaches the next line unfocuses it,
        // even if a later branch handles it.
        if (dentro(guiLeft + 15, guiTop + 40, 378, 18, mx, my)) {
            searchFocused = true
            return true
        }
        searchFocused = false
        if (dentro(guiLeft + 399, guiTop + 40, 70, 18, mx, my)) {
            BreedStyleKit.playClick()
            // Cycles through the enum in declaration order and wraps: SHINY_FIRST goes back to
            // ORIGINAL.
            val values = EggSortMode.values()
            sortMode = values[(sortMode.ordinal + 1) % values.size]
            scrollOffset = 0
            return true
        }
        if (dentro(guiLeft + 475, guiTop + 40, 70, 18, mx, my)) {
            BreedStyleKit.playClick()
            val values = EggFilterMode.values()
            filterMode = values[(filterMode.ordinal + 1) % values.size]
            scrollOffset = 0
            return true
        }

        // When the list can scroll, a press only starts a drag; the egg and the claim-button hit
        // are recorded and acted on in method_25406.
        if (isInEggList(mx, my) && maxScroll() > 0) {
            val hit = eggAt(mx, my)
            dragList = true
            listDragMoved = false
            listDragStartY = tf.localY(mouseY)
            listDragRemainder = 0.0
            pendingEggClickId = hit?.id
            pendingEggClaimClick = hit != null && isInEggClaimButton(hit, mx, my)
            return true
        }

        // Clique no ovo
        val egg = eggAt(mx, my)
        if (egg != null) {
            if (selectMode) {
                BreedStyleKit.playClick()
                // Alterna a marcacao do ovo
                if (!selectedEggs.add(egg.id)) selectedEggs.remove(egg.id)
                return true
            }
            // Outside selection mode, only the Pegar button claims; clicks elsewhere on the card
            // fall through to super.
            if (isInEggClaimButton(egg, mx, my)) {
                BreedStyleKit.playClick()
                ClientPlayNetworking.send(C2SClaimEggPayload(egg.id))
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Ends a drag started in method_25402 for button 0; other buttons, or no active drag, go to
     * super.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
            val pendingId = pendingEggClickId
            val hit = eggAt(mx, my)
            // Counts as a click only if the drag did not move past 3 units and the release is over
            // the same egg as the press.
            val clickedEgg = if (!listDragMoved && pendingId != null && hit?.id == pendingId) hit else null
            val shouldClaim = pendingEggClaimClick && clickedEgg != null && isInEggClaimButton(clickedEgg, mx, my)
            // Drag state is reset before the action runs, so nothing carries into the next press.
            dragList = false
            listDragMoved = false
            pendingEggClickId = null
            pendingEggClaimClick = false
            listDragRemainder = 0.0
            when {
                clickedEgg == null -> Unit
                selectMode -> {
                    BreedStyleKit.playClick()
                    if (!selectedEggs.add(clickedEgg.id)) selectedEggs.remove(clickedEgg.id)
                }
                // Claims only when both press and release hit the claim button of the same egg.
                shouldClaim -> {
                    BreedStyleKit.playClick()
                    ClientPlayNetworking.send(C2SClaimEggPayload(clickedEgg.id))
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Scrolls the list while a left-button drag from method_25402 is active.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragList) {
            // Distance is measured from the press point, so moving away and back still counts as
            // moved.
            if (kotlin.math.abs(tf.localY(mouseY) - listDragStartY) > 3.0) listDragMoved = true
            // Dividing by tf.scale turns screen-space delta into canvas units; each whole unit
            // moves scrollOffset by one in the opposite direction, so dragging down by 2.5 units
            // shifts by 2 and keeps 0.5.
            listDragRemainder += deltaY / tf.scale
            while (listDragRemainder >= 1.0) {
                scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll())
                listDragRemainder -= 1.0
            }
            while (listDragRemainder <= -1.0) {
                scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll())
                listDragRemainder += 1.0
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    // --- Scroll ---
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Scroll input only acts over the list box; elsewhere it goes to super.
        if (isInEggList(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())) {
            // Each unit of verticalAmount moves 36 canvas units, about half a card row (70),
            // clamped to 0..maxScroll(): 1.0 takes 36 off the offset.
            scrollOffset = (scrollOffset - (verticalAmount * 36).toInt()).coerceIn(0, maxScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    // --- Teclado ---
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes the delete dialog; only a second Escape opens BreedScreen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (confirmDeleteIds != null) { confirmDeleteIds = null; return true }
            class_310.method_1551().method_1507(BreedScreen()); return true
        }
        if (searchFocused) {
            // Backspace on an empty search falls through to super; editing resets the scroll
            // because the visible list changes.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && searchText.isNotEmpty()) { searchText = searchText.dropLast(1); scrollOffset = 0; return true }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { searchFocused = false; return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Control characters are ignored; everything else is appended, and any character past 32
        // is dropped.
        if (searchFocused && !chr.isISOControl()) {
            searchText = (searchText + chr).take(32)
            scrollOffset = 0
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421() = false

    // --- Layout ---
    private fun listViewH() = listH - 18

    /**
     * Rows round up and there is no gap after the last row: 5 eggs give 3 rows, 3*62 + 2*8 = 202.
     */
    private fun totalContentHeight(eggCount: Int): Int {
        if (eggCount == 0) return 0
        val rows = (eggCount + COLS - 1) / COLS
        return rows * CARD_H + (rows - 1) * GAP
    }

    /**
     * Zero when the content fits: 202 against 239 visible gives 0, so the list neither scrolls nor
     * starts drags.
     */
    private fun maxScroll() = (totalContentHeight(visibleEggs().size) - listViewH()).coerceAtLeast(0)

    private fun isInEggList(mx: Int, my: Int) =
        mx in listX until listX + listW && my in listY until listY + listH

    /**
     * Reverses the card layout: from x = listX + 8 + 271 the column is 271 / 261 = 1 and the
     * remainder 10 lies inside the card width, so it is the right column.
     */
    private fun eggAt(mx: Int, my: Int): BreedEggEntry? {
        if (!isInEggList(mx, my)) return null
        val eggs = visibleEggs()
        val cx = listX + 8; val cy = listY + 10
        val relX = mx - cx
        // Adds scrollOffset back so the row index is counted in unscrolled content space.
        val relY = my - cy + scrollOffset
        if (relX < 0 || relY < 0) return null
        val col = relX / (CARD_W + GAP)
        val row = relY / (CARD_H + GAP)
        if (col !in 0 until COLS) return null
        // Clicks in the gaps between cards return null, as do rows past the end through getOrNull.
        if (relX % (CARD_W + GAP) >= CARD_W || relY % (CARD_H + GAP) >= CARD_H) return null
        return eggs.getOrNull(row * COLS + col)
    }

    /**
     * The button is 64x16 at card offset (62, 38), sitting right of the icon and 8 above the card
     * bottom.
     */
    private fun eggButtonBoundsAt(cardX: Int, cardY: Int): IntArray {
        val iconSize = 46
        val iconX = cardX + 8
        val bw = 64
        val bh = 16
        val bx = iconX + iconSize + 8
        val by = cardY + CARD_H - bh - 8
        return intArrayOf(bx, by, bw, bh)
    }

    /**
     * Rebuilds the card position from the egg's index in visibleEggs and the current scroll; an
     * egg that is not visible never matches.
     */
    private fun isInEggClaimButton(egg: BreedEggEntry, mx: Int, my: Int): Boolean {
        val idx = visibleEggs().indexOfFirst { it.id == egg.id }
        if (idx < 0) return false
        val col = idx % COLS
        val row = idx / COLS
        val x = listX + 8 + col * (CARD_W + GAP)
        val y = listY + 10 + row * (CARD_H + GAP) - scrollOffset
        val b = eggButtonBoundsAt(x, y)
        return dentro(b[0], b[1], b[2], b[3], mx, my)
    }

    /**
     * Matches an aspect equal to shiny in any letter case; card, tooltip, filter and sort all use
     * this one test.
     */
    private fun isShinyEgg(egg: BreedEggEntry): Boolean =
        egg.aspects.any { it.equals("shiny", ignoreCase = true) }

    /**
     * Returns the six values in HP, Atk, Def, SpA, SpD, Spe order, or null if any of them is
     * missing.
     */
    private fun eggIvs(egg: BreedEggEntry): List<Int>? {
        val ivs = listOf(egg.ivHp, egg.ivAtk, egg.ivDef, egg.ivSpA, egg.ivSpD, egg.ivSpe)
        return if (ivs.all { it != null }) ivs.map { it!! } else null
    }

    /**
     * Lays out label and value pairs left to right, measured with larguraTexto so widths follow
     * the font.
     */
    private fun drawIvTooltipRow(ctx: class_332, x: Int, y: Int, stats: List<Pair<String, Int>>) {
        var cx = x
        stats.forEachIndexed { index, (label, value) ->
            ctx.method_27535(field_22793, BreedUi.kit(label), cx, y, BreedStyleKit.TEXT_DIM)
            cx += BreedStyleKit.larguraTexto(field_22793, label) + 3
            ctx.method_27535(field_22793, BreedUi.kit(value.toString()), cx, y, ivColor(value))
            // Adds 9 units between pairs, but none after the last one.
            cx += BreedStyleKit.larguraTexto(field_22793, value.toString()) + if (index == stats.lastIndex) 0 else 9
        }
    }

    /**
     * Tiers: 31 or more yellow, 25 to 30 green, 11 to 24 secondary, 10 or less red.
     */
    private fun ivColor(value: Int): Int = when {
        value >= 31 -> BreedStyleKit.ACCENT_YELLOW
        value >= 25 -> BreedStyleKit.ACCENT_GREEN
        value >= 11 -> BreedStyleKit.TEXT_SECONDARY
        else -> BreedStyleKit.ACCENT_RED
    }

    /**
     * Recomputed on every call, so an edit to the search or filter changes drawing, scroll limits
     * and hit tests in the same frame.
     */
    private fun visibleEggs(): List<BreedEggEntry> {
        // The query is trimmed and lowercased, and it matches as a substring of either the display
        // name or the raw species name.
        val query = searchText.trim().lowercase()
        val filtered = BreedClientData.eggs.filter { egg ->
            val matchesSearch = query.isBlank() ||
                BreedUi.displayName(egg.speciesName).lowercase().contains(query) ||
                egg.speciesName.lowercase().contains(query)
            val matchesFilter = when (filterMode) {
                EggFilterMode.ALL -> true
                EggFilterMode.SHINY -> isShinyEgg(egg)
            }
            matchesSearch && matchesFilter
        }
        return when (sortMode) {
            // ORIGINAL keeps the order of BreedClientData.eggs.
            EggSortMode.ORIGINAL -> filtered
            EggSortMode.SPECIES -> filtered.sortedWith(BreedBagScreenVisibleEggsInlinedSortedByClosure())
            // Shiny eggs come first, and ties are ordered by
            // BreedBagScreenVisibleEggsInlinedThenByClosure; sortedWith is stable, so equal keys
            // keep their original order.
            EggSortMode.SHINY_FIRST -> filtered.sortedWith(
                BreedBagScreenVisibleEggsInlinedThenByClosure(compareByDescending<BreedEggEntry> { isShinyEgg(it) })
            )
        }
    }

    @Environment(EnvType.CLIENT)
    private enum class EggFilterMode(val label: String) {
        ALL("Todos"), SHINY("Shiny")
    }

    @Environment(EnvType.CLIENT)
    private enum class EggSortMode(val label: String) {
        ORIGINAL("Ordem"), SPECIES("Espécie"), SHINY_FIRST("Shiny")
    }

    @Environment(EnvType.CLIENT)
    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380

        /**
         * Layout constants shared by eggAt, isInEggClaimButton and totalContentHeight; the card
         * pitch is CARD_W + GAP = 261 across and CARD_H + GAP = 70 down.
         */
        private const val COLS = 2
        private const val CARD_W = 253; private const val CARD_H = 62; private const val GAP = 8
    }
}
