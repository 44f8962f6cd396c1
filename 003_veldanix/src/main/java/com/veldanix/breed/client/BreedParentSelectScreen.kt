/*
 * Shows the player's party slots as a filterable, sortable three-column grid of cards, lets the
 * player pick two of them as P1 and P2, and sends the chosen pair to the server as a
 * C2SConfirmBreedPairPayload. Each frame, method_25394 refreshes the CanvasTransform, clears the
 * hover flags and then draws the header, the card grid, the footer and the tooltip inside
 * tf.begin/tf.end. The input handlers map pointer coordinates through tf.localX/localY into the
 * same 584 by 424 canvas. They then rebuild the hit areas from the same literal offsets that the
 * draw code uses. visibleSlots() is recomputed on each call and is the only source of the list
 * that the grid, scrolling and slotAt work on. Any change to the search, filter or sort resets
 * scrollOffset to 0.
 */
package com.veldanix.breed.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.client.BreedStyleKit.ACCENT_BLUE
import com.veldanix.breed.client.BreedStyleKit.ACCENT_GREEN
import com.veldanix.breed.client.BreedStyleKit.ACCENT_LILAC
import com.veldanix.breed.client.BreedStyleKit.ACCENT_PINK
import com.veldanix.breed.client.BreedStyleKit.ACCENT_RED
import com.veldanix.breed.client.BreedStyleKit.ACCENT_YELLOW
import com.veldanix.breed.client.BreedStyleKit.HOVER_AZUL
import com.veldanix.breed.client.BreedStyleKit.TEXT_DIM
import com.veldanix.breed.client.BreedStyleKit.TEXT_MUTED
import com.veldanix.breed.client.BreedStyleKit.TEXT_PRIMARY
import com.veldanix.breed.client.BreedStyleKit.TEXT_SECONDARY
import com.veldanix.breed.client.BreedStyleKit.c
import com.veldanix.breed.client.BreedStyleKit.drawActionButton
import com.veldanix.breed.client.BreedStyleKit.drawPinkBorder
import com.veldanix.breed.client.BreedStyleKit.drawSearchBox
import com.veldanix.breed.client.BreedStyleKit.drawTextoCentrado
import com.veldanix.breed.client.BreedStyleKit.larguraTexto
import com.veldanix.breed.client.BreedStyleKit.playClick
import com.veldanix.breed.client.BreedUi.drawMutedPill
import com.veldanix.breed.client.BreedUi.drawTextClipped
import com.veldanix.breed.common.payloads.BreedPartySlot
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import com.veldanix.breed.common.payloads.C2SConfirmBreedPairPayload
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * slots is only read here; every list the player sees is derived from it through visibleSlots().
 */
@Suppress("MemberVisibilityCanBePrivate", "NOTHING_TO_INLINE")
@Environment(EnvType.CLIENT)
class BreedParentSelectScreen(private val slots: List<BreedPartySlot>) :
    class_437(BreedUi.kit("Selecionar Pais")) {

    /**
     * Maps the real window size onto a fixed CANVAS_W by CANVAS_H layout, so every position below
     * is in canvas units. It is recomputed in method_25426 and again on each frame, so a resized
     * window is picked up before drawing.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * The list area sits at canvas (27, 122) and is 530 by 235. Its cards start 8 units inside
     * that edge.
     */
    private val listX = guiLeft + 15
    private val listY = guiTop + 88
    private val listW = 530
    private val listH = 235

    /**
     * P1 is always filled before P2. Removing P1 moves P2 up into P1 (see toggleSelect), so P2 is
     * never set while P1 is empty through normal clicks.
     */
    private var selectedP1: BreedPartySlot? = null
    private var selectedP2: BreedPartySlot? = null
    /**
     * Pixels of grid content scrolled above the list top, kept within 0..maxScroll() by every
     * writer.
     */
    private var scrollOffset = 0

    /**
     * These flags only become true inside the draw helpers, so method_25394 resets them first on
     * each frame.
     */
    private var confirmHovered = false
    private var clearSelectionHovered = false
    private var closeHovered = false
    private var searchHovered = false
    private var searchFocused = false
    private var sortHovered = false
    private var hoveredFilterTab: ParentFilterMode? = null
    private var clearFiltersHovered = false
    /**
     * Set by drawSlots for the card under the pointer. hoveredCardX/Y are that card's top-left
     * corner, used to place the tooltip beside it.
     */
    private var hoveredInfo: BreedPokemonInfo? = null
    private var hoveredCardX = 0
    private var hoveredCardY = 0
    /**
     * Drag state, used only while the grid can scroll. The press records the start Y and the slot
     * under the pointer, the drag handler sets listDragMoved and carries fractional scroll, and
     * the release handler clears everything.
     */
    private var dragList = false
    private var listDragMoved = false
    private var listDragStartY = 0.0
    private var listDragRemainder = 0.0
    private var pendingSlotClickUuid: UUID? = null
    private var searchText = ""
    private var filterMode = ParentFilterMode.ALL
    private var sortMode = ParentSortMode.IV_TOTAL
    /**
     * One FloatingState per slot uuid string, created on the card's first draw and kept across
     * frames so each model keeps its own render state.
     */
    private val pokemonStates = HashMap<String, FloatingState>()

    /**
     * Each label is the tab text, and its measured width also sets the tab's hit width in
     * filterTabAt.
     */
    @Environment(EnvType.CLIENT)
    private enum class ParentFilterMode(val label: String) {
        ALL("Todos"),
        MALE("Machos"),
        FEMALE("Fêmeas"),
        NOT_NEUTERED("Não castrados")
    }

    /**
     * Declaration order is the cycle order of the sort button: IV_TOTAL, LEVEL, SPECIES,
     * SHINY_FIRST, then back to IV_TOTAL.
     */
    @Environment(EnvType.CLIENT)
    private enum class ParentSortMode(val label: String) {
        IV_TOTAL("IV total"),
        LEVEL("Nível"),
        SPECIES("Espécie"),
        SHINY_FIRST("Shiny")
    }

    /**
     * Clamps a scroll position kept from earlier to the current maxScroll(), because the canvas
     * mapping is recomputed here first.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    }

    /**
     * Called directly from method_25394 before the panel is drawn, so the dimmed backdrop lies
     * under the whole canvas.
     */
    override fun method_25420(ctx: class_332, mx: Int, my: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    /**
     * Pointer coordinates are converted to canvas space once here, and every draw helper gets the
     * converted mx/my.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedUi.setTextRenderer(field_22793)
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        confirmHovered           = false
        clearSelectionHovered    = false
        closeHovered             = false
        searchHovered            = false
        sortHovered              = false
        hoveredFilterTab         = null
        clearFiltersHovered      = false
        hoveredInfo              = null

        method_25420(ctx, mouseX, mouseY, delta)
        // render() desenha outros widgets
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Everything between begin and end is drawn in canvas units. The tooltip is drawn last so
        // it covers the cards and the footer.
        tf.begin(ctx)
        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        BreedStyleKit.drawDecos(ctx, guiLeft, guiTop, guiW)
        BreedStyleKit.drawPlaca(ctx, field_22793, "SELEÇÃO DE PAIS", guiLeft + guiW / 2, guiTop - 7)
        drawHeader(ctx, mx, my)
        drawSlots(ctx, mx, my)
        drawFooter(ctx, mx, my)
        hoveredInfo?.let { info -> drawPokemonTooltip(ctx, info, mx, my) }
        tf.end(ctx)
    }

    /**
     * P1 is tinted blue and P2 green, matching the card highlight colours. An empty side shows
     * "---" in TEXT_DIM.
     */
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val p1Name = selectedP1?.info?.species?.let { BreedUi.displayName(it) } ?: "---"
        val p2Name = selectedP2?.info?.species?.let { BreedUi.displayName(it) } ?: "---"
        val p1Color = if (selectedP1 != null) ACCENT_BLUE   else TEXT_DIM
        val p2Color = if (selectedP2 != null) ACCENT_GREEN else TEXT_DIM
        drawMutedPill(ctx, field_22793, guiLeft + 15, guiTop + 16, 262, 18, "P1: $p1Name", p1Color)
        drawMutedPill(ctx, field_22793, guiLeft + 283, guiTop + 16, 262, 18, "P2: $p2Name", p2Color)

        searchHovered = drawSearchBox(ctx, field_22793, guiLeft + 15, guiTop + 40, 454, 18, searchText, "Buscar espécie ou nick...", searchFocused, mx, my)
        sortHovered = drawActionButton(ctx, field_22793, guiLeft + 475, guiTop + 40, 70, 18, sortMode.label, mx, my, ACCENT_PINK)

        val filterY = guiTop + 64
        var bx = guiLeft + 15
        // Tabs are laid out left to right, each text width plus 14 wide with 6 units between them.
        // filterTabAt repeats this exact layout for hit testing.
        for (mode in ParentFilterMode.values()) {
            val cor = when(mode) {
                ParentFilterMode.ALL          -> ACCENT_GREEN
                ParentFilterMode.MALE         -> ACCENT_BLUE
                ParentFilterMode.FEMALE       -> ACCENT_PINK
                ParentFilterMode.NOT_NEUTERED -> ACCENT_LILAC
            }
            val bw = larguraTexto(field_22793, mode.label) + 14
            val active = mode == filterMode
            // The active tab is given -1,-1 as the pointer position, so it never reports hover and
            // never gets hover styling. Only inactive tabs can set hoveredFilterTab.
            val h = drawActionButton(ctx, field_22793, bx, filterY, bw, 16, mode.label, if (active) -1 else mx, if (active) -1 else my, cor)
            if (active) drawPinkBorder(ctx, bx, filterY, bw, 16, HOVER_AZUL)
            if (h) hoveredFilterTab = mode
            bx += bw + 6
        }
    }

    /**
     * Card geometry: 166 by 84 cards with an 8 gap, so columns are 174 apart and rows 92 apart.
     * slotAt repeats these numbers, and the two must match.
     */
    private fun drawSlots(ctx: class_332, mx: Int, my: Int) {
        val cw    = 166
        val ch    = 84
        val gap   = 8
        val cols  = 3
        val colS  = cw + gap
        val rowS  = ch + gap
        BreedStyleKit.drawInnerPanel(ctx, listX, listY, listW, listH)

        val cx = listX + gap
        val cy = listY + gap

        // If nothing matches, the empty message and its "Limpar filtros" button are drawn instead
        // of the grid. The same clip is still paired with method_44380 before the return.
        val visible = visibleSlots()
        if (visible.isEmpty()) {
            BreedUi.scissor(ctx, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
            drawEmptyResults(ctx, listX + 6, listY, listW - 12, listH, mx, my)
            ctx.method_44380()
            return
        }

        BreedUi.scissor(ctx, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)

        // Index 4 gives col 1 and row 1, so the card lands at (cx + 174, cy + 92 - scrollOffset).
        visible.forEachIndexed { i, slot ->
            val col = i % cols
            val row = i / cols
            val x = cx + col * colS
            val y = cy + row * rowS - scrollOffset
            // Cards fully above or below the list area are skipped, so neither drawing nor hover
            // detection happens off-screen.
            if (y + ch <= listY || y >= listY + listH) return@forEachIndexed  // fora da área visível

            val isP1       = slot.uuid == selectedP1?.uuid
            val isP2       = slot.uuid == selectedP2?.uuid
            val unavailable = unavailableReason(slot)

            val hovered = mx >= x && mx < x + cw && my >= y && my < y + ch
            if (hovered) { hoveredInfo = slot.info; hoveredCardX = x; hoveredCardY = y }
            drawSlotCard(ctx, x, y, slot, isP1, isP2, unavailable, hovered)
        }

        ctx.method_44380()

        // A scrollbar is drawn only when content is taller than the 219-unit view.
        val totalH = totalContentH()
        val visH = listViewH()
        if (totalH > visH) {
            val scrollW = 3
            val trackX = listX + listW - 6
            ctx.method_25294(trackX, cy, trackX + scrollW, cy + visH, c(41, 25, 48, 190))
            // With 7 cards, totalH is 268 and visH is 219, so thumbH = 219*219/268 = 178 (integer
            // division), with 16 as the minimum. At scrollOffset 49, which is maxScroll, thumbY =
            // cy + 41, so the thumb bottom meets the track bottom.
            val thumbH = maxOf(16, (visH * visH / totalH).coerceAtMost(visH))
            val maxScroll = maxScroll()
            val thumbY = if (maxScroll > 0) cy + (((visH - thumbH) * scrollOffset).toFloat() / maxScroll).toInt() else cy
            ctx.method_25294(trackX, thumbY, trackX + scrollW, thumbY + thumbH, ACCENT_PINK)
        }
    }

    /**
     * Card size is fixed at 166 by 84 and must match the geometry in drawSlots, slotAt and the
     * tooltip offset.
     */
    private fun drawSlotCard(
        ctx: class_332, x: Int, y: Int,
        slot: BreedPartySlot, isP1: Boolean, isP2: Boolean,
        unavailableReason: String?, hovered: Boolean
    ) {
        val w = 166; val h = 84
        val isUnavailable = unavailableReason != null
        val highlight = if (isP1) ACCENT_BLUE else if (isP2) ACCENT_GREEN else if (isUnavailable) TEXT_MUTED else ACCENT_PINK

        BreedStyleKit.drawCard(ctx, x, y, w, h, hovered && !isUnavailable, highlight)

        val info = slot.info
        // Keyed by the uuid string, so the same Pokémon keeps its FloatingState when filtering or
        // sorting moves its card.
        val state = pokemonStates.getOrPut(slot.uuid.toString()) { FloatingState() }
        val modelW = w - 12
        val modelH = 40
        val modelX = x + 6
        val modelY = y + 7
        BreedUi.renderPokemonModel(ctx, info, state, modelX, modelY, modelW, modelH, 1.0f)
        val genero = when (info.gender.uppercase(Locale.ROOT)) {
            "MALE" -> " (M)"
            "FEMALE" -> " (F)"
            else -> ""
        }
        // The first matching case wins: unavailable dims the name even when shiny, and shiny gold
        // beats the P1/P2 colours.
        val nameColor = when {
            isUnavailable -> TEXT_DIM
            info.shiny -> ACCENT_YELLOW
            isP1 -> ACCENT_BLUE
            isP2 -> ACCENT_GREEN
            else -> TEXT_PRIMARY
        }

        drawTextoCentrado(
            ctx, field_22793,
            BreedUi.truncateKit(field_22793, "${BreedUi.displayName(info.species)}$genero", modelW),
            x + w / 2, y + modelH + 11,
            nameColor
        )
        drawTextoCentrado(ctx, field_22793, "Lv. ${info.level}", x + w / 2, y + modelH + 22, if (isUnavailable) TEXT_DIM else ACCENT_BLUE)

        // An unavailable reason replaces the bottom tag in red. Otherwise the tag shows P1, P2 or
        // Shiny in that priority, or nothing.
        unavailableReason?.let {
            val tagText = it
            val tagColor = ACCENT_RED
            drawTextoCentrado(ctx, field_22793, BreedUi.truncateKit(field_22793, tagText, modelW), x + w / 2, y + h - 12, tagColor)
        } ?: run {
            val tag = when { isP1 -> "P1"; isP2 -> "P2"; info.shiny -> "Shiny"; else -> null }
            tag?.let {
                val tagCor = if (isUnavailable) ACCENT_RED else if (isP1) ACCENT_BLUE else if (isP2) ACCENT_GREEN else ACCENT_YELLOW
                drawTextoCentrado(ctx, field_22793, BreedUi.truncateKit(field_22793, it, modelW), x + w / 2, y + h - 12, tagCor)
            }
        }
    }

    /**
     * by works out to guiTop + 340, the same row that method_25402 tests. The button x offsets
     * 107, 273 and 369 must stay in step with the click handler.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val by = guiTop + 348 - 8
        val canConfirm = selectedP1 != null && selectedP2 != null
        // A disabled button is still drawn, with -1,-1 as the pointer so it cannot show hover, and
        // its flag is forced to false.
        confirmHovered        = if (canConfirm) drawActionButton(ctx, field_22793, guiLeft + 107, by, 160, 20, "Confirmar Casal", mx, my, ACCENT_GREEN) else { drawActionButton(ctx, field_22793, guiLeft + 107, by, 160, 20, "Confirmar Casal", -1, -1, TEXT_DIM); false }
        clearSelectionHovered = if (selectedP1 != null || selectedP2 != null) drawActionButton(ctx, field_22793, guiLeft + 273, by, 90, 20, "Limpar", mx, my, ACCENT_PINK) else { drawActionButton(ctx, field_22793, guiLeft + 273, by, 90, 20, "Limpar", -1, -1, TEXT_DIM); false }
        closeHovered          = drawActionButton(ctx, field_22793, guiLeft + 369, by, 84, 20, "Fechar", mx, my, TEXT_DIM)
    }

    /**
     * Places the tooltip 8 units right of the hovered card. For a column-2 card at x 383, tx would
     * be 557 and 557 + 216 passes 578, so it flips to the pointer's left at mx - 226. A column-0
     * card at x 35 keeps tx 209.
     */
    private fun drawPokemonTooltip(ctx: class_332, info: BreedPokemonInfo, mx: Int, my: Int) {
        val tw = 216
        val th = 76
        var tx = hoveredCardX + 166 + 8
        var ty = hoveredCardY + 4
        if (tx + tw > CANVAS_W - 6) tx = mx - tw - 10
        if (ty + th > CANVAS_H - 6) ty = CANVAS_H - th - 6
        tx = tx.coerceAtLeast(6)
        ty = ty.coerceAtLeast(6)
        // The pose is pushed, shifted by 700 on its third axis and popped at the end, so the
        // tooltip draws over the card models without changing anything drawn after it.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BreedStyleKit.drawTooltipPanel(ctx, tx, ty, tw, th)
        val genero = when (info.gender.uppercase(Locale.ROOT)) {
            "MALE"   -> "M"; "FEMALE" -> "F"; else -> "-"
        }
        ctx.method_27535(field_22793, BreedUi.kit("${BreedUi.displayName(info.species)} $genero"), tx + 10, ty + 10, if (info.shiny) ACCENT_YELLOW else ACCENT_PINK)
        // A blank nick, or one equal to the species id ignoring case, is shown as "Sem nickname".
        val nick = if (info.nick.isBlank() || info.nick.equals(info.species, true)) "Sem nickname" else info.nick
        drawTextClipped(ctx, field_22793, nick, tx + 10, ty + 24, tw - 20, TEXT_SECONDARY)
        drawTextClipped(ctx, field_22793, "${info.nature} / ${info.ability}", tx + 10, ty + 38, tw - 20, TEXT_DIM)
        val total = info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe
        // Sums the six IV fields the same way ivTotal does. The total turns green at 150 or more.
        ctx.method_27535(field_22793, BreedUi.kit("IV total: $total/186"), tx + 10, ty + 54, if (total >= 150) ACCENT_GREEN else TEXT_SECONDARY)
        if (info.neutered) ctx.method_27535(field_22793, BreedUi.kit("Castrado"), tx + tw - 66, ty + 54, ACCENT_RED)
        ctx.method_51448().method_22909()
    }

    /**
     * Repeats the tab layout from drawHeader. Because widths come from the text renderer, both
     * must use the same labels and the same 14 and 6 padding.
     */
    private fun filterTabAt(mx: Int, my: Int): ParentFilterMode? {
        val filterY = guiTop + 64
        // The vertical range filterY..filterY+15 matches the 16-unit tab height.
        if (my !in filterY..(filterY + 15)) return null
        var bx = guiLeft + 15
        for (mode in ParentFilterMode.values()) {
            val bw = larguraTexto(field_22793, mode.label) + 14
            if (mx in bx until (bx + bw)) return mode
            bx += bw + 6
        }
        return null
    }

    /**
     * Half-open hit box: a point exactly on x + w or y + h is outside.
     */
    private fun dentro(x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int): Boolean = mx in x until (x + w) && my in y until (y + h)

    /**
     * Hit areas are tested in a fixed order: footer buttons, the empty-state button, search box,
     * sort button, filter tabs, then the grid. The first match consumes the press, so overlapping
     * areas resolve by this order.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        val by = guiTop + 340
        if (dentro(guiLeft + 369, by, 84, 20, mx, my)) { playClick(); goBack(); return true }
        if (dentro(guiLeft + 107, by, 160, 20, mx, my)) {
            if (selectedP1 != null && selectedP2 != null) {
                playClick()
                // The uuids are sent in P1, P2 order and the screen closes. When either side is
                // empty, the press is still consumed without effect.
                ClientPlayNetworking.send(C2SConfirmBreedPairPayload(selectedP1!!.uuid, selectedP2!!.uuid))
                method_25419()
            }
            return true
        }
        if (dentro(guiLeft + 273, by, 90, 20, mx, my)) {
            if (selectedP1 != null || selectedP2 != null) { playClick(); selectedP1 = null; selectedP2 = null }
            return true
        }
        // This box must match the "Limpar filtros" button drawn by drawEmptyResults at cx - 56,
        // mid-height + 18. It resets search, filter and scroll, but not sortMode.
        if (visibleSlots().isEmpty()) {
            val cx = listX + 6 + (listW - 12) / 2
            if (dentro(cx - 56, listY + listH / 2 + 18, 112, 20, mx, my)) {
                playClick()
                searchText = ""
                filterMode = ParentFilterMode.ALL
                scrollOffset = 0
                return true
            }
        }

        // Any press that reaches past the search box clears searchFocused, so typing stops once
        // the player clicks elsewhere.
        if (dentro(guiLeft + 15, guiTop + 40, 454, 18, mx, my)) { searchFocused = true; return true }
        searchFocused = false

        if (dentro(guiLeft + 475, guiTop + 40, 70, 18, mx, my)) {
            playClick()
            // Advances to the next ordinal modulo the entry count, wrapping from SHINY_FIRST back
            // to IV_TOTAL.
            sortMode = ParentSortMode.values()[(sortMode.ordinal + 1) % ParentSortMode.values().size]
            scrollOffset = 0
            return true
        }

        val mode = filterTabAt(mx, my)
        if (mode != null) {
            if (mode != filterMode) { playClick(); filterMode = mode; scrollOffset = 0 }
            return true
        }

        // When the grid can scroll, a press in the list starts a drag instead of selecting. The
        // slot under the pointer is remembered and only toggled on release if the pointer did not
        // move.
        if (isInSlotList(mx, my) && maxScroll() > 0) {
            dragList = true
            listDragMoved = false
            listDragStartY = tf.localY(mouseY)
            listDragRemainder = 0.0
            pendingSlotClickUuid = slotAt(mx, my)?.uuid
            return true
        }

        // Cliques nos slots
        slotAt(mx, my)?.let { slot ->
            if (unavailableReason(slot) != null) return true
            // Reached only when the grid cannot scroll, so selection happens on press. A press on
            // an unavailable card is consumed above without changing the selection.
            playClick()
            toggleSelect(slot)
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Ends a drag started in method_25402. The pending slot is toggled only if the pointer stayed
     * within 3 units vertically and is released over the same uuid it was pressed on.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            val pending = pendingSlotClickUuid
            val clickedSlot = if (!listDragMoved && pending != null) {
                // Compares uuids, not indices, so a release over a different card, or over a gap
                // where slotAt is null, selects nothing.
                slotAt(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())?.takeIf { it.uuid == pending }
            } else {
                null
            }
            dragList = false
            listDragMoved = false
            pendingSlotClickUuid = null
            listDragRemainder = 0.0
            if (clickedSlot != null && unavailableReason(clickedSlot) == null) {
                playClick()
                toggleSelect(clickedSlot)
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Drag scrolling moves content with the pointer. Dragging down (positive deltaY) lowers
     * scrollOffset.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragList) {
            if (abs(tf.localY(mouseY) - listDragStartY) > 3.0) listDragMoved = true
            // deltaY is converted to canvas units and the fraction is carried over. At scale 1,
            // moves of 0.6 then 0.6 scroll one unit on the second move and leave 0.2.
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

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        if (isInSlotList(mx, my)) {
            // One wheel notch (verticalAmount 1.0) scrolls 36 canvas units toward the top. The
            // result is clamped to 0..maxScroll().
            scrollOffset = (scrollOffset - (verticalAmount * 36).toInt()).coerceIn(0, maxScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * keyCode 256 always returns to BreedScreen, even while the search box has focus.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) { goBack(); return true }
        if (searchFocused) {
            // Deleting from an empty search text is not consumed here and falls through to the
            // superclass.
            if (keyCode == 259 && searchText.isNotEmpty()) { searchText = searchText.dropLast(1); scrollOffset = 0; return true }
            when (keyCode) {
                257, 335 -> { searchFocused = false; return true }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused && !chr.isISOControl()) {
            // Search text is capped at 32 characters, and every accepted character resets scroll
            // to the top.
            searchText = (searchText + chr).take(32)
            scrollOffset = 0
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421(): Boolean = false

    /**
     * Opens a new BreedScreen instead of closing, so the selection on this screen is discarded.
     */
    private fun goBack() { class_310.method_1551().method_1507(BreedScreen()) }

    /**
     * With P1=A and P2=B, clicking A gives P1=B and P2 empty, and clicking B clears only P2.
     * Clicking a third card C while both are set replaces P2 with C.
     */
    private fun toggleSelect(slot: BreedPartySlot) {
        when {
            slot.uuid == selectedP1?.uuid -> { selectedP1 = selectedP2; selectedP2 = null }
            slot.uuid == selectedP2?.uuid -> { selectedP2 = null }
            selectedP1 == null -> selectedP1 = slot
            selectedP2 == null -> selectedP2 = slot
            else -> selectedP2 = slot
        }
    }

    /**
     * The view height is 235 - 16 = 219, matching the scrollbar track drawn from cy.
     */
    private fun listViewH(): Int = listH - 16

    /**
     * Seven visible slots give (7 + 2) / 3 = 3 rows, so 3*84 + 2*8 = 268. Zero slots give 0, not
     * -8.
     */
    private fun totalContentH(): Int {
        val visible = visibleSlots()
        if (visible.isEmpty()) return 0
        val rows = (visible.size + COLS - 1) / COLS
        return rows * CARD_H + (rows - 1) * GAP
    }

    /**
     * Seven slots give 268 - 219 = 49. Content that fits gives 0, which also turns off
     * drag-to-scroll.
     */
    private fun maxScroll(): Int = (totalContentH() - listViewH()).coerceAtLeast(0)

    private fun isInSlotList(mx: Int, my: Int): Boolean = mx in listX until (listX + listW) && my in listY until (listY + listH)

    /**
     * Inverts the drawSlots layout. A point 184 units right of cx gives col 1 with remainder 10,
     * inside the card. At 170 units, col 0 has remainder 170, which is at least 166, so it falls
     * in the gap and returns null.
     */
    private fun slotAt(mx: Int, my: Int): BreedPartySlot? {
        if (!isInSlotList(mx, my)) return null
        val visible = visibleSlots()
        val cw = 166
        val ch = 84
        val gap = 8
        val colS = cw + gap
        val rowS = ch + gap
        val cx = listX + gap
        val cy = listY + gap
        val localX = mx - cx
        val localY = my - cy + scrollOffset
        if (localX < 0 || localY < 0) return null
        val col = localX / colS
        val row = localY / rowS
        // Rejects points in the right margin past the third column, so they cannot map to the next
        // row's index.
        if (col !in 0..2) return null
        if (localX % colS >= cw || localY % rowS >= ch) return null
        return visible.getOrNull(row * COLS + col)
    }

    /**
     * Recomputed from slots on each call, several times per frame and per click. The order it
     * returns is the grid order slotAt indexes into.
     */
    private fun visibleSlots(): List<BreedPartySlot> {
        val q = searchText.trim().lowercase(Locale.ROOT)
        val filtered = slots.filter { slot ->
            val info = slot.info
            val species = BreedUi.displayName(info.species).lowercase(Locale.ROOT)
            val speciesId = info.species.lowercase(Locale.ROOT)
            val nick = info.nick.lowercase(Locale.ROOT)
            // A blank query matches all slots. Otherwise it matches as a lowercase substring of
            // the display name, the raw species id or the nick.
            val matchesSearch = q.isBlank() || species.contains(q) || speciesId.contains(q) || nick.contains(q)
            val genderUpper = info.gender.uppercase(Locale.ROOT)
            val matchesFilter = when (filterMode) {
                ParentFilterMode.ALL -> true
                ParentFilterMode.MALE -> genderUpper == "MALE"
                ParentFilterMode.FEMALE -> genderUpper == "FEMALE"
                ParentFilterMode.NOT_NEUTERED -> !info.neutered
            }
            matchesSearch && matchesFilter
        }
        // sortedBy and sortedByDescending are stable, so ties keep the order they had in slots.
        // SHINY_FIRST puts shiny slots first, then sorts by IV total from high to low.
        return when (sortMode) {
            ParentSortMode.IV_TOTAL -> filtered.sortedByDescending { slot ->
                val info = slot.info
                ivTotal(info)
            }
            ParentSortMode.LEVEL -> filtered.sortedByDescending { slot -> slot.info.level }
            ParentSortMode.SPECIES -> filtered.sortedBy { BreedUi.displayName(it.info.species) }
            ParentSortMode.SHINY_FIRST -> filtered.sortedWith(
                compareByDescending<BreedPartySlot> { slot -> slot.info.shiny }
                    .thenByDescending { slot -> ivTotal(slot.info) }
            )
        }
    }

    /**
     * Plain sum of the six IV fields, used as the IV_TOTAL key and as the second key for
     * SHINY_FIRST.
     */
    internal fun ivTotal(info: BreedPokemonInfo): Int =
        info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe

    /**
     * Only a neutered Pokémon is unavailable. It is still listed under every filter except
     * NOT_NEUTERED, but it cannot be selected.
     */
    private fun unavailableReason(slot: BreedPartySlot): String? {
        val info = slot.info
        return if (info.neutered) "Castrado" else null
    }

    /**
     * The button is drawn at cx - 56, mid-height + 18, 112 by 20, and method_25402 tests that same
     * box.
     */
    private fun drawEmptyResults(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val cx = x + w / 2
        ctx.method_27534(field_22793, BreedUi.kit("Nenhum Pokemon encontrado"), cx, y + h / 2 - 14, ACCENT_PINK)
        ctx.method_27534(field_22793, BreedUi.kit("Ajuste a busca ou limpe os filtros."), cx, y + h / 2, TEXT_SECONDARY)
        clearFiltersHovered = drawActionButton(ctx, field_22793, cx - 56, y + h / 2 + 18, 112, 20, "Limpar filtros", mx, my, ACCENT_PINK)
    }

    /**
     * These canvas size and panel constants fix the layout that tf scales to the window. GAP, COLS
     * and CARD_H must match the literals used in drawSlots and slotAt.
     */
    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380
        private const val GAP = 8
        private const val COLS = 3
        private const val CARD_W = 166
        private const val CARD_H = 84
    }
}
