/*
 * Draws a fixed 584x424 leaderboard canvas scaled by CanvasTransform, and translates mouse input
 * into that same logical space. Each frame it rebuilds the hover flags and the tab rectangles that
 * the click handler reads afterwards, so the click hit-tests use the geometry from the most recent
 * draw. The rows come from the shared BattleFactoryClientData. Changing the mode clears that data
 * and sends a RequestLeaderboardPayload, and the table shows a loading text until the entries are
 * filled again. Scrolling works by wheel or by dragging, and both clamp one offset to the range
 * 0..entries.size - maxVisible.
 */
package com.veldanix.battlefactory.client

import com.veldanix.battlefactory.common.payloads.LeaderboardEntry
import com.veldanix.battlefactory.common.payloads.RequestLeaderboardPayload
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.util.CurrencyFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela de Leaderboard: canvas fixo 584x424 escalado por [CanvasTransform],
 * placa “LEADERBOARD”, abas de modo, tabela de ranking rolável e botões
 * Voltar/Fechar. As coordenadas do mouse são traduzidas para o espaço lógico.
 */
@Environment(EnvType.CLIENT)
class BattleFactoryLeaderboardScreen : class_437(BattleFactoryUi.kit("Leaderboard")) {

    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380

        /**
         * Fixed pitch of one table row in logical pixels, used for row placement, the scrollbar
         * height and drag steps.
         */
        private const val ROW_H = 23

        private val MODE_TABS = arrayOf("Normal", "Speedrunner", "Infinita")
        /**
         * Parallel to MODE_TABS by index, and selectedModeTab indexes both; these keys are sent to
         * the server and matched in drawTable and formatScore.
         */
        private val MODE_KEYS = arrayOf("NORMAL", "SPEEDRUNNER", "INFINITE")
    }

    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * With the panel constants these give listX 27, listY 98, listW 530 and listH 259. Rows start
     * at y 130, and maxVisible is (259 - 38) / 23 = 9 rows.
     */
    private val listX = guiLeft + 15
    private val listY = guiTop + 64
    private val listW = PANEL_W - 30
    private val listH = PANEL_H - 121
    private val rowsStartY = listY + 32
    private val maxVisible = (listH - 32 - 6) / ROW_H

    /**
     * Index of the first visible entry. Every writer clamps it so it never drops below 0.
     */
    private var scrollOffset = 0
    private var selectedModeTab = 0
    private var hoveredModeTab = -1
    private var towerTabHovered = false
    private var draggingList = false
    /**
     * Accumulates fractional drag distance in logical pixels until it amounts to a full row.
     */
    private var dragRemainder = 0.0

    /** Retângulos (coords lógicas) coletados ao desenhar, reusados no clique. */
    private val modeTabRects = Array(MODE_TABS.size) { IntArray(4) }
    /**
     * Starts as all zeros, so before the first draw it has zero width and dentro never matches it.
     */
    private val towerTabRect = IntArray(4)
    private var closeHovered = false

    /**
     * Half-open hit test on an {x, y, w, h} rectangle, so a pixel on the right or bottom edge
     * falls outside.
     */
    private fun dentro(r: IntArray, mx: Int, my: Int): Boolean =
        mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])

    /**
     * Recomputes the transform for the current window size and asks the server for the selected
     * mode's rows as soon as the screen is set up.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        requestLeaderboard(MODE_KEYS[selectedModeTab])
    }

    private fun requestLeaderboard(mode: String) {
        ClientPlayNetworking.send(RequestLeaderboardPayload(mode))
    }

    /**
     * Only resets the scroll position to the top; the entries themselves are read live from
     * BattleFactoryClientData on each draw.
     */
    fun refreshData() { scrollOffset = 0 }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Sem fundo/borrão para não embaçar o canvas pixel-perfect.
    }

    /**
     * The hover flags are cleared before any drawing, because drawModeTabs and drawFooter set them
     * again during this frame.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Computed on every frame as well as on setup, so a change in window size takes effect
        // without reopening the screen.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        towerTabHovered = false; closeHovered = false; hoveredModeTab = -1

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        // Everything between begin and end is drawn in canvas coordinates, which is why the mouse
        // is converted with localX/localY first.
        tf.begin(ctx)
        BattleFactoryUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        BattleFactoryUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        BattleFactoryUi.drawPlaca(ctx, field_22793, "LEADERBOARD", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx, mx, my)
        drawModeTabs(ctx, mx, my)
        drawTable(ctx, mx, my)
        drawFooter(ctx, mx, my)
        tf.end(ctx)
    }

    // ── Header: título + saldo de BP ───────────────────────────────────
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793

        // Linha superior: título da seção + badge de BP
        BattleFactoryUi.drawTexto(ctx, tr, "TOP JOGADORES", guiLeft + 15, guiTop + 22, BattleFactoryUi.TEXT_DIM)
        val bpLabel = "${CurrencyFormatter.format((BattleFactoryClientData.bpBalance.toLong()))} BP"
        // The badge is the label width plus 28 of padding, but never narrower than 96. It is
        // right-aligned 15 px inside the panel.
        val bpW = maxOf(96, BattleFactoryUi.larguraTexto(tr, bpLabel) + 28)
        BattleFactoryUi.drawPillBadge(
            ctx, tr, guiLeft + guiW - 15 - bpW, guiTop + 16, bpW, 16, bpLabel,
            BattleFactoryUi.DOURADO, BattleFactoryUi.BADGE_BP
        )

    }

    // ── Abas de modo ───────────────────────────────────────────────────
    private fun drawModeTabs(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        var bx = guiLeft + 15
        for (i in MODE_TABS.indices) {
            val tw = BattleFactoryUi.larguraTexto(tr, MODE_TABS[i].uppercase()) + 16
            val active = i == selectedModeTab
            // The active tab gets -1 as its mouse position, so it never reports hover and cannot
            // be chosen again. It is then overdrawn with a border and lighter text.
            val hov = BattleFactoryUi.drawActionButton(
                ctx, tr, bx, guiTop + 40, tw, 16, MODE_TABS[i], if (active) -1 else mx, if (active) -1 else my,
                if (active) BattleFactoryUi.LARANJA else BattleFactoryUi.TEXT_MUTED
            )
            if (active) {
                BattleFactoryUi.drawBorda(ctx, bx, guiTop + 40, tw, 16, BattleFactoryUi.HOVER_AZUL)
                BattleFactoryUi.drawTextoCentrado(
                    ctx, tr, MODE_TABS[i], bx + tw / 2, guiTop + 40 + 5, BattleFactoryUi.LARANJA_CLARO
                )
            }
            // Stores the rectangle just drawn so that method_25402 hit-tests the same geometry.
            // Tabs are laid out left to right with a 6 px gap.
            modeTabRects[i][0] = bx; modeTabRects[i][1] = guiTop + 40; modeTabRects[i][2] = tw; modeTabRects[i][3] = 16
            if (hov) { hoveredModeTab = i }
            bx += tw + 6
        }
        // Tab explícita para retornar à torre (fecha o leaderboard e reabre o menu principal).
        val tbw = BattleFactoryUi.larguraTexto(tr, "TOWER") + 16
        // Right-aligned on the same row as the mode tabs; its rectangle is stored in towerTabRect
        // for the click handler.
        towerTabHovered = BattleFactoryUi.drawActionButton(
            ctx, tr, guiLeft + guiW - 15 - tbw, guiTop + 40, tbw, 16, "Tower", mx, my,
            BattleFactoryUi.ACO
        )
        towerTabRect[0] = guiLeft + guiW - 15 - tbw; towerTabRect[1] = guiTop + 40; towerTabRect[2] = tbw; towerTabRect[3] = 16
    }

    // ── Tabela (pódio + ranks 4+) ──────────────────────────────────────
    private fun drawTable(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        BattleFactoryUi.drawCardPalco(ctx, listX, listY, listW, listH, accent = BattleFactoryUi.DOURADO)

        val mode = MODE_KEYS[selectedModeTab]
        // Only the column title depends on the mode; formatScore chooses the value shown under it.
        val scoreHeader = when (mode) {
            "SPEEDRUNNER" -> "TEMPO"
            "INFINITE" -> "ANDAR"
            else -> "VITÓRIAS"
        }

        // Cabeçalho das colunas
        BattleFactoryUi.drawTexto(ctx, tr, "#", listX + 14, listY + 12, BattleFactoryUi.TEXT_DIM)
        BattleFactoryUi.drawTexto(ctx, tr, "JOGADOR", listX + 36, listY + 12, BattleFactoryUi.TEXT_DIM)
        BattleFactoryUi.drawTexto(
            ctx, tr, scoreHeader, listX + listW - 14 - BattleFactoryUi.larguraTexto(tr, scoreHeader), listY + 12,
            BattleFactoryUi.TEXT_DIM
        )
        ctx.method_25294(listX + 8, listY + 24, listX + listW - 8, listY + 25, BattleFactoryUi.DIVISOR)

        val entries = BattleFactoryClientData.leaderboardEntries
        // An empty list is treated as loading. This covers the time between a mode switch, which
        // clears the list, and the arrival of the response.
        if (entries.isEmpty()) {
            BattleFactoryUi.drawTextoCentrado(
                ctx, tr, "CARREGANDO...", listX + listW / 2, listY + listH / 2 - 4, BattleFactoryUi.TEXT_DIM
            )
            drawMyPosition(ctx); return
        }

        // Clips the rows to the inside of the card below the column divider. The early return
        // above comes before this, so the clip is opened only when it is released after the loop.
        tf.scissor(ctx, listX + 1, listY + 26, listX + listW - 1, listY + listH - 1)
        // Draws at most maxVisible rows starting at scrollOffset, and stops early at the end of
        // the list. For example, 12 entries with offset 3 draw entries 3 through 11.
        for (i in 0 until maxVisible) {
            val idx = scrollOffset + i
            val entry = entries.getOrNull(idx) ?: break
            val rowY = rowsStartY + i * ROW_H
            // The hover band runs from rowY - 4 to rowY + 14, 18 px of each 23 px row, and it
            // matches the highlight fills below.
            val hov = mx in (listX + 8) until (listX + listW - 8) && my in (rowY - 4) until (rowY + 14)

            // Destaque do jogador local; top 3 com tons de medalha; demais só no hover
            if (entry.isCurrentPlayer) {
                ctx.method_25294(
                    listX + 8, rowY - 4, listX + listW - 8, rowY + 14,
                    BattleFactoryUi.c(14, 42, 48)
                )
                ctx.method_25294(
                    listX + 8, rowY - 4, listX + listW - 8, rowY - 4 + 1,
                    BattleFactoryUi.HOVER_AZUL
                )
                ctx.method_25294(
                    listX + 8, rowY + 14 - 1, listX + listW - 8, rowY + 14,
                    BattleFactoryUi.HOVER_AZUL
                )
            } else if (entry.rank <= 3) {
                val c = podiumColor(entry.rank)
                ctx.method_25294(
                    listX + 8, rowY - 4, listX + listW - 8, rowY + 14,
                    BattleFactoryUi.withAlpha(c, 40)
                )
                ctx.method_25294(listX + 8, rowY - 4, listX + 10, rowY + 14, c)
            } else if (hov) {
                ctx.method_25294(
                    listX + 8,
                    rowY - 4,
                    listX + listW - 8,
                    rowY + 14,
                    BattleFactoryUi.c(20, 28, 34)
                )
            }

            // Rank (cor de pódio para o top 3, neutro para os demais)
            val posColor = if (entry.rank <= 3) podiumColor(entry.rank) else BattleFactoryUi.TEXT_DIM
            BattleFactoryUi.drawTexto(ctx, tr, "${entry.rank}", listX + 14, rowY, posColor)

            // Ícone de troféu para o #1 (sem emoji). Demais posições ficam só com o número.
            var nameX = listX + 36
            // Only rank 1 gets the trophy badge, and its name moves 4 px right to make room.
            if (entry.rank == 1) {
                BattleFactoryUi.drawBadge(ctx, BattleFactoryUi.BADGE_TROFEU, listX + 22, rowY - 2, 12)
                nameX = listX + 40
            }

            // Nome (destaque se for o jogador atual)
            val nameColor = if (entry.isCurrentPlayer) BattleFactoryUi.ACO_CLARO else BattleFactoryUi.TEXT_PRIMARY
            BattleFactoryUi.drawTexto(
                ctx, tr, BattleFactoryUi.truncateKit(tr, entry.name, 240),
                nameX, rowY, nameColor
            )

            // Pontuação formatada (+ estrelas do tier, onde aplicável)
            val scoreDisplay = formatScore(entry)
            val scoreW = BattleFactoryUi.larguraTexto(tr, scoreDisplay)
            val tier = BattleFactoryStyleKit.getRankTier(entry.rank)
            // Stars sit to the left of the score: tier * 10 px of stars plus an 8 px gap. With a
            // score 30 px wide and tier 2, they start at x 557 - 14 - 30 - 20 - 8 = 485.
            if (tier > 0) BattleFactoryStyleKit.drawStars(
                ctx, tier, listX + listW - 14 - scoreW - tier * 10 - 8, rowY, 8
            )
            BattleFactoryUi.drawTexto(
                ctx, tr, scoreDisplay, listX + listW - 14 - scoreW, rowY,
                if (entry.rank <= 3 || entry.isCurrentPlayer) BattleFactoryUi.DOURADO else BattleFactoryUi.TEXT_PRIMARY
            )
        }
        ctx.method_44380()

        // The scrollbar shows only when there are more entries than fit on screen. For example, 15
        // entries with 9 visible allow an offset from 0 to 6.
        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        if (maxScroll > 0) {
            BattleFactoryUi.drawScrollbar(
                ctx, listX + listW - 6, rowsStartY - 4, maxVisible * ROW_H, maxVisible, entries.size, scrollOffset, maxScroll
            )
        }
        // Drawn after the clip is released, so the footer line near the bottom of the card is not
        // cut off.
        drawMyPosition(ctx)
    }

    private fun drawMyPosition(ctx: class_332) {
        val rank = BattleFactoryClientData.playerRank
        // A rank of zero or less hides the line; the mode-switch click sets -1 so the previous
        // mode's rank is not shown.
        if (rank > 0) {
            BattleFactoryUi.drawTextoCentrado(
                ctx, field_22793, "SUA POSIÇÃO: #$rank", listX + listW / 2, listY + listH - 14, BattleFactoryUi.DOURADO
            )
        }
    }

    /**
     * Chooses the format from the selected tab, not from the entry. SPEEDRUNNER treats scoreValue
     * as seconds, so 125 gives "02:05". The other modes format highestFloor, and INFINITE adds the
     * ANDAR prefix.
     */
    private fun formatScore(entry: LeaderboardEntry): String {
        val mode = MODE_KEYS[selectedModeTab]
        return when (mode) {
            "SPEEDRUNNER" -> {
                val total = entry.scoreValue
                val m = total / 60; val s = total % 60
                String.format("%02d:%02d", m, s)
            }
            "INFINITE" -> "ANDAR ${CurrencyFormatter.format(entry.highestFloor.toLong())}"
            else -> CurrencyFormatter.format(entry.highestFloor.toLong())
        }
    }

    /**
     * Ranks 1 to 3 map to gold, silver and bronze. Any other rank gets the neutral dim color,
     * which drawTable uses for ranks above 3.
     */
    private fun podiumColor(rank: Int) = when (rank) {
        1 -> BattleFactoryUi.DOURADO
        2 -> BattleFactoryUi.PRATA
        3 -> BattleFactoryUi.BRONZE
        else -> BattleFactoryUi.TEXT_DIM
    }

    // ── Footer: VOLTAR / FECHAR ────────────────────────────────────────
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // The two buttons, 90 and 84 px wide with a 6 px gap, are centered in the panel. That is
        // 180 px in total, so Voltar starts at x 202 and y 374, and Fechar at x 298. method_25402
        // repeats these numbers, so both places must change together.
        val by = guiTop + 340
        val total = 90 + 6 + 84
        var bx = guiLeft + (PANEL_W - total) / 2

        // VOLTAR primeiro: reabre o menu principal.
        val voltar = BattleFactoryUi.drawActionButton(
            ctx, tr, bx, by, 90, 20, "Voltar", mx, my,
            BattleFactoryUi.TEXT_DIM
        )
        // Voltar shares the flag with the Tower tab because a click on either opens the same
        // BattleFactoryScreen.
        towerTabHovered = towerTabHovered || voltar
        bx += 90 + 6
        closeHovered = BattleFactoryUi.drawActionButton(
            ctx, tr, bx, by, 84, 20, "Fechar", mx, my,
            BattleFactoryUi.TEXT_DIM
        )
    }

    // ── Input ──────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; every other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
        val totalFooter = 90 + 6 + 84
        val fbx = guiLeft + (PANEL_W - totalFooter) / 2
        val fby = guiTop + 340

        // The Tower tab and the Voltar button do the same thing. Voltar is hit-tested from
        // recomputed constants, not from a stored rectangle.
        if (dentro(towerTabRect, mx, my) || (mx in fbx until fbx + 90 && my in fby until fby + 20)) {
            BattleFactoryUi.playClick()
            field_22787?.method_1507(BattleFactoryScreen())
            return true
        }
        // Troca de modo (abas)
        for (i in MODE_TABS.indices) {
            // Skipping the active tab stops a needless reload. Clearing the entries and setting
            // the rank to -1 before the request makes the table show the loading state instead of
            // the old mode's rows.
            if (i != selectedModeTab && dentro(modeTabRects[i], mx, my)) {
                BattleFactoryUi.playClick()
                selectedModeTab = i; scrollOffset = 0
                BattleFactoryClientData.leaderboardEntries = emptyList()
                BattleFactoryClientData.playerRank = -1
                requestLeaderboard(MODE_KEYS[selectedModeTab]); return true
            }
        }
        // The Fechar region, 84 px wide, starts after Voltar and the 6 px gap.
        if (mx in (fbx + 90 + 6) until (fbx + totalFooter) && my in fby until fby + 20) {
            BattleFactoryUi.playClick(); this.method_25419(); return true
        }
        // Dragging starts only when the list overflows and the press lands inside the card from
        // just above the first row down to its bottom.
        if (BattleFactoryClientData.leaderboardEntries.size > maxVisible) {
            if (mx in listX until listX + listW && my in (rowsStartY - 4) until (listY + listH)) {
                draggingList = true; dragRemainder = 0.0; return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && draggingList) {
            // Screen-space delta is divided by the scale to get logical pixels, and it is
            // subtracted so that dragging upward scrolls down. For example, at scale 2 a deltaY of
            // -50 adds 25, which moves one row and keeps 2.
            dragRemainder -= deltaY / tf.scale
            val maxScroll = (BattleFactoryClientData.leaderboardEntries.size - maxVisible).coerceAtLeast(0)
            // The loops let a single large drag event move several rows, and each step is clamped
            // to 0..maxScroll.
            while (dragRemainder >= ROW_H) { scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll); dragRemainder -= ROW_H }
            while (dragRemainder <= -ROW_H) { scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll); dragRemainder += ROW_H }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The remainder is cleared on release so that leftover distance does not carry into the
        // next drag.
        if (button == 0 && draggingList) { draggingList = false; dragRemainder = 0.0; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The wheel ignores the pointer position and moves one row per event: a positive amount
     * scrolls up and a negative one scrolls down, each clamped at its end.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val entries = BattleFactoryClientData.leaderboardEntries
        val maxScroll = (entries.size - maxVisible).coerceAtLeast(0)
        if (verticalAmount > 0) { scrollOffset = (scrollOffset - 1).coerceAtLeast(0); return true }
        if (verticalAmount < 0) { scrollOffset = (scrollOffset + 1).coerceAtMost(maxScroll); return true }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25422() = true
}
