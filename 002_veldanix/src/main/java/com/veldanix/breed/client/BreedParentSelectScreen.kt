/*
 * Shows the party as a scrollable, filterable grid of cards and lets the player pick two parents.
 * Once both are picked, it sends their UUIDs to the server. The layout pass sizes the panel from
 * the screen width and the current visible-slot count. Each render redraws the header, grid and
 * footer and records which control sits under the mouse, and the input handlers act on those hover
 * flags from the last drawn frame. Search text, filter and sort feed visibleSlots(), which
 * drawing, hit-testing and scroll limits all call afresh, so the list is never cached. Selection
 * lives in selectedP1 and selectedP2 and is matched by slot UUID.
 */
package com.veldanix.breed.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.client.BreedStyleKit.c
import com.veldanix.breed.common.payloads.BreedPartySlot
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import com.veldanix.breed.common.payloads.C2SConfirmBreedPairPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * slots is the party list passed in by the caller; it is only read, and filtering and sorting
 * always build new lists from it.
 */
@Environment(EnvType.CLIENT)
class BreedParentSelectScreen(private val slots: List<BreedPartySlot>) : class_437(class_2561.method_43470("Selecionar Pais")) {
    /**
     * The narrow layout cycles filter modes by ordinal, so the declaration order here is the cycle
     * order; each label is the on-screen text.
     */
    @Environment(EnvType.CLIENT)
    private enum class ParentFilterMode(val label: String) {
        ALL("Todos"),
        AVAILABLE("Disponiveis"),
        SHINY("Shiny"),
        NOT_NEUTERED("Nao castrados"),
        MALE("Macho"),
        FEMALE("Femea")
    }

    /**
     * Each click on the sort button moves to the next mode by ordinal, starting from IV_TOTAL and
     * wrapping after SHINY_FIRST.
     */
    @Environment(EnvType.CLIENT)
    private enum class ParentSortMode(val label: String) {
        IV_TOTAL("IV total"),
        LEVEL("Nivel"),
        SPECIES("Especie"),
        SHINY_FIRST("Shiny")
    }

    companion object {
        /**
         * MAX_W and MIN_W bound the panel width that BreedUi.panelSize returns, together with the
         * 12 px margin passed beside them.
         */
        private const val MAX_W = 600
        private const val MIN_W = 320
        private const val HEADER_H = 82
        private const val FOOTER_H = 32
        private const val CARD_H = 98
        /**
         * CARD_H_1C replaces CARD_H whenever the panel is narrow enough for a single column, that
         * is, when guiW is below 420.
         */
        private const val CARD_H_1C = 90
        private const val GAP = 6
        private const val CLOSE_SIZE = 16
    }

    /**
     * Panel geometry is written only by the layout pass and read by every draw and hit-test. guiW
     * starts at MAX_W so columns() has a value before the first layout.
     */
    private var guiLeft = 0
    private var guiTop = 0
    private var guiW = MAX_W
    private var guiH = 0
    private var slotCardW = 0

    /**
     * The click rules fill P1 before P2 and promote P2 into P1 when P1 is deselected, so
     * selectedP2 is only ever set while selectedP1 is also set.
     */
    private var selectedP1: BreedPartySlot? = null
    private var selectedP2: BreedPartySlot? = null
    /**
     * Pixel offset from the top of the grid content. Every path that changes it clamps it to
     * 0..maxScroll(), except the paths that reset it to zero.
     */
    private var scrollOffset = 0

    /**
     * Hover flags are cleared at the start of each render and set again by the draw helpers. The
     * press handler reads them, so a click acts on whatever was under the mouse in the last drawn
     * frame.
     */
    private var confirmHovered = false
    private var clearSelectionHovered = false
    private var closeHovered = false
    private var searchHovered = false
    private var searchFocused = false
    private var sortHovered = false
    private var hoveredFilterTab: ParentFilterMode? = null
    private var filterHovered = false
    private var clearFiltersHovered = false

    /**
     * hoveredCardX and hoveredCardY hold the hovered card's top-left corner, so the tooltip
     * anchors to the card rather than to the cursor.
     */
    private var hoveredInfo: BreedPokemonInfo? = null
    private var hoveredCardX = 0
    private var hoveredCardY = 0
    /**
     * Drag state for the scrollable list. A press inside the list sets dragList, listDragMoved
     * turns true once the pointer travels more than 3 px vertically, and listDragRemainder carries
     * fractional pixel motion between drag events.
     */
    private var dragList = false
    private var listDragMoved = false
    private var listDragStartY = 0.0
    private var listDragRemainder = 0.0
    /**
     * Remembers the card under the press, so the release handler counts a click only when the
     * release lands on that same card.
     */
    private var pendingSlotClickUuid: UUID? = null
    private var searchText = ""
    private var filterMode = ParentFilterMode.ALL
    private var sortMode = ParentSortMode.IV_TOTAL

    /**
     * Holds one FloatingState per slot UUID string, created on first draw and kept across frames;
     * nothing removes entries while the screen lives.
     */
    private val pokemonStates = HashMap<String, FloatingState>()

    /**
     * Width comes from panelSize, columns from that width, and height from the rows of visible
     * slots, capped at screen height minus 12 and centred. Example: guiW 600 with five visible
     * slots gives 2 columns, rows (5+1)/2 = 3, slotCardW (600-12-6)/2 = 291, contentH 6+294+12+6 =
     * 318, and guiH 82+318+32 = 432 unless the screen is shorter.
     */
    override fun method_25426() {
        super.method_25426()
        guiW = BreedUi.panelSize(field_22789, MAX_W, MIN_W, 12)
        val cols = columns()
        val visible = visibleSlots()
        // max(1, …) keeps one row of height when nothing matches, so the panel still has room for
        // the empty-results message.
        val rows = max(1, (visible.size + cols - 1) / cols)
        slotCardW = (guiW - 12 - GAP * (cols - 1)) / cols
        val contentH = 6 + rows * cardH() + (rows - 1) * GAP + 6
        guiH = (HEADER_H + contentH + FOOTER_H).coerceAtMost(field_22790 - 12)
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2
        // Re-clamp here because a resize or a shorter list can leave the old offset past the new
        // end.
        scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    /**
     * Order matters: hover flags reset first, then the panel, header, grid and footer set them
     * again, then super draws. The tooltip comes last so it covers the cards.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BreedUi.setTextRenderer(field_22793)
        confirmHovered = false
        clearSelectionHovered = false
        closeHovered = false
        searchHovered = false
        sortHovered = false
        filterHovered = false
        hoveredFilterTab = null
        clearFiltersHovered = false
        hoveredInfo = null

        method_25420(ctx, mouseX, mouseY, delta)
        BreedStyleKit.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        drawHeader(ctx, mouseX, mouseY)
        drawSlots(ctx, mouseX, mouseY)
        drawFooter(ctx, mouseX, mouseY)

        super.method_25394(ctx, mouseX, mouseY, delta)

        // hoveredInfo is only set for a card that drawSlots did not skip as off-list, so no
        // tooltip appears for hidden cards.
        hoveredInfo?.let { drawPokemonTooltip(ctx, it, mouseX, mouseY) }
    }

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        BreedStyleKit.drawHeaderBar(ctx, guiLeft, guiTop, guiW, HEADER_H)

        val titleScale = if (guiW < 400) 1.15f else 1.28f
        BreedStyleKit.drawTitle(ctx, field_22793, "Selecao de Pais", guiLeft + 12, guiTop + 8, titleScale)
        // The close button is a 16 px square, 8 px in from the right edge; the press handler
        // checks its hover result before any other control.
        val closeX = guiLeft + guiW - 16 - 8
        closeHovered = BreedUi.drawCloseButton(ctx, field_22793, closeX, guiTop + 8, 16, mx, my)

        val boxY = guiTop + 28
        val boxH = 18
        // Splits the header width minus 24 between the two parent pills, leaving a 4 px gap; guiW
        // 600 gives 288 px each.
        val halfW = (guiW - 24) / 2

        val p1Name = selectedP1?.info?.species?.let { BreedUi.displayName(it) } ?: "---"
        val p2Name = selectedP2?.info?.species?.let { BreedUi.displayName(it) } ?: "---"

        val p1Color = if (selectedP1 != null) BreedStyleKit.ACCENT_BLUE else BreedStyleKit.TEXT_DIM
        val p2Color = if (selectedP2 != null) BreedStyleKit.ACCENT_GREEN else BreedStyleKit.TEXT_DIM

        BreedUi.drawMutedPill(ctx, field_22793, guiLeft + 8, boxY, halfW, boxH, "P1: $p1Name", p1Color)
        BreedUi.drawMutedPill(ctx, field_22793, guiLeft + 12 + halfW, boxY, halfW, boxH, "P2: $p2Name", p2Color)

        val searchY = guiTop + HEADER_H - 36
        val sortW = 66
        // The search box takes the width left after the 66 px sort button and the margins, never
        // less than 90 px; at guiW 320 it is 232 px.
        val searchW = (guiW - sortW - 22).coerceAtLeast(90)
        searchHovered = BreedStyleKit.drawSearchBox(
            ctx,
            field_22793,
            guiLeft + 8,
            searchY,
            searchW,
            14,
            searchText,
            "Buscar especie ou nick...",
            searchFocused,
            mx,
            my
        )
        sortHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 12 + searchW, searchY, sortW, 14, sortMode.label, mx, my, BreedStyleKit.ACCENT_PINK)

        val filterY = guiTop + HEADER_H - 18
        // At 380 px or wider, each filter mode gets its own tab, as wide as its label plus 12 but
        // at most 80. Narrower panels show one button that names the current mode and cycles it on
        // click.
        if (guiW >= 380) {
            var bx = guiLeft + 8
            for (mode in ParentFilterMode.values()) {
                val bw = min(80, field_22793.method_1727(mode.label) + 12)
                val active = mode == filterMode
                // The active tab gets an off-screen mouse position so it never shows as hovered
                val h = BreedStyleKit.drawActionButton(ctx, field_22793, bx, filterY, bw, 14, mode.label, if (active) -1 else mx, if (active) -1 else my, if (active) BreedStyleKit.ACCENT_GREEN else BreedStyleKit.ACCENT_PINK)
                if (h) hoveredFilterTab = mode
                bx += bw + 4
            }
        } else {
            filterHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 8, filterY, 76, 14, filterMode.label, mx, my, BreedStyleKit.ACCENT_PINK)
        }
    }

    /**
     * A card at index i goes to column i % cols and row i / cols, then shifts up by scrollOffset;
     * drawing is confined to the list's inner rectangle.
     */
    private fun drawSlots(ctx: class_332, mx: Int, my: Int) {
        val listX = guiLeft + 4
        val listY = guiTop + HEADER_H + 2
        val listW = guiW - 8
        val listH = guiH - HEADER_H - FOOTER_H - 4
        BreedStyleKit.drawInnerPanel(ctx, listX, listY, listW, listH)

        val cx = listX + 6
        val cy = listY + 6
        val visible = visibleSlots()
        // With nothing to show, the message and the "Limpar filtros" button are drawn instead.
        // This is the only place clearFiltersHovered can become true.
        if (visible.isEmpty()) {
            ctx.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1)
            drawEmptyResults(ctx, listX + 6, listY, listW - 12, listH, mx, my)
            ctx.method_44380()
            return
        }
        val cols = columns()
        val ch = cardH()

        ctx.method_44379(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1)

        visible.forEachIndexed { i, slot ->
            val col = i % cols
            val row = i / cols
            val cardX = cx + col * (slotCardW + GAP)
            val cardY = cy + row * (ch + GAP) - scrollOffset
            // Cards wholly above or below the list area are skipped, so they are neither drawn nor
            // hovered. Partly visible cards are drawn and trimmed by the clip region.
            if (cardY + ch <= listY || cardY >= listY + listH) return@forEachIndexed

            val isP1 = slot.uuid == selectedP1?.uuid
            val isP2 = slot.uuid == selectedP2?.uuid
            val unavailableReason = unavailableReason(slot)
            // Half-open ranges mean the 6 px gaps between cards hover nothing.
            val hovered = mx in cardX..<(cardX + slotCardW) && my in cardY..<(cardY + ch)
            if (hovered) {
                hoveredInfo = slot.info
                hoveredCardX = cardX
                hoveredCardY = cardY
            }
            drawSlotCard(ctx, cardX, cardY, slot, isP1, isP2, unavailableReason, hovered)
        }

        ctx.method_44380()

        // The scrollbar appears only when the content is taller than the list's inner height,
        // listH - 12.
        val totalH = totalContentH()
        val visH = listH - 12
        if (totalH > visH) {
            val trackX = listX + listW - 6
            ctx.method_25294(trackX, cy, trackX + 3, cy + visH, c(41, 25, 48, 190))
            // Thumb length is proportional to visible over total height, at least 16 px. Example:
            // visH 170 and totalH 312 give 28900/312 = 92 px.
            val thumbH = max(16, (visH * visH / totalH).coerceAtMost(visH))
            val maxScr = maxScroll()
            // The thumb travels over visH - thumbH as scrollOffset goes from 0 to maxScroll.
            // Continuing the example with maxScroll 142, a full scroll puts the thumb 78 px below
            // cy.
            val thumbY = if (maxScr > 0) cy + ((visH - thumbH) * scrollOffset).toFloat().div(maxScr).toInt() else cy
            ctx.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH, BreedStyleKit.ACCENT_PINK)
        }
    }

    private fun drawSlotCard(ctx: class_332, x: Int, y: Int, slot: BreedPartySlot, isP1: Boolean, isP2: Boolean, unavailableReason: String?, hovered: Boolean) {
        val unavailable = unavailableReason != null
        val ch = cardH()
        // The background ranks unavailable above selection, while the border below ranks selection
        // first; hover only shows on cards that are neither.
        val bg = when {
            unavailable -> c(20, 10, 10, 210)
            isP1 -> c(12, 24, 50, 235)
            isP2 -> c(8, 40, 18, 230)
            hovered -> c(57, 24, 48, 238)
            else -> c(13, 15, 29, 235)
        }
        val border = when {
            isP1 -> BreedStyleKit.ACCENT_BLUE
            isP2 -> BreedStyleKit.ACCENT_GREEN
            unavailable -> BreedStyleKit.ACCENT_RED
            hovered -> BreedStyleKit.BORDER_HOT
            else -> BreedStyleKit.BORDER_DIM
        }

        ctx.method_25294(x, y, x + slotCardW, y + ch, bg)
        BreedStyleKit.drawPinkBorder(ctx, x, y, slotCardW, ch, border)
        ctx.method_25294(x + 2, y + 1, x + slotCardW - 2, y + 2, c(255, 92, 177, if (hovered || isP1 || isP2) 80 else 28))

        if (isP1) BreedUi.drawMutedPill(ctx, field_22793, x + slotCardW - 24, y + 5, 18, 11, "P1", BreedStyleKit.ACCENT_BLUE)
        if (isP2) BreedUi.drawMutedPill(ctx, field_22793, x + slotCardW - 24, y + 5, 18, 11, "P2", BreedStyleKit.ACCENT_GREEN)

        val info = slot.info
        val wideModel = BreedUi.prefersWideModelArea(info.species)
        // The model area is 37% of the card width, clamped to 60..90 px for wide-model species and
        // 50..76 px otherwise. A 291 px card gives 107, so 76 (or 90).
        val modelW = min(if (wideModel) 90 else 76, max(if (wideModel) 60 else 50, (slotCardW * 0.37f).toInt()))
        // Keyed by UUID, so each party member keeps its own animation state when the sort or
        // filter reorders the cards.
        val state = pokemonStates.getOrPut(slot.uuid.toString()) { FloatingState() }
        BreedUi.drawModelViewport(ctx, x + 5, y + 5, modelW, ch - 10, hovered)
        BreedUi.renderPokemonModel(ctx, info, state, x + 6, y + 6, modelW - 2, ch - 12, 1f)

        val tx = x + modelW + 12
        val maxW = (x + slotCardW - tx - 8).coerceAtLeast(20)
        val nameColor = when {
            unavailable -> c(200, 60, 60, 255)
            isP1 -> BreedStyleKit.ACCENT_BLUE
            isP2 -> BreedStyleKit.ACCENT_GREEN
            else -> BreedStyleKit.TEXT_PRIMARY
        }
        // Shortens the name by 26 px when a P1/P2 badge sits in the top-right corner.
        val badgeOff = if (isP1 || isP2) 26 else 0
        BreedUi.drawTextClipped(ctx, field_22793, BreedUi.displayName(info.species), tx, y + 8, maxW - badgeOff, nameColor)

        var lineY = y + 20
        // The nickname is shown quoted, and only when it is non-blank and differs from the species
        // ignoring case.
        val nick = info.nick.takeIf { it.isNotBlank() && !it.equals(info.species, true) }?.let { "\"$it\"" }
        if (nick != null && ch >= 90) {
            BreedUi.drawTextClipped(ctx, field_22793, nick, tx, lineY, maxW, c(170, 210, 255, 255))
            lineY += 11
        }
        ctx.method_27535(field_22793, class_2561.method_43470("Lv. ${info.level}"), tx, lineY, BreedStyleKit.TEXT_SECONDARY)
        lineY += 11
        BreedUi.drawTextClipped(ctx, field_22793, info.nature, tx, lineY, maxW, if (unavailable) BreedStyleKit.TEXT_DIM else BreedStyleKit.TEXT_SECONDARY)
        lineY += 11
        BreedUi.drawTextClipped(ctx, field_22793, info.ability, tx, lineY, maxW, BreedStyleKit.TEXT_DIM)
        lineY += 11
        BreedUi.drawCompactIv(ctx, field_22793, info, tx, lineY, maxW, unavailable)

        // The bottom-left pill shows the unavailable reason in preference to the Shiny tag; the
        // reason pill is capped at 88 px.
        if (unavailableReason != null) {
            val pillW = min(88, field_22793.method_1727(unavailableReason) + 12)
            BreedUi.drawMutedPill(ctx, field_22793, x + 7, y + ch - 15, pillW, 11, unavailableReason, c(220, 70, 70, 255))
        } else if (info.shiny) {
            val pillW = field_22793.method_1727("Shiny") + 12
            BreedUi.drawMutedPill(ctx, field_22793, x + 7, y + ch - 15, pillW, 11, "Shiny", BreedStyleKit.ACCENT_YELLOW)
        }
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + guiH - FOOTER_H
        BreedStyleKit.drawFooterBar(ctx, guiLeft, fy, guiW, FOOTER_H)

        val by = fy + 6
        // The clear button only exists while something is selected; the hint below shifts to x+82
        // to sit after it.
        if (selectedP1 != null || selectedP2 != null) {
            clearSelectionHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + 8, by, 66, 20, "Limpar", mx, my, BreedStyleKit.ACCENT_PINK)
        }

        val s1 = selectedP1
        val s2 = selectedP2
        if (s1 != null && s2 != null) {
            val p1 = BreedUi.displayName(s1.info.species)
            val p2 = BreedUi.displayName(s2.info.species)
            val summ = "$p1 + $p2"
            val confirmW = 136
            val summX = guiLeft + 80
            // The summary width works out to guiW - 232, so 88 px at guiW 320. The summary is
            // omitted when that is 20 or less.
            val summMaxW = guiLeft + guiW - confirmW - 16 - summX
            if (summMaxW > 20) {
                BreedUi.drawTextClipped(ctx, field_22793, summ, summX, by + 6, summMaxW, BreedStyleKit.TEXT_SECONDARY)
            }
            confirmHovered = BreedStyleKit.drawActionButton(ctx, field_22793, guiLeft + guiW - confirmW - 8, by, confirmW, 20, "Confirmar Casal", mx, my, BreedStyleKit.ACCENT_GREEN)
        } else {
            // Reached when at most P1 is set, so the hint asks for the first or the second parent.
            val hint = if (selectedP1 == null) "Selecione o primeiro Pokemon" else "Selecione o segundo Pokemon"
            val hintX = if (selectedP1 == null && selectedP2 == null) guiLeft + 8 else guiLeft + 82
            BreedUi.drawTextClipped(ctx, field_22793, hint, hintX, by + 6, guiLeft + guiW - hintX - 16, BreedStyleKit.TEXT_DIM)
        }
    }

    private fun drawPokemonTooltip(ctx: class_332, info: BreedPokemonInfo, mx: Int, my: Int) {
        val tw = 216
        val th = 76
        // If the tooltip would come within 6 px of the screen's right edge, it moves to the
        // cursor's left, at mx - 226.
        val tx = (hoveredCardX + slotCardW + 8).let { if (it + tw > field_22789 - 6) mx - tw - 10 else it }
        val cardTooltipY = hoveredCardY + 4
        // The bottom is clamped first, then both axes are floored at 6, so on very small screens
        // the top-left margin wins.
        val ty = cardTooltipY.let { val safe = if (it + th > field_22790 - 6) field_22790 - th - 6 else it; safe }
        val finalTx = tx.coerceAtLeast(6)
        val finalTy = ty.coerceAtLeast(6)

        // The 700.0 offset is applied between the method_22903 and method_22909 calls, so it
        // affects only the tooltip drawing.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        BreedStyleKit.drawTooltipPanel(ctx, finalTx, finalTy, tw, th)
        // Gender is compared after uppercasing; anything other than MALE or FEMALE shows "-".
        val gender = when (info.gender.uppercase()) {
            "MALE" -> "M"
            "FEMALE" -> "F"
            else -> "-"
        }
        val nameColor = if (info.shiny) BreedStyleKit.ACCENT_YELLOW else BreedStyleKit.ACCENT_PINK
        ctx.method_27535(field_22793, class_2561.method_43470("${BreedUi.displayName(info.species)} $gender"), finalTx + 10, finalTy + 10, nameColor)
        val nick = info.nick.takeIf { it.isNotBlank() && !it.equals(info.species, true) } ?: "Sem nickname"
        BreedUi.drawTextClipped(ctx, field_22793, nick, finalTx + 10, finalTy + 24, tw - 20, BreedStyleKit.TEXT_SECONDARY)
        BreedUi.drawTextClipped(ctx, field_22793, "${info.nature} / ${info.ability}", finalTx + 10, finalTy + 38, tw - 20, BreedStyleKit.TEXT_DIM)
        val total = info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe
        // The IV total turns green at 150 or more.
        ctx.method_27535(field_22793, class_2561.method_43470("IV total: $total/186"), finalTx + 10, finalTy + 54, if (total >= 150) BreedStyleKit.ACCENT_GREEN else BreedStyleKit.TEXT_SECONDARY)
        if (info.neutered) ctx.method_27535(field_22793, class_2561.method_43470("Castrado"), finalTx + tw - 66, finalTy + 54, BreedStyleKit.ACCENT_RED)
        ctx.method_51448().method_22909()
    }

    /**
     * Checks hover flags in a fixed priority: close, confirm, clear selection, clear filters,
     * search, sort, filter tabs, filter button, then the list.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        if (closeHovered) { BreedStyleKit.playClick(); goBack(); return true }
        val p1 = selectedP1
        val p2 = selectedP2
        // Confirm needs both parents. It sends P1's UUID then P2's, then calls method_25419 rather
        // than goBack.
        if (confirmHovered && p1 != null && p2 != null) {
            BreedStyleKit.playClick()
            ClientPlayNetworking.send(C2SConfirmBreedPairPayload(p1.uuid, p2.uuid))
            method_25419(); return true
        }
        // Clearing the selection keeps the search, filter, sort and scroll unchanged.
        if (clearSelectionHovered) { BreedStyleKit.playClick(); selectedP1 = null; selectedP2 = null; return true }
        // Resets search, filter and scroll, but keeps the sort mode and the selected parents.
        if (clearFiltersHovered) {
            BreedStyleKit.playClick()
            searchText = ""
            filterMode = ParentFilterMode.ALL
            scrollOffset = 0
            return true
        }
        if (searchHovered) { searchFocused = true; return true }
        // Any press that gets past the search box drops focus, including one that ends up in
        // super.
        searchFocused = false
        if (sortHovered) {
            BreedStyleKit.playClick()
            // ordinal + 1 modulo the count wraps SHINY_FIRST back to IV_TOTAL. Scroll resets
            // because the order changes under it.
            sortMode = ParentSortMode.values()[(sortMode.ordinal + 1) % ParentSortMode.values().size]
            scrollOffset = 0
            return true
        }
        if (hoveredFilterTab != null) {
            BreedStyleKit.playClick()
            // hoveredFilterTab can only be non-null in the wide layout, where the tabs are drawn.
            filterMode = hoveredFilterTab!!
            scrollOffset = 0
            return true
        }
        if (filterHovered) {
            BreedStyleKit.playClick()
            filterMode = ParentFilterMode.values()[(filterMode.ordinal + 1) % ParentFilterMode.values().size]
            scrollOffset = 0
            return true
        }

        // On a scrollable list a press starts a drag; the slot click is resolved on release
        if (isInSlotList(mx, my) && maxScroll() > 0) {
            // Returning here skips the direct-select loop, so on a scrollable list a selection
            // happens only on release.
            dragList = true
            listDragMoved = false
            listDragStartY = mouseY
            listDragRemainder = 0.0
            // Null when the press lands in a gap or past the last card; that release then selects
            // nothing.
            pendingSlotClickUuid = slotAt(mx, my)?.uuid
            return true
        }

        val listX = guiLeft + 4
        val listY = guiTop + HEADER_H + 2
        val cx = listX + 6
        val cy = listY + 6
        val cols = columns()
        val ch = cardH()

        // Non-scrollable path: selects on the press itself, using the same grid geometry as
        // drawSlots.
        visibleSlots().forEachIndexed { i, slot ->
            val col = i % cols
            val row = i / cols
            val x = cx + col * (slotCardW + GAP)
            val y = cy + row * (ch + GAP) - scrollOffset
            if (mx !in x..<(x + slotCardW) || my !in y..<(y + ch)) return@forEachIndexed
            // A click on an unavailable card is consumed with no sound and no change to the
            // selection.
            if (unavailableReason(slot) != null) return true
            BreedStyleKit.playClick()
            // Clicking P1 promotes P2 into P1, clicking P2 clears it, otherwise the first empty
            // parent is filled, and with both full the new slot replaces P2. Example: P1=A, P2=B,
            // click A gives P1=B, P2=null.
            when {
                slot.uuid == selectedP1?.uuid -> { selectedP1 = selectedP2; selectedP2 = null }
                slot.uuid == selectedP2?.uuid -> { selectedP2 = null }
                selectedP1 == null -> { selectedP1 = slot }
                selectedP2 == null -> { selectedP2 = slot }
                else -> { selectedP2 = slot }
            }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            val pending = pendingSlotClickUuid
            // Counts as a click only when the list was not dragged and the release is on the pressed slot
            val clickedSlot = if (!listDragMoved && pending != null) slotAt(mouseX.toInt(), mouseY.toInt())?.takeIf { it.uuid == pending } else null
            // Drag state is reset on every left release that ends a list press, whether or not it
            // selects anything.
            dragList = false
            listDragMoved = false
            pendingSlotClickUuid = null
            listDragRemainder = 0.0
            // Uses the same selection rules as the press path, and also skips unavailable slots.
            if (clickedSlot != null && unavailableReason(clickedSlot) == null) {
                BreedStyleKit.playClick()
                when {
                    clickedSlot.uuid == selectedP1?.uuid -> { selectedP1 = selectedP2; selectedP2 = null }
                    clickedSlot.uuid == selectedP2?.uuid -> { selectedP2 = null }
                    selectedP1 == null -> { selectedP1 = clickedSlot }
                    selectedP2 == null -> { selectedP2 = clickedSlot }
                    else -> { selectedP2 = clickedSlot }
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && dragList) {
            // Measured from the press point, not summed from deltas; once past 3 px it stays moved
            // until release.
            if (kotlin.math.abs(mouseY - listDragStartY) > 3.0) listDragMoved = true
            // Each whole pixel of downward motion lowers scrollOffset by one and upward motion
            // raises it. For example, deltaY 2.5 scrolls 2 px and carries 0.5 into the next event.
            listDragRemainder += deltaY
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

    override fun method_25421() = false

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val listY = guiTop + HEADER_H + 2
        val listH = guiH - HEADER_H - FOOTER_H - 4
        if (mouseX.toInt() in (guiLeft + 4) until (guiLeft + guiW - 4) && mouseY.toInt() in listY until (listY + listH)) {
            // Moves 36 px per wheel unit, only while the pointer is over the list rectangle;
            // verticalAmount 1.0 scrolls up 36 px.
            scrollOffset = (scrollOffset - (verticalAmount * 36).toInt()).coerceIn(0, maxScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // keyCode 256 returns to BreedScreen even while the search box has focus.
        if (keyCode == 256) { goBack(); return true }
        if (searchFocused) {
            // keyCode 259 removes one character only while focused and non-empty; 257 or 335 end
            // focus and keep the text.
            if (keyCode == 259 && searchText.isNotEmpty()) {
                searchText = searchText.dropLast(1)
                scrollOffset = 0
                return true
            }
            if (keyCode == 257 || keyCode == 335) {
                searchFocused = false
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchFocused && !Character.isISOControl(chr)) {
            // Appends a non-control character and truncates to 32 characters; scroll resets so
            // results start at the top.
            searchText = (searchText + chr).take(32)
            scrollOffset = 0
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    private fun goBack() {
        // Opens a fresh BreedScreen, so this screen's selection, search and scroll are discarded.
        class_310.method_1551().method_1507(BreedScreen())
    }

    /**
     * The same 420 threshold also picks the card height through cardH().
     */
    private fun columns(): Int =
        if (guiW < 420) 1 else 2

    private fun cardH(): Int =
        if (columns() == 1) CARD_H_1C else CARD_H

    /**
     * Rows of cards and gaps plus 6 px of top padding, or 0 when nothing is visible. Example: 3
     * rows give 3*98 + 2*6 + 6 = 312.
     */
    private fun totalContentH(): Int {
        val visible = visibleSlots()
        val cols = columns()
        if (visible.isEmpty()) return 0
        val rows = (visible.size + cols - 1) / cols
        return rows * cardH() + (rows - 1) * GAP + 6
    }

    /**
     * Content height minus the list's inner height (listH - 12), floored at 0. With guiH 300,
     * listH is 182, so 312 - 170 = 142.
     */
    private fun maxScroll(): Int {
        val listH = guiH - HEADER_H - FOOTER_H - 4
        return (totalContentH() - (listH - 12)).coerceAtLeast(0)
    }

    private fun isInSlotList(mx: Int, my: Int): Boolean {
        val listY = guiTop + HEADER_H + 2
        val listH = guiH - HEADER_H - FOOTER_H - 4
        return mx in (guiLeft + 4) until (guiLeft + guiW - 4) && my in listY until (listY + listH)
    }

    /**
     * Finds the slot under a point arithmetically and returns null for gaps, points outside the
     * list, and empty cells after the last card. With slotCardW 291, localX 300 gives column 1 and
     * 300 % 297 = 3, inside the card; localX 293 gives column 0, but 293 ≥ 291 is a gap.
     */
    private fun slotAt(mx: Int, my: Int): BreedPartySlot? {
        if (!isInSlotList(mx, my)) return null
        val visible = visibleSlots()
        val listX = guiLeft + 4
        val listY = guiTop + HEADER_H + 2
        val cx = listX + 6
        val cy = listY + 6
        val cols = columns()
        val ch = cardH()
        val localX = mx - cx
        // Adding scrollOffset turns screen Y into content Y, matching how drawSlots subtracts it.
        val localY = my - cy + scrollOffset
        if (localX < 0 || localY < 0) return null
        val col = localX / (slotCardW + GAP)
        val row = localY / (ch + GAP)
        if (col !in 0 until cols || localX % (slotCardW + GAP) >= slotCardW || localY % (ch + GAP) >= ch) return null
        return visible.getOrNull(row * cols + col)
    }

    /**
     * Rebuilt on each call, so any change to search, filter or sort shows up on the next frame and
     * in every hit-test.
     */
    private fun visibleSlots(): List<BreedPartySlot> {
        // The trimmed, lowercased query matches as a substring of the display name, the species or
        // the nickname; a blank query matches everything.
        val q = searchText.trim().lowercase()
        val filtered = slots.filter { slot ->
            val info = slot.info
            val display = BreedUi.displayName(info.species).lowercase()
            val nick = info.nick.lowercase()
            val species = info.species.lowercase()
            val matchSearch = q.isBlank() || display.contains(q) || species.contains(q) || nick.contains(q)
            val matchFilter = when (filterMode) {
                ParentFilterMode.ALL -> true
                // unavailableReason only checks neutered, so AVAILABLE and NOT_NEUTERED keep the
                // same slots.
                ParentFilterMode.AVAILABLE -> unavailableReason(slot) == null
                ParentFilterMode.SHINY -> info.shiny
                ParentFilterMode.NOT_NEUTERED -> !info.neutered
                ParentFilterMode.MALE -> info.gender.uppercase() == "MALE"
                ParentFilterMode.FEMALE -> info.gender.uppercase() == "FEMALE"
            }
            matchSearch && matchFilter
        }
        return when (sortMode) {
            // sortedByDescending is stable, so equal IV totals keep party order. The other modes
            // pass comparator objects to sortedWith, and SHINY_FIRST's also receives this screen.
            ParentSortMode.IV_TOTAL -> filtered.sortedByDescending { ivTotal(it.info) }
            ParentSortMode.LEVEL -> filtered.sortedWith(BreedParentSelectScreenVisibleSlotsInlinedSortedByDescendingClosure2<BreedPartySlot>())
            ParentSortMode.SPECIES -> filtered.sortedWith(BreedParentSelectScreenVisibleSlotsInlinedSortedByClosure<BreedPartySlot>())
            ParentSortMode.SHINY_FIRST -> filtered.sortedWith(BreedParentSelectScreenVisibleSlotsInlinedThenByDescendingClosure<BreedPartySlot>(BreedParentSelectScreenVisibleSlotsInlinedCompareByDescendingClosure<BreedPartySlot>(), this))
        }
    }

    /**
     * Sum of the six IV fields, the same sum the tooltip shows.
     */
    internal fun ivTotal(info: BreedPokemonInfo): Int =
        info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe

    /**
     * A neutered slot gets the reason "Castrado", which is drawn on its card and blocks selecting
     * it on press or release.
     */
    private fun unavailableReason(slot: BreedPartySlot): String? =
        "Castrado".takeIf { slot.info.neutered }

    private fun drawEmptyResults(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val cx = x + w / 2
        ctx.method_27534(field_22793, class_2561.method_43470("Nenhum Pokemon encontrado"), cx, y + h / 2 - 14, BreedStyleKit.ACCENT_PINK)
        ctx.method_27534(field_22793, class_2561.method_43470("Ajuste a busca ou limpe os filtros."), cx, y + h / 2, BreedStyleKit.TEXT_SECONDARY)
        // Re-evaluated each frame while the list is empty; the press handler reads it to reset
        // search, filter and scroll.
        clearFiltersHovered = BreedStyleKit.drawActionButton(ctx, field_22793, cx - 56, y + h / 2 + 18, 112, 20, "Limpar filtros", mx, my, BreedStyleKit.ACCENT_PINK)
    }
}
