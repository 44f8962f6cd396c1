/*
 * Shows the player's ranked match history from RankedClientData.matchHistory on a fixed 584×424
 * canvas that CanvasTransform scales to the window. Each frame recomputes the transform and
 * converts the mouse into canvas coordinates. It then draws the header chips, a clipped scrolling
 * list of match cards and two footer buttons. The wheel and a left-button drag both move
 * scrollOffset, clamped to entries.size − maxVisible. The drag starts in the press handler, builds
 * up in the drag handler and ends on release. Click hit-testing repeats the footer geometry from
 * drawFooter, so the two must change together.
 */
package com.veldanix.ranked.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.ranked.common.payloads.RankedMatchHistoryEntry

import kotlin.math.max

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RankedHistoryScreen : class_437(RankedUi.kit("Histórico")) {
    /**
     * Maps window pixels to and from the fixed canvas; every hit test and draw call here uses
     * canvas coordinates.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * With the panel constants, the list card is at x 27, y 74, width 530, height 283.
     */
    private val listX = guiLeft + 15
    private val listY = guiTop + 40
    private val listW = guiW - 30
    private val listH = guiH - 40 - 57

    private val rowsStartY = listY + 10
    /**
     * (283 − 16) / 44 = 6 rows; integer division drops any partial row.
     */
    private val maxVisible = (listH - 10 - 6) / STRIDE

    /**
     * Index of the first visible entry; every handler keeps it within 0..maxScroll.
     */
    private var scrollOffset = 0

    /**
     * Cleared at the start of each frame, then set from drawFooter's return values.
     */
    private var backHovered = false
    private var closeHovered = false

    // arrastar para rolar a lista
    private var draggingList = false
    /**
     * Drag distance in canvas units not yet turned into a whole row step.
     */
    private var dragRemainder = 0.0

    /**
     * Only returns the list to the top; it does not request new data.
     */
    fun refreshData() { scrollOffset = 0 }

    override fun method_25426() {
        super.method_25426()
        // Computed here as well, so click handlers have a valid transform before the first frame
        // is drawn.
        tf.compute(field_22789, field_22790)
        // pede o histórico ao servidor só se ainda não houver dados
        if (RankedClientData.matchHistory.isEmpty()) {
            RankedNetworking.requestHistory()
        }
    }

    /**
     * Draws nothing; the panel drawn in render is the whole backdrop.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame so a window resize takes effect at once.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
        backHovered = false; closeHovered = false
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Everything between begin and end is drawn in canvas coordinates.
        tf.begin(ctx)

        RankedUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        RankedUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        RankedUi.drawPlaca(ctx, field_22793, "HISTÓRICO", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx)
        drawList(ctx, mx, my)
        drawFooter(ctx, mx, my)
        tf.end(ctx)
    }

    private fun drawHeader(ctx: class_332) {
        val tr = field_22793
        RankedUi.drawTexto(ctx, tr, "SUAS PARTIDAS", guiLeft + 15, guiTop + 22, RankedUi.TEXT_DIM)

        val chipY = guiTop + 16
        val entries = RankedClientData.matchHistory
        val countLabel = "${entries.size} PARTIDAS"
        // The chip is at least 92 wide; otherwise it is the text width plus 16 of padding.
        val countW = max(92, RankedUi.larguraTexto(tr, countLabel) + 16)
        val countX = guiLeft + guiW - 15 - countW
        RankedUi.drawPill(ctx, tr, countX, chipY, countW, 16, countLabel, RankedUi.CIANO)

        if (entries.isNotEmpty()) {
            // Only "win" and "loss" are counted, so draws, decays and other statuses appear in the
            // total but in neither tally.
            val wins = entries.count { it.status == "win" }
            val losses = entries.count { it.status == "loss" }
            val recLabel = "RECENTE: ${wins}V/${losses}D"
            val recW = max(92, RankedUi.larguraTexto(tr, recLabel) + 16)
            // The record chip sits 6 units to the left of the count chip.
            RankedUi.drawPill(ctx, tr, countX - 6 - recW, chipY, recW, 16, recLabel, RankedUi.ESMERALDA)
        }
    }

    private fun drawList(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        RankedUi.drawCardPalco(ctx, listX, listY, listW, listH, accent = RankedUi.AZUL)

        val entries = RankedClientData.matchHistory
        if (entries.isEmpty()) {
            RankedUi.drawTextoCentrado(ctx, tr, "NENHUMA PARTIDA ENCONTRADA",
                listX + listW / 2, listY + listH / 2 - 4, RankedUi.TEXT_DIM)
            return
        }

        // Clips the rows to the inside of the card so partly scrolled cards are cut off.
        tf.scissor(ctx, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
        for (i in 0 until maxVisible) {
            val idx = scrollOffset + i
            // Stops early when fewer entries remain than there are visible rows.
            if (idx >= entries.size) break
            drawHistoryEntry(ctx, listX + 8, rowsStartY + i * STRIDE, listW - 16, entries[idx], mx, my)
        }
        // Clipping is turned off before the scrollbar, which lies at the card's edge.
        ctx.method_44380()

        // For example, 10 entries with 6 visible gives maxScroll 4; with 6 or fewer entries no
        // scrollbar is drawn.
        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        if (maxScroll > 0)
            RankedUi.drawScrollbar(ctx, listX + listW - 6, rowsStartY, maxVisible * STRIDE, maxVisible, entries.size, scrollOffset, maxScroll)
    }

    private fun drawHistoryEntry(ctx: class_332, x: Int, y: Int, w: Int, entry: RankedMatchHistoryEntry, mx: Int, my: Int) {
        val tr = field_22793
        // Half-open bounds, so adjacent cards never share a hovered pixel.
        val hov = x <= mx && mx < x + w && y <= my && my < y + CARD_H

        // Maps each status to a colour and a short tag; any unknown status falls back to a dim
        // "?".
        val (accent, tag) = when (entry.status) {
            "win"    -> RankedUi.ESMERALDA to "V"
            "loss"   -> RankedUi.VERMELHO to "D"
            "draw"   -> RankedUi.TEXT_MUTED to "E"
            "decay"  -> RankedUi.LILAS to "DEC"
            "afk"    -> RankedUi.LARANJA to "AFK"
            "cancel" -> RankedUi.TEXT_DIM to "C"
            else     -> RankedUi.TEXT_DIM to "?"
        }

        RankedUi.drawCard(ctx, x, y, w, CARD_H, hov, accent)

        // linha 1: tag + vs + ... + tempo
        val tagW = RankedUi.larguraTexto(tr, tag) + 12
        RankedUi.drawPill(ctx, tr, x + 8, y + 8, tagW, 14, tag, accent)
        // The opponent name is cut to w − tagW − 140. This keeps the delta and time clear on the
        // right, with w = 530 − 16 = 514.
        RankedUi.drawTexto(ctx, tr, RankedUi.truncateKit(tr, "VS ${entry.enemyName}", w - tagW - 140),
            x + 8 + tagW + 8, y + 9, RankedUi.TEXT_PRIMARY)

        // linha 2: elo
        RankedUi.drawTexto(ctx, tr, "ELO: ${entry.elo}", x + 8, y + 25, RankedUi.TEXT_DIM)

        // tempo à direita
        val timeText = RankedStyleKit.formatTimeAgo(entry.timestamp)
        // The time text is right-aligned 12 units from the card's right edge.
        RankedUi.drawTexto(ctx, tr, timeText, x + w - 12 - RankedUi.larguraTexto(tr, timeText), y + 9, RankedUi.TEXT_DIM)

        // delta de elo à direita (alinhado à linha 1)
        val deltaText = RankedStyleKit.formatEloChange(entry.eloChange)
        val deltaColor = when {
            entry.eloChange > 0 -> RankedUi.ESMERALDA
            entry.eloChange < 0 -> RankedUi.VERMELHO
            else                -> RankedUi.TEXT_DIM
        }
        // The elo delta is right-aligned 60 units from the right edge, on the same row as the
        // time.
        RankedUi.drawTexto(ctx, tr, deltaText, x + w - 60 - RankedUi.larguraTexto(tr, deltaText), y + 9, deltaColor)
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Footer row at y 374. The 180-wide button pair is centred, so startX = 12 + (560 − 180) /
        // 2 = 202.
        val by = guiTop + guiH - 40

        val backW = 90; val closeW = 84; val gap = 6
        val total = backW + gap + closeW
        val startX = guiLeft + (guiW - total) / 2

        backHovered = RankedUi.drawActionButton(ctx, field_22793, startX, by, backW, 20, "Voltar", mx, my, RankedUi.TEXT_DIM)
        closeHovered = RankedUi.drawActionButton(ctx, field_22793, startX + backW + gap, by, closeW, 20, "Fechar", mx, my, RankedUi.TEXT_DIM)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go to the parent.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Repeats drawFooter's numbers: back covers x 202..291, close covers x 296..379, both y
        // 374..393.
        val total = 90 + 6 + 84
        val fbx = guiLeft + (guiW - total) / 2
        val fby = guiTop + guiH - 40
        if (mx in fbx..(fbx + 90 - 1) && my in fby..(fby + 19)) {
            // Going back resets the ranked tab to 0 before a fresh RankedScreen replaces this one.
            RankedUi.playClick(); RankedClientData.selectedTab = 0; field_22787?.method_1507(RankedScreen()); return true
        }
        if (mx in (fbx + 90 + 6)..(fbx + 90 + 6 + 84 - 1) && my in fby..(fby + 19)) { RankedUi.playClick(); method_25419(); return true }

        val entries = RankedClientData.matchHistory
        // A drag starts only when the list overflows and the press lands in the rows area below
        // rowsStartY.
        if (entries.size > maxVisible && mx in listX until (listX + listW) && my in rowsStartY until (listY + listH)) {
            draggingList = true; dragRemainder = 0.0; return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && draggingList) {
            // Dividing by tf.scale turns window pixels into canvas units. The sign flip makes an
            // upward drag scroll to later entries. For example, at scale 1 a deltaY of −100 gives
            // 100, which moves two rows and leaves 12.
            dragRemainder -= deltaY / tf.scale
            val entries = RankedClientData.matchHistory
            val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
            // Each whole stride moves one row, clamped per step, so at either end the remainder is
            // still used up.
            while (dragRemainder >= STRIDE) { scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll); dragRemainder -= STRIDE }
            while (dragRemainder <= -STRIDE) { scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll); dragRemainder += STRIDE }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Release ends the drag and throws away any partial stride.
        if (button == 0 && draggingList) { draggingList = false; dragRemainder = 0.0; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val entries = RankedClientData.matchHistory
        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        // The wheel amount is truncated to an Int, so each whole notch moves one row. A positive
        // amount moves toward the first entry.
        scrollOffset = (scrollOffset - verticalAmount.toInt()).coerceIn(0, maxScroll)
        return true
    }

    /**
     * The game keeps running while this screen is open.
     */
    override fun method_25421() = false

    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        /**
         * PANEL_W = 584 − 24 = 560 and PANEL_H = 424 − 34 − 10 = 380.
         */
        private const val PANEL_W = CANVAS_W - PANEL_X * 2
        private const val PANEL_H = CANVAS_H - PANEL_Y - 10

        private const val CARD_H = 38
        /**
         * A stride of 44 is the 38-unit card height plus a 6-unit gap; drag steps use the same
         * value.
         */
        private const val STRIDE = 44
    }
}
