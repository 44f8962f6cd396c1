/*
 * Draws a scrollable ranked leaderboard on a fixed 584x424 canvas that CanvasTransform scales to
 * the window, with every position converted to canvas coordinates before hit-testing. Rows come
 * from the cached RankedClientData.leaderboardEntries, and a request is sent on init only while
 * that list is empty. Rendering draws the panel, header chips, a clipped table of at most
 * maxVisible rows starting at scrollOffset, and footer buttons. Mouse-wheel and left-button drag
 * both move scrollOffset in whole rows, clamped to 0..entries.size - maxVisible, and footer clicks
 * either go back to RankedScreen or close.
 */
package com.veldanix.ranked.client

import com.veldanix.breed.client.CanvasTransform
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Leaderboard da classificação ranqueada. Lista os jogadores com a
 * posição do jogador e o total de jogadores. Top 3 destacado com cor
 * metálica, "você" destacado em azul.
 */
@Environment(EnvType.CLIENT)
class RankedLeaderboardScreen : class_437(RankedUi.kit("Classificação")) {

    /**
     * Maps window pixels to canvas pixels; it is recomputed on init and on every render so that
     * resizes take effect before drawing and before hit-testing.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    private val listX = guiLeft + 15
    private val listY = guiTop + 40
    private val listW = 530
    private val listH = 283
    private val rowsStartY = listY + 32
    /**
     * Whole rows that fit below the column header and divider: (283 - 32 - 6) / 25 = 9.8, which
     * truncates to 9.
     */
    private val maxVisible = (listH - 32 - 6) / (ROW_H)

    /**
     * Index of the first visible entry, kept in 0..entries.size - maxVisible by the wheel and drag
     * handlers.
     */
    private var scrollOffset = 0
    private var backHovered = false
    private var closeHovered = false
    private var draggingList = false
    /**
     * Accumulated drag distance in canvas pixels that has not yet reached a full row, so slow
     * drags still add up to row steps.
     */
    private var dragRemainder = 0.0

    override fun method_25426() {
        super.method_25426()
        tf.compute(this.field_22789, this.field_22790)
        // Cached entries are reused when present, so reopening the screen shows the old list
        // without sending a new request.
        if (RankedClientData.leaderboardEntries.isEmpty()) RankedNetworking.requestLeaderboard()
    }

    fun refreshData() { scrollOffset = 0 }

    // sem fundo
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(this.field_22789, this.field_22790)
        // Hover checks use canvas-space mouse coordinates, matching the coordinates that the
        // drawing code uses.
        val lx = tf.localX(mouseX.toDouble()).toInt(); val ly = tf.localY(mouseY.toDouble()).toInt()
        backHovered = false; closeHovered = false
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        tf.begin(ctx)

        RankedUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        RankedUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        RankedUi.drawPlaca(ctx, field_22793, "CLASSIFICAÇÃO", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx)
        drawTable(ctx, lx, ly)
        drawFooter(ctx, lx, ly)

        tf.end(ctx)
    }

    private fun drawHeader(ctx: class_332) {
        val tr = field_22793
        RankedUi.drawTexto(ctx, tr, "TOP JOGADORES", guiLeft + 15, guiTop + 22, RankedUi.TEXT_DIM)
        // chips à direita: total de jogadores + sua posição
        val chipY = guiTop + 16
        val count = "${RankedClientData.leaderboardTotalPlayers} JOGADORES"
        // Chips are at least 92 px wide, and wider for long text with 8 px of padding on each
        // side; they are laid out right to left from the panel's right edge.
        val countW = maxOf(92, RankedUi.larguraTexto(tr, count) + 16)
        val countX = guiLeft + guiW - 15 - countW
        RankedUi.drawPill(ctx, tr, countX, chipY, countW, 16, count, RankedUi.CIANO)

        val myPos = RankedClientData.leaderboardPlayerPosition
        // The position chip is hidden when the position is 0 or negative, and it sits 6 px to the
        // left of the count chip.
        if (myPos > 0) {
            val posTxt = "SUA POSIÇÃO: #$myPos"
            val posW = maxOf(92, RankedUi.larguraTexto(tr, posTxt) + 16)
            val posX = countX - 6 - posW
            RankedUi.drawPill(ctx, tr, posX, chipY, posW, 16, posTxt, RankedUi.AZUL)
        }
    }

    private fun drawTable(ctx: class_332, lx: Int, ly: Int) {
        val tr = field_22793
        RankedUi.drawCardPalco(ctx, listX, listY, listW, listH, accent = RankedUi.DOURADO)
        val colPos = listX + 14
        RankedUi.drawTexto(ctx, tr, "#", colPos, listY + 12, RankedUi.TEXT_DIM)
        RankedUi.drawTexto(ctx, tr, "JOGADOR", listX + 36, listY + 12, RankedUi.TEXT_DIM)
        RankedUi.drawTexto(ctx, tr, "RANK", listX + 240, listY + 12, RankedUi.TEXT_DIM)
        RankedUi.drawTexto(ctx, tr, "ELO", listX + listW - 14 - RankedUi.larguraTexto(tr, "ELO"), listY + 12, RankedUi.TEXT_DIM)
        ctx.method_25294(listX + 8, listY + 24, listX + listW - 8, listY + 25, RankedUi.DIVISOR)

        val entries = RankedClientData.leaderboardEntries
        // The scissor is set only after this check, so the early return never leaves clipping
        // active.
        if (entries.isEmpty()) {
            RankedUi.drawTextoCentrado(ctx, tr, "CARREGANDO...", listX + listW / 2, listY + listH / 2 - 4, RankedUi.TEXT_DIM)
            return
        }

        // Recorte da área das linhas, dentro das bordas do card.
        tf.scissor(ctx, listX + 1, listY + 26, listX + listW - 1, listY + listH - 1)
        for (i in 0 until maxVisible) {
            val idx = scrollOffset + i
            if (idx >= entries.size) break
            val e = entries[idx]
            val ry = rowsStartY + i * ROW_H
            // The hover rectangle is the same 20 px band (ry - 4 to ry + 16) that the highlight
            // fills inside the 25 px row.
            val rowHovered = lx in (listX + 8) until (listX + listW - 8) && ly in (ry - 4) until (ry + 16)
            // Estado da linha
            if (e.isCurrentPlayer) {
                ctx.method_25294(listX + 8, ry - 4, listX + listW - 8, ry + 16, RankedUi.c(20, 34, 64))
                ctx.method_25294(listX + 8, ry - 4, listX + listW - 8, ry - 3, RankedUi.HOVER_AZUL)
                ctx.method_25294(listX + 8, ry + 15, listX + listW - 8, ry + 16, RankedUi.HOVER_AZUL)
            } else if (e.position <= 3) {
                val m = podiumColor(e.position)
                ctx.method_25294(listX + 8, ry - 4, listX + listW - 8, ry + 16, RankedUi.withAlpha(m, 40))
                ctx.method_25294(listX + 8, ry - 4, listX + 10, ry + 16, m) // barra lateral
            } else if (rowHovered) {
                ctx.method_25294(listX + 8, ry - 4, listX + listW - 8, ry + 16, RankedUi.c(24, 32, 48))
            }

            // Posição + troféu do líder
            val posColor = if (e.position <= 3) podiumColor(e.position) else RankedUi.TEXT_DIM
            RankedUi.drawTexto(ctx, tr, "${e.position}", listX + 14, ry, posColor)
            if (e.position == 1) RankedStyleKit.drawTrophy(ctx, listX + 24, ry - 1, size = 10)
            // Nome
            val nameColor = if (e.isCurrentPlayer) RankedUi.AZUL_CLARO else RankedUi.TEXT_PRIMARY
            // The name is capped at 194 px, which leaves 10 px before the RANK column that starts
            // 204 px to the right of the name.
            RankedUi.drawTexto(ctx, tr, RankedUi.truncateKit(tr, e.name, 194), listX + 36, ry, nameColor)
            // Badge de rank compacto (ícone 10px)
            val tier = if (e.tierKey == "unranked" || e.tierKey.isBlank()) "semclassificacao" else if (e.division > 0) "${e.tierKey}_${e.division}" else e.tierKey
            RankedStyleKit.drawRankBadge(ctx, tier, listX + 240, ry - 1, displayHeight = 10)
            // ELO
            val eloTxt = "${e.elo}"
            RankedUi.drawTexto(ctx, tr, eloTxt, listX + listW - 14 - RankedUi.larguraTexto(tr, eloTxt), ry,
                if (e.position <= 3) RankedUi.DOURADO else RankedUi.TEXT_PRIMARY)
        }
        // Ends the clipping that was started before the row loop.
        ctx.method_44380()

        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        // The scrollbar appears only when entries exceed 9. Its track starts at rowsStartY - 4
        // (102) and is 9 * 25 = 225 px tall.
        if (maxScroll > 0) RankedUi.drawScrollbar(ctx, listX + listW - 6, rowsStartY - 4, maxVisible * ROW_H, maxVisible, entries.size, scrollOffset, maxScroll)
    }

    private fun drawFooter(ctx: class_332, lx: Int, ly: Int) {
        val by = guiTop + 340
        // With a panel 560 wide, the two buttons span 180 px centred at bx = 12 + 190 = 202;
        // Fechar starts 96 px later at 298.
        var bx = guiLeft + (guiW - 180) / 2
        backHovered = RankedUi.drawActionButton(ctx, field_22793, bx, by, 90, 20, "Voltar", lx, ly, RankedUi.TEXT_DIM)
        bx += 96
        closeHovered = RankedUi.drawActionButton(ctx, field_22793, bx, by, 84, 20, "Fechar", lx, ly, RankedUi.TEXT_DIM)
    }

    private fun podiumColor(position: Int): Int = when (position) {
        1 -> RankedUi.DOURADO; 2 -> RankedUi.PRATA; 3 -> RankedUi.BRONZE; else -> RankedUi.TEXT_DIM
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val lx = tf.localX(mouseX).toInt(); val ly = tf.localY(mouseY).toInt()
        // These coordinates must match drawFooter, because clicks are tested here by recomputing
        // the rectangles instead of reading the hover flags.
        val by = guiTop + 340
        val bx = guiLeft + (guiW - 180) / 2
        // Voltar
        if (lx in bx until (bx + 90) && ly in by until (by + 20)) {
            // Resets the selected tab to 0 before opening RankedScreen.
            RankedUi.playClick(); RankedClientData.selectedTab = 0
            this.field_22787?.method_1507(RankedScreen()); return true
        }
        // Fechar
        if (lx in (bx + 96) until (bx + 180) && ly in by until (by + 20)) {
            RankedUi.playClick(); method_25419(); return true
        }
        // arrastar a lista
        if (RankedClientData.leaderboardEntries.size > maxVisible && lx in listX until listX + listW && ly in (rowsStartY - 4) until (listY + listH)) {
            draggingList = true; dragRemainder = 0.0; return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (button == 0 && draggingList) {
            // The drag delta is converted to canvas pixels, and its sign is inverted so that
            // dragging up scrolls toward later entries. For example, a 30 px upward drag gives one
            // row step with 5 px carried over.
            dragRemainder -= dy / tf.scale
            val maxScroll = (RankedClientData.leaderboardEntries.size - maxVisible).coerceAtLeast(0)
            // Each full row of accumulated drag moves the offset by one, clamped, so overshooting
            // past an end is consumed without moving further.
            while (dragRemainder >= ROW_H) { scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll); dragRemainder -= ROW_H }
            while (dragRemainder <= -ROW_H) { scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll); dragRemainder += ROW_H }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing clears the leftover drag, so the next drag starts from zero.
        if (button == 0 && draggingList) { draggingList = false; dragRemainder = 0.0; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val maxScroll = (RankedClientData.leaderboardEntries.size - maxVisible).coerceAtLeast(0)
        // verticalAmount is truncated to an integer, so a wheel step of 1.0 moves one row back and
        // fractional amounts below 1 do nothing. The event is always consumed.
        scrollOffset = (scrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25421(): Boolean = false

    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380
        /**
         * Row pitch in canvas pixels, shared by layout, the visible-row count, scrolling and drag
         * steps.
         */
        private const val ROW_H = 25
    }
}
