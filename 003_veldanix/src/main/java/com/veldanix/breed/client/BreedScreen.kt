/*
 * Draws a breeding overview screen on a fixed 664x424 canvas. The canvas is scaled into the window
 * by CanvasTransform. The screen has a scrollable two-column grid of pair cards, a sidebar with
 * details for the selected pair, header chips, footer buttons and a modal dialog that confirms
 * removal. Each render pass clears the hover state and then lets the draw methods set it again,
 * and that state decides which tooltip is drawn. The input overrides turn window coordinates into
 * canvas coordinates and hit-test their own copies of the drawn rectangles. Those copies must
 * match the draw code when either one changes. All pair, egg and capacity data is read live from
 * BreedClientData, and changes are sent to the server as payloads.
 */
package com.veldanix.breed.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.common.payloads.BreedPairEntry
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import com.veldanix.breed.common.payloads.C2SOpenBreedParentSelectPayload
import com.veldanix.breed.common.payloads.C2SRemovePairPayload
import java.util.UUID
import kotlin.math.abs
import kotlin.math.ceil
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Every layout value below is in canvas units, not window pixels, so the layout keeps its shape at
 * any window size and tf does all the scaling.
 */
@Environment(EnvType.CLIENT)
class BreedScreen : class_437(BreedUi.kit("Breeding")) {

    companion object {
        /**
         * Logical canvas size that tf fits into the window; every other coordinate is measured
         * from its top-left corner.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424

        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        /**
         * With these values the panel is 640 wide (664 - 2*12) and 380 tall (424 - 34 - 10).
         */
        private const val PANEL_W = CANVAS_W - PANEL_X * 2
        private const val PANEL_H = CANVAS_H - PANEL_Y - 10

        private const val GAP = 8
        private const val CARD_W = 178
        /**
         * Two cards with an 8 gap sit inside the grid: 8 + 178 + 8 + 178 = 372 of the 380-wide
         * grid. CARD_H + GAP = 82 is the row pitch that drawGrid, slotIndexAt and totalGridHeight
         * all share.
         */
        private const val CARD_H = 74
    }

    /**
     * Recomputed in init and at the start of each render pass, so a window resize takes effect on
     * the next frame without rebuilding the screen.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * Resolves to gridX = 27 and gridY = 74, so the grid covers x 27..406 and y 74..354.
     */
    private val gridX = guiLeft + GAP + 7
    private val gridY = guiTop + 40
    private val gridW = 380
    private val gridH = 281

    /**
     * Resolves to sideX = 415 (12 + 640 - 8 - 222 - 7), which puts the sidebar's right edge 15
     * units inside the panel. drawPairTooltip also tests against this edge.
     */
    private val sideX = guiLeft + guiW - GAP - 222 - 7
    private val sideY = guiTop + 40
    private val sideW = 222
    private val sideH = 281

    /**
     * Vertical offset of the grid content in canvas units. Every writer clamps it to
     * 0..maxGridScroll().
     */
    private var gridScroll = 0
    private var selectedPairId: UUID? = null

    /**
     * Set by drawGrid for the card under the cursor and read by drawPairTooltip to place the
     * tooltip beside that card. The card index is -1 when no card is hovered.
     */
    private var hoveredSlot = -1
    private var hoveredSlotX = 0
    private var hoveredSlotY = 0
    private var hoveredPairForTooltip: BreedPairEntry? = null
    private var hoveredSidebarInfo: BreedPokemonInfo? = null

    /**
     * Filled from the return values of the button draw calls in each render pass. The footer and
     * sidebar OR their results into the flags the header has already set.
     */
    private var closeHovered = false
    private var eggsHovered = false
    private var newPairHovered = false
    private var removeHovered = false

    /**
     * Id of the pair waiting for removal. While it is non-null the dialog is drawn, tooltips are
     * suppressed, and the mouse-press override swallows every click.
     */
    private var confirmPairId: UUID? = null
    private var confirmYesHovered = false
    private var confirmNoHovered = false

    /**
     * Drag state for a scrollable grid. A press starts it, a move of more than 3 canvas units
     * marks it as moved, and the release either performs the deferred slot click or just ends the
     * scroll.
     */
    private var dragGrid = false
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var gridDragRemainder = 0.0
    private var pendingSlotClick = -1

    /**
     * One FloatingState per rendered model. Keys combine the pair id with a position tag, so a
     * grid card and the sidebar keep separate states even for the same pair.
     */
    private val pokemonStates = HashMap<String, FloatingState>()

    /**
     * x, y, w, h of the header eggs chip, written by drawHeader so the click handler can test the
     * same rectangle. It stays all zeros until the first render.
     */
    private val eggsChipRect = intArrayOf(0, 0, 0, 0)

    /**
     * Call this after BreedClientData changes. If the selected pair has disappeared, selection
     * moves to the first pair, or to null when none remain. Scroll is clamped again because a
     * different pair count changes maxGridScroll.
     */
    fun refreshData() {
        if (selectedPairId != null &&
            BreedClientData.pairs.none { it.id == selectedPairId }
        ) {
            selectedPairId = BreedClientData.pairs.firstOrNull()?.id
        }
        gridScroll = gridScroll.coerceIn(0, maxGridScroll())
    }

    /**
     * Picks the first pair by default only when nothing is selected yet, so a selection kept on
     * this instance survives re-initialisation.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        if (selectedPairId == null && BreedClientData.pairs.isNotEmpty()) {
            selectedPairId = BreedClientData.pairs.first().id
        }
        refreshData()
    }

    /**
     * Replaces the inherited background with the dim overlay. The render pass calls this
     * explicitly before super.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    /**
     * Order matters here. Hover state is cleared first, then the background and super draw in
     * window space, and only after tf.begin is everything drawn in canvas coordinates until
     * tf.end.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedUi.setTextRenderer(field_22793)
        tf.compute(field_22789, field_22790)

        // Mouse position in canvas units, so it can be compared directly with the layout
        // constants. Points outside the canvas area map to values that miss every rectangle.
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        // The draw methods only ever set these values, never clear them, so without this reset a
        // hover from an earlier frame would stick.
        hoveredSlot = -1
        hoveredSlotX = 0
        hoveredSlotY = 0
        hoveredPairForTooltip = null
        hoveredSidebarInfo = null
        closeHovered = false
        eggsHovered = false
        newPairHovered = false
        removeHovered = false
        confirmYesHovered = false
        confirmNoHovered = false

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        tf.begin(ctx)

        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        BreedStyleKit.drawDecos(ctx, guiLeft, guiTop, guiW)

        BreedStyleKit.drawPlaca(ctx, field_22793, "BREEDING", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx, mx, my)
        drawGrid(ctx, mx, my)
        drawSidebar(ctx, mx, my)
        drawFooter(ctx, mx, my)

        // The dialog hides both tooltips. Otherwise the grid card tooltip wins, and the sidebar
        // model tooltip shows only when no card is hovered.
        if (confirmPairId != null) {
            drawConfirmDialog(ctx, mx, my)
        } else {
            hoveredPairForTooltip?.let { drawPairTooltip(ctx, it, hoveredSlot, mx, my) }
                ?: hoveredSidebarInfo?.let {
                    ctx.method_51434(field_22793, BreedUi.buildPokemonTooltip(it), mx, my)
                }
        }

        tf.end(ctx)
    }

    /**
     * The chips are right-aligned. With the minimum width of 92, the eggs chip starts at 12 + 640
     * - 15 - 92 = 545, and the pairs chip ends 6 units to its left.
     */
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawTitle(ctx, field_22793, "Centro de Breeding", guiLeft + 15, guiTop + 22, 1.35f)

        val chipY = guiTop + 16
        val chipH = 16

        val eggsLabel = "OVOS: ${BreedClientData.eggs.size}/${BreedClientData.bagCapacity}"
        val eggsW = maxOf(92, BreedStyleKit.larguraTexto(field_22793, eggsLabel) + 18)
        val eggsX = guiLeft + guiW - 15 - eggsW
        eggsHovered = BreedStyleKit.drawActionButton(
            ctx, field_22793, eggsX, chipY, eggsW, chipH, eggsLabel,
            mx, my, BreedStyleKit.ACCENT_YELLOW
        )

        // The pairs chip turns red once the pair count reaches maxSlots, which is the same point
        // at which canAdd becomes false elsewhere.
        val slotsCheios = BreedClientData.pairs.size >= BreedClientData.maxSlots
        val slotsLabel = "${BreedClientData.pairs.size}/${BreedClientData.maxSlots} CASAIS"
        val slotsW = maxOf(92, BreedStyleKit.larguraTexto(field_22793, slotsLabel) + 16)
        val slotsX = eggsX - 6 - slotsW
        BreedUi.drawMutedPill(
            ctx, field_22793, slotsX, chipY, slotsW, chipH, slotsLabel,
            if (slotsCheios) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_PINK
        )

        // Saved after drawing so the mouse-press override can hit-test the chip without working
        // out the label width again.
        eggsChipRect[0] = eggsX
        eggsChipRect[1] = chipY
        eggsChipRect[2] = eggsW
        eggsChipRect[3] = chipH
    }

    /**
     * Half-open hit test: x and y are inside, x + w and y + h are not. This matches how
     * slotIndexAt and isInGrid use until.
     */
    private fun dentro(x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int): Boolean =
        mx in x until (x + w) && my in y until (y + h)

    /**
     * Footer row at canvas y 374. The buttons cover x 154..303, 310..419 and 426..509, and these
     * exact rectangles are tested again in the mouse-press override.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val btnY = guiTop + 340

        val canAdd = BreedClientData.pairs.size < BreedClientData.maxSlots
        if (canAdd) {
            newPairHovered = BreedStyleKit.drawActionButton(
                ctx, field_22793, guiLeft + 142, btnY, 150, 20, "+ Novo Casal",
                mx, my, BreedStyleKit.ACCENT_PINK
            )
        } else {
            // Passing -1, -1 as the mouse means the disabled button is never drawn as hovered. The
            // click handler also checks canAdd before reacting to this rectangle.
            BreedStyleKit.drawActionButton(
                ctx, field_22793, guiLeft + 142, btnY, 150, 20, "Slots Cheios",
                -1, -1, BreedStyleKit.TEXT_DIM
            )
        }

        val ovosHov = BreedStyleKit.drawActionButton(
            ctx, field_22793, guiLeft + 298, btnY, 110, 20, "Ver Ovos",
            mx, my, BreedStyleKit.ACCENT_YELLOW
        )
        // ORed so that hovering either the header chip or this button leaves eggsHovered true,
        // because both open the same screen.
        eggsHovered = eggsHovered || ovosHov

        val fecharHov = BreedStyleKit.drawActionButton(
            ctx, field_22793, guiLeft + 414, btnY, 84, 20, "Fechar",
            mx, my, BreedStyleKit.TEXT_DIM
        )
        closeHovered = closeHovered || fecharHov
    }

    /**
     * Slot i goes to column i % 2 and row i / 2. For example, i = 3 gives column 1 and row 1, so x
     * = 35 + 186 = 221 and y = 84 + 82 - gridScroll.
     */
    private fun drawGrid(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawInnerPanel(ctx, gridX, gridY, gridW, gridH)

        if (BreedClientData.pairs.isEmpty()) {
            drawEmptyGridState(ctx, gridX + 8, gridY + 10, gridW - 16, gridH - 20, mx, my)
            return
        }

        val cx = gridX + 8
        val cy = gridY + 10
        val totalSlots = totalGridSlots()

        // Clips the cards to the grid interior. The clip is cleared again before the scrollbar is
        // drawn, so the scrollbar is not cut off.
        BreedUi.scissor(ctx, gridX + 1, gridY + 5, gridX + gridW - 1, gridY + gridH - 1)

        for (i in 0 until totalSlots) {
            val col = i % 2
            val row = i / 2
            val x = cx + col * (CARD_W + 8)
            val y = cy + row * (CARD_H + 8) - gridScroll

            // Skips only cards that are entirely outside the grid. Cards that are partly visible
            // are drawn and trimmed by the scissor.
            if (y + CARD_H <= gridY || y >= gridY + gridH) continue

            // The index equal to pairs.size is the extra "new pair" slot, and getOrNull returns
            // null for it.
            val pair = BreedClientData.pairs.getOrNull(i)
            val hovered = dentro(x, y, CARD_W, CARD_H, mx, my)
            val selected = pair != null && pair.id == selectedPairId

            if (hovered) {
                hoveredSlot = i
                hoveredSlotX = x
                hoveredSlotY = y
                if (pair != null) hoveredPairForTooltip = pair
            }

            val accent = when {
                pair == null -> null
                isReady(pair) -> BreedStyleKit.ACCENT_YELLOW
                else -> BreedStyleKit.ACCENT_PINK
            }

            // A card is highlighted when it is hovered or selected. The empty add slot gets no
            // accent colour.
            BreedStyleKit.drawCard(ctx, x, y, CARD_W, CARD_H, hovered || selected, accent)

            if (pair == null) {
                ctx.method_27534(
                    field_22793, BreedUi.kit("+"), x + CARD_W / 2, y + CARD_H / 2 - 12,
                    BreedStyleKit.ACCENT_PINK
                )
                ctx.method_27534(
                    field_22793, BreedUi.kit("NOVO CASAL"), x + CARD_W / 2, y + CARD_H / 2 + 4,
                    BreedStyleKit.TEXT_DIM
                )
            } else {
                drawOccupiedSlot(ctx, pair, i, x, y)
            }
        }

        ctx.method_44380()

        // The scrollbar appears only when the content is taller than the 263-unit view.
        if (maxGridScroll() > 0) {
            BreedStyleKit.drawScrollbar(
                ctx, gridX + gridW - 6, cy, gridViewH(), gridViewH(),
                totalGridHeight(), gridScroll
            )
        }
    }

    /**
     * A pair is paused when its egg is ready but the bag is full. Paused cards get a red border, a
     * red bar and a "!" badge instead of "OVO!".
     */
    private fun drawOccupiedSlot(ctx: class_332, pair: BreedPairEntry, index: Int, x: Int, y: Int) {
        val paused = isBagFull() && isReady(pair)
        val pronto = isReady(pair)

        if (paused) {
            BreedStyleKit.drawPinkBorder(ctx, x - 1, y - 1, CARD_W + 2, CARD_H + 2, BreedStyleKit.ACCENT_RED)
        }

        // With the current constants, each model box is 69x42. The max calls keep it at least
        // 24x24 if the card is made smaller.
        val mw = maxOf(CARD_W / 2 - 20, 24)
        val mh = maxOf(CARD_H - 32, 24)
        val s1 = pokemonStates.getOrPut("${pair.id}-p1") { FloatingState() }
        val s2 = pokemonStates.getOrPut("${pair.id}-p2") { FloatingState() }

        BreedUi.renderPokemonModel(ctx, pair.p1, s1, x + 8, y + 8, mw, mh)
        BreedUi.renderPokemonModel(ctx, pair.p2, s2, x + CARD_W - 8 - mw, y + 8, mw, mh)

        BreedStyleKit.drawCoracao(ctx, x + CARD_W / 2 - 7, y + 16, BreedStyleKit.ACCENT_PINK, 2)

        val nome = "${BreedUi.displayName(pair.p1.species)} + ${BreedUi.displayName(pair.p2.species)}"
        BreedStyleKit.drawTextoCentrado(
            ctx, field_22793, BreedUi.truncateKit(field_22793, nome, CARD_W - 16),
            x + CARD_W / 2, y + CARD_H - 26, BreedStyleKit.TEXT_PRIMARY
        )

        BreedStyleKit.drawProgressBar(
            ctx, x + 8, y + CARD_H - 14, CARD_W - 16, 8,
            progress(pair),
            when {
                paused -> BreedStyleKit.ACCENT_RED
                pronto -> BreedStyleKit.ACCENT_GREEN
                else -> BreedStyleKit.ACCENT_PINK
            }
        )

        // Shows a 1-based slot number, which matches the "Par #" text in the tooltip.
        BreedStyleKit.drawTexto(ctx, field_22793, "#${index + 1}", x + 6, y + 6, BreedStyleKit.TEXT_DIM)

        if (pronto && !paused) {
            BreedStyleKit.drawTexto(
                ctx, field_22793, "OVO!", x + CARD_W - 36, y + 6,
                BreedStyleKit.ACCENT_YELLOW
            )
        }
        if (paused) {
            BreedStyleKit.drawBadge(
                ctx, field_22793, x + CARD_W - 22, y + 6, "!", BreedStyleKit.ACCENT_RED
            )
        }
    }

    /**
     * The icon size is h/4 kept between 28 and 48. With the grid's h of 261, h/4 is 65, so the
     * icon is 48.
     */
    private fun drawEmptyGridState(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int
    ) {
        val cx = x + w / 2
        val iconSize = minOf(48, maxOf(28, h / 4))
        val iconY = y + h / 2 - iconSize - 8

        BreedStyleKit.drawItemAccentBox(ctx, cx - iconSize / 2, iconY, iconSize)
        BreedItemIconRenderer.drawItemCentered(
            ctx, BreedItemIconRenderer.getPastureStack(),
            cx - iconSize / 2 + 6, iconY + 6,
            iconSize - 12, 1f
        )

        ctx.method_27534(
            field_22793, BreedUi.kit("Nenhum casal ativo"), cx, y + h / 2 + 6,
            BreedStyleKit.ACCENT_PINK
        )
        ctx.method_27534(
            field_22793, BreedUi.kit("Use o Pasture Block"), cx, y + h / 2 + 18,
            BreedStyleKit.TEXT_SECONDARY
        )

        // This button sits at cx - 60, y + h/2 + 34. The mouse-press override rebuilds that
        // rectangle from gridX, gridY, gridW and gridH, so the two must change together.
        val bw = 120
        newPairHovered = BreedStyleKit.drawActionButton(
            ctx, field_22793, cx - bw / 2, y + h / 2 + 34, bw, 20,
            "+ Novo Casal", mx, my, BreedStyleKit.ACCENT_PINK
        )
    }

    /**
     * Draws nothing but a prompt when no pair is selected. Otherwise it shows both parents, the
     * progress bar, the status text and two action buttons, all clipped to the sidebar.
     */
    private fun drawSidebar(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawSidebarPanel(ctx, sideX, sideY, sideW, sideH)

        val pair = selectedPair()
        if (pair == null) {
            drawSidebarEmpty(ctx)
            return
        }

        // The position in the list plus one, so it agrees with the "#n" label on the grid card.
        val idx = BreedClientData.pairs.indexOfFirst { it.id == pair.id } + 1

        BreedUi.scissor(ctx, sideX + 1, sideY + 5, sideX + sideW - 1, sideY + sideH - 1)

        BreedStyleKit.drawTextoCentrado(
            ctx, field_22793, "CASAL #$idx", sideX + sideW / 2, sideY + 12,
            BreedStyleKit.ACCENT_PINK
        )

        // The model width here is max(111 - 20, 30) = 91. That places the parents at x 425..515
        // and 536..626, so the two hover areas cannot overlap.
        val mw = maxOf(sideW / 2 - 20, 30)
        val mh = 44
        val s1 = pokemonStates.getOrPut("side_p1_${pair.id}") { FloatingState() }
        val s2 = pokemonStates.getOrPut("side_p2_${pair.id}") { FloatingState() }

        val p1X = sideX + 10
        val p2X = sideX + sideW - 10 - mw

        BreedUi.renderPokemonModel(ctx, pair.p1, s1, p1X, sideY + 26, mw, mh, 1.1f)
        BreedUi.renderPokemonModel(ctx, pair.p2, s2, p2X, sideY + 26, mw, mh, 1.1f)

        BreedStyleKit.drawCoracao(ctx, sideX + sideW / 2 - 10, sideY + 38, BreedStyleKit.ACCENT_PINK, 3)

        // The hover band reaches 16 units below the models, so the part of the name row under each
        // model also shows that parent's tooltip.
        if (my in (sideY + 26) until (sideY + 26 + mh + 16)) {
            if (mx in p1X until (p1X + mw)) hoveredSidebarInfo = pair.p1
            if (mx in p2X until (p2X + mw)) hoveredSidebarInfo = pair.p2
        }

        BreedStyleKit.drawTextoCentrado(
            ctx, field_22793,
            BreedUi.truncateKit(field_22793, "${BreedUi.displayName(pair.p1.species)} ${genderSymbol(pair.p1)}", sideW / 2 - 6),
            sideX + sideW / 4, sideY + 76,
            if (pair.p1.shiny) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.TEXT_PRIMARY
        )
        BreedStyleKit.drawTextoCentrado(
            ctx, field_22793,
            BreedUi.truncateKit(field_22793, "${BreedUi.displayName(pair.p2.species)} ${genderSymbol(pair.p2)}", sideW / 2 - 6),
            sideX + 3 * sideW / 4, sideY + 76,
            if (pair.p2.shiny) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.TEXT_PRIMARY
        )

        val paused = isBagFull() && isReady(pair)
        val pronto = isReady(pair)
        val prog = progress(pair)

        val py = sideY + 98
        BreedStyleKit.drawTexto(ctx, field_22793, "PROGRESSO", sideX + 10, py, BreedStyleKit.TEXT_DIM)

        // Truncates rather than rounds. A progress of 0.999 shows "99%", and only a ready pair
        // shows 100%.
        val pct = if (paused) "PAUSADO" else "${(prog * 100).toInt()}%"
        BreedStyleKit.drawTexto(
            ctx, field_22793, pct,
            sideX + sideW - 10 - BreedStyleKit.larguraTexto(field_22793, pct), py,
            if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_PINK
        )

        BreedStyleKit.drawProgressBar(
            ctx, sideX + 10, py + 12, sideW - 20, 8, prog,
            when {
                paused -> BreedStyleKit.ACCENT_RED
                pronto -> BreedStyleKit.ACCENT_GREEN
                else -> BreedStyleKit.ACCENT_PINK
            }
        )

        val status = when {
            paused -> "MOCHILA CHEIA!"
            pronto -> "OVO PRONTO!"
            else -> "CHOCANDO..."
        }
        BreedStyleKit.drawTextoCentrado(
            ctx, field_22793, status, sideX + sideW / 2, py + 26,
            if (pronto && !paused) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.TEXT_DIM
        )

        // The mouse-press override treats this rectangle like the eggs chip and the "Ver Ovos"
        // button, and it reacts only while a pair is selected.
        val coletarHov = BreedStyleKit.drawActionButton(
            ctx, field_22793, sideX + 10, sideY + 222, sideW - 20, 20,
            "Coletar Ovo", mx, my, BreedStyleKit.ACCENT_GREEN
        )
        eggsHovered = eggsHovered || coletarHov

        // A click here only opens the confirm dialog for the selected pair. The remove payload is
        // sent from the dialog.
        removeHovered = BreedStyleKit.drawDangerButton(
            ctx, field_22793, sideX + 10, sideY + 248, sideW - 20, 20,
            "Remover Casal", mx, my
        )

        ctx.method_44380()
    }

    private fun drawSidebarEmpty(ctx: class_332) {
        val cx = sideX + sideW / 2
        val cy = sideY + sideH / 2
        ctx.method_27534(
            field_22793, BreedUi.kit("Selecione um casal"), cx, cy - 8,
            BreedStyleKit.ACCENT_PINK
        )
        ctx.method_27534(
            field_22793, BreedUi.kit("para ver os detalhes."), cx, cy + 4,
            BreedStyleKit.TEXT_SECONDARY
        )
    }

    /**
     * The tooltip first tries the right side of the card, then the left, then just right of the
     * cursor. For the current columns both sides fail: at x = 221, the right side gives 405 + 224
     * > 411 and the left side gives -9. In practice it lands at mx + 8.
     */
    private fun drawPairTooltip(
        ctx: class_332, pair: BreedPairEntry, index: Int, mx: Int, my: Int
    ) {
        val tw = 224
        val th = 72

        var tx = hoveredSlotX + CARD_W + 6
        var ty = hoveredSlotY

        if (tx + tw > sideX - 4) tx = hoveredSlotX - tw - 6
        if (tx < guiLeft + 4) tx = mx + 8
        if (ty + th > guiTop + guiH - 6) ty = guiTop + guiH - th - 6

        tx = tx.coerceAtLeast(guiLeft + 4)
        ty = ty.coerceAtLeast(gridY + 4)

        // Raises the tooltip 700 units in z so it draws above the card models. The pop at the end
        // must stay paired with this push.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)

        BreedStyleKit.drawTooltipPanel(ctx, tx, ty, tw, th)

        ctx.method_27535(
            field_22793,
            BreedUi.kit(BreedUi.truncateKit(
                field_22793, "${BreedUi.displayName(pair.p1.species)} ${genderSymbol(pair.p1)}", 88
            )),
            tx + 10, ty + 10, BreedStyleKit.ACCENT_PINK
        )
        BreedStyleKit.drawCoracao(ctx, tx + tw / 2 - 3, ty + 10, BreedStyleKit.ACCENT_PINK, 1)
        BreedUi.drawTextClipped(
            ctx, field_22793, "${BreedUi.displayName(pair.p2.species)} ${genderSymbol(pair.p2)}",
            tx + tw / 2 + 20, ty + 10, 82, BreedStyleKit.ACCENT_PINK
        )

        val paused = isBagFull() && isReady(pair)
        val prog = progress(pair)

        ctx.method_27535(field_22793, BreedUi.kit("Progresso"), tx + 10, ty + 28, BreedStyleKit.TEXT_SECONDARY)
        BreedStyleKit.drawProgressBar(
            ctx, tx + 78, ty + 31, 88, 4, prog,
            if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN
        )
        ctx.method_27535(
            field_22793,
            BreedUi.kit(if (paused) "Pausado" else "${(prog * 100).toInt()}%"),
            tx + 172, ty + 27,
            if (paused) BreedStyleKit.ACCENT_RED else BreedStyleKit.ACCENT_GREEN
        )
        ctx.method_27535(
            field_22793,
            BreedUi.kit("Par #${index + 1} de ${BreedClientData.maxSlots}"),
            tx + 10, ty + 46, BreedStyleKit.TEXT_DIM
        )
        ctx.method_27535(
            field_22793, BreedUi.kit("Clique para detalhes"), tx + 10, ty + 58,
            BreedStyleKit.TEXT_DIM
        )

        ctx.method_51448().method_22909()
    }

    /**
     * The dialog is 290x86 at (187, 181) on the canvas. The mouse-press override repeats this
     * arithmetic to find the Confirm and Cancel buttons.
     */
    private fun drawConfirmDialog(ctx: class_332, mx: Int, my: Int) {
        val dw = minOf(290, guiW - 32)
        val dh = 86
        val dx = guiLeft + (guiW - dw) / 2
        val dy = guiTop + (guiH - dh) / 2

        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 500.0)

        // Darkens the whole panel behind the dialog with black at alpha 180.
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH,
            BreedStyleKit.c(0, 0, 0, 180))

        BreedStyleKit.drawTooltipPanel(ctx, dx, dy, dw, dh)

        ctx.method_27534(
            field_22793, BreedUi.kit("Remover este casal?"), dx + dw / 2, dy + 11,
            BreedStyleKit.ACCENT_RED
        )
        ctx.method_27534(
            field_22793, BreedUi.kit("Os Pokemon voltam para a PC."), dx + dw / 2, dy + 24,
            BreedStyleKit.TEXT_SECONDARY
        )

        confirmYesHovered = BreedStyleKit.drawDangerButton(
            ctx, field_22793, dx + 16, dy + 52, 110, 20, "Confirmar", mx, my
        )
        confirmNoHovered = BreedStyleKit.drawActionButton(
            ctx, field_22793, dx + dw - 126, dy + 52, 110, 20, "Cancelar",
            mx, my, BreedStyleKit.ACCENT_PINK
        )

        ctx.method_51448().method_22909()
    }

    /**
     * Order of checks: the dialog first, then close, the egg views, a new pair, remove, starting a
     * grid drag, and finally an immediate slot click. The first rectangle that matches wins.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        if (confirmPairId != null) {
            val dw = minOf(290, guiW - 32)
            val dh = 86
            val dx = guiLeft + (guiW - dw) / 2
            val dy = guiTop + (guiH - dh) / 2

            when {
                dentro(dx + 16, dy + 52, 110, 20, mx, my) -> {
                    BreedStyleKit.playClick()
                    // Sends only the removal request. If the removed pair was selected, the
                    // selection is cleared locally, and refreshData will not pick a new one while
                    // selectedPairId is null.
                    ClientPlayNetworking.send(C2SRemovePairPayload(confirmPairId!!))
                    if (selectedPairId == confirmPairId) selectedPairId = null
                    confirmPairId = null
                }
                dentro(dx + dw - 126, dy + 52, 110, 20, mx, my) -> {
                    BreedStyleKit.playClick()
                    confirmPairId = null
                }
            }
            // Consumes every click while the dialog is open, even one outside both buttons, so
            // nothing behind it can be clicked.
            return true
        }

        val btnY = guiTop + 340
        val canAdd = BreedClientData.pairs.size < BreedClientData.maxSlots

        when {
            dentro(guiLeft + 414, btnY, 84, 20, mx, my) -> {
                BreedStyleKit.playClick()
                method_25419()
                return true
            }

            // The footer button, the header chip and the sidebar "Coletar Ovo" button all open
            // BreedBagScreen.
            dentro(guiLeft + 298, btnY, 110, 20, mx, my) ||
                dentro(eggsChipRect[0], eggsChipRect[1], eggsChipRect[2], eggsChipRect[3], mx, my) ||
                (selectedPair() != null && dentro(sideX + 10, sideY + 222, sideW - 20, 20, mx, my)) -> {
                BreedStyleKit.playClick()
                class_310.method_1551().method_1507(BreedBagScreen())
                return true
            }

            // The empty-state button is tested only when there are no pairs, which matches the
            // case in which drawGrid draws it.
            canAdd && (
                dentro(guiLeft + 142, btnY, 150, 20, mx, my) ||
                    (BreedClientData.pairs.isEmpty() &&
                        dentro(gridX + 8 + (gridW - 16) / 2 - 60, gridY + 10 + (gridH - 20) / 2 + 34, 120, 20, mx, my))
                ) -> {
                BreedStyleKit.playClick()
                ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload())
                method_25419()
                return true
            }

            selectedPair() != null && dentro(sideX + 10, sideY + 248, sideW - 20, 20, mx, my) -> {
                BreedStyleKit.playClick()
                confirmPairId = selectedPairId
                return true
            }

            // When the grid can scroll, the slot action is deferred to the release, so a drag that
            // starts on a card scrolls the grid instead of selecting the card.
            isInGrid(mx, my) && maxGridScroll() > 0 -> {
                dragGrid = true
                gridDragMoved = false
                gridDragStartY = tf.localY(mouseY)
                gridDragRemainder = 0.0
                pendingSlotClick = slotIndexAt(mx, my)
                return true
            }

            else -> {
                // This path is reached only when the grid cannot scroll. A click on the add slot
                // asks the server for parent selection, and a click on a pair selects it.
                val slotHit = slotIndexAt(mx, my)
                if (slotHit >= 0 && BreedClientData.pairs.getOrNull(slotHit) == null && canAdd) {
                    BreedStyleKit.playClick()
                    ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload())
                    method_25419()
                    return true
                }
                if (slotHit >= 0) {
                    BreedClientData.pairs.getOrNull(slotHit)?.let { pair ->
                        BreedStyleKit.playClick()
                        selectedPairId = pair.id
                        return true
                    }
                }
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * The deferred slot click fires only if the pointer moved no more than 3 units and was
     * released over the same slot it was pressed on. The drag state is reset before any action
     * runs.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragGrid) {
            val slot = pendingSlotClick
            val mx = tf.localX(mouseX).toInt()
            val my = tf.localY(mouseY).toInt()
            val shouldClick = !gridDragMoved && slot >= 0 && slot == slotIndexAt(mx, my)
            dragGrid = false
            gridDragMoved = false
            pendingSlotClick = -1
            gridDragRemainder = 0.0

            if (shouldClick) {
                val pair = BreedClientData.pairs.getOrNull(slot)
                if (pair == null && BreedClientData.pairs.size < BreedClientData.maxSlots) {
                    BreedStyleKit.playClick()
                    ClientPlayNetworking.send(C2SOpenBreedParentSelectPayload())
                    method_25419()
                } else if (pair != null) {
                    BreedStyleKit.playClick()
                    selectedPairId = pair.id
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Converts the drag delta to canvas units and scrolls one unit for each whole unit, keeping
     * the fraction. At scale 2, a deltaY of 3 adds 1.5, scrolls up by 1 and keeps 0.5. Dragging
     * down lowers gridScroll, so the content follows the pointer.
     */
    override fun method_25403(
        mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double
    ): Boolean {
        if (button == 0 && dragGrid) {
            if (abs(tf.localY(mouseY) - gridDragStartY) > 3.0) gridDragMoved = true
            // Accumulate drag distance in canvas units and scroll one pixel per whole unit
            gridDragRemainder += deltaY / tf.scale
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

    /**
     * Each wheel step moves the grid by 37 canvas units. Fractional amounts are truncated: 0.5 *
     * 37 = 18.5 becomes 18. Scrolling outside the grid goes to super.
     */
    override fun method_25401(
        mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double
    ): Boolean {
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        if (isInGrid(mx, my)) {
            gridScroll = (gridScroll - (verticalAmount * 37).toInt()).coerceIn(0, maxGridScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Key code 256 first dismisses an open dialog, and only a second press closes the screen.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) {
            if (confirmPairId != null) {
                confirmPairId = null
                return true
            }
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    private fun selectedPair(): BreedPairEntry? = BreedClientData.pairs.find { it.id == selectedPairId }

    /**
     * Elapsed fraction of the breeding time on the client clock, kept between 0 and 1. For
     * example, start 1000, finish 5000 and now 3000 give 0.5. The duration is at least 1 ms, so
     * finish <= start cannot divide by zero.
     */
    private fun progress(pair: BreedPairEntry): Float {
        val total = (pair.finishTime - pair.startTime).coerceAtLeast(1L)
        return ((System.currentTimeMillis() - pair.startTime).toFloat() / total.toFloat()).coerceIn(0f, 1f)
    }

    private fun isReady(pair: BreedPairEntry): Boolean = progress(pair) >= 1f

    /**
     * A bagCapacity of 0 or less always counts as full, which marks every ready pair as paused.
     */
    private fun isBagFull(): Boolean = BreedClientData.eggs.size >= BreedClientData.bagCapacity

    /**
     * The pair count plus one add slot while there is room, and never less than 1. For example, 3
     * of 4 pairs gives 4 slots, and 4 of 4 also gives 4.
     */
    private fun totalGridSlots(): Int {
        val canAdd = BreedClientData.pairs.size < BreedClientData.maxSlots
        return (BreedClientData.pairs.size + if (canAdd) 1 else 0).coerceAtLeast(1)
    }

    /**
     * Rows of 82 without the trailing gap. For example, 5 slots make 3 rows: 3 * 82 - 8 = 238.
     */
    private fun totalGridHeight(): Int {
        val rows = ceil(totalGridSlots().toDouble() / 2.0).toInt()
        return rows * (CARD_H + GAP) - GAP
    }

    private fun gridViewH(): Int = gridH - 18
    /**
     * Zero until the content is taller than the view. For example, 8 slots are 4 rows, so 320 -
     * 263 = 57 units of scroll.
     */
    private fun maxGridScroll(): Int = (totalGridHeight() - gridViewH()).coerceAtLeast(0)
    private fun isInGrid(mx: Int, my: Int): Boolean = mx in gridX until (gridX + gridW) && my in gridY until (gridY + gridH)

    /**
     * The inverse of the drawGrid layout. It returns -1 for the gaps between cards and for an
     * empty pair list. For example, with scroll 0, the point (230, 100) gives localX 195, which is
     * column 1, and localY 16, which is row 0, so the index is 1.
     */
    private fun slotIndexAt(mx: Int, my: Int): Int {
        if (BreedClientData.pairs.isEmpty()) return -1
        if (!isInGrid(mx, my)) return -1
        val cx = gridX + 8
        val cy = gridY + 10
        val localX = mx - cx
        val localY = my - cy + gridScroll
        if (localX < 0 || localY < 0) return -1
        val col = localX / (CARD_W + GAP)
        val row = localY / (CARD_H + GAP)
        if (col !in 0..1) return -1
        if (localX % (CARD_W + GAP) >= CARD_W) return -1
        if (localY % (CARD_H + GAP) >= CARD_H) return -1
        val idx = row * 2 + col
        return if (idx < totalGridSlots()) idx else -1
    }

    /**
     * Compares case-insensitively. Any gender other than male or female shows as "-".
     */
    private fun genderSymbol(info: BreedPokemonInfo) = when (info.gender.uppercase()) {
        "MALE" -> "(M)"
        "FEMALE" -> "(F)"
        else -> "-"
    }
}
