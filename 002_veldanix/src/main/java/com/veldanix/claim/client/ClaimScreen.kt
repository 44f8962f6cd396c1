/*
 * Draws a two-pane claims window over a dimmed background: a left list built from
 * ClaimClientData.claims with a block-usage summary, and a right detail pane for the entry whose
 * id is in selectedClaimId. method_25426 sizes and centres the box from field_22789/field_22790,
 * clamped between the min and max constants. Drawing and hit-testing each recompute coordinates
 * from gx, gy, guiW, guiH and leftW, so an offset changed in one must be changed in the other.
 * When the list can scroll, a press on it starts a drag, and the entry is selected only on an
 * unmoved release in method_25406. The abandon button opens a confirm overlay whose confirm button
 * sends DeleteClaimPayload, and the footer buttons send the refresh and shop payloads.
 */
package com.veldanix.claim.client

import com.veldanix.claim.client.ClaimStyleKit.ACCENT_CYAN
import com.veldanix.claim.client.ClaimStyleKit.ACCENT_GREEN
import com.veldanix.claim.client.ClaimStyleKit.ACCENT_RED
import com.veldanix.claim.client.ClaimStyleKit.ACCENT_YELLOW
import com.veldanix.claim.client.ClaimStyleKit.BORDER
import com.veldanix.claim.client.ClaimStyleKit.BORDER_BRIGHT
import com.veldanix.claim.client.ClaimStyleKit.BORDER_DIM
import com.veldanix.claim.client.ClaimStyleKit.CARD_BG
import com.veldanix.claim.client.ClaimStyleKit.HEADER_BG
import com.veldanix.claim.client.ClaimStyleKit.PANEL_BG
import com.veldanix.claim.client.ClaimStyleKit.SECTION_BG
import com.veldanix.claim.client.ClaimStyleKit.TEXT_DIM
import com.veldanix.claim.client.ClaimStyleKit.TEXT_GOLD
import com.veldanix.claim.client.ClaimStyleKit.TEXT_PRIMARY
import com.veldanix.claim.client.ClaimStyleKit.TEXT_SECONDARY
import com.veldanix.claim.client.ClaimStyleKit.c
import com.veldanix.claim.client.ClaimStyleKit.darken
import com.veldanix.claim.client.ClaimStyleKit.drawBorder
import com.veldanix.claim.client.ClaimStyleKit.drawCard
import com.veldanix.claim.client.ClaimStyleKit.drawDimBg
import com.veldanix.claim.client.ClaimStyleKit.drawPanel
import com.veldanix.claim.client.ClaimStyleKit.drawProgressBar
import com.veldanix.claim.client.ClaimStyleKit.drawSectionHeader
import com.veldanix.claim.client.ClaimStyleKit.drawSmallButton
import com.veldanix.claim.client.ClaimStyleKit.drawTypeChip
import com.veldanix.claim.client.ClaimStyleKit.fmtNum
import com.veldanix.claim.client.ClaimStyleKit.playClick
import com.veldanix.claim.client.ClaimStyleKit.typeColor
import com.veldanix.claim.common.ClaimEntry
import com.veldanix.claim.common.DeleteClaimPayload
import com.veldanix.claim.common.OpenBlockShopPayload
import com.veldanix.claim.common.RequestRefreshPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/**
 * Client-only screen; it keeps only layout numbers, scroll and drag flags, and the selected id,
 * and reads all claim data from ClaimClientData each time it is used.
 */
@Environment(EnvType.CLIENT)
class ClaimScreen : class_437(class_2561.method_43470("LeanGrief Claims")) {

    // ── Layout ─────────────────────────────────────────────────────────────
    private var guiW      = 500
    private var guiH      = 310
    /**
     * Top-left corner of the window box; it stays 0 until method_25426 centres the box.
     */
    private var gx        = 0
    private var gy        = 0

    /**
     * CARD_H + CARD_GAP (38) is the row stride shared by list drawing, wheel scrolling, drag
     * scrolling and claimAt.
     */
    companion object {
        private const val GUI_W_MAX   = 500
        private const val GUI_H_MAX   = 310
        private const val GUI_W_MIN   = 340
        private const val GUI_H_MIN   = 220
        private const val HEADER_H    = 26
        private const val FOOTER_H    = 26
        private const val STATS_H     = 60
        private const val CARD_H      = 36
        private const val CARD_GAP    = 2
    }

    /**
     * Width of the left pane, recomputed in method_25426 as 36% of guiW clamped to 160..200; for
     * example, guiW 500 gives 180.
     */
    private var leftW = 180

    /**
     * Used only by the list press test and claimAt; with the constants this is gy + 92.
     */
    private val listTop  get() = gy + HEADER_H + STATS_H + 6
    private val listBot  get() = gy + guiH - FOOTER_H
    /**
     * The 2-pixel divider starts here, and the detail pane begins just past it and takes the
     * remaining width minus 6.
     */
    private val dividerX get() = gx + leftW + 2
    private val detailX  get() = gx + leftW + 4
    private val detailW  get() = guiW - leftW - 6

    // ── State ──────────────────────────────────────────────────────────────
    private var listScrollOffset   = 0
    /**
     * Only the id is kept; selectedClaim looks the entry up again on each access, so if a refresh
     * drops the entry the detail pane falls back to its placeholder.
     */
    private var selectedClaimId: UUID? = null
    /**
     * While true, the overlay is drawn on top and every left press other than the close button is
     * consumed by it.
     */
    private var confirmDeletePending   = false

    /**
     * While set, method_25403 maps vertical travel since scrollbarDragStartY onto an offset from
     * scrollbarDragStartOffset; any release clears it.
     */
    private var scrollbarDragging        = false
    private var scrollbarDragStartY      = 0.0
    private var scrollbarDragStartOffset = 0

    // Drag-to-scroll state for the claim list
    private var listDragging       = false
    /**
     * Set once any single drag step exceeds 1 pixel; a moved drag never selects on release.
     */
    private var listDragMoved      = false
    /**
     * Drag distance not yet large enough to make up a full 38-pixel row.
     */
    private var listDragRemainder  = 0.0
    /**
     * Entry under the press; the release must land on the same entry for a selection to happen.
     */
    private var pendingClaimClickId: UUID? = null

    /**
     * Linear search by id; yields null when nothing is selected or the id is no longer in the
     * list.
     */
    private val selectedClaim: ClaimEntry?
        get() = ClaimClientData.claims.firstOrNull { it.id == selectedClaimId }

    // ── Init ───────────────────────────────────────────────────────────────
    override fun method_25426() {
        super.method_25426()
        // For example, a 400-wide screen gives 384 (within 340..500), while a 300-wide screen
        // gives 340, which is wider than the screen and makes gx equal to -20.
        guiW = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, field_22789  - 16))
        guiH = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, field_22790 - 16))
        gx   = (field_22789  - guiW) / 2
        gy   = (field_22790 - guiH) / 2
        // For example, guiW 384 gives 138, which is raised to 160.
        leftW = (guiW * 0.36f).toInt().coerceIn(160, 200)
        // A new or resized screen never opens with the confirm overlay already showing.
        confirmDeletePending = false
    }

    // ── Render ─────────────────────────────────────────────────────────────
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Replaces the default background with the dim fill only.
        drawDimBg(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Pieces are drawn back to front after the super call: panel, header, left pane, divider,
        // right pane, footer, then the overlay.
        super.method_25394(ctx, mouseX, mouseY, delta)
        val tr = field_22793

        drawPanel(ctx, gx, gy, guiW, guiH)
        renderHeader(ctx, tr, mouseX, mouseY)
        renderLeftPanel(ctx, tr, gx + 2, gy + HEADER_H, leftW, guiH - HEADER_H - FOOTER_H, mouseX, mouseY)

        ctx.method_25294(dividerX, gy + HEADER_H, dividerX + 2, gy + guiH - FOOTER_H, BORDER_DIM)

        renderRightPanel(ctx, tr, detailX, gy + HEADER_H, detailW, guiH - HEADER_H - FOOTER_H, mouseX, mouseY)

        renderFooter(ctx, tr, mouseX, mouseY)

        // Confirm delete (rendered on Z +300 to be on top)
        if (confirmDeletePending) {
            // The 300 z shift applies only between this call and method_22909, so drawing done
            // later is not shifted.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 300f)
            renderConfirmDelete(ctx, tr, mouseX, mouseY)
            ctx.method_51448().method_22909()
        }
    }

    // ── Header ─────────────────────────────────────────────────────────────
    private fun renderHeader(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Header fill, then a 1-pixel border line along its bottom row.
        ctx.method_25294(gx + 2, gy, gx + guiW - 2, gy + HEADER_H, HEADER_BG)
        ctx.method_25294(gx + 2, gy + HEADER_H - 1, gx + guiW - 2, gy + HEADER_H, BORDER)

        // Title
        ctx.method_51433(tr, "⛏ LeanGrief", gx + 8, gy + 4, ACCENT_GREEN, true)
        // The subtitle starts at the measured width of the title, so it follows the title whatever
        // the font.
        ctx.method_51433(tr, " — Minhas Claims", gx + 8 + tr.method_1727("⛏ LeanGrief"), gy + 4, TEXT_DIM, false)

        // Claim count
        val n = ClaimClientData.claims.size
        // Uses the singular only for exactly one; 0 gives "0 claims".
        val countStr = if (n == 1) "1 claim" else "$n claims"
        ctx.method_51433(tr, countStr, gx + guiW - 26 - tr.method_1727(countStr), gy + 9, TEXT_DIM, false)

        // Close button
        val cx = gx + guiW - 20; val cy = gy + 4
        // The same 16x16 box at gx+guiW-20, gy+4 is tested in method_25402, so the two must move
        // together.
        val hov = mx in cx until cx + 16 && my in cy until cy + 16
        ctx.method_25294(cx, cy, cx + 16, cy + 16, if (hov) darken(ACCENT_RED, 60) else CARD_BG)
        drawBorder(ctx, cx, cy, 16, 16, if (hov) ACCENT_RED else BORDER_DIM)
        ctx.method_27534(tr, class_2561.method_43470("✕"), cx + 8, cy + 4, if (hov) ACCENT_RED else TEXT_DIM)
    }

    // ── Left panel ─────────────────────────────────────────────────────────
    private fun renderLeftPanel(ctx: class_332, tr: class_327, px: Int, py: Int, pw: Int, ph: Int, mx: Int, my: Int) {
        ctx.method_25294(px, py, px + pw, py + ph, PANEL_BG)

        // Stats card at top of left panel
        renderStatsCard(ctx, tr, px + 2, py + 2, pw - 4, STATS_H)

        // The list starts 4 pixels below the stats card; with guiH 310 the list area is 194 pixels
        // high.
        val listAreaTop = py + STATS_H + 4
        val listAreaBot = py + ph
        val listAreaH   = listAreaBot - listAreaTop

        val claims = ClaimClientData.claims
        // With no claims it shows a hint and returns before any scroll clamping or scrollbar
        // drawing.
        if (claims.isEmpty()) {
            ctx.method_27534(tr, class_2561.method_43470("Sem claims"), px + pw / 2, listAreaTop + listAreaH / 2 - 6, TEXT_DIM)
            ctx.method_27534(tr, class_2561.method_43470("Use a pá de ouro"), px + pw / 2, listAreaTop + listAreaH / 2 + 6, TEXT_DIM)
            return
        }

        val cardH      = CARD_H + CARD_GAP
        // Only whole rows count; 194 / 38 gives 5 visible rows, so 12 claims allow a maximum
        // offset of 7.
        val visible    = listAreaH / cardH
        val maxScroll  = (claims.size - visible).coerceAtLeast(0)
        // Clamped every frame, so an offset left over after the list shrinks is pulled back into
        // range.
        listScrollOffset = listScrollOffset.coerceIn(0, maxScroll)

        // Leaves an 18-pixel gutter at the right for the scrollbar.
        val cardAreaW  = pw - 18

        ctx.method_44379(px + 1, listAreaTop, px + 1 + cardAreaW, listAreaBot)
        for (i in listScrollOffset until claims.size) {
            val cardY = listAreaTop + (i - listScrollOffset) * cardH
            // Stops at the first card whose bottom would pass listAreaBot, so only complete cards
            // are drawn.
            if (cardY + CARD_H > listAreaBot) break

            val claim  = claims[i]
            val hov    = mx in (px + 2) until (px + 2 + cardAreaW) && my in cardY until (cardY + CARD_H)
            val sel    = claim.id == selectedClaimId

            drawCard(ctx, px + 2, cardY, cardAreaW, CARD_H, hov, sel)

            // Claim name
            val maxNameW = cardAreaW - 14
            var nameStr  = claim.displayName
            // Drops one character at a time until the name fits or only 3 remain; the ellipsis is
            // added only if something was cut, so a 3-character remnant can still be too wide.
            while (tr.method_1727(nameStr) > maxNameW && nameStr.length > 3) nameStr = nameStr.dropLast(1)
            if (nameStr != claim.displayName) nameStr += "…"
            ctx.method_51433(tr, nameStr, px + 6, cardY + 4, if (sel) ACCENT_GREEN else TEXT_PRIMARY, true)

            // Type chip
            drawTypeChip(ctx, tr, px + 6, cardY + 17, claim.type)

            // Area
            val areaStr = "${fmtNum(claim.area)} bl"
            ctx.method_51433(tr, areaStr, px + cardAreaW - 4 - tr.method_1727(areaStr), cardY + 22, TEXT_DIM, false)
        }
        ctx.method_44380()

        // The scrollbar is drawn only when entries overflow and at least one row fits.
        if (claims.size > visible && visible > 0) {
            val sbX   = px + pw - 12
            ctx.method_25294(sbX, listAreaTop, sbX + 6, listAreaBot, SECTION_BG)
            // The thumb is sized by the share of rows visible, with a 14-pixel minimum; for 10
            // claims, 5 visible and a height of 194, it is 97 pixels, and offset 3 of 5 places it
            // 58 pixels down.
            val thumbH = (visible.toFloat() / claims.size * listAreaH).toInt().coerceAtLeast(14)
            val thumbY = if (maxScroll > 0)
                listAreaTop + (listScrollOffset.toFloat() / maxScroll * (listAreaH - thumbH)).toInt()
            else listAreaTop
            ctx.method_25294(sbX + 1, thumbY, sbX + 5, thumbY + thumbH, BORDER)
        }
    }

    private fun renderStatsCard(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, SECTION_BG)
        drawBorder(ctx, x, y, w, h, BORDER_DIM)

        val data  = ClaimClientData
        // The total counts default plus bonus blocks; a negative available count is shown as 0, in
        // red.
        val total = data.defaultBlocks + data.bonusBlocks
        val avail = maxOf(0, data.availableBlocks)
        // A zero total gives an empty bar instead of dividing by zero; 300 used of 1000 gives 0.3.
        val fraction = if (total > 0) data.usedBlocks.toFloat() / total else 0f

        ctx.method_51433(tr, "Blocos de Claim", x + 4, y + 3, TEXT_DIM, false)

        ctx.method_51433(tr, "Disponíveis: ", x + 4, y + 14, TEXT_SECONDARY, false)
        val availColor = if (avail > 0) ACCENT_GREEN else ACCENT_RED
        ctx.method_51433(tr, fmtNum(avail), x + 4 + tr.method_1727("Disponíveis: "), y + 14, availColor, true)

        // Progress bar
        drawProgressBar(ctx, x + 4, y + 26, w - 8, 7, fraction, ACCENT_GREEN)
        ctx.method_51433(tr, "${fmtNum(data.usedBlocks)} / ${fmtNum(total)}", x + 4, y + 36, TEXT_DIM, false)

        // The bonus appears, right-aligned on the totals line, only when it is positive.
        if (data.bonusBlocks > 0) {
            val bonusStr = "+${fmtNum(data.bonusBlocks)}"
            ctx.method_51433(tr, bonusStr, x + w - 4 - tr.method_1727(bonusStr), y + 36, ACCENT_YELLOW, false)
        }

        // Bottom divider line
        ctx.method_25294(x + 2, y + h - 1, x + w - 2, y + h, BORDER_DIM)
    }

    // ── Right panel (detail) ────────────────────────────────────────────────
    private fun renderRightPanel(ctx: class_332, tr: class_327, px: Int, py: Int, pw: Int, ph: Int, mx: Int, my: Int) {
        ctx.method_25294(px, py, px + pw, py + ph, PANEL_BG)

        // With no selection, or a selection that vanished, the pane shows a prompt and stops.
        val claim = selectedClaim
        if (claim == null) {
            ctx.method_27534(tr, class_2561.method_43470("← Selecione uma claim"), px + pw / 2, py + ph / 2 - 6, TEXT_DIM)
            ctx.method_27534(tr, class_2561.method_43470("na lista à esquerda"), px + pw / 2, py + ph / 2 + 6, TEXT_DIM)
            return
        }

        var cy = py + 6

        // Header
        drawSectionHeader(ctx, tr, px + 2, cy, pw - 4, "CLAIM")
        cy += 14

        // Name  + type chip
        val maxNameW = pw - 72
        var nameStr  = claim.displayName
        while (tr.method_1727(nameStr) > maxNameW && nameStr.length > 3) nameStr = nameStr.dropLast(1)
        if (nameStr != claim.displayName) nameStr += "…"
        ctx.method_51433(tr, nameStr, px + 8, cy, TEXT_PRIMARY, true)
        drawTypeChip(ctx, tr, px + pw - 64, cy - 1, claim.type)
        cy += 14

        // Owner
        ctx.method_51433(tr, "Dono: ", px + 8, cy, TEXT_DIM, false)
        ctx.method_51433(tr, claim.ownerName, px + 8 + tr.method_1727("Dono: "), cy, TEXT_GOLD, true)
        cy += 12

        // World
        val worldShort = claim.worldName.substringAfter(":").let {
            it.replaceFirstChar { c -> c.uppercase(Locale.ROOT) } }
        ctx.method_51433(tr, "Mundo: $worldShort", px + 8, cy, TEXT_SECONDARY, false)
        cy += 12

        // Coords
        ctx.method_51433(tr, "(${claim.minX}, ${claim.minZ}) → (${claim.maxX}, ${claim.maxZ})", px + 8, cy, TEXT_DIM, false)
        cy += 12

        // Area
        ctx.method_51433(tr, "Área: ", px + 8, cy, TEXT_SECONDARY, false)
        ctx.method_51433(tr, "${fmtNum(claim.area)} bl²", px + 8 + tr.method_1727("Área: "), cy, ACCENT_GREEN, true)
        cy += 16

        // Trust summary
        drawSectionHeader(ctx, tr, px + 2, cy, pw - 4, "CONFIANÇA")
        cy += 14

        // Five fixed entries; four take their colour from typeColor with a claim-type name.
        val trustData = listOf(
            Triple("Gerentes",     claim.managerCount,    typeColor("ADMIN")),
            Triple("Construtores", claim.builderCount,    typeColor("BASIC")),
            Triple("Containers",   claim.containerCount,  typeColor("TOWN")),
            Triple("Acessores",    claim.accessorCount,   typeColor("SUBDIVISION")),
            Triple("Residentes",   claim.residentCount,   TEXT_DIM)
        )
        // Three equal columns; the loop wraps to a new 12-pixel row after every third entry.
        val colW = (pw - 12) / 3
        var col  = 0
        var rowY = cy
        for ((label, cnt, color) in trustData) {
            val tx = px + 8 + col * colW
            ctx.method_51433(tr, cnt.toString(), tx, rowY, color, true)
            ctx.method_51433(tr, " $label", tx + tr.method_1727(cnt.toString()), rowY, TEXT_DIM, false)
            col++
            if (col >= 3) { col = 0; rowY += 12 }
        }
        // With five entries the loop ends at col 2 with rowY = cy + 12, so cy advances by 30;
        // detailAbandonBtnY assumes these same two rows.
        cy = rowY + (if (col > 0) 12 else 0) + 6

        // Divider
        ctx.method_25294(px + 4, cy, px + pw - 4, cy + 1, BORDER_DIM)
        // The button row starts here, and detailAbandonBtnY rebuilds this y for the press test.
        cy += 8

        // Action buttons (inside detail panel)
        // [Abandonar] — red, owner only
        if (claim.isOwner) {
            drawSmallButton(ctx, tr, px + 8, cy, 80, 16, "Abandonar", mx, my, ACCENT_RED)
        }

        // [/claim trust …] — cyan  (hints user to use /claim trust)
        val trustBtnX = px + 8 + (if (claim.isOwner) 86 else 0)
        val trustHov = drawSmallButton(ctx, tr, trustBtnX, cy, 110, 16, "/claim trust …", mx, my, ACCENT_CYAN)
        if (trustHov) {
            ctx.method_27534(tr, class_2561.method_43470("/claim trust <jogador> <nivel>"), px + pw / 2, cy + 20, TEXT_DIM)
        }
    }

    // ── Confirm delete overlay ──────────────────────────────────────────────
    private fun renderConfirmDelete(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // This popup geometry is repeated exactly in method_25402, so both copies must stay in
        // step.
        val pw = minOf(220, guiW - 40)
        val ph = 90
        val px = gx + (guiW - pw) / 2
        val py = gy + (guiH - ph) / 2

        ctx.method_25294(px - 1, py - 1, px + pw + 1, py + ph + 1, c(0, 0, 0, 200))
        ctx.method_25294(px, py, px + pw, py + ph, c(14, 18, 14, 250))
        drawBorder(ctx, px, py, pw, ph, ACCENT_RED)

        ctx.method_27534(tr, class_2561.method_43470("Abandonar Claim?"), px + pw / 2, py + 10, ACCENT_RED)
        ctx.method_27534(tr, class_2561.method_43470("Ação irreversível."), px + pw / 2, py + 24, TEXT_DIM)

        // With pw 220 each button is 90 wide: confirm at px + 14 and cancel at px + 116.
        val btnW = (pw - 40) / 2
        drawSmallButton(ctx, tr, px + 14, confirmPopupBtnY(py, ph), btnW, 18, "Confirmar", mx, my, ACCENT_RED)
        drawSmallButton(ctx, tr, px + pw - 14 - btnW, confirmPopupBtnY(py, ph), btnW, 18, "Cancelar", mx, my, BORDER_BRIGHT)
    }

    /**
     * Shared by drawing and the press test so both use the same button row.
     */
    private fun confirmPopupBtnY(py: Int, ph: Int) = py + ph - 26

    // ── Footer ─────────────────────────────────────────────────────────────
    private fun renderFooter(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // The button rectangles here are duplicated in method_25402.
        val fy = gy + guiH - FOOTER_H
        ctx.method_25294(gx + 2, fy, gx + guiW - 2, fy + 1, BORDER)
        ctx.method_25294(gx + 2, fy + 1, gx + guiW - 2, gy + guiH - 2, PANEL_BG)

        val by = fy + 5
        drawSmallButton(ctx, tr, gx + 8,  by, 70,  16, "↺ Atualizar",   mx, my, ACCENT_CYAN)
        drawSmallButton(ctx, tr, gx + 84, by, 96,  16, "+ Comprar Blocos", mx, my, ACCENT_YELLOW)
    }

    // ── Input ──────────────────────────────────────────────────────────────
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the super call.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Close
        val cx = gx + guiW - 20; val cy2 = gy + 4
        // The close box is checked before the overlay, so it still works while the confirm overlay
        // is open.
        if (mx in cx until cx + 16 && my in cy2 until cy2 + 16) {
            playClick(); method_25419(); return true
        }

        // Confirm delete popup
        if (confirmDeletePending) {
            // Confirm sends the delete only if the selected entry still exists, then clears the
            // selection; cancel only hides the overlay, and any other press is swallowed by the
            // return true below.
            val pw = minOf(220, guiW - 40); val ph = 90
            val px = gx + (guiW - pw) / 2; val py = gy + (guiH - ph) / 2
            val btnW = (pw - 40) / 2; val btnY = confirmPopupBtnY(py, ph)

            if (mx in (px + 14) until (px + 14 + btnW) && my in btnY until (btnY + 18)) {
                playClick()
                selectedClaim?.let { ClientPlayNetworking.send(DeleteClaimPayload(it.id)) }
                selectedClaimId = null; confirmDeletePending = false; return true
            }
            if (mx in (px + pw - 14 - btnW) until (px + pw - 14) && my in btnY until (btnY + 18)) {
                playClick(); confirmDeletePending = false; return true
            }
            return true
        }

        // Footer buttons
        val fy = gy + guiH - FOOTER_H; val by = fy + 5
        // Both footer hits send a payload with no local state change.
        if (mx in (gx + 8) until (gx + 8 + 70) && my in by until (by + 16)) {
            playClick(); ClientPlayNetworking.send(RequestRefreshPayload); return true
        }
        if (mx in (gx + 84) until (gx + 84 + 96) && my in by until (by + 16)) {
            playClick(); ClientPlayNetworking.send(OpenBlockShopPayload); return true
        }

        // Left panel — claim list
        val cardAreaW = leftW - 18
        // The hit area is the card column from listTop to listBot, excluding the scrollbar gutter.
        if (mx in (gx + 2) until (gx + 2 + cardAreaW) && my in listTop until listBot) {
            pendingClaimClickId = claimAt(my)?.id
            // A scrollable list defers selection to mouse release so the press can start a drag
            if (maxListScroll() > 0) {
                listDragging = true
                listDragMoved = false
                listDragRemainder = 0.0
                return true
            }
            // When the list cannot scroll, the press selects at once, and pressing the selected
            // entry again deselects it; a press below the last card finds nothing and falls
            // through.
            val clicked = claimAt(my)
            if (clicked != null) {
                playClick()
                selectedClaimId = if (selectedClaimId == clicked.id) null else clicked.id
                confirmDeletePending = false; return true
            }
        }

        // Detail panel — abandonar button
        val claim = selectedClaim
        // Only owners get the abandon button, matching the isOwner check in renderRightPanel.
        if (claim != null && claim.isOwner) {
            val btnY = detailAbandonBtnY(claim)
            val btnX = detailX + 8
            if (mx in btnX until (btnX + 80) && my in btnY until (btnY + 16)) {
                playClick(); confirmDeletePending = true; return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Covers the whole left column, stats card included; listH is guiH - 118, so 192 for guiH 310,
     * which gives 5 visible rows.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        val lx = gx + 2; val rx = gx + leftW + 2
        if (mouseX.toInt() in lx until rx && mouseY.toInt() in (gy + HEADER_H) until (gy + guiH - FOOTER_H)) {
            val claims = ClaimClientData.claims
            val listH  = guiH - HEADER_H - FOOTER_H - STATS_H - 6
            val vis    = listH / (CARD_H + CARD_GAP)
            val maxScr = (claims.size - vis).coerceAtLeast(0)
            // A positive vertical value moves toward the top; fractions are truncated, so 0.5
            // scrolls nothing.
            listScrollOffset = (listScrollOffset - vertical.toInt()).coerceIn(0, maxScr)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    /**
     * Dragging down moves the offset back toward the first entry; a 40-pixel downward drag moves
     * back one row and leaves 2 in the remainder.
     */
    override fun method_25403(mx: Double, my: Double, btn: Int, dx: Double, dy: Double): Boolean {
        if (listDragging && btn == 0) {
            if (abs(dy) > 1.0) listDragMoved = true
            // Scroll one row for every full row height dragged
            val rowH = CARD_H + CARD_GAP
            listDragRemainder += dy
            while (listDragRemainder >= rowH) {
                listScrollOffset = (listScrollOffset - 1).coerceIn(0, maxListScroll())
                listDragRemainder -= rowH
            }
            while (listDragRemainder <= -rowH) {
                listScrollOffset = (listScrollOffset + 1).coerceIn(0, maxListScroll())
                listDragRemainder += rowH
            }
            return true
        }
        // Offset = start offset + travel / (listH - thumbH) * maxScr; with listH 192, 10 claims
        // and 5 visible, thumbH is 96, so 48 pixels of travel gives 2.5, truncated to 2 rows.
        if (scrollbarDragging && btn == 0) {
            val claims = ClaimClientData.claims
            val listH  = guiH - HEADER_H - FOOTER_H - STATS_H - 6
            val vis    = listH / (CARD_H + CARD_GAP)
            val maxScr = (claims.size - vis).coerceAtLeast(0)
            if (maxScr > 0) {
                val thumbH = (vis.toFloat() / claims.size * listH).toInt().coerceAtLeast(14)
                val delta  = my - scrollbarDragStartY
                listScrollOffset = (scrollbarDragStartOffset + (delta / (listH - thumbH) * maxScr).toInt()).coerceIn(0, maxScr)
            }
            return true
        }
        return super.method_25403(mx, my, btn, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, btn: Int): Boolean {
        // Selects, or deselects, only for a drag that never moved and ends on the entry it started
        // on; all drag state is then reset.
        if (listDragging && btn == 0) {
            val releasedClaim = claimAt(my.toInt())
            if (!listDragMoved && releasedClaim != null && releasedClaim.id == pendingClaimClickId) {
                playClick()
                selectedClaimId = if (selectedClaimId == releasedClaim.id) null else releasedClaim.id
                confirmDeletePending = false
            }
            listDragging = false
            listDragMoved = false
            pendingClaimClickId = null
            return true
        }
        // Every other release clears the scrollbar flag before passing on to the super call.
        scrollbarDragging = false
        return super.method_25406(mx, my, btn)
    }

    /**
     * Returns false unconditionally.
     */
    override fun method_25421() = false

    // ── Helpers ─────────────────────────────────────────────────────────────
    private fun detailAbandonBtnY(claim: ClaimEntry): Int {
        // Reconstruct cy position used in renderRightPanel (same layout logic)
        val py = gy + HEADER_H + 6
        var cy = py + 14          // CLAIM header
        cy += 14                  // name row
        cy += 12                  // owner row
        cy += 12                  // world row
        cy += 12                  // coords row
        cy += 16                  // area + spacing
        cy += 14                  // CONFIANCA header
        val trustRows = 2         // 5 items / 3 per row = 2 rows (ceil)
        cy += trustRows * 12 + 6  // trust rows + spacing
        cy += 9                   // divider offset
        return cy
    }

    /**
     * Uses the same formula as the wheel handler; a positive result makes a list press start a
     * drag instead of selecting at once.
     */
    private fun maxListScroll(): Int {
        val listH  = guiH - HEADER_H - FOOTER_H - STATS_H - 6
        val visible = listH / (CARD_H + CARD_GAP)
        return (ClaimClientData.claims.size - visible).coerceAtLeast(0)
    }

    /**
     * Only success clears the selection and the pending confirm; a failure leaves the screen as it
     * is.
     */
    fun onActionResult(success: Boolean, message: String) {
        if (success) {
            selectedClaimId = null
            confirmDeletePending = false
        }
    }

    /**
     * Maps y to a row by the 38-pixel stride: y = listTop + 80 gives offset + 2, and getOrNull
     * returns null past the last entry.
     */
    private fun claimAt(y: Int): ClaimEntry? {
        if (y !in listTop until listBot) return null
        val idx = listScrollOffset + (y - listTop) / (CARD_H + CARD_GAP)
        return ClaimClientData.claims.getOrNull(idx)
    }
}
