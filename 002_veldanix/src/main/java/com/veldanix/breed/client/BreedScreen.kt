/*
 * Renders a breeding overview from BreedClientData: a header with egg and slot counters, a
 * scrollable grid of pair slots, a sidebar detailing the selected pair's two parents, and a footer
 * with new-pair and remove buttons. method_25426 computes the layout rectangles and grid geometry
 * that every draw helper and input handler reads. Each method_25394 frame clears the hover fields
 * and lets the draw helpers set them again, and the mouse handlers act on those fields, so a click
 * follows the last drawn frame. Removal passes through a confirmation state that blocks other
 * input, and server requests go out as ClientPlayNetworking payloads.
 */
package com.veldanix.breed.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.common.payloads.BreedPairEntry
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import com.veldanix.breed.common.payloads.C2SOpenBreedParentSelectPayload
import com.veldanix.breed.common.payloads.C2SRemovePairPayload
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class BreedScreen : class_437(class_2561.method_43470("Breeding")) {

    /**
     * Panel bounds are passed to BreedUi.panelSize together with a margin of 12. HEADER_H and
     * FOOTER_H are taken off the panel height before the grid and sidebar are placed. SIDEBAR_W
     * applies only when the panel is at least 680 wide.
     */
    companion object {
        private const val MAX_W  = 980
        private const val MAX_H  = 540
        private const val MIN_W  = 360
        private const val MIN_H  = 280
        private const val GAP      = 8
        private const val CLOSE_SIZE = 16
        private const val HEADER_H   = 42
        private const val FOOTER_H   = 26
        private const val SIDEBAR_W  = 340
    }

    /**
     * Layout rectangles are written only by method_25426 and are read by drawing, hit testing and
     * scrolling, so they hold their defaults until it runs.
     */
    private var guiLeft = 0; private var guiTop = 0; private var guiW = MAX_W; private var guiH = MAX_H
    private var gridX = 0; private var gridY = 0; private var gridW = 0; private var gridH = 0
    private var sideX = 0; private var sideY = 0; private var sideW = 0; private var sideH = 0
    /**
     * These are defaults; recomputeGrid overwrites both from the grid width.
     */
    private var slotSize = 56
    private var slotCols = 4
    /**
     * Pixels the grid content is shifted upward, always clamped to 0..maxGridScroll() where it is
     * changed.
     */
    private var gridScroll = 0
    /**
     * Matched by id against BreedClientData.pairs rather than by index; refreshData moves it to
     * the first pair when the id disappears.
     */
    private var selectedPairId: UUID? = null
    /**
     * Per-frame hover result, where -1 means no cell is under the cursor. hoveredSlotX and
     * hoveredSlotY hold that cell's top-left corner, which is used to place the tooltip.
     */
    private var hoveredSlot: Int = -1
    private var hoveredSlotX = 0
    private var hoveredSlotY = 0
    private var hoveredPairForTooltip: BreedPairEntry? = null
    private var closeHovered = false
    private var eggsHovered = false
    private var newPairHovered = false
    private var removeHovered = false
    /**
     * Non-null while the removal dialog is open. It holds the id captured when the remove button
     * was clicked, and it is what gets sent on confirm.
     */
    private var confirmPairId: UUID? = null
    private var confirmYesHovered = false
    private var confirmNoHovered = false
    /**
     * Drag state for scrolling the grid, set by a press in a scrollable grid and cleared on
     * release. gridDragMoved turns true once the cursor is more than 3 pixels vertically from
     * gridDragStartY, which stops the release from acting as a slot click. pendingSlotClick
     * remembers the cell under the press, and gridDragRemainder carries fractional drag distance
     * between events.
     */
    private var dragGrid = false
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var gridDragRemainder = 0.0
    private var pendingSlotClick = -1
    // FloatingState per pokemon so animation is smooth across frames
    private val pokemonStates = HashMap<String, FloatingState>()

    /**
     * If the selected pair is gone, the selection falls back to the first pair, or to null when
     * the list is empty. The scroll is re-clamped because fewer cells can shrink maxGridScroll().
     * recomputeGrid is not re-run here, so the column count stays as method_25426 left it.
     */
    fun refreshData() {
        if (selectedPairId != null && BreedClientData.pairs.none { it.id == selectedPairId }) {
            selectedPairId = BreedClientData.pairs.firstOrNull()?.id
        }
        gridScroll = gridScroll.coerceIn(0, maxGridScroll())
    }

    override fun method_25426() {
        super.method_25426()
        // The panel is centered after sizing; integer division puts any odd leftover pixel on the
        // right or bottom side.
        guiW = BreedUi.panelSize(field_22789,  MAX_W, MIN_W, 12)
        guiH = BreedUi.panelSize(field_22790, MAX_H, MIN_H, 12)
        guiLeft = (field_22789  - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2

        val contentTop = guiTop + HEADER_H
        val contentBot = guiTop + guiH - FOOTER_H

        // The sidebar width shrinks in tiers: 340 from a 680 panel width, 270 from 500, and
        // otherwise guiW - 180 with a floor of 150. For example, guiW 440 gives 260. The grid
        // takes what remains to its left, minus GAP.
        sideW = when { guiW >= 680 -> SIDEBAR_W; guiW >= 500 -> 270; else -> (guiW - 180).coerceAtLeast(150) }
        sideX = guiLeft + guiW - sideW - 8
        sideY = contentTop + 4
        sideH = contentBot - sideY - 2

        gridX = guiLeft + 8
        gridY = sideY
        gridW = sideX - gridX - GAP
        gridH = contentBot - gridY - 2

        // recomputeGrid must follow the gridW assignment, and refreshData must come after it,
        // because the scroll clamp depends on slotCols and slotSize.
        recomputeGrid()
        if (selectedPairId == null && BreedClientData.pairs.isNotEmpty())
            selectedPairId = BreedClientData.pairs.first().id
        refreshData()
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedUi.setTextRenderer(field_22793)
        // Clearing hover state first means a button or cell that is no longer under the cursor, or
        // no longer drawn, cannot stay armed for the next click.
        hoveredSlot = -1; hoveredSlotX = 0; hoveredSlotY = 0; hoveredPairForTooltip = null
        closeHovered = false; eggsHovered = false; newPairHovered = false; removeHovered = false
        confirmYesHovered = false; confirmNoHovered = false

        // The draw order is header, grid, sidebar, footer; each sets only the hover fields it
        // owns.
        method_25420(ctx, mouseX, mouseY, delta)
        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        drawHeader(ctx, mouseX, mouseY)
        drawGrid(ctx, mouseX, mouseY)
        drawSidebar(ctx, mouseX, mouseY)
        drawFooter(ctx, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // The dialog takes the place of the tooltip. Both are drawn after the super call so they
        // sit on top of everything else.
        if (confirmPairId != null) drawConfirmDialog(ctx, mouseX, mouseY)
        else hoveredPairForTooltip?.let { drawPairTooltip(ctx, it, hoveredSlot, mouseX, mouseY) }
    }

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawHeaderBar(ctx, guiLeft, guiTop, guiW, HEADER_H)
        val btnH = 18; val btnY = guiTop + (HEADER_H - btnH) / 2
        closeHovered = BreedUi.drawCloseButton(ctx, field_22793,
            guiLeft + guiW - CLOSE_SIZE - 8, guiTop + (HEADER_H - CLOSE_SIZE) / 2, CLOSE_SIZE, mx, my)

        // Controls are placed right to left: the close button 8 from the right edge, the eggs
        // button 14 + CLOSE_SIZE in, and the slot pill 8 to the left of the eggs button.
        val eggCount = BreedClientData.eggs.size
        val eggsLabel = "Ovos ($eggCount)"
        val eggsW = field_22793.method_1727(eggsLabel) + 20
        val eggsX = guiLeft + guiW - CLOSE_SIZE - eggsW - 14
        eggsHovered = BreedStyleKit.drawActionButton(ctx, field_22793, eggsX, btnY, eggsW, btnH, eggsLabel, mx, my, BreedStyleKit.ACCENT_PINK)

        val slotsUsed = BreedClientData.pairs.size
        val slotsMax  = BreedClientData.maxSlots
        val slotsLabel = "$slotsUsed/$slotsMax slots"
        // The counter turns red once pairs reach maxSlots, which is the same condition that
        // disables the new-pair button in the footer.
        val slotsColor = if (slotsUsed >= slotsMax) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN
        val slotsW = field_22793.method_1727(slotsLabel) + 16
        val slotsX = eggsX - slotsW - 8
        // The pill is skipped when it would start within 150 pixels of the panel's left edge,
        // which keeps that space for the title.
        if (slotsX > guiLeft + 150)
            BreedUi.drawMutedPill(ctx, field_22793, slotsX, btnY, slotsW, btnH, slotsLabel, slotsColor)

        val titleScale = if (guiW < 500) 1.20f else 1.35f
        // This centers an 8-pixel line scaled by titleScale; at 1.35 the height is (10.8).toInt()
        // = 10, so the title sits (42 - 10) / 2 = 16 below guiTop.
        val titleY = guiTop + (HEADER_H - (8 * titleScale).toInt()) / 2
        BreedStyleKit.drawTitle(ctx, field_22793, "Centro de Breeding", guiLeft + 12, titleY, titleScale)
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + guiH - FOOTER_H
        BreedStyleKit.drawFooterBar(ctx, guiLeft, fy, guiW, FOOTER_H)
        val btnY = fy + 4

        if (BreedClientData.pairs.size < BreedClientData.maxSlots)
            // The `|| newPairHovered` keeps a hover that the empty-grid button set earlier in the
            // same frame. In the full case, -1, -1 is passed as the mouse position so the button
            // never reports hover.
            newPairHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 8, btnY, 112, 18, "+ Novo Casal", mx, my, BreedStyleKit.ACCENT_PINK) || newPairHovered
        else
            BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 8, btnY, 112, 18, "Slots Cheios", -1, -1, BreedStyleKit.TEXT_DIM)

        // The remove button exists only when a pair is selected, and method_25402 checks
        // selectedPairId again before opening the dialog.
        if (selectedPairId != null)
            removeHovered = BreedStyleKit.drawDangerButton(ctx, field_22793, guiLeft + 128, btnY, 160, 18, "Remover casal", mx, my)

        val eggText = "Ovos: ${BreedClientData.eggs.size}/${BreedClientData.bagCapacity}"
        val etw = field_22793.method_1727(eggText)
        ctx.method_27535(field_22793, class_2561.method_43470(eggText), guiLeft + guiW - etw - 12, fy + 9, BreedStyleKit.TEXT_SECONDARY)
    }

    private fun drawGrid(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawInnerPanel(ctx, gridX, gridY, gridW, gridH)
        val cx = gridX + 8; val cy = gridY + 8; val cw = gridW - 16; val ch = gridH - 16

        if (BreedClientData.pairs.isEmpty()) {
            drawEmptyGridState(ctx, cx, cy, cw, ch, mx, my)
            return
        }

        // The grid shows at least maxSlots cells, more if the client holds extra pairs, and never
        // zero. Cells beyond the pair list are empty placeholders.
        val totalSlots = max(BreedClientData.maxSlots, BreedClientData.pairs.size).coerceAtLeast(1)
        // This region is inset 1 pixel from the grid border and is closed by method_44380 after
        // the loop, so partly scrolled cells are cut off.
        ctx.method_44379(gridX + 1, gridY + 1, gridX + gridW - 1, gridY + gridH - 1)

        for (i in 0 until totalSlots) {
            val col = i % slotCols; val row = i / slotCols
            // Cell i sits at column i % slotCols and row i / slotCols. With 4 columns, slotSize 56
            // and GAP 8, cell 5 is at cx + 64, cy + 64 - gridScroll.
            val x = cx + col * (slotSize + GAP); val y = cy + row * (slotSize + GAP) - gridScroll
            // Cells lying completely above or below the grid rectangle are skipped, including
            // their hover test.
            if (y + slotSize <= gridY || y >= gridY + gridH) continue
            val pair = BreedClientData.pairs.getOrNull(i)
            // Half-open ranges make the cell's right and bottom edge pixel belong to the gap,
            // which matches the remainder test in slotIndexAt.
            val hov  = mx in x..<(x + slotSize) && my in y..<(y + slotSize)
            val sel  = pair != null && pair.id == selectedPairId
            if (hov) {
                hoveredSlot = i; hoveredSlotX = x; hoveredSlotY = y
                if (pair != null) hoveredPairForTooltip = pair
            }
            BreedStyleKit.drawSlot(ctx, x, y, slotSize, hov, sel, pair != null)
            if (pair == null) {
                if (i == 0) BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.getPastureStack(), x + 8, y + 8, slotSize - 16, 0.9f)
                else ctx.method_27534(field_22793, class_2561.method_43470("+"), x + slotSize / 2, y + slotSize / 2 - 4, BreedStyleKit.ACCENT_PINK)
            } else {
                drawOccupiedSlot(ctx, pair, i, x, y)
            }
        }

        ctx.method_44380()
        val maxScroll = maxGridScroll()
        if (maxScroll > 0) BreedStyleKit.drawScrollbar(ctx, gridX + gridW - 5, cy + 2, ch - 4, ch - 4, totalGridHeight(), gridScroll)
    }

    private fun drawOccupiedSlot(ctx: class_332, pair: BreedPairEntry, index: Int, x: Int, y: Int) {
        // A pair counts as paused only when it is fully grown and the egg bag is also full; it
        // then gets a red border 1 pixel outside the cell, a red bar and a "!" badge.
        val paused = isBagFull() && isReady(pair)
        if (paused) BreedStyleKit.drawPinkBorder(ctx, x - 1, y - 1, slotSize + 2, slotSize + 2, BreedStyleKit.ACCENT_RED)
        // The icon leaves 18 pixels for the label and bar, with a floor of 20; slotSize 56 gives
        // 38.
        val iconSize = (slotSize - 18).coerceAtLeast(20)
        BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.getPastureStack(), x + (slotSize - iconSize) / 2, y + 5, iconSize, 0.9f)
        BreedStyleKit.drawProgressBar(ctx, x + 5, y + slotSize - 10, slotSize - 10, 4, progress(pair), if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN)
        ctx.method_27535(field_22793, class_2561.method_43470("#${index + 1}"), x + 5, y + 5, BreedStyleKit.TEXT_PRIMARY)
        if (paused) BreedStyleKit.drawBadge(ctx, field_22793, x + slotSize - 20, y + 5, "!", BreedStyleKit.ACCENT_RED)
    }

    private fun drawEmptyGridState(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val cx = x + w / 2
        // The icon size follows a quarter of the height, clamped to 28..48; h 400 gives 48 and h
        // 100 gives 28.
        val iconSize = minOf(48, maxOf(28, h / 4))
        val iconY = y + h / 2 - iconSize - 8
        BreedStyleKit.drawItemAccentBox(ctx, cx - iconSize / 2, iconY, iconSize)
        BreedItemIconRenderer.drawItemCentered(ctx, BreedItemIconRenderer.getPastureStack(), cx - iconSize / 2 + 6, iconY + 6, iconSize - 12, 1.0f)
        ctx.method_27534(field_22793, class_2561.method_43470("Nenhum casal ativo"), cx, y + h / 2 + 6, BreedStyleKit.ACCENT_PINK)
        ctx.method_27534(field_22793, class_2561.method_43470(BreedUi.truncate(field_22793, "Use o Pasture Block", w - 18)), cx, y + h / 2 + 18, BreedStyleKit.TEXT_SECONDARY)
        val bw = minOf(120, w - 24)
        // This is the only place that sets newPairHovered while the pair list is empty; the footer
        // then ORs its own result into it.
        newPairHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - bw / 2, y + h / 2 + 34, bw, 20, "+ Novo Casal", mx, my, BreedStyleKit.ACCENT_PINK)
    }

    private fun drawSidebar(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawSidebarPanel(ctx, sideX, sideY, sideW, sideH)
        // Without a selection the placeholder text is drawn and the method returns before the clip
        // region is opened.
        val pair = selectedPair() ?: run { drawSidebarEmpty(ctx); return }

        val pad = 8; val ix = sideX + pad; val iw = sideW - pad * 2

        // Layout simples e deterministico: nada se sobrepoe e nao ha scroll.
        val PAD_TOP = 3
        val PROG_H = 13
        val GAP_P = 3
        val GAP_1_DIV = 3
        val DIV_H = 10
        val GAP_DIV_2 = 3
        val PAD_BOT = 3

        // The fixed rows add up to 38, and the two parent sections split the rest. For example,
        // sideH 460 gives (460 - 38) / 2 = 211. Below a sideH of 154, the floor of 58 makes the
        // sections run past the sidebar, and the clip cuts them off.
        val fixedH = PAD_TOP + PROG_H + GAP_P + GAP_1_DIV + DIV_H + GAP_DIV_2 + PAD_BOT
        val pokemonH = ((sideH - fixedH) / 2).coerceAtLeast(58)

        // The layout is a vertical stack: the progress row, parent 1, the heart divider, then
        // parent 2.
        val progY = sideY + PAD_TOP
        val p1Y = progY + PROG_H + GAP_P
        val divY = p1Y + pokemonH + GAP_1_DIV
        val p2Y = divY + DIV_H + GAP_DIV_2


        // progress compacto
        drawProgressCompact(ctx, pair, ix, progY, iw)

        // clip da sidebar
        ctx.method_44379(sideX + 1, sideY + 1, sideX + sideW - 1, sideY + sideH - 1)

        // ── Pai 1 ──────────────────────────────────────────────────────────────
        drawPokemonSection(ctx, pair.p1, "p1_${pair.id}", ix, p1Y, iw, pokemonH)

        // ── Divisor heart ──────────────────────────────────────────────────────
        drawHeartDivider(ctx, ix, divY, iw)

        // ── Pai 2 ──────────────────────────────────────────────────────────────
        drawPokemonSection(ctx, pair.p2, "p2_${pair.id}", ix, p2Y, iw, pokemonH)

        // This closes the clip region opened before the parent sections, so the footer and
        // overlays are not cut.
        ctx.method_44380()
    }

    private fun drawProgressCompact(ctx: class_332, pair: BreedPairEntry, x: Int, y: Int, w: Int) {
        val p = progress(pair); val paused = isBagFull() && isReady(pair)
        val color  = if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN
        val label  = "Progresso: "
        // The percentage is truncated, not rounded; a progress of 0.456 shows as 45%.
        val value  = if (paused) "Pausado" else "${(p * 100).toInt()}%"
        ctx.method_27535(field_22793, class_2561.method_43470(label), x, y, BreedStyleKit.TEXT_SECONDARY)
        ctx.method_27535(field_22793, class_2561.method_43470(value), x + field_22793.method_1727(label), y, color)
        BreedStyleKit.drawProgressBar(ctx, x, y + 10, w, 3, p, color)
    }

    // Seção de um pai: modelo 3D à esquerda, dados ao lado e IVs embaixo — sem texto em cima do modelo
    private fun drawPokemonSection(ctx: class_332, info: BreedPokemonInfo, stateKey: String, x: Int, y: Int, w: Int, h: Int) {
        if (h <= 0) return
        BreedStyleKit.drawSidebarSection(ctx, x, y, w, h)

        // The IV block takes the bottom 28 pixels plus 2 of margin. The model fills the height
        // above it and is at most 82 wide. With h 211, ivY is y + 181, modelH is 173 and modelW is
        // 82.
        val ivH = 28
        val ivY = y + h - ivH - 2
        val modelH = (ivY - y - 8).coerceAtLeast(16)
        val modelW = minOf(modelH, 82).coerceAtLeast(24)
        val modelX = x + 5
        val modelY = y + 4
        BreedUi.drawModelViewport(ctx, modelX, modelY, modelW, modelH)

        // Keys are "p1_<id>" and "p2_<id>", so each parent of each pair keeps its own
        // FloatingState between frames. Entries are never removed from this map in this class.
        val state = pokemonStates.getOrPut(stateKey) { FloatingState() }
        BreedUi.renderPokemonModel(ctx, info, state, modelX + 1, modelY + 1, modelW - 2, modelH - 2, 1.2f)

        val tx = modelX + modelW + 8
        val maxW = (x + w - tx - 6).coerceAtLeast(20)
        val gender = genderSymbol(info); val gColor = genderColor(info)
        val nameColor = if (info.shiny) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_PINK

        val textStop = ivY - 3

        // The name width leaves 16 pixels for the gender symbol drawn at x + w - 14.
        BreedUi.drawTextClipped(ctx, field_22793, BreedUi.displayName(info.species), tx, y + 7, maxW - 16, nameColor)
        ctx.method_27535(field_22793, class_2561.method_43470(gender), x + w - 14, y + 7, gColor)

        // Status e nick abaixo do nome, nunca por cima do modelo.
        var lineY = y + 19
        // Each optional line is drawn only if it still ends above textStop. Short sections drop
        // lines from the bottom first, in the order ability, nature, nick, neutered, shiny.
        if (info.shiny && lineY + 10 < textStop) {
            BreedUi.drawMutedPill(ctx, field_22793, tx, lineY, 34, 10, "Shiny", BreedStyleKit.ACCENT_YELLOW)
            lineY += 13
        }
        if (info.neutered && lineY + 10 < textStop) {
            BreedUi.drawMutedPill(ctx, field_22793, tx, lineY, 56, 10, "Castrado", BreedStyleKit.ACCENT_RED)
            lineY += 13
        }

        // The nick is shown in quotes only when it is non-blank and differs from the species name,
        // ignoring case.
        val nick = if (info.nick.isNotBlank() && !info.nick.equals(info.species, true)) "\"${info.nick}\"" else null
        if (nick != null && lineY + 8 < textStop) {
            BreedUi.drawTextClipped(ctx, field_22793, nick, tx, lineY, maxW, BreedStyleKit.c(170, 210, 255, 255))
            lineY += 11
        }

        if (lineY + 8 < textStop) {
            infoRow(ctx, tx, lineY, maxW, "Nat:", info.nature, BreedStyleKit.TEXT_PRIMARY); lineY += 11
        }
        if (lineY + 8 < textStop) {
            infoRow(ctx, tx, lineY, maxW, "Hab:", info.ability, BreedStyleKit.ACCENT_YELLOW)
        }

        // IVs sempre por cima do fundo/modelo.
        ctx.method_51448().method_22903()
        // The 20.0 offset is applied between a push and a pop, so it affects only drawIvBlock.
        ctx.method_51448().method_22904(0.0, 0.0, 20.0)
        drawIvBlock(ctx, info, x + 4, ivY, w - 8)
        ctx.method_51448().method_22909()
    }

    private fun drawIvBlock(ctx: class_332, info: BreedPokemonInfo, x: Int, y: Int, w: Int) {
        // The dark backdrop covers 28 pixels from y - 2 and sits 1 pixel beyond each side of the
        // columns.
        ctx.method_25294(x - 1, y - 2, x + w + 1, y + 26, BreedStyleKit.c(4, 6, 14, 215))
        val stats = listOf("HP" to info.ivHp, "Atk" to info.ivAtk, "Def" to info.ivDef,
            "SpA" to info.ivSpA, "SpD" to info.ivSpD, "Spe" to info.ivSpe)
        // Six equal columns; integer division leaves up to five pixels unused at the right. Bars
        // fill value / 31, so an IV of 25 fills about 0.81.
        val colW = w / 6
        stats.forEachIndexed { i, (label, value) ->
            val sx = x + i * colW; val vc = ivColor(value)
            ctx.method_27534(field_22793, class_2561.method_43470(label), sx + colW / 2, y, BreedStyleKit.TEXT_DIM)
            ctx.method_27534(field_22793, class_2561.method_43470(value.toString()), sx + colW / 2, y + 10, vc)
            BreedStyleKit.drawProgressBar(ctx, sx + 1, y + 20, colW - 2, 4, value / 31f, vc)
        }
    }

    // Divisor horizontal com coração entre as seções dos dois pais
    private fun drawHeartDivider(ctx: class_332, x: Int, y: Int, w: Int) {
        if (w <= 0) return
        val cx = x + w / 2
        val ly = y + 6
        // The two line segments stop 14 pixels either side of center, which leaves a gap for the
        // heart glyph drawn at y.
        ctx.method_25294(x, ly, cx - 14, ly + 1, BreedStyleKit.BORDER)
        ctx.method_25294(cx + 14, ly, x + w, ly + 1, BreedStyleKit.BORDER)
        ctx.method_27534(field_22793, class_2561.method_43470("♥"), cx, y, BreedStyleKit.ACCENT_PINK)
    }

    private fun drawSidebarEmpty(ctx: class_332) {
        val cx = sideX + sideW / 2; val cy = sideY + sideH / 2
        ctx.method_27534(field_22793, class_2561.method_43470("Selecione um casal"), cx, cy - 8, BreedStyleKit.ACCENT_PINK)
        ctx.method_27534(field_22793, class_2561.method_43470("para ver os detalhes."), cx, cy + 4, BreedStyleKit.TEXT_SECONDARY)
    }

    private fun infoRow(ctx: class_332, x: Int, y: Int, maxW: Int, label: String, value: String, valueColor: Int) {
        val lw = field_22793.method_1727(label)
        ctx.method_27535(field_22793, class_2561.method_43470(label), x, y, BreedStyleKit.TEXT_SECONDARY)
        // The value starts 4 pixels after the measured label and is clipped to the width that
        // remains.
        BreedUi.drawTextClipped(ctx, field_22793, value, x + lw + 4, y, maxW - lw - 4, valueColor)
    }

    private fun drawPairTooltip(ctx: class_332, pair: BreedPairEntry, index: Int, mx: Int, my: Int) {
        val tw = 224; val th = 72
        // The tooltip prefers the right side of the hovered cell. It flips to the left if it would
        // reach within 4 pixels of the sidebar, and it falls back to mouse + 8 if the left side
        // would leave the panel. It is then pulled up to fit above the panel bottom and kept below
        // the header.
        var tx = hoveredSlotX + slotSize + 6; var ty = hoveredSlotY
        if (tx + tw > sideX - 4) tx = hoveredSlotX - tw - 6
        if (tx < guiLeft + 4) tx = mx + 8
        if (ty + th > guiTop + guiH - 6) ty = guiTop + guiH - th - 6
        tx = tx.coerceAtLeast(guiLeft + 4); ty = ty.coerceAtLeast(guiTop + HEADER_H + 4)
        // The 700 offset on the third axis is larger than the dialog's 500 and the IV block's 20,
        // inside its own push/pop pair.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BreedStyleKit.drawTooltipPanel(ctx, tx, ty, tw, th)
        ctx.method_27535(field_22793, class_2561.method_43470(
            BreedUi.truncate(field_22793, "${BreedUi.displayName(pair.p1.species)} ${genderSymbol(pair.p1)}", 88)),
            tx + 10, ty + 10, BreedStyleKit.ACCENT_PINK)
        ctx.method_27534(field_22793, class_2561.method_43470("♥"), tx + tw / 2, ty + 10, BreedStyleKit.ACCENT_PINK)
        BreedUi.drawTextClipped(ctx, field_22793, "${BreedUi.displayName(pair.p2.species)} ${genderSymbol(pair.p2)}",
            tx + tw / 2 + 20, ty + 10, 82, BreedStyleKit.ACCENT_PINK)
        val paused = isBagFull() && isReady(pair); val prog = progress(pair)
        ctx.method_27535(field_22793, class_2561.method_43470("Progresso"), tx + 10, ty + 28, BreedStyleKit.TEXT_SECONDARY)
        // The bar is tw - 136 = 88 wide, which leaves room for the label on its left and the
        // percentage at tw - 52.
        BreedStyleKit.drawProgressBar(ctx, tx + 78, ty + 31, tw - 100 - 36, 4, prog, if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN)
        ctx.method_27535(field_22793, class_2561.method_43470(if (paused) "Pausado" else "${(prog * 100).toInt()}%"),
            tx + tw - 52, ty + 27, if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN)
        ctx.method_27535(field_22793, class_2561.method_43470("Par #${index + 1} de ${BreedClientData.maxSlots}"), tx + 10, ty + 46, BreedStyleKit.TEXT_DIM)
        ctx.method_27535(field_22793, class_2561.method_43470("Clique para detalhes"), tx + 10, ty + 58, BreedStyleKit.TEXT_DIM)
        ctx.method_51448().method_22909()
    }

    private fun drawConfirmDialog(ctx: class_332, mx: Int, my: Int) {
        // The dialog is at most 290 wide and narrows with the panel; it first darkens the whole
        // panel with a 180-alpha black fill.
        val dw = minOf(290, guiW - 32); val dh = 86
        val dx = guiLeft + (guiW - dw) / 2; val dy = guiTop + (guiH - dh) / 2
        ctx.method_51448().method_22903(); ctx.method_51448().method_22904(0.0, 0.0, 500.0)
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH, BreedStyleKit.c(0, 0, 0, 180))
        BreedStyleKit.drawTooltipPanel(ctx, dx, dy, dw, dh)
        ctx.method_27534(field_22793, class_2561.method_43470("Remover este casal?"), dx + dw / 2, dy + 11, BreedStyleKit.ACCENT_RED)
        ctx.method_27534(field_22793, class_2561.method_43470("Os Pokemon voltam para a PC."), dx + dw / 2, dy + 24, BreedStyleKit.TEXT_SECONDARY)
        confirmYesHovered = BreedStyleKit.drawDangerButton(ctx, field_22793, dx + 16, dy + 52, 110, 20, "Confirmar", mx, my)
        confirmNoHovered  = BreedStyleKit.drawActionButton(ctx, field_22793, dx + dw - 126, dy + 52, 110, 20, "Cancelar", mx, my, BreedStyleKit.ACCENT_PINK)
        ctx.method_51448().method_22909()
    }

    /**
     * The checks run in a fixed order: dialog, header buttons, new pair, grid drag, empty cell,
     * remove, pair selection. While the dialog is open, every click is consumed, so nothing behind
     * it reacts.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        if (confirmPairId != null) {
            when {
                // Removal is only requested from the server; the local pair list is not touched,
                // so the cell stays until BreedClientData changes. The selection is cleared only
                // if it pointed at the pair being removed.
                confirmYesHovered -> { BreedStyleKit.playClick(); ClientPlayNetworking.send(C2SRemovePairPayload(confirmPairId!!)); if (selectedPairId == confirmPairId) selectedPairId = null; confirmPairId = null }
                confirmNoHovered  -> { BreedStyleKit.playClick(); confirmPairId = null }
            }
            return true
        }
        if (closeHovered)  { BreedStyleKit.playClick(); method_25419(); return true }
        if (eggsHovered)   { BreedStyleKit.playClick(); class_310.method_1551().method_1507(BreedBagScreen()); return true }
        // Opening parent selection sends the payload and closes this screen instead of waiting for
        // a reply.
        if (newPairHovered) { BreedStyleKit.playClick(); ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload()); method_25419(); return true }
        // When the grid can scroll, a press inside it only starts a drag. The slot action is
        // deferred to method_25406, so a scroll gesture does not select a pair or open selection.
        if (isInGrid(mx, my) && maxGridScroll() > 0) {
            dragGrid = true; gridDragMoved = false; gridDragStartY = mouseY; gridDragRemainder = 0.0; pendingSlotClick = hoveredSlot; return true
        }
        // This path is reached only when the grid does not scroll. Clicking an empty cell opens
        // parent selection if a slot is free.
        if (hoveredSlot >= 0 && BreedClientData.pairs.getOrNull(hoveredSlot) == null && BreedClientData.pairs.size < BreedClientData.maxSlots) {
            BreedStyleKit.playClick(); ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload()); method_25419(); return true
        }
        if (removeHovered && selectedPairId != null) { BreedStyleKit.playClick(); confirmPairId = selectedPairId; return true }
        if (hoveredSlot >= 0) {
            val pair = BreedClientData.pairs.getOrNull(hoveredSlot)
            if (pair != null) { BreedStyleKit.playClick(); selectedPairId = pair.id; return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragGrid) {
            val slot = pendingSlotClick
            // The click fires only if the cursor stayed within 3 pixels and is released over the
            // same cell. slotIndexAt is used with the current scroll, because the hover fields can
            // be from an earlier frame.
            val shouldClick = !gridDragMoved
                && slot >= 0
                && slot == slotIndexAt(mouseX.toInt(), mouseY.toInt())
            dragGrid = false
            gridDragMoved = false
            pendingSlotClick = -1
            gridDragRemainder = 0.0

            if (shouldClick) {
                val pair = BreedClientData.pairs.getOrNull(slot)
                when {
                    pair == null && BreedClientData.pairs.size < BreedClientData.maxSlots -> {
                        BreedStyleKit.playClick()
                        ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload())
                        method_25419()
                    }
                    pair != null -> {
                        BreedStyleKit.playClick()
                        selectedPairId = pair.id
                    }
                }
            }
            // The release is always consumed while dragging, even when no click fires.
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragGrid) {
            // The movement threshold is measured from the press position, so dragging away and
            // back still counts as moved.
            if (kotlin.math.abs(mouseY - gridDragStartY) > 3.0) gridDragMoved = true
            // Scrolling moves in whole pixels and carries the fraction: a deltaY of 2.6 lowers
            // gridScroll by 2 and keeps 0.6. Dragging down lowers the scroll, so the content
            // follows the cursor.
            gridDragRemainder += deltaY
            while (gridDragRemainder >= 1.0) {
                gridScroll = (gridScroll - 1).coerceIn(0, maxGridScroll())
                gridDragRemainder -= 1.0
            }
            while (gridDragRemainder <= -1.0) {
                gridScroll = (gridScroll + 1).coerceIn(0, maxGridScroll())
                gridDragRemainder += 1.0
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (mouseX.toInt() in gridX..<(gridX + gridW) && mouseY.toInt() in gridY..<(gridY + gridH)) {
            // Each wheel unit scrolls half a cell. With slotSize 56 that is 28 pixels, and a
            // positive verticalAmount moves back toward 0.
            gridScroll = (gridScroll - (verticalAmount * (slotSize / 2)).toInt()).coerceIn(0, maxGridScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape first closes only the dialog; a second press closes the screen.
            if (confirmPairId != null) { confirmPairId = null; return true }
            method_25419(); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    private fun selectedPair(): BreedPairEntry? = BreedClientData.pairs.firstOrNull { it.id == selectedPairId }
    /**
     * Progress is elapsed time over duration, clamped to 0..1, with the duration floored at 1 ms
     * so it never divides by zero. Start 0, finish 60000 and now 15000 give 0.25. It reads the
     * local clock, so it moves every frame.
     */
    private fun progress(pair: BreedPairEntry): Float { val t = (pair.finishTime - pair.startTime).coerceAtLeast(1L); return ((System.currentTimeMillis() - pair.startTime).toFloat() / t.toFloat()).coerceIn(0f, 1f) }
    private fun isReady(pair: BreedPairEntry) = progress(pair) >= 1f
    /**
     * A bag capacity of 0 counts as full even with no eggs.
     */
    private fun isBagFull() = BreedClientData.eggs.size >= BreedClientData.bagCapacity

    /**
     * Columns come from one per 72 pixels, clamped to 2..7, and the cell size shares the width
     * after gaps, clamped to 44..72. cw 584 gives 8 → 7 columns and 536 / 7 = 76 → 72. With four
     * or fewer slots and cw ≥ 210, there is one column per slot (at least 2), with sizes up to 80.
     */
    private fun recomputeGrid() {
        val cw = (gridW - 16).coerceAtLeast(1)
        slotCols = (cw / 72).coerceIn(2, 7)
        slotSize = ((cw - GAP * (slotCols - 1)) / slotCols).coerceIn(44, 72)

        val total = maxOf(1, BreedClientData.maxSlots)
        if (total <= 4 && cw >= 210) {
            slotCols = minOf(total, 4).coerceAtLeast(2)
            slotSize = ((cw - GAP * (slotCols - 1)) / slotCols).coerceIn(52, 80)
        }
    }

    /**
     * Rows are rounded up; 6 cells in 4 columns give 2 rows, so 2 * 56 + 8 = 120 pixels.
     */
    private fun totalGridHeight(): Int { val total = max(BreedClientData.maxSlots, BreedClientData.pairs.size).coerceAtLeast(1); val rows = ceil(total.toDouble() / slotCols).toInt(); return rows * slotSize + (rows - 1) * GAP }
    /**
     * The visible height excludes the 8-pixel inset on both sides; gridH 200 shows 184, so 120 of
     * content gives no scroll.
     */
    private fun maxGridScroll() = (totalGridHeight() - (gridH - 16)).coerceAtLeast(0)
    private fun isInGrid(mx: Int, my: Int) = mx in gridX..<(gridX + gridW) && my in gridY..<(gridY + gridH)

    /**
     * This reverses the cell placement in drawGrid. For example, with slotSize 56 and GAP 8, an x
     * 70 past cx is column 1 with remainder 6, which is inside the cell. An x of 60 leaves
     * remainder 60 ≥ 56 in column 0, which is in the gap and gives -1.
     */
    private fun slotIndexAt(mx: Int, my: Int): Int {
        if (!isInGrid(mx, my)) return -1
        val cx = gridX + 8
        val cy = gridY + 8
        val localX = mx - cx
        val localY = my - cy + gridScroll
        if (localX < 0 || localY < 0) return -1

        val col = localX / (slotSize + GAP)
        val row = localY / (slotSize + GAP)
        if (col !in 0 until slotCols) return -1
        if (localX % (slotSize + GAP) >= slotSize || localY % (slotSize + GAP) >= slotSize) return -1

        val idx = row * slotCols + col
        val totalSlots = max(BreedClientData.maxSlots, BreedClientData.pairs.size).coerceAtLeast(1)
        // The row is bounded only by this index check against the same cell count that drawGrid
        // uses.
        return if (idx in 0 until totalSlots) idx else -1
    }

    /**
     * The comparison is case-insensitive using Locale.ROOT; any other value shows "-".
     */
    private fun genderSymbol(info: BreedPokemonInfo): String = when (info.gender.uppercase(Locale.ROOT)) { "MALE" -> "♂"; "FEMALE" -> "♀"; else -> "-" }
    private fun genderColor(info: BreedPokemonInfo): Int = when (info.gender.uppercase(Locale.ROOT)) { "MALE" -> BreedStyleKit.ACCENT_BLUE; "FEMALE" -> BreedStyleKit.ACCENT_PINK; else -> BreedStyleKit.TEXT_DIM }
    /**
     * IVs of 31 or more are green, 25 to 30 yellow, 10 or less red, and 11 to 24 in the primary
     * text color.
     */
    private fun ivColor(v: Int): Int = when { v >= 31 -> BreedStyleKit.ACCENT_GREEN; v >= 25 -> BreedStyleKit.ACCENT_YELLOW; v <= 10 -> BreedStyleKit.ACCENT_RED; else -> BreedStyleKit.TEXT_PRIMARY }
}
