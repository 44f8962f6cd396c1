/*
 * Draws a centred ranked-play panel with a tab header, an overview body and a footer, and turns
 * left clicks on it into tab changes, queue requests or closing. The setup override computes the
 * layout once from the screen size and stores it in fields that every draw helper reads. Each
 * render pass clears the three hover fields, redraws from the shared RankedClientData object and
 * lets the helpers set those fields again. The click handler then acts on whatever the last render
 * recorded. When the selected tab is 1 or 2, the render pass opens the leaderboard or history
 * screen instead of drawing the body and footer.
 */
package com.veldanix.ranked.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RankedScreen : class_437(class_2561.method_43470("Ranqueada")) {

    companion object {
        private const val GUI_W_MAX = 400
        private const val GUI_H_MAX = 280
        private const val HEADER_H = 32
        private const val FOOTER_H = 24
        /**
         * The order of these names is the selectedTab index (0, 1, 2) that the render and click
         * code switch on.
         */
        private val TAB_NAMES = arrayOf("Visao Geral", "Classificacao", "Historico")
    }

    /**
     * Layout fields, all written by the setup override and read by every draw helper, so they hold
     * zero or the maximums until setup has run.
     */
    private var guiLeft = 0
    private var guiTop = 0
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var cardW = 0
    private var contentX = 0
    private var contentY = 0
    private var contentW = 0
    private var contentH = 0

    /**
     * Hover state rebuilt on each render and read by the click handler; -1 means no tab is under
     * the mouse.
     */
    private var hoveredTab = -1
    private var queueHovered = false
    private var closeHovered = false

    override fun method_25426() {
        super.method_25426()
        // The panel keeps an 8 px margin on each side but is clamped between 280x200 and 400x280.
        // For a 300x220 screen: guiW = min(400, max(280, 284)) = 284, guiH = 204, guiLeft = guiTop
        // = 8, contentW = 276, contentH = 204 - 32 - 24 - 4 = 144.
        guiW = minOf(GUI_W_MAX, maxOf(280, field_22789 - 16))
        guiH = minOf(GUI_H_MAX, maxOf(200, field_22790 - 16))
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2
        contentX = guiLeft + 4
        contentY = guiTop + HEADER_H + 2
        contentW = guiW - 8
        contentH = guiH - HEADER_H - FOOTER_H - 4
        // The rank card takes 40% of the panel width, capped at 160; a guiW of 284 gives 113.
        cardW = minOf(160, (guiW * 0.4f).toInt())
    }

    fun refreshData() {}

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        RankedStyleKit.drawDimBackground(context, field_22789, field_22790)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        // Cleared before drawing, so a flag stays set only if this frame's helpers found the mouse
        // over that element.
        hoveredTab = -1
        queueHovered = false
        closeHovered = false
        super.method_25394(context, mouseX, mouseY, deltaTicks)
        val tr = field_22793
        val x = guiLeft
        val y = guiTop

        RankedStyleKit.drawPanel(context, x, y, guiW, guiH, HEADER_H, FOOTER_H)
        RankedStyleKit.drawHeaderGradient(context, x, y + 2, guiW, HEADER_H - 2)
        drawHeader(context, x, y, mouseX, mouseY)

        // The leaderboard and history tabs are shown on their own screens
        when (RankedClientData.selectedTab) {
            0 -> drawOverview(context, contentX, contentY, contentW, contentH, mouseX, mouseY, deltaTicks)
            // Returning here skips the footer, because this screen is being replaced.
            1 -> { field_22787?.method_1507(RankedLeaderboardScreen()); return }
            2 -> { field_22787?.method_1507(RankedHistoryScreen()); return }
        }

        drawFooter(context, x, y, mouseX, mouseY)
    }

    private fun drawHeader(context: class_332, x: Int, y: Int, mx: Int, my: Int) {
        val tr = field_22793
        context.method_51433(tr, "RANQUEADA", x + 8, y + 5, RankedStyleKit.ACCENT_BLUE, true)
        val seasonText = RankedClientData.seasonName
        val seasonW = tr.method_1727(seasonText)
        context.method_51433(tr, seasonText, x + guiW - seasonW - 8, y + 5, RankedStyleKit.TEXT_DIM, true)
        val tierText = RankedClientData.tier.uppercase().replace("_", " ")
        val tierW = tr.method_1727(tierText)
        // Right-aligned to the left of the season text with an 8 px gap, so both labels move
        // together as the season name changes width.
        context.method_51433(tr, tierText, x + guiW - tierW - seasonW - 16, y + 5, RankedStyleKit.ACCENT_PURPLE, true)
        val tabY = y + 18
        var tabX = x + 8
        for (i in TAB_NAMES.indices) {
            // Each tab's hit box is its text width plus 12, with a 12 px tall band from tabY; tabs
            // are separated by 4 px.
            val tabW = tr.method_1727(TAB_NAMES[i]) + 12
            val hov = mx in tabX until (tabX + tabW) && my in tabY until (tabY + 12)
            if (hov) hoveredTab = i
            val selected = RankedClientData.selectedTab == i
            val color = if (selected) RankedStyleKit.ACCENT_BLUE else if (hov) RankedStyleKit.TEXT_PRIMARY else RankedStyleKit.TEXT_SECONDARY
            context.method_51433(tr, TAB_NAMES[i], tabX + 6, tabY + 2, color, true)
            if (selected) {
                // Underlines only the text span of the selected tab, one pixel high, just below
                // the label.
                context.method_25294(tabX + 6, tabY + 11, tabX + 6 + tr.method_1727(TAB_NAMES[i]), tabY + 12, RankedStyleKit.ACCENT_BLUE)
            }
            tabX += tabW + 4
        }
    }

    private fun drawOverview(context: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, delta: Float) {
        val data = RankedClientData
        val tierColor = RankedStyleKit.rankColor(data.tierKey)
        val crdW = cardW
        val crdH = h - 4
        val crdX = x + 2
        val crdY = y + 2
        drawRankCard(context, crdX, crdY, crdW, crdH, tierColor, mx, my, delta)
        // The stats panel starts 6 px right of the card. With w = 276 and cardW = 113, rightW =
        // 276 - 113 - 10 = 153.
        val rightX = crdX + crdW + 6
        val rightW = w - crdW - 10
        drawStatsPanel(context, rightX, crdY, rightW, crdH, tierColor, mx, my)
    }

    private fun drawRankCard(context: class_332, x: Int, y: Int, w: Int, h: Int, tierColor: Int, mx: Int, my: Int, delta: Float) {
        val tr = field_22793
        val data = RankedClientData

        context.method_25294(x, y, x + w, y + h, RankedStyleKit.CARD_BG)
        RankedStyleKit.drawBorder(context, x, y, w, h, RankedStyleKit.withAlpha(tierColor, 120))

        val maxBadgeW = w - 16
        val tagKey = data.rankBadgeKey()
        // Width-to-height ratio of the badge, taken by asking for its width at a height of 100.
        val nativeRatio = RankedStyleKit.rankTagWidth(tagKey, 100) / 100.0f
        val desiredH = minOf(28, (w - 20) / 3)
        val badgeH: Int
        val badgeW: Int
        // The badge is fitted to a height of desiredH unless that makes it wider than the card
        // allows. With w = 160, maxBadgeW = 144 and desiredH = 28: a ratio of 4 gives 28x112,
        // while a ratio of 6 would give 168 px, so it becomes 144 wide and 24 high instead.
        if ((nativeRatio * desiredH).toInt() > maxBadgeW) {
            badgeW = maxBadgeW
            badgeH = (maxBadgeW / nativeRatio).toInt().coerceAtLeast(6)
        } else {
            badgeH = desiredH
            badgeW = (nativeRatio * badgeH).toInt()
        }
        val badgeX = x + (w - badgeW) / 2
        val badgeY = y + 16

        val elapsed = (System.currentTimeMillis() / 1000.0)
        // The glow pulses with sin(2t), a period of about 3.14 s. The raw value spans roughly 25
        // to 178 and is clamped to 30..100, so the peaks flatten.
        val glowAlpha = (((Math.sin(elapsed * 2.0) * 0.3) + 0.4) * 255).toInt().coerceIn(30, 100)
        context.method_25294(badgeX - 4, badgeY - 3, badgeX + badgeW + 4, badgeY + badgeH + 3, RankedStyleKit.withAlpha(tierColor, glowAlpha))

        // The badge draw is bracketed by these two calls using the card's inner rectangle, one
        // pixel inside the border.
        context.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)
        RankedStyleKit.drawRankBadge(context, tagKey, badgeX, badgeY, badgeH)
        context.method_44380()

        val rankNameY = badgeY + badgeH + 10
        val rankText = data.rankName
        val rankW = tr.method_1727(rankText)
        context.method_51433(tr, rankText, x + (w - rankW) / 2, rankNameY, tierColor, true)

        val eloY = rankNameY + 14
        val eloText = "${data.elo} ELO"
        val eloW = tr.method_1727(eloText)
        context.method_51433(tr, eloText, x + (w - eloW) / 2, eloY, RankedStyleKit.TEXT_PRIMARY, true)

        // A position of zero or less is treated as having no position, and the line is omitted.
        if (data.rankPosition > 0) {
            val posY = eloY + 12
            val posText = "#${data.rankPosition}"
            val posW = tr.method_1727(posText)
            context.method_51433(tr, posText, x + (w - posW) / 2, posY, RankedStyleKit.TEXT_GOLD, true)
        }

        // The progress bar sits 34 px above the card bottom, leaving room for the label 10 px
        // above it and the next-rank text 12 px below it.
        val barY = y + h - 34
        val barX = x + 8
        val barW = w - 16
        // A blank next-rank name hides both texts, but the bar itself is always drawn.
        if (data.nextRankName.isNotBlank()) {
            val progressLabel = "${data.elo}/${data.nextRankMinElo}"
            val labelW = tr.method_1727(progressLabel)
            context.method_51433(tr, progressLabel, x + (w - labelW) / 2, barY - 10, RankedStyleKit.TEXT_SECONDARY, true)
        }
        RankedStyleKit.drawProgressBar(context, barX, barY, barW, 8, data.eloProgress(), tierColor)
        if (data.nextRankName.isNotBlank()) {
            val nextText = "Proximo: ${data.nextRankName}"
            val nextW = tr.method_1727(nextText)
            context.method_51433(tr, nextText, x + (w - nextW) / 2, barY + 12, RankedStyleKit.TEXT_DIM, true)
        }
    }

    private fun drawStatsPanel(context: class_332, x: Int, y: Int, w: Int, h: Int, tierColor: Int, mx: Int, my: Int) {
        val tr = field_22793
        val data = RankedClientData

        // The stats box takes 45% of the height, capped at 90; a height of 140 gives 63.
        val statsH = minOf(90, (h * 0.45f).toInt())
        RankedStyleKit.drawSectionBox(context, x, y, w, statsH)
        context.method_51433(tr, "ESTATISTICAS", x + 6, y + 4, RankedStyleKit.ACCENT_BLUE, true)

        var statY = y + 18
        val col1X = x + 8
        val col2X = x + w / 2 + 4
        // Value column offset from each label, at most 70 px or a third of the panel width.
        val valOffset = minOf(70, w / 3)

        context.method_51433(tr, "Vitorias", col1X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        context.method_51433(tr, "${data.wins}", col1X + valOffset, statY, RankedStyleKit.ACCENT_GREEN, true)
        context.method_51433(tr, "Derrotas", col2X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        context.method_51433(tr, "${data.losses}", col2X + valOffset, statY, RankedStyleKit.ACCENT_RED, true)
        statY += 12

        context.method_51433(tr, "Empates", col1X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        context.method_51433(tr, "${data.draws}", col1X + valOffset, statY, RankedStyleKit.TEXT_PRIMARY, true)
        context.method_51433(tr, "Winrate", col2X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        // Thresholds: 60% and above is green, 45% to 59% is gold, and anything lower is red.
        val wrColor = if (data.winRate() >= 60) RankedStyleKit.ACCENT_GREEN else if (data.winRate() >= 45) RankedStyleKit.ACCENT_GOLD else RankedStyleKit.ACCENT_RED
        context.method_51433(tr, "${data.winRate()}%", col2X + valOffset, statY, wrColor, true)
        statY += 12

        context.method_51433(tr, "Sequencia V", col1X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        context.method_51433(tr, "${data.winStreak}", col1X + valOffset, statY, if (data.winStreak > 0) RankedStyleKit.ACCENT_GREEN else RankedStyleKit.TEXT_DIM, true)
        context.method_51433(tr, "Sequencia D", col2X, statY, RankedStyleKit.TEXT_SECONDARY, true)
        context.method_51433(tr, "${data.lossStreak}", col2X + valOffset, statY, if (data.lossStreak > 0) RankedStyleKit.ACCENT_RED else RankedStyleKit.TEXT_DIM, true)

        val tierSectionY = y + statsH + 4
        // Height left between the stats box and the 34 px reserved for the queue button. The ranks
        // box is drawn only if more than 20 px remain.
        val tierSectionH = h - statsH - 34
        if (tierSectionH > 20) {
            RankedStyleKit.drawSectionBox(context, x, tierSectionY, w, tierSectionH)
            context.method_51433(tr, "RANKS", x + 6, tierSectionY + 4, RankedStyleKit.ACCENT_BLUE, true)

            val ranks = data.allRanks
            if (ranks.isNotEmpty()) {
                val rankStartY = tierSectionY + 18
                // Each row is 14 px after an 18 px title area. A tierSectionH of 100 gives (100 -
                // 22) / 14 = 5 rows.
                val visibleRanks = ((tierSectionH - 22) / 14).coerceAtMost(ranks.size)
                // Ranks are grouped by tierKey, keeping first-appearance order, and one row is
                // drawn per group.
                val tierGroups = ranks.groupBy { it.tierKey }.entries.toList()
                var ry = rankStartY
                for ((idx, entry) in tierGroups.withIndex()) {
                    if (idx >= visibleRanks) break
                    val key = entry.key
                    val group = entry.value
                    val isCurrentTier = key == data.tierKey
                    val rc = RankedStyleKit.rankColor(key)
                    // Tier name is the rank name without its last word, or the whole name if that leaves nothing
                    val tierName = group.first().let { r ->
                        val parts = r.name.split(" ")
                        parts.dropLast(1).joinToString(" ").ifBlank { r.name }
                    }
                    // The range runs from the first group member's minimum ELO to the last
                    // member's minimum, so the list order of allRanks decides these bounds.
                    val eloRange = "${group.first().minElo} - ${group.last().minElo}"

                    // The player's own tier gets a tinted row and a 2 px stripe in its colour.
                    if (isCurrentTier) {
                        context.method_25294(x + 2, ry - 1, x + w - 2, ry + 11, RankedStyleKit.withAlpha(rc, 30))
                        context.method_25294(x + 2, ry - 1, x + 4, ry + 11, rc)
                    }
                    context.method_51433(tr, tierName, x + 8, ry, if (isCurrentTier) rc else RankedStyleKit.TEXT_SECONDARY, true)
                    val rangeW = tr.method_1727(eloRange)
                    context.method_51433(tr, eloRange, x + w - rangeW - 8, ry, RankedStyleKit.TEXT_DIM, true)
                    ry += 14
                }
            }
        }

        // The button fills the bottom 24 px of the stats panel, minus a 4 px margin on each side.
        val btnY = y + h - 24
        val btnW = w - 8
        val btnX = x + 4
        // While in a match the button is drawn disabled and queueHovered stays false from the
        // reset, so clicks on it do nothing.
        if (data.inMatch) {
            RankedStyleKit.drawDisabledButton(context, tr, btnX, btnY, btnW, 20, "Em Partida...")
        } else if (data.inQueue) {
            queueHovered = RankedStyleKit.drawAccentButton(context, tr, btnX, btnY, btnW, 20, "Sair da Fila", mx, my, RankedStyleKit.ACCENT_RED)
        } else {
            queueHovered = RankedStyleKit.drawAccentButton(context, tr, btnX, btnY, btnW, 20, "Entrar na Fila", mx, my, RankedStyleKit.ACCENT_GREEN)
        }
    }

    private fun drawFooter(context: class_332, x: Int, y: Int, mx: Int, my: Int) {
        val tr = field_22793
        val footerY = y + guiH - FOOTER_H
        RankedStyleKit.drawFooterGradient(context, x, footerY, guiW, FOOTER_H)
        // inMatch is checked before inQueue, so a match shows as in match even if the queue flag
        // is also set.
        val statusText = when {
            RankedClientData.inMatch -> "Em partida"
            RankedClientData.inQueue -> "Na fila..."
            else -> "Fora da fila"
        }
        val statusColor = when {
            RankedClientData.inMatch -> RankedStyleKit.ACCENT_ORANGE
            RankedClientData.inQueue -> RankedStyleKit.ACCENT_GREEN
            else -> RankedStyleKit.TEXT_DIM
        }
        context.method_51433(tr, statusText, x + 8, footerY + 8, statusColor, true)

        // The close button is 44x16, placed 8 px from the panel's right edge and 4 px below the
        // footer top.
        val closeBtnX = x + guiW - 52
        val closeBtnY = footerY + 4
        closeHovered = RankedStyleKit.drawSmallButton(context, tr, closeBtnX, closeBtnY, 44, 16, "Fechar", mx, my)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button (0) is handled here; other buttons go straight to the base
        // handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Clicking the already-selected tab falls through to the checks below. Selecting tab 1 or
        // 2 requests its data, and the next render then swaps to that tab's screen.
        if (hoveredTab >= 0 && hoveredTab != RankedClientData.selectedTab) {
            RankedStyleKit.playClick()
            RankedClientData.selectedTab = hoveredTab
            when (hoveredTab) {
                1 -> RankedNetworking.requestLeaderboard()
                2 -> RankedNetworking.requestHistory()
            }
            return true
        }
        // A click on the button while in the queue leaves it, and otherwise joins it; the inMatch
        // check repeats the rule the disabled button shows.
        if (queueHovered && !RankedClientData.inMatch) {
            RankedStyleKit.playClick()
            if (RankedClientData.inQueue) RankedNetworking.leaveQueue()
            else RankedNetworking.joinQueue()
            return true
        }
        // Tabs, the queue button and close are checked in that order, and the first match consumes
        // the click.
        if (closeHovered) {
            RankedStyleKit.playClick()
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Always answers false, replacing the base screen's answer for this query.
     */
    override fun method_25421(): Boolean = false
}
