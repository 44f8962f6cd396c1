/*
 * Draws step 2 of 3 of the VIP upgrade flow: a balance pill, a card for the origin VIP and a
 * scrollable list of target options read from VipUpgradeClientData, plus "Voltar" and "Fechar"
 * footer buttons. Everything is laid out in fixed canvas coordinates, and mouse positions pass
 * through CanvasTransform into the same space before any hit test. The scroll offset is shared by
 * rendering, list dragging, scrollbar dragging and the wheel, and each of them clamps it to
 * 0..maxScroll(). Picking an affordable option sends SelectTargetPayload, "Voltar" sends
 * BackVipUpgradePayload, and closing sends CancelVipUpgradePayload and resets the shared client
 * data.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.vipupgrade.common.payloads.BackVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.CancelVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.SelectTargetPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max
import kotlin.math.min

@Environment(EnvType.CLIENT)
class VipUpgradeChooseTargetScreen :
    class_437(VipUpgradeUi.kit("Upgrade de VIP")) {

    /**
     * The transform maps the 584x424 canvas onto the real screen, and every coordinate below lives
     * in that canvas space.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * With the panel at 12,34 and 560x380, the list area comes out at x=27, y=116, 530 wide and
     * 248 tall.
     */
    private val listX = guiLeft + Co.LIST_PAD
    private val listY = guiTop + Co.LIST_TOP
    private val listW = guiW - Co.LIST_PAD * 2
    private val listH = guiH - Co.LIST_TOP - Co.FOOTER_H - 2

    /**
     * Scroll offset in canvas pixels, measured from the top of the option list.
     */
    private var scroll = 0f
    private var dragList = false
    /**
     * Set once a list drag moves more than 3 canvas units, which cancels the pending click.
     */
    private var dragMoved = false
    private var dragStartY = 0.0
    /**
     * Index of the option under the press, or -1; it is confirmed only on release.
     */
    private var pendingIdx = -1
    private var dragScrollbar = false
    /**
     * Distance from the thumb top to the grab point, so the thumb does not jump while dragged.
     */
    private var dragOffset = 0f

    override fun method_25426() {
        super.method_25426()
        // Recomputed here and again on every render, so a resize takes effect before the next hit
        // test.
        tf.compute(field_22789, field_22790)
    }

    override fun method_25421() = false

    /**
     * Empty body, so the explicit call inside render adds no drawing of its own.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        // Mouse coordinates are converted to canvas space before they are compared with any layout
        // rectangle.
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val tr = field_22793
        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)
        tf.begin(context)

        VipUpgradeUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        VipUpgradeUi.drawDecos(context, guiLeft, guiTop, guiW)
        VipUpgradeUi.drawPlaca(context, tr, "UPGRADE DE VIP", guiLeft + guiW / 2, guiTop - 7)

        VipUpgradeUi.drawTexto(context, tr, "ESCOLHA O NOVO VIP", guiLeft + Co.LIST_PAD, guiTop + 22, VipUpgradeUi.TEXT_DIM)
        var px = guiLeft + Co.LIST_PAD + VipUpgradeUi.larguraTexto(tr, "ESCOLHA O NOVO VIP") + 12
        VipUpgradeUi.drawTexto(context, tr, "PASSO 2 DE 3", px, guiTop + 22, VipUpgradeUi.FOGO_CLARO)
        px += VipUpgradeUi.larguraTexto(tr, "PASSO 2 DE 3") + 8
        VipUpgradeUi.drawPassos(context, px, guiTop + 24, 2)

        val saldo = "${VipUpgradeClientData.tokenBalance} ${VipUpgradeUi.limpo(VipUpgradeClientData.tokenName)}"
        // The pill is at least 80 wide, with 8 px of padding on each side of the text.
        val saldoW = max(80, VipUpgradeUi.larguraTexto(tr, saldo) + 16)
        VipUpgradeUi.drawPill(context, tr, guiLeft + guiW - Co.LIST_PAD - saldoW, guiTop + 16, saldoW, 16, saldo, VipUpgradeUi.DOURADO)

        val sx = guiLeft + Co.LIST_PAD
        val sy = guiTop + 40
        val sw = guiW - Co.LIST_PAD * 2
        VipUpgradeUi.drawCard(context, sx, sy, sw, 34, false, VipUpgradeUi.AZUL_X)
        VipUpgradeUi.drawTexto(context, tr, "ORIGEM:", sx + 12, sy + 8, VipUpgradeUi.TEXT_DIM)
        VipUpgradeUi.drawTexto(context, tr, VipUpgradeUi.truncateKit(tr, VipUpgradeUi.limpo(VipUpgradeClientData.originDisplay), sw - 180), sx + 12 + VipUpgradeUi.larguraTexto(tr, "ORIGEM:") + 8, sy + 8, VipUpgradeUi.TEXT_PRIMARY)
        VipUpgradeUi.drawTypeTag(context, tr, sx + 12, sy + 19, VipUpgradeClientData.originType)

        VipUpgradeUi.drawCardPalco(context, listX, listY, listW, listH, false, VipUpgradeUi.FOGO)
        val options = VipUpgradeClientData.options
        if (options.isEmpty()) {
            VipUpgradeUi.drawTextoCentrado(context, tr, "Nenhum destino de upgrade dispon\u00edvel.", listX + listW / 2, listY + listH / 2 - 4, VipUpgradeUi.TEXT_DIM)
        } else {
            val maxS = maxScroll()
            // Clamping on every frame keeps the offset valid if the option list shrinks while the
            // screen is open.
            scroll = scroll.coerceIn(0f, maxS)
            // The clip starts 5 px below the list top, so cards scroll under the frame edge.
            tf.scissor(context, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
            val tokenName = VipUpgradeUi.limpo(VipUpgradeClientData.tokenName)
            // Card i sits at 126 + i*58 - scroll; with scroll 0, the third card (i=2) starts at
            // y=242.
            options.forEachIndexed { i, o ->
                val cy = listY + Co.LIST_INSET + i * Co.OPT_STRIDE - scroll.toInt()
                // Skip cards scrolled fully out of the list area
                if (cy + Co.OPT_CARD_H <= listY || cy >= listY + listH) return@forEachIndexed
                val cw = listW - 16
                // Hover needs an affordable option and is tested only against the visible slice of
                // the card, so a clipped part cannot highlight it.
                val hov = o.affordable && mx in (listX + 8) until (listX + 8 + cw) &&
                        my in max(cy, listY + 5) until min(cy + Co.OPT_CARD_H, listY + listH - 5)
                VipUpgradeUi.drawCard(context, listX + 8, cy, cw, Co.OPT_CARD_H, hov, if (o.affordable) VipUpgradeUi.FOGO else VipUpgradeUi.TEXT_MUTED)
                if (!o.icon.method_7960()) context.method_51427(o.icon, listX + 21, cy + 18)
                VipUpgradeUi.drawTexto(context, tr, VipUpgradeUi.truncateKit(tr, VipUpgradeUi.limpo(o.displayName), cw - 220), listX + 48, cy + 10, if (o.affordable) VipUpgradeUi.TEXT_PRIMARY else VipUpgradeUi.TEXT_DIM)
                VipUpgradeUi.drawTypeTag(context, tr, listX + 48, cy + 28, o.type)
                val custo = "${o.cost} $tokenName"
                VipUpgradeUi.drawTexto(context, tr, custo, listX + 8 + cw - 12 - VipUpgradeUi.larguraTexto(tr, custo), cy + 12, if (o.affordable) VipUpgradeUi.DOURADO else VipUpgradeUi.VERMELHO)
                // Shows the balance left after the purchase; for example, a balance of 100 and a
                // cost of 40 shows 60.
                val status = if (o.affordable) "Saldo ap\u00f3s: ${VipUpgradeClientData.tokenBalance - o.cost}" else "Saldo insuficiente"
                VipUpgradeUi.drawTexto(context, tr, status, listX + 8 + cw - 12 - VipUpgradeUi.larguraTexto(tr, status), cy + 30, if (o.affordable) VipUpgradeUi.ESMERALDA else VipUpgradeUi.VERMELHO)
            }
            // A hint line placed 6 px below the last card is drawn only while it falls inside the
            // list.
            val notaY = listY + Co.LIST_INSET + options.size * Co.OPT_STRIDE - scroll.toInt() + 6
            if (notaY in listY until (listY + listH - 8)) {
                VipUpgradeUi.drawTextoCentrado(context, tr, "Selecione um destino para revisar a compra.", listX + listW / 2, notaY, VipUpgradeUi.TEXT_DIM)
            }
            context.method_44380()
            // The scrollbar is skipped when nothing scrolls, which also avoids dividing by a zero
            // maxS.
            if (maxS > 0f) {
                // Passes the visible fraction 230/totalH and the scroll progress scroll/maxS.
                VipUpgradeUi.drawScrollbar(context, listX + listW - 10, listY + Co.LIST_INSET, listH - 18, (listH - 18f) / totalH(), scroll / maxS)
            }
        }

        val fy = guiTop + guiH - 40
        val rects = footerRects()
        VipUpgradeUi.drawActionButton(context, tr, rects[0][0], fy, rects[0][2], 20, "Voltar", mx, my, VipUpgradeUi.FOGO_CLARO)
        VipUpgradeUi.drawActionButton(context, tr, rects[1][0], fy, rects[1][2], 20, "Fechar", mx, my, VipUpgradeUi.TEXT_MUTED)

        tf.end(context)
    }

    // Each entry is {x, y, width} of a footer button, centred as a row
    private fun footerRects(): Array<IntArray> {
        // Button widths of 96 and 84 plus a 6 px gap make a 186 px row, so bx starts at
        // 12+(560-186)/2 = 199, giving {199,374,96} and {301,374,84}.
        val ws = intArrayOf(96, 84)
        val total = ws.sum() + Co.FOOTER_GAP * (ws.size - 1)
        var bx = guiLeft + (guiW - total) / 2
        return Array(ws.size) { i -> intArrayOf(bx, guiTop + guiH - 40, ws[i]).also { bx += ws[i] + Co.FOOTER_GAP } }
    }

    /**
     * Content height is 58 per option plus 24 of padding; five options give 314.
     */
    private fun totalH(): Int = VipUpgradeClientData.options.size * Co.OPT_STRIDE + 24

    /**
     * The viewport is listH-18 = 230 tall, so five options give maxScroll 314-230 = 84, and four
     * or fewer give 0.
     */
    private fun maxScroll(): Float = max(0f, (totalH() - (listH - 18)).toFloat())

    private fun optionIndexAt(mx: Int, my: Int): Int {
        // The x range matches the cards, which span listX+8 to listX+listW-8.
        if (mx !in (listX + 8) until (listX + listW - 8) || my !in listY until (listY + listH)) return -1
        // Example: with scroll 0, my=200 gives localY 74, and 74%58 = 16 falls inside card 1;
        // my=180 gives 54, which lands in the gap.
        val localY = my - (listY + Co.LIST_INSET) + scroll.toInt()
        // Gaps between cards don't belong to any option
        if (localY < 0 || localY % Co.OPT_STRIDE >= Co.OPT_CARD_H) return -1
        val idx = localY / Co.OPT_STRIDE
        return if (idx in VipUpgradeClientData.options.indices) idx else -1
    }

    private fun selectOption(idx: Int) {
        val o = VipUpgradeClientData.options.getOrNull(idx) ?: return
        // Unaffordable options ignore clicks without a sound or a packet.
        if (!o.affordable) return
        VipUpgradeUi.playClick()
        ClientPlayNetworking.send(SelectTargetPayload(VipUpgradeClientData.sessionId, o.targetVipId))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button (0) is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val fy = guiTop + guiH - 40
        val rects = footerRects()
        // Footer hit tests use the same rectangles that render draws, so the buttons and their hit
        // areas move together.
        if (my in fy until (fy + 20)) {
            if (mx in rects[0][0] until (rects[0][0] + rects[0][2])) {
                VipUpgradeUi.playClick()
                // "ORIGIN" is sent along with the session id when going back a step.
                ClientPlayNetworking.send(BackVipUpgradePayload(VipUpgradeClientData.sessionId, "ORIGIN"))
                return true
            }
            if (mx in rects[1][0] until (rects[1][0] + rects[1][2])) {
                VipUpgradeUi.playClick()
                // Closing goes through method_25419, which also cancels the session.
                method_25419()
                return true
            }
        }
        // The scrollbar grab strip is only 4 px wide (x 547..550) and is active only when the list
        // can scroll.
        if (maxScroll() > 0f && mx in ((listX + listW - 10) until (listX + listW - 6)) && my in (listY + Co.LIST_INSET until (listY + listH - 8))) {
            dragScrollbar = true
            val sbH = listH - 18
            // Thumb height follows the visible fraction with a minimum of 18; five options give
            // 230*230/314 ≈ 168.
            val thumbH = max(18, (sbH * (listH - 18f) / totalH()).toInt())
            val thumbY = listY + Co.LIST_INSET + (scroll / maxScroll() * (sbH - thumbH)).toInt()
            // Grabbing outside the thumb centres it under the cursor
            dragOffset = if (my in thumbY until (thumbY + thumbH)) (my - thumbY).toFloat() else thumbH / 2f
            return true
        }
        if (mx in listX until (listX + listW) && my in listY until (listY + listH)) {
            if (maxScroll() > 0f) {
                // Selection is deferred to release so the list can be dragged
                dragList = true
                dragMoved = false
                dragStartY = tf.localY(mouseY)
                pendingIdx = optionIndexAt(mx, my)
            } else {
                // Without scrolling there is nothing to drag, so the press selects at once.
                val idx = optionIndexAt(mx, my)
                if (idx >= 0) selectOption(idx)
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            // The release position is mapped the same way as the press position, so the two
            // indices can be compared.
            val idx = optionIndexAt(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())
            // Only a press released on the same option without dragging counts as a click
            val clicked = if (!dragMoved && pendingIdx >= 0 && idx == pendingIdx) idx else -1
            dragList = false
            dragMoved = false
            pendingIdx = -1
            if (clicked >= 0) selectOption(clicked)
            return true
        }
        // Any release that is not ending a list drag also ends a scrollbar drag.
        dragScrollbar = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (button == 0 && dragList) {
            if (kotlin.math.abs(tf.localY(mouseY) - dragStartY) > 3.0) dragMoved = true
            // Screen deltas are divided by the transform scale to turn them into canvas pixels,
            // and dragging down scrolls up.
            scroll = (scroll - (dY / tf.scale).toFloat()).coerceIn(0f, maxScroll())
            return true
        }
        if (dragScrollbar) {
            val my = tf.localY(mouseY).toFloat()
            val sbH = listH - 18
            val thumbH = max(18, (sbH * (listH - 18f) / totalH()).toInt())
            // Maps the thumb top onto 0..1 across its free travel of sbH-thumbH and scales that by
            // maxScroll; for example, with 168 of 230, the travel is 62 px.
            scroll = (((my - (listY + Co.LIST_INSET) - dragOffset) / (sbH - thumbH)).coerceIn(0f, 1f)) * maxScroll()
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Each wheel step moves the list by 20 canvas pixels, clamped like every other scroll
        // change.
        scroll = (scroll - (v.toFloat() * 20f)).coerceIn(0f, maxScroll())
        return true
    }

    override fun method_25419() {
        // A cancel packet is sent only when a session id exists, but the client data is reset
        // either way.
        if (VipUpgradeClientData.sessionId.isNotEmpty()) {
            ClientPlayNetworking.send(CancelVipUpgradePayload(VipUpgradeClientData.sessionId))
        }
        VipUpgradeClientData.reset()
        super.method_25419()
    }

    private object Co {
        const val LIST_PAD = 15
        const val LIST_TOP = 82
        const val FOOTER_H = 48
        const val FOOTER_GAP = 6
        const val OPT_CARD_H = 52
        /**
         * Each card is 52 tall with a 6 px gap, so consecutive cards are 58 apart.
         */
        const val OPT_STRIDE = OPT_CARD_H + 6
        const val LIST_INSET = 10
    }

    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        /**
         * The panel keeps a 12 px margin on both sides (560 wide) and is 380 tall, leaving 34
         * above it for the title plate and 10 below.
         */
        private const val PANEL_W = CANVAS_W - PANEL_X * 2
        private const val PANEL_H = CANVAS_H - PANEL_Y - 10
    }
}
