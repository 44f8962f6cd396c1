/*
 * Shows the Battle Factory ranking for one of three modes in a fixed 380 × 260 panel centered on
 * screen. The panel holds a header that links back to the tower screen, three mode tabs, a clipped
 * list of up to 11 scrollable rows and a close button. Opening the screen or switching tabs sends
 * a RequestLeaderboardPayload. The rows and the player's own rank are read from
 * BattleFactoryClientData on every frame, so they appear as soon as that shared data is filled in.
 * Each render pass clears and recomputes the hover flags, and the click handler acts on the flags
 * left by the last frame.
 */
package com.veldanix.battlefactory.client

import com.veldanix.battlefactory.common.payloads.LeaderboardEntry
import com.veldanix.battlefactory.common.payloads.RequestLeaderboardPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BattleFactoryLeaderboardScreen : class_437(class_2561.method_43470("Battle Factory - Leaderboard")) {

    companion object {
        private const val GUI_W = 380; private const val GUI_H = 260; private const val HEADER_H = 30
        /**
         * Space left for rows after the header, tabs, column labels, summary line and margins is
         * (260 - 30 - 44 - 15 - 14) / 14 = 157 / 14, which truncates to 11 rows.
         */
        private const val ENTRY_H = 14; private const val VISIBLE_ENTRIES = (GUI_H - HEADER_H - 44 - 15 - 14) / ENTRY_H
        /**
         * Display labels and the mode keys sent to the server share indices, so selectedModeTab
         * picks both and the two arrays must stay in the same order.
         */
        private val MODE_TABS = arrayOf("Normal", "Speedrunner", "Infinita")
        private val MODE_KEYS = arrayOf("NORMAL", "SPEEDRUNNER", "INFINITE")
    }

    /**
     * Top-left corner of the centered panel, set in the init override; scrollOffset is the index
     * of the first visible entry.
     */
    private var guiLeft = 0; private var guiTop = 0; private var scrollOffset = 0
    private var selectedModeTab = 0

    /**
     * Hover flags are written while rendering and read by the click handler, so they reflect the
     * mouse position of the previous frame; hoveredModeTab stays -1 unless the hovered tab is not
     * already selected.
     */
    private var towerTabHovered = false; private var leaderboardTabHovered = false
    private var closeHovered = false; private var hoveredModeTab = -1

    override fun method_25426() {
        super.method_25426()
        // This runs when the screen opens and again whenever the window is resized, so the origin
        // is recomputed and the current mode's data is requested again.
        guiLeft = (this.field_22789 - GUI_W) / 2; guiTop = (this.field_22790 - GUI_H) / 2
        val modeKey = MODE_KEYS[selectedModeTab]
        requestLeaderboard(modeKey)
    }

    private fun requestLeaderboard(mode: String) {
        ClientPlayNetworking.send(RequestLeaderboardPayload(mode))
    }

    /**
     * Returning true lets the Escape key close this screen.
     */
    override fun method_25422(): Boolean = true

    /**
     * Only resets the scroll to the top; the rows themselves are read from BattleFactoryClientData
     * on the next frame.
     */
    fun refreshData() { scrollOffset = 0 }

    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        BattleFactoryStyleKit.drawDimBackground(guiGraphics, this.field_22789, this.field_22790)
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Clearing every hover flag first means a widget that is not drawn this frame cannot leave
        // a stale flag for the click handler.
        towerTabHovered = false; leaderboardTabHovered = false; closeHovered = false; hoveredModeTab = -1
        method_25420(guiGraphics, mouseX, mouseY, partialTick)
        BattleFactoryStyleKit.drawPanel(guiGraphics, guiLeft, guiTop, GUI_W, GUI_H, HEADER_H, 0)
        drawHeader(guiGraphics, mouseX, mouseY)
        drawModeTabs(guiGraphics, mouseX, mouseY)
        drawLeaderboard(guiGraphics, mouseX, mouseY)
        drawCloseButton(guiGraphics, mouseX, mouseY)
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    private fun drawHeader(gfx: class_332, mx: Int, my: Int) {
        val innerL = guiLeft + 3; val innerT = guiTop + 2
        BattleFactoryStyleKit.drawHeaderGradient(gfx, guiLeft, innerT, GUI_W, HEADER_H - 2)
        val tabY = innerT + 4; val tabW = 60; val tabH = 12
        towerTabHovered = drawTabButton(gfx, innerL + 6, tabY, tabW, tabH, "Tower", false, mx, my)
        // The Leaderboard tab is drawn as active, so drawTabButton never reports it as hovered and
        // clicking it does nothing.
        leaderboardTabHovered = drawTabButton(gfx, innerL + 6 + tabW + 4, tabY, tabW + 10, tabH, "Leaderboard", true, mx, my)
        val bpText = "${CurrencyFormatter.format(BattleFactoryClientData.bpBalance)} BP"
        val bpW = this.field_22793.method_1727(bpText)
        // The balance is right-aligned, ending 10 px inside the panel's right edge.
        gfx.method_27535(this.field_22793, class_2561.method_43470(bpText), guiLeft + GUI_W - bpW - 10, tabY + 2, BattleFactoryStyleKit.ACCENT_GOLD)
        val modeKey = MODE_KEYS[selectedModeTab]
        val title = when (modeKey) { "SPEEDRUNNER" -> "Ranking Speedrunner"; "INFINITE" -> "Ranking Infinita"; else -> "Ranking Normal" }
        gfx.method_27535(this.field_22793, class_2561.method_43470(title), innerL + 6, tabY + 16, BattleFactoryStyleKit.ACCENT_CYAN)
    }

    private fun drawModeTabs(gfx: class_332, mx: Int, my: Int) {
        val tabY = guiTop + HEADER_H + 2; val tabH = 12; val tabW = 70; val startX = guiLeft + 6
        for (i in MODE_TABS.indices) {
            // Tabs are 70 px wide with a 3 px gap, so tab i starts at guiLeft + 6 + 73 * i; for
            // example, the third tab starts at guiLeft + 152.
            val tx = startX + i * (tabW + 3)
            val isActive = i == selectedModeTab
            val isHovered = mx in tx until (tx+tabW) && my in tabY until (tabY+tabH)
            val bg = when { isActive -> BattleFactoryStyleKit.c(20, 28, 50, 255); isHovered -> BattleFactoryStyleKit.c(16, 22, 40, 255); else -> BattleFactoryStyleKit.c(10, 14, 24, 255) }
            gfx.method_25294(tx, tabY, tx + tabW, tabY + tabH, bg)
            // A 1 px cyan strip along the bottom edge marks the selected tab.
            if (isActive) gfx.method_25294(tx, tabY + tabH - 1, tx + tabW, tabY + tabH, BattleFactoryStyleKit.ACCENT_CYAN)
            val c = when { isActive -> BattleFactoryStyleKit.ACCENT_CYAN; isHovered -> BattleFactoryStyleKit.TEXT_PRIMARY; else -> BattleFactoryStyleKit.TEXT_DIM }
            gfx.method_27534(this.field_22793, class_2561.method_43470(MODE_TABS[i]), tx + tabW/2, tabY + 2, c)
            if (isHovered && !isActive) hoveredModeTab = i
        }
    }

    /**
     * Draws one header tab and returns true only when the mouse is over it and it is not the
     * active tab, which is what makes an active tab unclickable.
     */
    private fun drawTabButton(gfx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, isActive: Boolean, mx: Int, my: Int): Boolean {
        val isHovered = mx in x until (x+w) && my in y until (y+h)
        val bg = when { isActive -> BattleFactoryStyleKit.c(20, 28, 50, 255); isHovered -> BattleFactoryStyleKit.c(16, 22, 40, 255); else -> BattleFactoryStyleKit.c(10, 14, 24, 255) }
        gfx.method_25294(x, y, x + w, y + h, bg)
        if (isActive) gfx.method_25294(x, y + h - 1, x + w, y + h, BattleFactoryStyleKit.ACCENT_CYAN)
        val c = when { isActive -> BattleFactoryStyleKit.ACCENT_CYAN; isHovered -> BattleFactoryStyleKit.TEXT_PRIMARY; else -> BattleFactoryStyleKit.TEXT_DIM }
        gfx.method_27534(this.field_22793, class_2561.method_43470(label), x + w/2, y + 2, c)
        return isHovered && !isActive
    }

    private fun drawLeaderboard(gfx: class_332, mx: Int, my: Int) {
        // With the constants, the box is 368 × 186 px and starts 48 px below the panel top.
        val lbX = guiLeft + 6; val lbY = guiTop + HEADER_H + 18; val lbW = GUI_W - 12; val lbH = GUI_H - HEADER_H - 44
        BattleFactoryStyleKit.drawSectionBox(gfx, lbX, lbY, lbW, lbH)
        val modeKey = MODE_KEYS[selectedModeTab]
        val secondColName = when (modeKey) { "SPEEDRUNNER" -> "Tempo"; "INFINITE" -> "Andar"; else -> "Vitorias" }
        gfx.method_27535(this.field_22793, class_2561.method_43470("#"), lbX + 4, lbY + 3, BattleFactoryStyleKit.TEXT_DIM)
        gfx.method_27535(this.field_22793, class_2561.method_43470("Jogador"), lbX + 24, lbY + 3, BattleFactoryStyleKit.TEXT_DIM)
        gfx.method_27535(this.field_22793, class_2561.method_43470(secondColName), lbX + lbW - 50, lbY + 3, BattleFactoryStyleKit.TEXT_DIM)
        gfx.method_25294(lbX + 2, lbY + 12, lbX + lbW - 2, lbY + 13, BattleFactoryStyleKit.BORDER_COLOR)

        val entries = BattleFactoryClientData.leaderboardEntries
        val entryStartY = lbY + 15
        // Clips the rows to the box interior so that long names or star rows cannot draw outside
        // it; the matching release call follows the loop.
        gfx.method_44379(lbX, entryStartY, lbX + lbW, lbY + lbH - 2)
        for (i in 0 until VISIBLE_ENTRIES) {
            val entryIdx = scrollOffset + i
            // Stops at the first index past the end of the list, so a short or empty list draws
            // only the rows it has.
            val entry = entries.getOrNull(entryIdx) ?: break
            val entryY = entryStartY + i * ENTRY_H
            if (entryY + ENTRY_H < entryStartY || entryY > lbY + lbH) continue
            val hovered = mx in lbX until (lbX + lbW) && my in entryY until (entryY + ENTRY_H)
            // The current player's row gets a translucent cyan tint, which takes precedence over
            // the hover tint.
            if (entry.isCurrentPlayer) gfx.method_25294(lbX + 2, entryY, lbX + lbW - 2, entryY + ENTRY_H, BattleFactoryStyleKit.c(80, 200, 220, 30))
            else if (hovered) gfx.method_25294(lbX + 2, entryY, lbX + lbW - 2, entryY + ENTRY_H, BattleFactoryStyleKit.c(255, 255, 255, 10))
            val rankColor = getRankColor(entry.rank); val rankText = "${getRankEmoji(entry.rank)}${entry.rank}"
            gfx.method_27535(this.field_22793, class_2561.method_43470(rankText), lbX + 4, entryY + 3, rankColor)
            val nameColor = if (entry.isCurrentPlayer) BattleFactoryStyleKit.ACCENT_CYAN else BattleFactoryStyleKit.TEXT_PRIMARY
            // Names wider than 288 px (lbW - 80) are cut to their first 16 characters plus two
            // dots; narrower names are drawn whole.
            val name = if (this.field_22793.method_1727(entry.name) > lbW - 80) entry.name.take(16) + ".." else entry.name
            gfx.method_27535(this.field_22793, class_2561.method_43470(name), lbX + 24, entryY + 3, nameColor)
            val scoreDisplay = formatScore(entry); val scoreW = this.field_22793.method_1727(scoreDisplay)
            // The score is right-aligned 6 px inside the box and shown in gold for the current
            // player.
            gfx.method_27535(this.field_22793, class_2561.method_43470(scoreDisplay), lbX + lbW - scoreW - 6, entryY + 3, if (entry.isCurrentPlayer) BattleFactoryStyleKit.ACCENT_GOLD else BattleFactoryStyleKit.TEXT_SECONDARY)
            val tier = BattleFactoryStyleKit.getRankTier(entry.rank)
            // Stars are placed just left of the score, with 9 px reserved per star; a tier of 0
            // draws none.
            if (tier > 0) { val starsW = tier * 9; BattleFactoryStyleKit.drawStars(gfx, tier, lbX + lbW - scoreW - starsW - 12, entryY + 4, 7) }
        }
        gfx.method_44380()
        // The scrollbar appears only when there are more entries than the 11 visible rows.
        if (entries.size > VISIBLE_ENTRIES) {
            val barX = lbX + lbW - 4; val barY = entryStartY; val barH = lbH - 17
            gfx.method_25294(barX, barY, barX + 2, barY + barH, BattleFactoryStyleKit.c(15, 18, 30, 255))
            // Thumb height is the visible share of the 169 px track, with a minimum of 10 px; for
            // example, 22 entries give 11 / 22 * 169 = 84 px.
            val thumbH = (VISIBLE_ENTRIES.toFloat() / entries.size * barH).toInt().coerceAtLeast(10)
            val maxScroll = (entries.size - VISIBLE_ENTRIES).coerceAtLeast(1)
            // Thumb travel is proportional to scrollOffset / maxScroll. With 22 entries maxScroll
            // is 11, and offset 5 puts the thumb 5 / 11 * 85 = 38 px down. The coerceAtLeast(1)
            // above keeps the divisor non-zero.
            val thumbY = barY + (scrollOffset.toFloat() / maxScroll * (barH - thumbH)).toInt()
            gfx.method_25294(barX, thumbY, barX + 2, thumbY + thumbH, BattleFactoryStyleKit.ACCENT_CYAN)
        }
        val summaryY = lbY + lbH - 12; val playerRank = BattleFactoryClientData.playerRank
        // A rank of 0 or below hides the summary, including the -1 set when switching modes.
        if (playerRank > 0) {
            val summaryText = "Sua posicao: #$playerRank"; val summaryW = this.field_22793.method_1727(summaryText)
            gfx.method_27535(this.field_22793, class_2561.method_43470(summaryText), lbX + lbW/2 - summaryW/2, summaryY, BattleFactoryStyleKit.ACCENT_GOLD)
        }
    }

    /**
     * Speedrunner scores are read as seconds from scoreValue and shown as minutes:seconds; for
     * example, 125 gives 02:05, and minutes beyond 99 simply widen the field. The other modes show
     * highestFloor instead.
     */
    private fun formatScore(entry: LeaderboardEntry): String {
        return when (MODE_KEYS[selectedModeTab]) {
            "SPEEDRUNNER" -> {
                val seconds = entry.scoreValue
                val m = seconds / 60; val s = seconds % 60
                String.format("%02d:%02d", m, s)
            }
            "INFINITE" -> "Andar ${CurrencyFormatter.format(entry.highestFloor)}"
            else -> CurrencyFormatter.format(entry.highestFloor)
        }
    }

    private fun drawCloseButton(gfx: class_332, mx: Int, my: Int) {
        val btnW = 50; val btnH = 16; val btnX = guiLeft + GUI_W/2 - btnW/2; val btnY = guiTop + GUI_H - 22
        // The hover result is stored so that the next left click can close the screen.
        closeHovered = BattleFactoryStyleKit.drawSmallButton(gfx, this.field_22793, btnX, btnY, btnW, btnH, "Fechar", mx, my)
    }

    /**
     * Ranks 1 to 3 get gold, silver-grey and bronze-toned colors plus a prefix symbol from
     * getRankEmoji; all other ranks use the dim text color and no prefix.
     */
    private fun getRankColor(rank: Int): Int = when (rank) { 1 -> BattleFactoryStyleKit.ACCENT_GOLD; 2 -> BattleFactoryStyleKit.c(200, 200, 210, 255); 3 -> BattleFactoryStyleKit.c(200, 140, 80, 255); else -> BattleFactoryStyleKit.TEXT_DIM }
    private fun getRankEmoji(rank: Int): String = when (rank) { 1 -> "★ "; 2, 3 -> "◆ "; else -> "" }

    // Drag distance not yet converted into whole-row scroll steps
    private var draggingList = false; private var dragRemainder = 0.0

    /**
     * Only the left button is handled here. Checks run in the order tower tab, mode tab, close
     * button, then list drag, and the first match consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Replaces this screen with the tower screen.
        if (towerTabHovered) { BattleFactoryStyleKit.playClick(); this.field_22787?.method_1507(BattleFactoryScreen()); return true }
        if (hoveredModeTab >= 0 && hoveredModeTab != selectedModeTab) {
            BattleFactoryStyleKit.playClick(); selectedModeTab = hoveredModeTab; scrollOffset = 0
            // Old entries and rank are cleared before the request, so the previous mode's rows are
            // not shown under the new tab while the reply is pending.
            BattleFactoryClientData.leaderboardEntries = emptyList(); BattleFactoryClientData.playerRank = -1
            requestLeaderboard(MODE_KEYS[selectedModeTab]); return true
        }
        if (closeHovered) { BattleFactoryStyleKit.playClick(); method_25419(); return true }
        // This area starts at the first row (guiTop + 63) and is 169 px tall, matching the rows
        // and scrollbar track rather than the whole box drawn in drawLeaderboard.
        val lbX = guiLeft + 6; val lbY = guiTop + HEADER_H + 33; val lbW = GUI_W - 12; val lbH = GUI_H - HEADER_H - 61
        // Dragging only starts when the list can scroll. Resetting dragRemainder drops any
        // distance left over from an earlier drag.
        if (BattleFactoryClientData.leaderboardEntries.size > VISIBLE_ENTRIES && mouseX.toInt() in lbX until (lbX + lbW) && mouseY.toInt() in lbY until (lbY + lbH)) { draggingList = true; dragRemainder = 0.0; return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && draggingList) {
            // Moving the mouse up (negative deltaY) adds to dragRemainder and scrolls toward later
            // entries. Each full 14 px moves one row and keeps the rest, so a total of 30 px up
            // scrolls two rows and leaves 2 px. Clamping to maxScroll keeps the offset in range
            // even if the list shrinks during the drag.
            dragRemainder -= deltaY; val maxScroll = (BattleFactoryClientData.leaderboardEntries.size - VISIBLE_ENTRIES).coerceAtLeast(0)
            while (dragRemainder >= ENTRY_H) { scrollOffset = (scrollOffset + 1).coerceIn(0, maxScroll); dragRemainder -= ENTRY_H }
            while (dragRemainder <= -ENTRY_H) { scrollOffset = (scrollOffset - 1).coerceIn(0, maxScroll); dragRemainder += ENTRY_H }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing the left button ends the drag and discards any partial row distance.
        if (button == 0 && draggingList) { draggingList = false; dragRemainder = 0.0; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val entries = BattleFactoryClientData.leaderboardEntries; val maxScroll = (entries.size - VISIBLE_ENTRIES).coerceAtLeast(0)
        // Each wheel event moves exactly one row, whatever its amount or the mouse position.
        // Scrolling up heads toward rank 1 and stops at 0; scrolling down stops at maxScroll,
        // which is 0 for lists of 11 or fewer entries.
        when { verticalAmount > 0 -> { scrollOffset = (scrollOffset - 1).coerceAtLeast(0); return true }; verticalAmount < 0 -> { scrollOffset = (scrollOffset + 1).coerceAtMost(maxScroll); return true } }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    private val skinCache = HashMap<UUID, class_2960>()
    private val skinFetchStarted = HashSet<UUID>()
}
