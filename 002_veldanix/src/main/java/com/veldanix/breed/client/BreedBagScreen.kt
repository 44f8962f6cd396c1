/*
 * A client-side bag screen that lists the player's stored eggs from BreedClientData as a
 * scrollable grid of cards, with a search box, a cycling sort mode and a shiny filter. Each frame
 * the render pass clears and recomputes hover flags while drawing the header, the list and the
 * footer; the mouse handlers then act on the flags left by the last frame. Claims and deletions
 * are not applied locally: they are sent to the server as C2S payloads, and only the local
 * selection and mode state are reset. Layout values such as the list rectangle, column count and
 * card width are computed the same way in several helpers, so drawing and hit testing stay aligned
 * only while those formulas match.
 */
package com.veldanix.breed.client

import com.veldanix.breed.common.payloads.BreedEggEntry
import com.veldanix.breed.common.payloads.C2SClaimAllEggsPayload
import com.veldanix.breed.common.payloads.C2SClaimEggPayload
import com.veldanix.breed.common.payloads.C2SClaimSelectedEggsPayload
import com.veldanix.breed.common.payloads.C2SDeleteSelectedEggsPayload

import java.util.UUID

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The screen keeps its own UI state (scroll, search, selection, drag and the pending delete
 * dialog) and reads the egg list and bag capacity from BreedClientData whenever it draws or
 * hit-tests.
 */
@Environment(EnvType.CLIENT)
class BreedBagScreen : class_437(class_2561.method_43470("Mochila de Ovos")) {

    /**
     * The panel's top-left corner, set in the init override so the panel is centred. Every draw
     * and hit-test rectangle is derived from these two values.
     */
    private var guiLeft = 0
    private var guiTop  = 0

    /**
     * Start at the maximum size and are replaced in the init override by BreedUi.panelSize for the
     * current window size.
     */
    private var guiW = MAX_W
    private var guiH = MAX_H

    /**
     * Vertical scroll of the egg grid in pixels. Every writer clamps it to 0..maxScroll(), and
     * search, sort and filter changes reset it to 0.
     */
    private var scrollOffset = 0

    /**
     * Free-text species query, capped at 32 characters in the char handler. It only receives
     * typing while searchFocused is true.
     */
    private var searchText = ""
    private var searchFocused = false
    private var sortMode = EggSortMode.ORIGINAL
    private var filterMode = EggFilterMode.ALL
    private var selectMode = false
    /**
     * Ids of the eggs marked in select mode, in insertion order. refreshData drops ids that are no
     * longer in the bag, and a claim, a confirmed delete or a toggle of select mode empties the
     * set.
     */
    private val selectedEggs = linkedSetOf<UUID>()

    /**
     * Hover flags written during render and read by the click handler, so a click acts on what was
     * under the cursor when the last frame was drawn.
     */
    private var closeHovered = false
    private var backHovered = false
    private var claimAllHovered = false
    private var selectModeHovered = false
    private var claimSelectedHovered = false
    private var deleteSelectedHovered = false
    /**
     * Non-null while the delete confirmation is open. It holds a snapshot of the ids to delete,
     * taken when the delete button was pressed, so later selection changes don't alter what gets
     * sent.
     */
    private var confirmDeleteIds: List<UUID>? = null
    private var confirmDeleteYesHovered = false
    private var confirmDeleteNoHovered = false
    private var clearSearchHovered = false
    private var sortHovered = false
    private var filterHovered = false
    private var searchHovered = false
    /**
     * The card under the cursor in the last frame, with its top-left corner, which the tooltip
     * uses as its anchor.
     */
    private var hoveredEggId: UUID? = null
    private var hoveredEgg: BreedEggEntry? = null
    private var hoveredCardX = 0
    private var hoveredCardY = 0
    /**
     * Press-drag state, used only when the list can scroll. listDragStartY is the press position
     * for the movement threshold, and listDragRemainder carries fractional pixels between drag
     * events.
     */
    private var dragList = false
    private var listDragMoved = false
    private var listDragStartY = 0.0
    private var listDragRemainder = 0.0
    /**
     * Card and claim-button hit recorded at press time. The release handler acts only if the same
     * card is still under the cursor and the pointer did not move more than the threshold.
     */
    private var pendingEggClickId: UUID? = null
    private var pendingEggClaimClick = false

    /**
     * Prunes selections whose ids have left BreedClientData.eggs and re-clamps the scroll. A
     * shorter list would otherwise leave the view scrolled past its end.
     */
    fun refreshData() {
        val current = BreedClientData.eggs.mapTo(HashSet()) { it.id }
        selectedEggs.removeIf { it !in current }
        scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    }

    /**
     * Sizes the panel to the window with a 12 px margin, centres it, then refreshes the data so
     * the first frame uses a valid selection and scroll.
     */
    override fun method_25426() {
        super.method_25426()
        guiW = BreedUi.panelSize(field_22789, MAX_W, MIN_W, 12)
        guiH = BreedUi.panelSize(field_22790, MAX_H, MIN_H, 12)
        guiLeft = (field_22789 - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2
        refreshData()
    }

    /**
     * Replaces the default background with the dim overlay from BreedStyleKit. The render method
     * calls it explicitly before drawing the panel.
     */
    override fun method_25420(ctx: class_332, mx: Int, my: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    /**
     * Draws one frame. The order matters: hover flags are reset first, and each draw helper sets
     * its own flags. The confirmation dialog or the tooltip is drawn last so it sits above the
     * widgets, and the tooltip is skipped while the dialog is open.
     */
    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        BreedUi.textRenderer = field_22793
        // Clearing all flags each frame means a control that is not drawn this frame, such as a
        // footer button when the bag is empty, can never report a stale hover.
        closeHovered = false
        backHovered = false
        claimAllHovered = false
        selectModeHovered = false
        claimSelectedHovered = false
        deleteSelectedHovered = false
        confirmDeleteYesHovered = false
        confirmDeleteNoHovered = false
        clearSearchHovered = false
        sortHovered = false
        filterHovered = false
        searchHovered = false
        hoveredEggId = null
        hoveredEgg = null

        method_25420(ctx, mx, my, delta)
        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        drawHeader(ctx, mx, my)
        drawEggList(ctx, mx, my)
        drawFooter(ctx, mx, my)
        // The superclass render runs after the custom content, so any child widgets it draws
        // appear above the panel but below the dialog and tooltip.
        super.method_25394(ctx, mx, my, delta)
        if (confirmDeleteIds != null) drawDeleteConfirmDialog(ctx, mx, my)
        else hoveredEgg?.let { drawEggTooltip(ctx, it, mx, my) }
    }

    // ── Header ────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawHeaderBar(ctx, guiLeft, guiTop, guiW, HEADER_H)
        // A slightly smaller title is used on panels narrower than 380 px so it fits beside the
        // capacity pill.
        val titleScale = if (guiW < 380) 1.15f else 1.28f
        val titleY = guiTop + 8
        BreedStyleKit.drawTitle(ctx, field_22793, "Mochila de Ovos", guiLeft + 12, titleY, titleScale)

        val xBtn = guiLeft + guiW - CLOSE_SIZE - 8
        val yBtn = guiTop + 8
        closeHovered = BreedUi.drawCloseButton(ctx, field_22793, xBtn, yBtn, CLOSE_SIZE, mx, my)

        val count = BreedClientData.eggs.size
        val current = "$count / ${BreedClientData.bagCapacity} ovos"
        val capLbl = current
        // The count turns red once the bag holds at least bagCapacity eggs.
        val capColor = if (count >= BreedClientData.bagCapacity) BreedStyleKit.ACCENT_RED
                       else BreedStyleKit.TEXT_SECONDARY
        val pillW = field_22793.method_1727(capLbl) + 16
        val pillX = guiLeft + guiW - CLOSE_SIZE - pillW - 16
        // The capacity pill is drawn only when its left edge lands more than 160 px right of the
        // panel edge, which keeps it clear of the title on narrow panels.
        if (pillX > guiLeft + 160) BreedUi.drawMutedPill(ctx, field_22793, pillX, guiTop + 8, pillW, 16, capLbl, capColor)

        val controlsY = guiTop + HEADER_H - 18
        val controlH = 14
        val sortLabel = sortMode.label
        val filterLabel = filterMode.label
        val sortW = 60
        val filterW = 52
        // The search box takes the width left after the sort and filter buttons and the gaps. For
        // example, a 560 px panel gives 560 - 60 - 52 - 28 = 420 px, with a floor of 80 px.
        val searchW = (guiW - sortW - filterW - 28).coerceAtLeast(80)
        val searchX = guiLeft + 8
        searchHovered = BreedStyleKit.drawSearchBox(ctx, field_22793, searchX, controlsY, searchW, controlH, searchText, "Buscar especie...", searchFocused, mx, my)
        sortHovered = BreedStyleKit.drawActionButton(ctx, field_22793, searchX + searchW + 4, controlsY, sortW, controlH, sortLabel, mx, my, BreedStyleKit.ACCENT_PINK)
        // The filter button is tinted yellow while only shiny eggs are shown.
        filterHovered = BreedStyleKit.drawActionButton(
            ctx,
            field_22793,
            searchX + searchW + sortW + 8,
            controlsY,
            filterW,
            controlH,
            filterLabel,
            mx,
            my,
            if (filterMode == EggFilterMode.SHINY) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_PINK
        )
    }

    // ── Lista de ovos ─────────────────────────────────────────

    private fun drawEggList(ctx: class_332, mx: Int, my: Int) {
        val listX = guiLeft + 6
        val listY = guiTop + HEADER_H + 2
        val listW = guiW - 12
        val listH = guiH - HEADER_H - FOOTER_H - 4

        BreedStyleKit.drawInnerPanel(ctx, listX, listY, listW, listH)

        val innerPad = 6
        val cx = listX + innerPad
        val cy = listY + innerPad
        val cw = listW - innerPad * 2
        val ch = listH - innerPad * 2

        val eggs = visibleEggs()
        if (eggs.isEmpty()) {
            drawEmptyState(ctx, cx, cy, cw, ch, mx, my)
            return
        }

        // The column count is the number of whole minimum-width cards plus gaps that fit. For
        // example, a 560 px panel has cw = 536, cols = 536 / 156 = 3 and cardW = (536 - 12) / 3 =
        // 174.
        val cols   = max(1, cw / (CARD_W_MIN + GAP))
        val cardW  = (cw - GAP * (cols - 1)) / cols
        val cardH  = CARD_H
        val stepY  = cardH + GAP

        // Scissors drawing to the list interior so partly scrolled cards are clipped. It must stay
        // paired with the disable call below.
        ctx.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1)

        eggs.forEachIndexed { i, egg ->
            val col = i % cols
            val row = i / cols
            val x   = cx + col * (cardW + GAP)
            val y   = cy + row * stepY - scrollOffset

            // Only cards that overlap the list rectangle are drawn or hover-tested, so an
            // off-screen card can never become hoveredEgg.
            if (y + cardH > listY && y < listY + listH) {
                val hovered = mx >= x && mx < x + cardW && my >= y && my < y + cardH
                if (hovered) {
                    hoveredEggId = egg.id
                    hoveredEgg = egg
                    hoveredCardX = x
                    hoveredCardY = y
                }
                drawEggCard(ctx, mx, my, x, y, cardW, egg, hovered, egg.id in selectedEggs)
            }
        }

        ctx.method_44380()

        // The scrollbar appears only when content is taller than the inner area, which matches
        // maxScroll() > 0 because both use the same height formula.
        val totalH = totalContentHeight(eggs.size, cols)
        if (totalH > ch) {
            val scrollX = listX + listW - 5
            ctx.method_25294(scrollX, cy, scrollX + 2, cy + ch, BreedStyleKit.c(41, 25, 48, 190))
            // The thumb length is proportional to the visible fraction, with a 16 px minimum. For
            // example, with ch = 280 and totalH = 344 the thumb is 280 * 280 / 344 = 227 px.
            val thumbH = max(16, (ch * ch / totalH).coerceAtMost(ch))
            val maxScr = maxScroll()
            // The thumb travels ch - thumbH pixels in proportion to scrollOffset / maxScroll. The
            // guard avoids dividing by zero when nothing can scroll.
            val thumbY = if (maxScr > 0) cy + ((ch - thumbH) * scrollOffset).toFloat().div(maxScr.toFloat()).toInt() else cy
            ctx.method_25294(scrollX, thumbY, scrollX + 2, thumbY + thumbH, BreedStyleKit.ACCENT_PINK)
        }
    }

    private fun drawEggCard(
        ctx: class_332, mx: Int, my: Int,
        x: Int, y: Int, w: Int,
        egg: BreedEggEntry,
        hovered: Boolean,
        selected: Boolean
    ) {
        BreedStyleKit.drawInnerPanel(ctx, x, y, w, CARD_H, hovered)
        if (selected) {
            BreedStyleKit.drawPinkBorder(ctx, x - 1, y - 1, w + 2, CARD_H + 2, BreedStyleKit.ACCENT_GREEN)
        }

        // CARD_H - 12 is 68, so the icon is 58 px. The clamp keeps it between 30 and 58 if CARD_H
        // changes.
        val iconSize = min(58, CARD_H - 12).coerceAtLeast(30)
        val iconX    = x + 6
        val iconY    = y + (CARD_H - iconSize) / 2
        BreedStyleKit.drawItemAccentBox(ctx, iconX, iconY, iconSize, hovered)
        BreedItemIconRenderer.drawItemCentered(
            ctx,
            BreedItemIconRenderer.eggStackForSpecies(egg.speciesName),
            x + 10,
            iconY + 6,
            iconSize - 12,
            1f
        )

        val tx = iconX + iconSize + 8
        // The text column starts 8 px right of the icon box and keeps 8 px on the right.
        // eggButtonBounds recomputes this same width to place the clickable claim button.
        val availableW = (x + w - tx - 8).coerceAtLeast(20)
        val name = "Ovo de ${BreedUi.displayName(egg.speciesName)}"
        val nameColor = if (isShinyEgg(egg)) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.TEXT_PRIMARY
        BreedUi.drawTextClipped(ctx, field_22793, name, tx, y + 10, availableW, nameColor)
        // Shiny eggs show a yellow pill in place of the aspect list, and their name is yellow as
        // well.
        if (isShinyEgg(egg)) {
            BreedUi.drawMutedPill(ctx, field_22793, tx, y + 22, 34, 10, "Shiny", BreedStyleKit.ACCENT_YELLOW)
        } else {
            val aspectText = if (egg.aspects.isEmpty()) "Sem aspectos" else egg.aspects.sorted().joinToString(", ")
            BreedUi.drawTextClipped(ctx, field_22793, aspectText, tx, y + 22, availableW, BreedStyleKit.TEXT_DIM)
        }

        val btnH = 18
        val btnW = min(72, availableW)
        val btnX = tx
        val btnY = y + CARD_H - btnH - 7
        // The card button is drawn but its hover result is discarded. Clicks on it are hit-tested
        // separately through eggButtonBounds, whose geometry must match this one.
        if (selectMode) {
            BreedStyleKit.drawActionButton(ctx, field_22793, btnX, btnY, btnW, btnH, if (selected) "Marcado" else "Marcar", mx, my, BreedStyleKit.ACCENT_GREEN)
        } else {
            BreedStyleKit.drawActionButton(ctx, field_22793, btnX, btnY, btnW, btnH, "Pegar", mx, my, BreedStyleKit.ACCENT_GREEN)
        }
    }

    // ── Footer ────────────────────────────────────────────────

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + guiH - FOOTER_H
        BreedStyleKit.drawFooterBar(ctx, guiLeft, fy, guiW, FOOTER_H)

        val by = fy + 5
        backHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 8, by, 58, 20, "Voltar", mx, my, BreedStyleKit.ACCENT_PINK)

        // The footer actions depend on the whole bag being non-empty, not on the filtered list, so
        // they stay visible when a search hides every egg.
        if (BreedClientData.eggs.isNotEmpty()) {
            val selectW = 82
            val selectX = guiLeft + 72
            selectModeHovered = BreedStyleKit.drawActionButton(ctx, field_22793, selectX, by, selectW, 20, if (selectMode) "Cancelar" else "Selecionar", mx, my, BreedStyleKit.ACCENT_PINK)

            if (selectMode) {
                val selectedCount = selectedEggs.size
                val enabled = selectedCount > 0
                val claimText = "Resgatar ($selectedCount)"
                val deleteText = "Excluir ($selectedCount)"
                val claimW = field_22793.method_1727(claimText) + 20
                val deleteW = field_22793.method_1727(deleteText) + 20
                val deleteX = guiLeft + guiW - deleteW - 8
                val claimX = deleteX - claimW - 6
                // With nothing selected, the buttons are drawn with mouse coordinates of -1 so
                // they never highlight, and their hover flags are forced to false.
                claimSelectedHovered = if (enabled) {
                    BreedStyleKit.drawActionButton(ctx, field_22793, claimX, by, claimW, 20, claimText, mx, my, BreedStyleKit.ACCENT_GREEN)
                } else {
                    BreedStyleKit.drawActionButton(ctx, field_22793, claimX, by, claimW, 20, claimText, -1, -1, BreedStyleKit.TEXT_DIM)
                    false
                }
                deleteSelectedHovered = if (enabled) {
                    BreedStyleKit.drawDangerButton(ctx, field_22793, deleteX, by, deleteW, 20, deleteText, mx, my)
                } else {
                    BreedStyleKit.drawDangerButton(ctx, field_22793, deleteX, by, deleteW, 20, deleteText, -1, -1)
                    false
                }
            } else {
                // Claim-all is offered only outside select mode, and it sends the request without
                // a confirmation step.
                val allW = 118
                claimAllHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + guiW - allW - 8, by, allW, 20, "Resgatar Todos", mx, my, BreedStyleKit.ACCENT_GREEN)
            }
        }
    }

    /**
     * Shown when the filtered list is empty. It offers to clear the filters if a search or the
     * shiny filter is active, otherwise a button that sets backHovered and therefore returns to
     * BreedScreen.
     */
    private fun drawEmptyState(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val hasActiveFilter = searchText.isNotBlank() || filterMode != EggFilterMode.ALL
        val cx = x + w / 2
        val iconSize = min(52, max(30, h / 3))
        val iconY = y + h / 2 - iconSize - 10
        BreedStyleKit.drawItemAccentBox(ctx, cx - iconSize / 2, iconY, iconSize)
        BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.defaultEggStack, cx - iconSize / 2 + 7, iconY + 7, iconSize - 14, 1f)
        ctx.method_27534(
            field_22793,
            class_2561.method_43470(if (hasActiveFilter) "Nenhum ovo encontrado" else "Nenhum ovo guardado"),
            cx,
            y + h / 2 + 6,
            BreedStyleKit.ACCENT_PINK
        )
        ctx.method_27534(
            field_22793,
            class_2561.method_43470(if (hasActiveFilter) "Ajuste a busca ou limpe os filtros." else "Ovos prontos aparecerao aqui."),
            cx,
            y + h / 2 + 18,
            BreedStyleKit.TEXT_SECONDARY
        )
        if (hasActiveFilter) {
            clearSearchHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - 56, y + h / 2 + 34, 112, 20, "Limpar filtros", mx, my, BreedStyleKit.ACCENT_PINK)
        } else {
            backHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - 62, y + h / 2 + 34, 124, 20, "Voltar ao Centro", mx, my, BreedStyleKit.ACCENT_PINK)
        }
    }

    /**
     * Positions the tooltip 110 px right of the hovered card. If that would run past the window's
     * right edge it flips to the left of the cursor, and it is then clamped to stay at least 6 px
     * inside the window.
     */
    private fun drawEggTooltip(ctx: class_332, egg: BreedEggEntry, mx: Int, my: Int) {
        val ivs = eggIvs(egg)
        val tooltipW = 214
        // The taller layout is used only when eggIvs returns all six values. Otherwise the IV
        // block is skipped.
        val tooltipH = if (ivs != null) 104 else 58
        var tipX = hoveredCardX + 110
        var tipY = hoveredCardY + 6
        if (tipX + tooltipW > field_22789 - 6) tipX = mx - tooltipW - 10
        if (tipY + tooltipH > field_22790 - 6) tipY = field_22790 - tooltipH - 6
        tipX = tipX.coerceAtLeast(6)
        tipY = tipY.coerceAtLeast(6)

        // The pose is pushed and translated to depth 700 so the tooltip draws over item icons, and
        // it is popped at the end of the method.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BreedStyleKit.drawTooltipPanel(ctx, tipX, tipY, tooltipW, tooltipH)

        val nameColor = if (isShinyEgg(egg)) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_PINK
        ctx.method_27535(
            field_22793,
            class_2561.method_43470("Ovo de ${BreedUi.displayName(egg.speciesName)}"),
            tipX + 10,
            tipY + 10,
            nameColor
        )

        val aspectText = if (egg.aspects.isEmpty()) "Sem aspectos especiais" else egg.aspects.sorted().joinToString(", ")
        BreedUi.drawTextClipped(ctx, field_22793, aspectText, tipX + 10, tipY + 24, tooltipW - 20, BreedStyleKit.TEXT_SECONDARY)

        if (ivs != null) {
            val total = ivs.sum()
            // 186 is six times 31, and integer division truncates. For example, an IV total of 93
            // gives 50 %, which falls in the yellow band.
            val percent = (total * 100) / 186
            val percentColor = when {
                percent >= 80 -> BreedStyleKit.ACCENT_GREEN
                percent >= 50 -> BreedStyleKit.ACCENT_YELLOW
                else -> BreedStyleKit.ACCENT_RED
            }

            ctx.method_27535(field_22793, class_2561.method_43470("IVs:"), tipX + 10, tipY + 40, BreedStyleKit.TEXT_SECONDARY)
            ctx.method_27535(field_22793, class_2561.method_43470("$percent%"), tipX + 34, tipY + 40, percentColor)
            ctx.method_27535(field_22793, class_2561.method_43470("($total/186)"), tipX + 66, tipY + 40, BreedStyleKit.TEXT_DIM)
            drawIvTooltipRow(ctx, tipX + 10, tipY + 54, listOf("HP" to ivs[0], "Atk" to ivs[1], "Def" to ivs[2]))
            drawIvTooltipRow(ctx, tipX + 10, tipY + 67, listOf("SpA" to ivs[3], "SpD" to ivs[4], "Spe" to ivs[5]))
        }

        ctx.method_27535(
            field_22793,
            class_2561.method_43470(if (selectMode) "Clique para marcar" else "Clique em Pegar para resgatar"),
            tipX + 10,
            tipY + tooltipH - 16,
            BreedStyleKit.TEXT_DIM
        )
        ctx.method_51448().method_22909()
    }

    /**
     * A modal drawn at depth 800, above the tooltip layer, over a translucent black fill covering
     * the whole panel. While confirmDeleteIds is set, the click handler accepts only its two
     * buttons.
     */
    private fun drawDeleteConfirmDialog(ctx: class_332, mx: Int, my: Int) {
        val ids = confirmDeleteIds ?: return
        val count = ids.size
        val dialogW = min(300, guiW - 28)
        val dialogH = 88
        val dialogX = guiLeft + (guiW - dialogW) / 2
        val dialogY = guiTop + (guiH - dialogH) / 2

        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 800.0)
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH, BreedStyleKit.c(0, 0, 0, 185))
        BreedStyleKit.drawTooltipPanel(ctx, dialogX, dialogY, dialogW, dialogH)
        ctx.method_27534(field_22793, class_2561.method_43470("Excluir $count ovo(s)?"), dialogX + dialogW / 2, dialogY + 12, BreedStyleKit.ACCENT_RED)
        ctx.method_27534(field_22793, class_2561.method_43470("Essa acao nao resgata os ovos."), dialogX + dialogW / 2, dialogY + 27, BreedStyleKit.TEXT_SECONDARY)
        val buttonW = 108
        val buttonY = dialogY + 56
        confirmDeleteYesHovered = BreedStyleKit.drawDangerButton(ctx, field_22793, dialogX + 18, buttonY, buttonW, 20, "Sim, excluir", mx, my)
        confirmDeleteNoHovered = BreedStyleKit.drawActionButton(ctx, field_22793, dialogX + dialogW - buttonW - 18, buttonY, buttonW, 20, "Nao", mx, my, BreedStyleKit.ACCENT_PINK)
        ctx.method_51448().method_22909()
    }

    // ── Interacao ─────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Handles a click in a fixed priority order: the modal dialog, then header and footer
        // buttons, then search focus, sort and filter, then the egg list.
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // While the dialog is open every click is consumed, including clicks outside its buttons,
        // so nothing underneath can be triggered.
        if (confirmDeleteIds != null) {
            val ids = confirmDeleteIds ?: return true
            when {
                confirmDeleteYesHovered -> {
                    BreedStyleKit.playClick()
                    // Sends the snapshot taken when Excluir was pressed, then leaves select mode.
                    // The grid refreshes only when BreedClientData changes.
                    ClientPlayNetworking.send(C2SDeleteSelectedEggsPayload(ids))
                    selectedEggs.clear()
                    selectMode = false
                    confirmDeleteIds = null
                }
                confirmDeleteNoHovered -> {
                    BreedStyleKit.playClick()
                    confirmDeleteIds = null
                }
            }
            return true
        }
        when {
            closeHovered -> { BreedStyleKit.playClick(); method_25419(); return true }
            // Voltar and the empty-state back button both replace this screen with a new
            // BreedScreen instead of closing it.
            backHovered -> { BreedStyleKit.playClick(); class_310.method_1551().method_1507(BreedScreen()); return true }
            claimAllHovered -> {
                BreedStyleKit.playClick()
                ClientPlayNetworking.send(C2SClaimAllEggsPayload())
                return true
            }
            selectModeHovered -> {
                BreedStyleKit.playClick()
                // Toggling select mode always clears the selection, so entering or cancelling
                // starts with no marked eggs.
                selectMode = !selectMode
                selectedEggs.clear()
                return true
            }
            // The non-empty check also guards against a stale hover flag after the selection was
            // emptied.
            claimSelectedHovered && selectedEggs.isNotEmpty() -> {
                BreedStyleKit.playClick()
                ClientPlayNetworking.send(C2SClaimSelectedEggsPayload(selectedEggs.toList()))
                selectedEggs.clear()
                selectMode = false
                return true
            }
            deleteSelectedHovered && selectedEggs.isNotEmpty() -> {
                BreedStyleKit.playClick()
                // Only opens the confirmation. Nothing is sent until Sim, excluir is clicked.
                confirmDeleteIds = selectedEggs.toList()
                return true
            }
            clearSearchHovered -> {
                BreedStyleKit.playClick()
                searchText = ""
                filterMode = EggFilterMode.ALL
                scrollOffset = 0
                return true
            }
            // Clicking the search box focuses it. Any click that reaches the else branch unfocuses
            // it and then falls through to the sort, filter and list checks.
            searchHovered -> {
                searchFocused = true
                return true
            }
            else -> searchFocused = false
        }
        // Sort and filter advance to the next enum entry by ordinal and wrap around, so added
        // entries join the cycle automatically.
        if (sortHovered) {
            BreedStyleKit.playClick()
            sortMode = EggSortMode.entries[(sortMode.ordinal + 1) % EggSortMode.entries.size]
            scrollOffset = 0
            return true
        }
        if (filterHovered) {
            BreedStyleKit.playClick()
            filterMode = EggFilterMode.entries[(filterMode.ordinal + 1) % EggFilterMode.entries.size]
            scrollOffset = 0
            return true
        }
        // When the list can scroll, a press only starts a possible drag. The card and whether the
        // press landed on its claim button are remembered, and the action is decided on release.
        if (isInEggList(mx, my) && maxScroll() > 0) {
            val clickedEgg = eggAt(mx, my)
            dragList = true
            listDragMoved = false
            listDragStartY = mouseY
            listDragRemainder = 0.0
            pendingEggClickId = clickedEgg?.id
            pendingEggClaimClick = clickedEgg != null && isInEggClaimButton(clickedEgg, mx, my)
            return true
        }
        // Without scrolling, clicks act at once. In select mode anywhere on the card toggles it,
        // otherwise only the claim button sends a claim.
        val id = hoveredEggId
        if (id != null) {
            val eggs = visibleEggs()
            val egg = eggs.find { it.id == id } ?: return false
            val eggIndex = eggs.indexOfFirst { it.id == id }
            if (selectMode) {
                BreedStyleKit.playClick()
                // add returns false if the id was already present, in which case it is removed,
                // which toggles membership.
                if (!selectedEggs.add(id)) selectedEggs.remove(id)
                return true
            }
            val bounds = eggButtonBounds(eggIndex, eggs.size)
            if (mx >= bounds[0] && mx < bounds[0] + bounds[2] && my >= bounds[1] && my < bounds[1] + bounds[3]) {
                BreedStyleKit.playClick()
                ClientPlayNetworking.send(C2SClaimEggPayload(egg.id))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Ends a list drag. A click counts only if the pointer stayed within the threshold and the
     * same egg is under it. A claim also needs both the press and the release inside that egg's
     * claim button.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            val moved = listDragMoved
            val pendingId = pendingEggClickId
            val hitEgg = eggAt(mouseX.toInt(), mouseY.toInt())
            val clickedEgg = if (!moved && pendingId != null && hitEgg?.id == pendingId) hitEgg else null
            val claim = pendingEggClaimClick && clickedEgg != null && isInEggClaimButton(clickedEgg, mouseX.toInt(), mouseY.toInt())
            // Drag state is cleared before any action is taken, so the next press always starts
            // fresh.
            dragList = false
            listDragMoved = false
            pendingEggClickId = null
            pendingEggClaimClick = false
            listDragRemainder = 0.0

            if (clickedEgg != null) {
                if (selectMode) {
                    BreedStyleKit.playClick()
                    if (!selectedEggs.add(clickedEgg.id)) selectedEggs.remove(clickedEgg.id)
                } else if (claim) {
                    BreedStyleKit.playClick()
                    ClientPlayNetworking.send(C2SClaimEggPayload(clickedEgg.id))
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Scrolls the list one pixel at a time from the accumulated deltaY, so the content follows the
     * pointer. Dragging down lowers scrollOffset.
     */
    override fun method_25403(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        deltaX: Double,
        deltaY: Double
    ): Boolean {
        if (button == 0 && dragList) {
            // A move of more than 3 px from the press point turns the gesture into a drag and
            // cancels the pending click. The flag is never reset during the same press.
            if (abs(mouseY - listDragStartY) > 3.0) listDragMoved = true
            listDragRemainder += deltaY

            // Whole pixels are consumed from the remainder, and the fraction is kept for the next
            // event. For example, deltas of 0.6 and 0.6 produce one step and leave 0.2.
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

    /**
     * Wheel scrolling over the list moves 36 px per unit of vAmt. A positive amount scrolls up, so
     * vAmt = 1 takes 36 off scrollOffset before clamping.
     */
    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        val listY = guiTop + HEADER_H + 2
        val listH = guiH - HEADER_H - FOOTER_H - 4
        val mouseX = mx.toInt(); val mouseY = my.toInt()
        if (mouseX in guiLeft until guiLeft + guiW && mouseY in listY until listY + listH) {
            scrollOffset = (scrollOffset - (vAmt * 36).toInt()).coerceIn(0, maxScroll())
            return true
        }
        return super.method_25401(mx, my, hAmt, vAmt)
    }

    /**
     * Key 256 closes the delete dialog if it is open, otherwise it returns to BreedScreen. It is
     * checked before search handling, so it works even while typing.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) {
            if (confirmDeleteIds != null) {
                confirmDeleteIds = null
                return true
            }
            class_310.method_1551().method_1507(BreedScreen())
            return true
        }
        // With the search focused, 259 removes the last character and resets the scroll, and 257
        // or 335 drops focus. Other keys go to the superclass.
        if (searchFocused) {
            when (keyCode) {
                259 -> if (searchText.isNotEmpty()) {
                    searchText = searchText.dropLast(1)
                    scrollOffset = 0
                    return true
                }
                257, 335 -> {
                    searchFocused = false
                    return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Appends printable characters to the focused search, truncating to 32 characters, and resets
     * the scroll so the filtered results start at the top.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused && !Character.isISOControl(chr)) {
            searchText = (searchText + chr).take(32)
            scrollOffset = 0
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    override fun method_25421(): Boolean = false

    /**
     * Cycled in declaration order by the sort button. ORIGINAL keeps BreedClientData's order.
     */
    @Environment(EnvType.CLIENT)
    private enum class EggSortMode(val label: String) {
        ORIGINAL("Ordem"),
        SPECIES("Especie"),
        SHINY_FIRST("Shiny")
    }

    @Environment(EnvType.CLIENT)
    private enum class EggFilterMode(val label: String) {
        ALL("Todos"),
        SHINY("Shiny")
    }

    /**
     * An egg counts as shiny when any of its aspects equals "shiny", ignoring case.
     */
    private fun isShinyEgg(egg: BreedEggEntry) =
        egg.aspects.any { it.equals("shiny", ignoreCase = true) }

    /**
     * Returns the six IVs in display order only when none of them is null, so the tooltip never
     * shows a partial set.
     */
    private fun eggIvs(egg: BreedEggEntry): List<Int>? {
        val values = listOf(egg.ivHp, egg.ivAtk, egg.ivDef, egg.ivSpA, egg.ivSpD, egg.ivSpe)
        return if (values.all { it != null }) values.filterNotNull() else null
    }

    /**
     * Lays out label and value pairs horizontally, using measured text widths. There is a 3 px gap
     * after each label and a 9 px gap after each value except the last.
     */
    private fun drawIvTooltipRow(ctx: class_332, x: Int, y: Int, stats: List<Pair<String, Int>>) {
        var cx = x
        stats.forEachIndexed { index, (label, value) ->
            ctx.method_27535(field_22793, class_2561.method_43470(label), cx, y, BreedStyleKit.TEXT_DIM)
            cx += field_22793.method_1727(label) + 3
            ctx.method_27535(field_22793, class_2561.method_43470(value.toString()), cx, y, ivColor(value))
            cx += field_22793.method_1727(value.toString()) + if (index == stats.lastIndex) 0 else 9
        }
    }

    /**
     * The thresholds are checked from the top, so 31 or more is yellow, 25 to 30 green, 11 to 24
     * secondary and anything lower red.
     */
    private fun ivColor(value: Int) = when {
        value >= 31 -> BreedStyleKit.ACCENT_YELLOW
        value >= 25 -> BreedStyleKit.ACCENT_GREEN
        value >= 11 -> BreedStyleKit.TEXT_SECONDARY
        else -> BreedStyleKit.ACCENT_RED
    }

    /**
     * Recomputed from BreedClientData on every call, with no caching. The query is trimmed and
     * lowercased and matched against both the display name and the raw species name, and the shiny
     * filter is applied on top of it.
     */
    private fun visibleEggs(): List<BreedEggEntry> {
        val query = searchText.trim().lowercase()
        val filtered = BreedClientData.eggs.filter { egg ->
            val matchesQuery = query.isBlank() ||
                BreedUi.displayName(egg.speciesName).lowercase().contains(query) ||
                egg.speciesName.lowercase().contains(query)
            val matchesFilter = filterMode == EggFilterMode.ALL || isShinyEgg(egg)
            matchesQuery && matchesFilter
        }

        return when (sortMode) {
            EggSortMode.ORIGINAL -> filtered
            EggSortMode.SPECIES -> filtered.sortedWith(BreedBagScreenVisibleEggsInlinedSortedByClosure<BreedEggEntry>())
            EggSortMode.SHINY_FIRST -> filtered.sortedWith(
                BreedBagScreenVisibleEggsInlinedThenByClosure<BreedEggEntry>(
                    compareByDescending<BreedEggEntry> { isShinyEgg(it) }
                )
            )
        }
    }

    /**
     * guiW - 24 equals listW - 2 * innerPad, so this gives the same column count as drawEggList,
     * eggAt and eggButtonBounds.
     */
    private fun columns(): Int {
        val cw = guiW - 12 - 12
        return maxOf(1, cw / (CARD_W_MIN + GAP))
    }

    /**
     * Rows are rounded up, each row takes CARD_H plus GAP, the trailing gap is removed and 6 px of
     * bottom padding is added. For example, 10 eggs in 3 columns make 4 rows: 4 * 86 - 6 + 6 =
     * 344.
     */
    private fun totalContentHeight(eggCount: Int, cols: Int): Int {
        if (eggCount == 0) return 0
        val rows = (eggCount + cols - 1) / cols
        return rows * (CARD_H + GAP) - GAP + 6
    }

    /**
     * The content height minus the inner list height, never negative. For example, a 380 px panel
     * has an inner height of 280, so 344 px of content allows 64 px of scroll.
     */
    private fun maxScroll(): Int {
        val listH = guiH - HEADER_H - FOOTER_H - 4
        val ch = listH - 12
        val eggs = visibleEggs()
        val cols = columns()
        return (totalContentHeight(eggs.size, cols) - ch).coerceAtLeast(0)
    }

    /**
     * Tests the full panel width but only the list's vertical band, matching the area the scroll
     * wheel responds to.
     */
    private fun isInEggList(mx: Int, my: Int): Boolean {
        val listY = guiTop + HEADER_H + 2
        val listH = guiH - HEADER_H - FOOTER_H - 4
        return mx in guiLeft until guiLeft + guiW && my in listY until listY + listH
    }

    /**
     * Maps a point to a card by grid arithmetic, adding scrollOffset to convert to content
     * coordinates. Points in the gaps return null: with cardW = 174, localX = 176 gives column 0
     * with a remainder of at least 174, so null.
     */
    private fun eggAt(mx: Int, my: Int): BreedEggEntry? {
        if (!isInEggList(mx, my)) return null
        val eggs = visibleEggs()
        val listX = guiLeft + 6
        val listY = guiTop + HEADER_H + 2
        val listW = guiW - 12
        val innerPad = 6
        val cx = listX + innerPad
        val cy = listY + innerPad
        val cw = listW - innerPad * 2
        val cols = max(1, cw / (CARD_W_MIN + GAP))
        val cardW = (cw - GAP * (cols - 1)) / cols
        val stepY = CARD_H + GAP
        val localX = mx - cx
        val localY = my - cy + scrollOffset
        if (localX < 0 || localY < 0) return null

        val col = localX / (cardW + GAP)
        val row = localY / stepY
        if (col !in 0 until cols) return null
        if (localX % (cardW + GAP) >= cardW || localY % stepY >= CARD_H) return null

        // getOrNull returns null for cells past the last egg in a partial final row.
        return eggs.getOrNull(row * cols + col)
    }

    /**
     * Looks the egg up by id in the current visible list, so an egg that has been filtered out or
     * removed never matches a claim button.
     */
    private fun isInEggClaimButton(egg: BreedEggEntry, mx: Int, my: Int): Boolean {
        val eggs = visibleEggs()
        val eggIndex = eggs.indexOfFirst { it.id == egg.id }
        val bounds = if (eggIndex >= 0) eggButtonBounds(eggIndex, eggs.size) else null
        return bounds != null && mx >= bounds[0] && mx < bounds[0] + bounds[2] && my >= bounds[1] && my < bounds[1] + bounds[3]
    }

    /**
     * Returns the claim button as [x, y, width, height] for the card at index. It repeats the grid
     * and card formulas from drawEggList and drawEggCard, and total is not used in the
     * calculation.
     */
    private fun eggButtonBounds(index: Int, total: Int): IntArray {
        val listX = guiLeft + 6
        val listY = guiTop + HEADER_H + 2
        val listW = guiW - 12
        val innerPad = 6
        val cx = listX + innerPad
        val cy = listY + innerPad
        val cw = listW - innerPad * 2
        val cols = max(1, cw / (CARD_W_MIN + GAP))
        val cardW = (cw - GAP * (cols - 1)) / cols
        val stepY = CARD_H + GAP

        val col = index % cols
        val row = index / cols
        val x = cx + col * (cardW + GAP)
        val y = cy + row * stepY - scrollOffset

        val iconSize = min(58, CARD_H - 12).coerceAtLeast(30)
        // iconX is x + 6 and the text starts 8 px past the icon, so 14 reproduces drawEggCard's
        // tx.
        val tx = x + iconSize + 14
        val availableW = (x + cardW - tx - 8).coerceAtLeast(20)
        val btnW = min(72, availableW)
        val btnH = 18
        return intArrayOf(tx, y + CARD_H - btnH - 7, btnW, btnH)
    }

    /**
     * Panel limits in pixels and the grid metrics shared by drawing, hit testing and scroll
     * calculations.
     */
    @Environment(EnvType.CLIENT)
    companion object {
        private const val MAX_W    = 560
        private const val MAX_H    = 380
        private const val MIN_W    = 300
        private const val MIN_H    = 240
        private const val HEADER_H = 54
        private const val FOOTER_H = 30
        private const val CARD_H   = 80
        private const val CARD_W_MIN = 150
        private const val GAP      = 6
        private const val CLOSE_SIZE = 16
    }
}
