/*
 * Draws a scrollable ranked leaderboard panel from RankedClientData and lets the player move
 * through it with the mouse wheel or by dragging the list. method_25426 sizes and centres the
 * panel, works out how many rows fit, and asks RankedNetworking for data when no entries are
 * cached. method_25394 then draws the header, rows, scrollbar and footer. While drawing it records
 * which button and row the pointer is over, and the click handler reads those flags, so a click
 * acts on the last drawn state. scrollOffset is the index of the first visible entry; drawing,
 * dragging and wheel handling all share it and clamp it to 0..size-maxVisible.
 */
package com.veldanix.ranked.client

import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RankedLeaderboardScreen : class_437(class_2561.method_43470("Ranqueada - Classificacao")) {

    /**
     * Panel geometry; method_25426 recomputes all four from the current screen size, so these
     * starting values only hold until it runs.
     */
    private var guiLeft = 0
    private var guiTop = 0
    private var guiW = 390
    private var guiH = 280

    companion object {
        private const val GUI_W_MAX = 390
        private const val GUI_H_MAX = 280
        private const val HEADER_H = 30
        private const val FOOTER_H = 24
        private const val ENTRY_H = 16

        /**
         * Podium row backgrounds for positions 1 to 3, always drawn with alpha 180 rather than
         * opaque.
         */
        val GOLD_BG = RankedStyleKit.c(50, 40, 15, 255)
        val SILVER_BG = RankedStyleKit.c(35, 38, 42, 255)
        val BRONZE_BG = RankedStyleKit.c(42, 30, 18, 255)
    }

    /**
     * Rows that fit in the list area, set by method_25426; with the full 280 height it becomes
     * (280-30-24-18)/16 = 13, not 14.
     */
    private var maxVisible = 14
    private var listStartY = 0
    private var scrollOffset = 0
    private var backHovered = false
    private var closeHovered = false
    /**
     * Index into leaderboardEntries of the row under the pointer, or -1 when no row is under it;
     * reset at the start of every draw.
     */
    private var hoveredEntry = -1
    private var draggingList = false
    /**
     * Drag distance in pixels not yet turned into whole-row scroll steps; positive values move
     * toward later entries.
     */
    private var dragRemainder = 0.0

    private val skinCache: HashMap<UUID, class_2960> = HashMap()
    private val skinFetchStarted: HashSet<UUID> = HashSet()

    override fun method_25426() {
        super.method_25426()
        // Clamps the width to 260..390 with an 8 px margin per side: a 300 px screen gives 284, a
        // 1000 px screen gives 390. Below 276 px the 260 floor makes guiLeft negative.
        guiW = minOf(GUI_W_MAX, maxOf(260, this.field_22789 - 16))
        guiH = minOf(GUI_H_MAX, maxOf(180, this.field_22790 - 16))
        guiLeft = (this.field_22789 - guiW) / 2
        guiTop = (this.field_22790 - guiH) / 2

        // The list starts 16 px below the header, leaving room for the column titles and the
        // divider under them.
        listStartY = guiTop + HEADER_H + 16
        // Height left after header, footer and 18 px of spacing, divided into 16 px rows; a 180 px
        // panel gives 108/16 = 6 rows, and the result never drops below 4.
        maxVisible = ((guiH - HEADER_H - FOOTER_H - 18) / ENTRY_H).coerceAtLeast(4)

        // A request is only sent when nothing is cached, so reopening the screen shows the old
        // list until new data arrives some other way.
        if (RankedClientData.leaderboardEntries.isEmpty()) {
            RankedNetworking.requestLeaderboard()
        }
    }

    /**
     * Only moves back to the top; the entries themselves are always read fresh from
     * RankedClientData on each draw.
     */
    fun refreshData() {
        scrollOffset = 0
    }

    override fun method_25420(ctx: class_332, mx: Int, my: Int, delta: Float) {
        RankedStyleKit.drawDimBackground(ctx, this.field_22789, this.field_22790)
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        // Flags are cleared before drawing so that a button or row is only hovered if this frame's
        // drawing sets it again.
        backHovered = false; closeHovered = false; hoveredEntry = -1
        super.method_25394(ctx, mx, my, delta)
        val tr = field_22793
        val x = guiLeft; val y = guiTop; val w = guiW; val h = guiH

        RankedStyleKit.drawPanel(ctx, x, y, w, h, HEADER_H, FOOTER_H)
        RankedStyleKit.drawHeaderGradient(ctx, x, y + 2, w, HEADER_H - 2)
        ctx.method_51433(tr, "CLASSIFICACAO", x + 8, y + 6, RankedStyleKit.ACCENT_BLUE, true)

        val countText = "${RankedClientData.leaderboardTotalPlayers} jogadores"
        val countW = tr.method_1727(countText)
        ctx.method_51433(tr, countText, x + w - countW - 8, y + 6, RankedStyleKit.TEXT_DIM, true)

        // The back button is placed relative to the player-count text, so it shifts left as that
        // count grows wider.
        backHovered = RankedStyleKit.drawSmallButton(ctx, tr, x + w - countW - 56, y + 4, 40, 14, "Voltar", mx, my)

        val colY = y + HEADER_H + 2
        ctx.method_51433(tr, "#", x + 10, colY, RankedStyleKit.TEXT_DIM, true)
        ctx.method_51433(tr, "Jogador", x + 30, colY, RankedStyleKit.TEXT_DIM, true)
        // The Rank column starts at 46% of the panel width, and each row's badge uses the same x.
        val rankColX = x + (w * 0.46f).toInt()
        ctx.method_51433(tr, "Rank", rankColX, colY, RankedStyleKit.TEXT_DIM, true)
        ctx.method_51433(tr, "ELO", x + w - 50, colY, RankedStyleKit.TEXT_DIM, true)

        ctx.method_25294(x + 4, colY + 10, x + w - 4, colY + 11, RankedStyleKit.BORDER_COLOR)

        val entries = RankedClientData.leaderboardEntries
        val startY = listStartY

        ctx.method_44379(x + 2, startY, x + w - 2, startY + maxVisible * ENTRY_H)

        for (i in 0 until maxVisible) {
            val idx = scrollOffset + i
            if (idx >= entries.size) break
            val entry = entries[idx]
            val ey = startY + i * ENTRY_H
            val hov = mx in (x + 4) until (x + w - 4) && ey <= my && my < ey + ENTRY_H
            if (hov) hoveredEntry = idx

            // Checks run in order: the current player's tint beats podium colours, and podium rows
            // never show the hover or zebra shades.
            val bgColor = when {
                entry.isCurrentPlayer -> RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, 30)
                entry.position == 1 -> RankedStyleKit.withAlpha(GOLD_BG, 180)
                entry.position == 2 -> RankedStyleKit.withAlpha(SILVER_BG, 180)
                entry.position == 3 -> RankedStyleKit.withAlpha(BRONZE_BG, 180)
                hov -> RankedStyleKit.c(24, 28, 40, 255)
                idx % 2 == 0 -> RankedStyleKit.c(14, 16, 24, 255)
                else -> RankedStyleKit.c(16, 18, 28, 255)
            }
            ctx.method_25294(x + 4, ey, x + w - 4, ey + ENTRY_H, bgColor)

            if (entry.position <= 3) {
                val accentColor = when (entry.position) { 1 -> RankedStyleKit.ACCENT_GOLD; 2 -> RankedStyleKit.c(200, 210, 220, 255); 3 -> RankedStyleKit.c(200, 140, 60, 255); else -> RankedStyleKit.BORDER_COLOR }
                ctx.method_25294(x + 4, ey, x + 6, ey + ENTRY_H, accentColor)
            }
            // Drawn after the podium strip, so a podium row belonging to the current player shows
            // the blue strip.
            if (entry.isCurrentPlayer) ctx.method_25294(x + 4, ey, x + 6, ey + ENTRY_H, RankedStyleKit.ACCENT_BLUE)

            val posColor = when (entry.position) { 1 -> RankedStyleKit.ACCENT_GOLD; 2 -> RankedStyleKit.c(200, 210, 220, 255); 3 -> RankedStyleKit.c(200, 140, 60, 255); else -> RankedStyleKit.TEXT_SECONDARY }
            ctx.method_51433(tr, entry.position.toString(), x + 10, ey + 4, posColor, true)

            val nameColor = if (entry.isCurrentPlayer) RankedStyleKit.ACCENT_BLUE else RankedStyleKit.TEXT_PRIMARY
            ctx.method_51433(tr, entry.name, x + 30, ey + 4, nameColor, true)

            // A blank or "unranked" tier maps to "semclassificacao"; otherwise a positive division
            // is appended, so tierKey "k" with division 2 gives "k_2".
            val tierKey = if (entry.tierKey != "unranked" && entry.tierKey.isNotBlank()) {
                if (entry.division > 0) "${entry.tierKey}_${entry.division}" else entry.tierKey
            } else "semclassificacao"
            RankedStyleKit.drawRankBadge(ctx, tierKey, rankColX, ey + 3, 10)

            val eloText = "${entry.elo}"
            val eloW = tr.method_1727(eloText)
            ctx.method_51433(tr, eloText, x + w - eloW - 10, ey + 4, RankedStyleKit.TEXT_PRIMARY, true)

            // A gold line under third place sets the podium apart; it is skipped when that row is
            // the last visible one.
            if (entry.position == 3 && i < maxVisible - 1) ctx.method_25294(x + 8, ey + ENTRY_H - 1, x + w - 8, ey + ENTRY_H, RankedStyleKit.ACCENT_GOLD)
        }
        ctx.method_44380()

        if (entries.size > maxVisible) {
            val scrollBarX = x + w - 8; val scrollBarH = maxVisible * ENTRY_H
            // Thumb size is the visible fraction of the bar, at least 10 px: 13 rows of 52 entries
            // on a 208 px bar give 52 px, and at offset 39 (the maximum) the thumb sits 156 px
            // down.
            val thumbH = (maxVisible.toFloat() / entries.size * scrollBarH).toInt().coerceAtLeast(10)
            val maxScroll = (entries.size - maxVisible).coerceAtLeast(1)
            val thumbY = startY + ((scrollOffset.toFloat() / maxScroll) * (scrollBarH - thumbH)).toInt()
            ctx.method_25294(scrollBarX, startY, scrollBarX + 4, startY + scrollBarH, RankedStyleKit.c(15, 18, 28, 255))
            ctx.method_25294(scrollBarX, thumbY, scrollBarX + 4, thumbY + thumbH, RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, 150))
        }

        val footerY = y + h - FOOTER_H
        RankedStyleKit.drawFooterGradient(ctx, x, footerY, w, FOOTER_H)

        val myPos = RankedClientData.leaderboardPlayerPosition
        // The position is only shown when positive, so a value of 0 or below hides the line.
        if (myPos > 0) ctx.method_51433(tr, "Sua posicao: #$myPos", x + 8, footerY + 8, RankedStyleKit.ACCENT_BLUE, true)
        val myElo = "${RankedClientData.elo} ELO"
        // The ELO text ends 48 px before the right margin to leave room for the Fechar button.
        ctx.method_51433(tr, myElo, x + w - 8 - tr.method_1727(myElo) - 48, footerY + 8, RankedStyleKit.TEXT_PRIMARY, true)
        closeHovered = RankedStyleKit.drawSmallButton(ctx, tr, x + w - 52, footerY + 4, 44, 16, "Fechar", mx, my)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn != 0) return super.method_25402(mx, my, btn)
        // Resets the shared tab to 0 before opening a fresh RankedScreen.
        if (backHovered) { RankedStyleKit.playClick(); RankedClientData.selectedTab = 0; field_22787?.method_1507(RankedScreen()); return true }
        if (closeHovered) { RankedStyleKit.playClick(); method_25419(); return true }
        val entries = RankedClientData.leaderboardEntries
        val listBottom = listStartY + maxVisible * ENTRY_H
        // A drag only starts when the list overflows and the press lands inside the list area.
        if (entries.size > maxVisible && mx.toInt() in (guiLeft + 2) until (guiLeft + guiW - 2) && listStartY <= my.toInt() && my.toInt() < listBottom) {
            draggingList = true; dragRemainder = 0.0; return true
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25403(mx: Double, my: Double, btn: Int, deltaX: Double, deltaY: Double): Boolean {
        if (btn != 0 || !draggingList) return super.method_25403(mx, my, btn, deltaX, deltaY)
        // Subtracting deltaY means moving the pointer up scrolls toward later entries: a deltaY of
        // -20 makes the remainder 20, which advances one row and keeps 4.
        dragRemainder -= deltaY
        val entries = RankedClientData.leaderboardEntries; val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        // Turn accumulated drag distance into whole-row scroll steps
        while (dragRemainder >= ENTRY_H) { scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll); dragRemainder -= ENTRY_H.toDouble() }
        while (dragRemainder <= -ENTRY_H) { scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll); dragRemainder += ENTRY_H.toDouble() }
        return true
    }

    override fun method_25406(mx: Double, my: Double, btn: Int): Boolean {
        // Ending the drag clears the remainder so the next drag starts from zero.
        if (btn == 0 && draggingList) { draggingList = false; dragRemainder = 0.0; return true }
        return super.method_25406(mx, my, btn)
    }

    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        val entries = RankedClientData.leaderboardEntries; val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        // vAmt is truncated toward zero, so fractional wheel steps under 1 do not scroll; a
        // positive vAmt moves toward earlier entries.
        scrollOffset = (scrollOffset - vAmt.toInt()).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25421(): Boolean = false
}
