/*
 * Draws a centred spectator panel from the player list in BlockHuntClientData. It shows alive and
 * eliminated counts, a role filter, a scrollable player list with hover details, and footer
 * buttons that send a BlockHuntRequestSpectatorTargetPayload or close the screen. The panel bounds
 * (left, top, guiW, guiH) are set when the screen is sized, and every draw and hit test reads
 * them. The input handlers repeat the drawing coordinates (row band at top+58, list from top+86 to
 * guiH-40, 28-pixel row pitch, footer at guiH-34), so any layout change must be made in both
 * places. The scroll value is clamped in the draw, drag and wheel paths, so the list can change
 * size between frames.
 */
package com.veldanix.blockhunt.client

import com.veldanix.battlefactory.client.BattleFactoryStyleKit
import com.veldanix.blockhunt.common.payloads.BlockHuntRequestSpectatorTargetPayload
import com.veldanix.blockhunt.common.payloads.BlockHuntRole
import com.veldanix.blockhunt.common.payloads.BlockHuntSpectatorPlayerDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BlockHuntSpectatorScreen : class_437(class_2561.method_43470("Block Hunt Espectador")) {
    /**
     * The panel size starts at the maximum and is recomputed from the screen size before first
     * use.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var left = 0
    private var top = 0
    private var filter = BlockHuntRole.HIDER
    /**
     * Index of the first visible row in filteredPlayers(), kept in 0..size-visible.
     */
    private var scroll = 0
    private var draggingList = false
    /**
     * Drag distance not yet turned into whole-row scroll steps; positive values scroll toward
     * later rows.
     */
    private var dragRemainder = 0.0

    override fun method_25426() {
        super.method_25426()
        // Clamps screen size minus margin into [MIN, MAX]. A 1000-wide screen gives 984, which is
        // capped at 420. A 300-wide screen gives 284, which is raised to 320, so left becomes -10
        // and the panel overflows the edges.
        guiW = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, field_22789 - SCREEN_MARGIN))
        guiH = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, field_22790 - SCREEN_MARGIN))
        left = (field_22789 - guiW) / 2
        top = (field_22790 - guiH) / 2
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BattleFactoryStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The panel comes first and the tooltip last, so the tooltip is drawn over the list.
        super.method_25394(ctx, mouseX, mouseY, delta)
        BattleFactoryStyleKit.drawPanel(ctx, left, top, guiW, guiH)
        // The title is clipped to leave room for the summary stats on the right; at guiW 320 it
        // gets 84 pixels.
        ctx.method_27535(field_22793, class_2561.method_43470(clip("Block Hunt - Espectador", guiW - 236)), left + 12, top + 12, 0xFFFFFF)
        drawSummary(ctx)
        drawRoleButtons(ctx, mouseX, mouseY)
        drawPlayers(ctx)
        drawFooter(ctx, mouseX, mouseY)
        drawHoverTooltip(ctx, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val roleY = top + 58
        // Any click in this band resets scroll and is consumed, even in the gaps between the three
        // buttons. The x ranges match the widths in drawRoleButtons.
        if (my in roleY until roleY + 18) {
            when {
                mx >= left + 12 && mx < left + 86 -> filter = BlockHuntRole.HIDER
                mx >= left + 92 && mx < left + 166 -> filter = BlockHuntRole.SEEKER
                mx >= left + 172 && mx < left + 262 -> filter = BlockHuntRole.SPECTATOR
            }
            scroll = 0
            return true
        }

        val y = top + guiH - 34
        // Clicks in the footer band are consumed whether or not they land on a button. The false
        // and true payloads belong to "Anterior" and "Próximo".
        if (my in y until y + 22) {
            when {
                mx >= left + 12 && mx < left + 84 -> ClientPlayNetworking.send(BlockHuntRequestSpectatorTargetPayload(false))
                mx >= left + 92 && mx < left + 164 -> ClientPlayNetworking.send(BlockHuntRequestSpectatorTargetPayload(true))
                mx >= left + guiW - 82 && mx < left + guiW - 20 -> method_25419()
            }
            return true
        }

        val listTop = top + 86
        val listBottom = top + guiH - 40
        val visible = ((listBottom - listTop) / 28).coerceAtLeast(0)
        // A drag starts only when the list overflows. With guiH 300 the list is 174 pixels tall,
        // so 174/28 = 6 visible rows, and a drag needs 7 or more players.
        if (filteredPlayers().size > visible && mx >= left + 12 && mx < left + guiW - 12 && my >= listTop && my < listBottom) {
            draggingList = true
            dragRemainder = 0.0
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button != 0 || !draggingList) {
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
        }
        // Accumulate drag distance and move the list one row per full row height
        dragRemainder -= deltaY
        val listTop = top + 86
        val listBottom = top + guiH - 40
        val rowH = 28
        val visible = ((listBottom - listTop) / rowH).coerceAtLeast(0)
        val maxScroll = (filteredPlayers().size - visible).coerceAtLeast(0)
        while (dragRemainder >= rowH) {
            // Steps are clamped one at a time, so any surplus past either end is used up without
            // moving further.
            scroll = (scroll + 1).coerceIn(0, maxScroll)
            dragRemainder -= rowH
        }
        while (dragRemainder <= -rowH) {
            scroll = (scroll - 1).coerceIn(0, maxScroll)
            dragRemainder += rowH
        }
        return true
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the button that can start a drag (left, 0) ends it; other releases go to the
        // superclass.
        if (button == 0 && draggingList) {
            draggingList = false
            dragRemainder = 0.0
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val listTop = top + 86
        val listBottom = top + guiH - 40
        if (mx in (left + 12) until (left + guiW - 12) && my in listTop until listBottom) {
            val visible = ((listBottom - listTop) / 28).coerceAtLeast(0)
            // The wheel amount is truncated to an integer, so scrolling up by 1.0 moves one row
            // back and fractional amounts below 1 do nothing.
            scroll = (scroll - verticalAmount.toInt()).coerceIn(0, (filteredPlayers().size - visible).coerceAtLeast(0))
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Does nothing. Counts and rows are read from BlockHuntClientData on every draw, so the screen
     * keeps no copy to update.
     */
    fun refresh() = Unit

    private fun drawSummary(ctx: class_332) {
        // All three counts use the full player list and ignore the current filter.
        val hiders = BlockHuntClientData.spectatorPlayers.count { it.role == BlockHuntRole.HIDER && it.alive }
        val seekers = BlockHuntClientData.spectatorPlayers.count { it.role == BlockHuntRole.SEEKER && it.alive }
        val eliminated = BlockHuntClientData.spectatorPlayers.count { !it.alive }
        val y = top + 30
        // Keeps the 192-pixel stat strip right-aligned, but never left of the panel padding.
        val startX = maxOf(left + guiW - 210, left + 12)
        drawStat(ctx, startX, y, 62, "Hiders", hiders, 0xFF43D17A.toInt())
        drawStat(ctx, startX + 68, y, 62, "Seekers", seekers, 0xFFFF6B6B.toInt())
        drawStat(ctx, startX + 136, y, 56, "Out", eliminated, 0xFFAFC0D8.toInt())
    }

    private fun drawStat(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 24, 0xFF101622.toInt())
        BattleFactoryStyleKit.drawBorder(ctx, x, y, w, 24, color)
        ctx.method_27535(field_22793, class_2561.method_43470(clip(label, w - 10)), x + 5, y + 4, 0xAFC0D8)
        // The value is drawn at a fixed offset from the right edge, so numbers with more digits
        // extend to the right.
        ctx.method_27535(field_22793, class_2561.method_43470(value.toString()), x + w - 12, y + 13, 0xFFFFFF)
    }

    private fun drawRoleButtons(ctx: class_332, mx: Int, my: Int) {
        val y = top + 58
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + 12, y, 74, 18, "Hiders", mx, my)
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + 92, y, 74, 18, "Seekers", mx, my)
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + 172, y, 90, 18, "Todos", mx, my)
    }

    private fun drawPlayers(ctx: class_332) {
        val x = left + 12
        var y = top + 86
        val bottom = top + guiH - 40
        val rowH = 24
        val gap = 4
        // The 24-pixel row plus the 4-pixel gap gives the same 28-pixel pitch that the input
        // handlers and hoveredPlayer assume.
        val visible = ((bottom - y) / (rowH + gap)).coerceAtLeast(0)
        val allPlayers = filteredPlayers()
        // Clamped here too because the player list may have shrunk since the last scroll or filter
        // change.
        scroll = scroll.coerceIn(0, (allPlayers.size - visible).coerceAtLeast(0))
        val players = allPlayers
            .drop(scroll)
            .take(visible)
        val w = guiW - 24

        // An empty filtered list draws a placeholder row and no scrollbar.
        if (players.isEmpty()) {
            ctx.method_25294(x, y, x + w, y + rowH, 0xFF101622.toInt())
            BattleFactoryStyleKit.drawBorder(ctx, x, y, w, rowH, 0xFF2F3D58.toInt())
            ctx.method_27535(field_22793, class_2561.method_43470("Nenhum jogador"), x + 8, y + 7, 0xAFC0D8)
            return
        }

        ctx.method_44379(x, y, x + w, bottom)
        players.forEach {
            val color = if (it.currentTarget) 0xFF24364B.toInt() else 0xFF101622.toInt()
            // Every role other than HIDER is coloured with the seeker red.
            val roleColor = if (it.role == BlockHuntRole.HIDER) 0xFF43D17A.toInt() else 0xFFFF6B6B.toInt()
            ctx.method_25294(x, y, x + w, y + rowH, color)
            BattleFactoryStyleKit.drawBorder(ctx, x, y, w, rowH, if (it.currentTarget) 0xFF43D17A.toInt() else roleColor)
            val status = if (it.alive) "vivo" else "eliminado"
            val statusW = 60
            val roleW = 54
            // At guiW 320, w is 296 and the name gets 296-60-54-22 = 160 pixels. The role column
            // then starts at x+170 and the status column at x+236.
            val nameW = maxOf(w - statusW - roleW - 22, 40)
            ctx.method_27535(field_22793, class_2561.method_43470(clip(it.name, nameW)), x + 8, y + 5, if (it.alive) 0xFFFFFF else 0x8F8F8F)
            ctx.method_27535(field_22793, class_2561.method_43470(clip(displayRole(it.role), roleW)), x + 10 + nameW, y + 5, roleColor)
            ctx.method_27535(field_22793, class_2561.method_43470(clip(status, statusW)), x + w - statusW, y + 5, if (it.alive) 0xAFC0D8 else 0xFF7A7A)
            y += rowH + gap
        }
        ctx.method_44380()
        drawScrollbar(ctx, x + w + 3, top + 86, bottom - (top + 86), allPlayers.size, visible)
    }

    private fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int) {
        // No bar is drawn when everything fits or the track is too short for the 14-pixel minimum
        // thumb.
        if (total <= visible || h <= 12) {
            return
        }
        val maxScroll = (total - visible).coerceAtLeast(1)
        val thumbH = (h * (visible.toFloat() / total)).toInt().coerceAtLeast(14)
        // Thumb offset is proportional to scroll. With total 10, visible 6 and h 174, the thumb is
        // 104 high, and scroll 2 of 4 puts it 35 pixels down.
        val thumbY = y + ((h - thumbH) * (scroll.toFloat() / maxScroll)).toInt()
        ctx.method_25294(x, y, x + 4, y + h, 0x66101622)
        ctx.method_25294(x, thumbY, x + 4, thumbY + thumbH, 0xFF43D17A.toInt())
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val y = top + guiH - 34
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + 12, y, 72, 22, "Anterior", mx, my)
        BattleFactoryStyleKit.drawAccentButton(ctx, field_22793, left + 92, y, 72, 22, "Próximo", mx, my, 0xFF43D17A.toInt())
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + guiW - 82, y, 62, 22, "Fechar", mx, my)
    }

    private fun filteredPlayers(): List<BlockHuntSpectatorPlayerDto> =
        BlockHuntClientData.spectatorPlayers.filter { filter == BlockHuntRole.SPECTATOR || it.role == filter }

    /**
     * Maps a mouse position to a list row using the same geometry as drawPlayers, or returns null.
     */
    private fun hoveredPlayer(mx: Int, my: Int): BlockHuntSpectatorPlayerDto? {
        val listTop = top + 86
        val listBottom = top + guiH - 40
        val rowH = 24
        val gap = 4
        if (mx < left + 12 || mx >= left + guiW - 12 || my < listTop || my >= listBottom) {
            return null
        }
        val relY = my - listTop
        val slot = relY / (rowH + gap)
        // Positions in the 4-pixel gap between rows hit nothing. relY 30 is slot 1 (30 % 28 = 2),
        // while relY 26 falls in the gap.
        if (relY % (rowH + gap) >= rowH) {
            return null
        }
        // getOrNull covers slots below the last player.
        return filteredPlayers().getOrNull(scroll + slot)
    }

    private fun drawHoverTooltip(ctx: class_332, mx: Int, my: Int) {
        val player = hoveredPlayer(mx, my) ?: return
        val lines = listOf(
            player.name,
            "Função: ${displayRole(player.role)}",
            if (player.alive) "Status: vivo" else "Status: eliminado",
            if (player.currentTarget) "Alvo atual" else ""
        ).filter { it.isNotBlank() }.map { clip(it, 180) }
        val w = (lines.maxOfOrNull { field_22793.method_1727(it) } ?: 0) + 10
        val h = lines.size * 10 + 6
        // Keeps the tooltip inside the screen, 4 pixels from each edge. If it is wider than the
        // screen, the left clamp wins.
        val x = (mx + 10).coerceAtMost(field_22789 - w - 4).coerceAtLeast(4)
        val y = (my + 10).coerceAtMost(field_22790 - h - 4).coerceAtLeast(4)
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2F3D58.toInt())
        ctx.method_25294(x, y, x + w, y + h, 0xF0101622.toInt())
        lines.forEachIndexed { index, line ->
            ctx.method_27535(field_22793, class_2561.method_43470(line), x + 5, y + 4 + index * 10, if (index == 0) 0xFFFFFF else 0xAFC0D8)
        }
    }

    /**
     * Fits text into maxW pixels by dropping trailing characters until the text plus "..." fits.
     */
    private fun clip(raw: String, maxW: Int): String {
        if (maxW <= 0) {
            return ""
        }
        if (field_22793.method_1727(raw) <= maxW) {
            return raw
        }
        var s = raw
        while (s.length > 3 && field_22793.method_1727("$s...") > maxW) {
            s = s.dropLast(1)
        }
        // Once three or fewer characters are left, the text is returned without an ellipsis, even
        // if it is still too wide.
        return if (s.length <= 3) s.take(3) else "$s..."
    }

    /**
     * The when is exhaustive, so a new BlockHuntRole value stops this from compiling until it is
     * given a label.
     */
    private fun displayRole(role: BlockHuntRole): String = when (role) {
        BlockHuntRole.HIDER -> "Escondido"
        BlockHuntRole.SEEKER -> "Caçador"
        BlockHuntRole.SPECTATOR -> "Espectador"
    }

    companion object {
        /**
         * Bounds used to clamp the panel to the screen size minus SCREEN_MARGIN.
         */
        private const val GUI_W_MAX = 420
        private const val GUI_H_MAX = 300
        private const val GUI_W_MIN = 320
        private const val GUI_H_MIN = 220
        private const val SCREEN_MARGIN = 16
    }
}
