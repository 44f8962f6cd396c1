/*
 * Renders a centred panel listing the ranked match history held in RankedClientData.matchHistory,
 * one coloured row per entry, with a header count, a back button, a close button and a footer
 * tally of wins and losses. method_25426 sizes the panel and the number of visible rows, and asks
 * RankedNetworking for history when the shared list is empty. method_25394 draws everything and
 * records which button lies under the pointer; the click handler reads those flags, so a click
 * acts on what the last drawn frame showed. The wheel and list dragging both move scrollOffset,
 * clamped to the list size.
 */
package com.veldanix.ranked.client

import com.veldanix.ranked.common.payloads.RankedMatchHistoryEntry
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RankedHistoryScreen : class_437(class_2561.method_43470("Ranqueada - Historico")) {

    /**
     * Start at the maxima; method_25426 recomputes all four layout values before anything is
     * drawn.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var guiLeft = 0
    private var guiTop = 0

    /**
     * Row count that fits the panel; derived from guiH in method_25426 and never below 2.
     */
    private var maxVisible = 6
    private var entriesStartY = 0
    private var scrollOffset = 0
    private var backHovered = false
    private var closeHovered = false

    private var draggingList = false
    /**
     * Drag distance in pixels not yet turned into whole-row scroll steps; cleared on press and
     * release.
     */
    private var dragRemainder = 0.0

    override fun method_25426() {
        super.method_25426()
        // Panel is field_22789 minus a 16 px margin, held between 260 and 390, then centred by the
        // next lines; e.g. 500 gives 390 and guiLeft 55.
        guiW = min(GUI_W_MAX, max(260, this.field_22789 - 16))
        guiH = min(GUI_H_MAX, max(180, this.field_22790 - 16))
        guiLeft = (this.field_22789 - guiW) / 2
        guiTop = (this.field_22790 - guiH) / 2
        entriesStartY = guiTop + HEADER_H + 4
        // Height left after header, footer and 8 px padding, in whole rows; e.g. guiH 280 gives
        // 218/34 = 6, guiH 184 gives 122/34 = 3.
        maxVisible = ((guiH - HEADER_H - FOOTER_H - 8) / ENTRY_H).coerceAtLeast(2)
        // Only an empty list triggers a request, so a list already held is shown as is.
        if (RankedClientData.matchHistory.isEmpty()) {
            RankedNetworking.requestHistory()
        }
    }

    fun refreshData() {
        scrollOffset = 0
    }

    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Draw our own dimmed background instead of the default one
        RankedStyleKit.drawDimBackground(guiGraphics, this.field_22789, this.field_22790)
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Cleared first so the flags describe only buttons drawn in this frame.
        backHovered = false
        closeHovered = false
        super.method_25394(guiGraphics, mouseX, mouseY, delta)
        val tr = this.field_22793
        val x = guiLeft
        val y = guiTop

        // ── Global styled panel ──
        RankedStyleKit.drawPanel(
            guiGraphics,
            x,
            y,
            guiW,
            guiH,
            headerH = HEADER_H,
            footerH = FOOTER_H
        )
        RankedStyleKit.drawHeaderGradient(guiGraphics, x, y + 2, guiW, HEADER_H - 2)
        guiGraphics.method_51433(tr, "HISTORICO DE PARTIDAS", x + 8, y + 6, RankedStyleKit.ACCENT_BLUE, true)
        val totalText = RankedClientData.matchHistory.size.toString() + " partidas"
        val totalW = tr.method_1727(totalText)
        guiGraphics.method_51433(tr, totalText, x + guiW - totalW - 8, y + 6, RankedStyleKit.TEXT_DIM, true)
        // Placed left of the count text: it ends at x + guiW - totalW - 16, leaving 8 px before
        // the text.
        backHovered = RankedStyleKit.drawSmallButton(
            guiGraphics,
            tr,
            x + guiW - totalW - 56,
            y + 4,
            40,
            14,
            "Voltar",
            mouseX,
            mouseY
        )

        // ── Entries ──
        val entries = RankedClientData.matchHistory
        val entryW = guiW - 12
        // The rectangle spans exactly maxVisible rows; method_44380 must come after the row loop
        // to close it.
        guiGraphics.method_44379(x + 2, entriesStartY, x + guiW - 2, entriesStartY + maxVisible * ENTRY_H)
        if (entries.isEmpty()) {
            guiGraphics.method_27534(
                tr,
                class_2561.method_43470("Nenhuma partida encontrada"),
                x + guiW / 2,
                entriesStartY + 40,
                RankedStyleKit.TEXT_DIM
            )
        }
        // Draws rows scrollOffset to scrollOffset + maxVisible - 1, stopping early at the end of
        // the list; an empty list draws none.
        for (i in 0 until maxVisible) {
            val idx = scrollOffset + i
            if (idx >= entries.size) break
            val entry = entries[idx]
            val entryY = entriesStartY + i * ENTRY_H
            drawHistoryEntry(guiGraphics, x + 4, entryY, entryW, ENTRY_H - 2, entry, mouseX, mouseY)
        }
        guiGraphics.method_44380()

        // Scroll bar
        if (entries.size > maxVisible) {
            val scrollBarX = x + guiW - 8
            val scrollBarH = maxVisible * ENTRY_H
            // Thumb height is the visible fraction of the track, at least 10 px; e.g. 10 entries,
            // 6 visible: track 204, thumb 122, maxScroll 4, and offset 2 puts the thumb 41 px
            // down.
            val thumbH = ((maxVisible.toFloat() / entries.size * scrollBarH).toInt()).coerceAtLeast(10)
            val maxScroll = (entries.size - maxVisible).coerceAtLeast(1)
            val thumbY = entriesStartY + (scrollOffset.toFloat() / maxScroll * (scrollBarH - thumbH)).toInt()
            guiGraphics.method_25294(
                scrollBarX,
                entriesStartY,
                scrollBarX + 4,
                entriesStartY + scrollBarH,
                RankedStyleKit.c(15, 18, 28, 255)
            )
            guiGraphics.method_25294(
                scrollBarX,
                thumbY,
                scrollBarX + 4,
                thumbY + thumbH,
                RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, 150)
            )
        }

        // ── Footer ──
        val footerY = y + guiH - FOOTER_H
        RankedStyleKit.drawFooterGradient(guiGraphics, x, footerY, guiW, FOOTER_H)
        // Counts cover the whole history list, not just the visible rows.
        val wins = entries.count { it.status == "win" }
        val losses = entries.count { it.status == "loss" }
        guiGraphics.method_51433(
            tr,
            "Recente: " + wins + "V / " + losses + "D",
            x + 8,
            footerY + 8,
            RankedStyleKit.TEXT_SECONDARY,
            true
        )
        closeHovered = RankedStyleKit.drawSmallButton(
            guiGraphics,
            tr,
            x + guiW - 52,
            footerY + 4,
            44,
            16,
            "Fechar",
            mouseX,
            mouseY
        )
    }

    private fun drawHistoryEntry(
        g: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        entry: RankedMatchHistoryEntry,
        mx: Int,
        my: Int
    ) {
        val tr = this.field_22793
        // Half-open bounds, so the pixel just past the row edge is not hovered.
        val hov = x <= mx && mx < x + w && y <= my && my < y + h
        // Each known status picks a background and an accent stripe; any other status falls back
        // to a neutral pair and the "?" badge below.
        val (bg, accent) = when (entry.status) {
            "win" -> RankedStyleKit.WIN_BG to RankedStyleKit.WIN_ACCENT
            "loss" -> RankedStyleKit.LOSS_BG to RankedStyleKit.LOSS_ACCENT
            "draw" -> RankedStyleKit.c(30, 30, 30, 255) to RankedStyleKit.DRAW_ACCENT
            "afk" -> RankedStyleKit.c(30, 20, 15, 255) to RankedStyleKit.ACCENT_ORANGE
            "cancel" -> RankedStyleKit.c(25, 25, 30, 255) to RankedStyleKit.TEXT_DIM
            "decay" -> RankedStyleKit.c(20, 15, 25, 255) to RankedStyleKit.ACCENT_PURPLE
            else -> RankedStyleKit.c(20, 22, 30, 255) to RankedStyleKit.TEXT_SECONDARY
        }
        val finalBg = if (hov) RankedStyleKit.lighten(bg, 10) else bg
        g.method_25294(x, y, x + w, y + h, finalBg)
        g.method_25294(x, y, x + 3, y + h, accent)

        val badgeText = when (entry.status) {
            "win" -> "V"; "loss" -> "D"; "draw" -> "E"; "afk" -> "AFK"; "cancel" -> "C"; "decay" -> "DEC"
            else -> "?"
        }
        // Badge is the text width plus 4 px padding per side; the opponent name starts 8 px past
        // the badge.
        val badgeW = tr.method_1727(badgeText) + 8
        val badgeX = x + 8
        val badgeY = y + 4
        g.method_25294(badgeX, badgeY, badgeX + badgeW, badgeY + 12, RankedStyleKit.withAlpha(accent, 80))
        RankedStyleKit.drawBorder(g, badgeX, badgeY, badgeW, 12, accent)
        g.method_27534(tr, class_2561.method_43470(badgeText), badgeX + badgeW / 2, badgeY + 2, accent)

        g.method_51433(tr, "vs " + entry.enemyName, x + badgeW + 16, y + 5, RankedStyleKit.TEXT_PRIMARY, true)

        val eloChangeText = RankedStyleKit.formatEloChange(entry.eloChange)
        val eloChangeColor = when {
            entry.eloChange > 0 -> RankedStyleKit.ACCENT_GREEN
            entry.eloChange < 0 -> RankedStyleKit.ACCENT_RED
            else -> RankedStyleKit.TEXT_DIM
        }
        val eloChangeW = tr.method_1727(eloChangeText)
        // Right-aligned 50 px from the row edge, while the time text below is right-aligned 4 px
        // from it.
        g.method_51433(tr, eloChangeText, x + w - eloChangeW - 50, y + 5, eloChangeColor, true)

        val timeText = RankedStyleKit.formatTimeAgo(entry.timestamp)
        val timeW = tr.method_1727(timeText)
        g.method_51433(tr, timeText, x + w - timeW - 4, y + 5, RankedStyleKit.TEXT_DIM, true)
        g.method_51433(tr, "ELO: " + entry.elo, x + 8, y + 19, RankedStyleKit.TEXT_DIM, true)

        g.method_25294(x + 3, y + h - 1, x + w, y + h, RankedStyleKit.c(30, 35, 50, 60))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; others go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (backHovered) {
            RankedStyleKit.playClick()
            // Resets the tab before opening RankedScreen, so the main screen opens on tab 0.
            RankedClientData.selectedTab = 0
            this.field_22787?.method_1507(RankedScreen())
            return true
        }
        if (closeHovered) {
            RankedStyleKit.playClick()
            this.method_25419()
            return true
        }
        val entries = RankedClientData.matchHistory
        val listBottom = entriesStartY + maxVisible * ENTRY_H
        // Dragging starts only when the list overflows and the press falls inside the list
        // rectangle; otherwise the press passes to the superclass.
        if (entries.size > maxVisible &&
            guiLeft + 2 <= mouseX.toInt() && mouseX.toInt() < guiLeft + guiW - 2 &&
            entriesStartY <= mouseY.toInt() && mouseY.toInt() < listBottom
        ) {
            draggingList = true
            dragRemainder = 0.0
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0 && draggingList) {
            // Subtracted, so dragging upward (negative dragY) grows the remainder and scrolls
            // forward; e.g. a drag of -40 moves one row and leaves 6.
            dragRemainder -= dragY
            val entries = RankedClientData.matchHistory
            val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
            while (dragRemainder >= ENTRY_H.toDouble()) {
                // The clamp holds the offset at the ends while the loop still drains the
                // remainder, so extra drag past an end is discarded.
                scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll)
                dragRemainder -= ENTRY_H.toDouble()
            }
            while (dragRemainder <= -ENTRY_H.toDouble()) {
                scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll)
                dragRemainder += ENTRY_H.toDouble()
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && draggingList) {
            draggingList = false
            dragRemainder = 0.0
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val entries = RankedClientData.matchHistory
        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        // Positive verticalAmount scrolls toward the top; toInt truncates, so amounts between -1
        // and 1 move nothing.
        scrollOffset = (scrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25421(): Boolean = false

    companion object {
        private const val GUI_W_MAX = 390
        private const val GUI_H_MAX = 280
        private const val HEADER_H = 30
        private const val FOOTER_H = 24
        /**
         * Row pitch in pixels: each row is drawn 2 px shorter, and drag steps and list height use
         * this value.
         */
        private const val ENTRY_H = 34
    }
}
