/*
 * Lets the player pick which owned VIP to use as the upgrade origin. Everything is drawn on a
 * fixed 584×424 canvas, and CanvasTransform maps that canvas onto the real screen. Rendering and
 * the click and drag handlers first convert mouse positions to canvas units, and all of them share
 * the scroll offset and the list geometry derived from the panel rectangle. When the list cannot
 * scroll, a click on a card sends SelectOriginPayload at once; when it can, the press only records
 * the card and the selection fires on release if the pointer stayed still. Closing sends a cancel
 * payload when a session exists and resets VipUpgradeClientData.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.vipupgrade.common.payloads.CancelVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.OwnedVipDto
import com.veldanix.vipupgrade.common.payloads.SelectOriginPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela 1 — escolha do VIP de origem, do VIP que o jogador quer usar no upgrade.
 * Lista de exibição simples, com cabeçalho e botão Fechar. Somente um scroll
 * vertical; ao clicar num VIP a escolha é enviada ao servidor.
 */
@Environment(EnvType.CLIENT)
class VipUpgradeChooseOriginScreen : class_437(VipUpgradeUi.kit("Upgrade de VIP")) {

    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380
        private const val CARD_H = 48
        /**
         * Vertical distance between card tops: a 48-unit card plus a 6-unit gap.
         */
        private const val STRIDE = 54
    }

    /** Transformação do canvas 584×424 para as coordenadas da tela. */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /** Retângulo do painel em coordenadas locais do canvas. */
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    private val listX get() = guiLeft + 15
    private val listY get() = guiTop + 40
    private val listW get() = guiW - 30
    /**
     * With a panel height of 380 this gives 290 units of list height.
     */
    private val listH get() = guiH - 40 - 48 - 2  // até a faixa de rodapé

    private var scroll = 0f

    /**
     * These fields track one left-button gesture: dragging the list or the scrollbar thumb,
     * whether the pointer passed the 3-unit tap threshold, and the card pressed (-1 for none).
     */
    private var dragList = false
    private var dragMoved = false
    /**
     * Stored in canvas units, so it compares directly with the converted pointer position in the
     * drag handler.
     */
    private var dragStartY = 0.0
    private var pendingIdx = -1
    private var dragScrollbar = false
    private var dragOffset = 0f

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
    }

    override fun method_25421() = false

    /**
     * The empty body means every call to this method draws nothing, including the one at the start
     * of rendering.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame so a window resize takes effect before the mouse position is
        // converted and anything is drawn.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val tr: class_327? = field_22793
        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        // ----- painel principal, decorações e placa do título -----
        tf.begin(context)
        VipUpgradeUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        VipUpgradeUi.drawDecos(context, guiLeft, guiTop, guiW)
        VipUpgradeUi.drawPlaca(context, tr!!, "UPGRADE DE VIP", guiLeft + guiW / 2, guiTop - 7)

        // ----- cabeçalho: instrução + indicador de passo + saldo de tokens -----
        val stepLabel = "ESCOLHA O VIP DE ORIGEM"
        VipUpgradeUi.drawTexto(context, tr, stepLabel, guiLeft + 15, guiTop + 22, VipUpgradeUi.TEXT_DIM)
        var sx = guiLeft + 15 + VipUpgradeUi.larguraTexto(tr, stepLabel) + 12
        VipUpgradeUi.drawTexto(context, tr, "PASSO 1 DE 3", sx, guiTop + 22, VipUpgradeUi.FOGO_CLARO)
        sx += VipUpgradeUi.larguraTexto(tr, "PASSO 1 DE 3") + 8
        VipUpgradeUi.drawPassos(context, sx, guiTop + 24, 1)

        val tokenText = "${VipUpgradeClientData.tokenBalance} ${VipUpgradeUi.limpo(VipUpgradeClientData.tokenName)}"
        // The pill is at least 80 units wide and grows with the text plus 16 units of padding.
        val pillWt = maxOf(80, VipUpgradeUi.larguraTexto(tr, tokenText) + 16)
        VipUpgradeUi.drawPill(context, tr, guiLeft + guiW - 15 - pillWt, guiTop + 16, pillWt, 16, tokenText, VipUpgradeUi.DOURADO)

        VipUpgradeUi.drawCardPalco(context, listX, listY, listW, listH, accent = VipUpgradeUi.FOGO)

        val owned = VipUpgradeClientData.ownedVips
        if (owned.isEmpty()) {
            VipUpgradeUi.drawTextoCentrado(context, tr, "Nenhum VIP disponível para upgrade.",
                listX + listW / 2, listY + listH / 2 - 4, VipUpgradeUi.TEXT_DIM)
        } else {
            val maxS = maxScroll()
            // Clamped each frame, so the offset stays valid if the list shrank since the last
            // frame.
            scroll = scroll.coerceIn(0f, maxS)
            tf.scissor(context, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
            for ((i, vip) in owned.withIndex()) {
                val cy = listY + 10 + i * STRIDE - scroll.toInt()
                // Skips cards lying wholly above or below the list box. Cards that are only partly
                // visible are still drawn and get trimmed by the scissor.
                if (cy + CARD_H <= listY || cy >= listY + listH) continue
                val cw = listW - 16
                // The vertical test uses the card rectangle cut to the clipped area, so a card
                // half hidden by the clip only highlights on its visible part.
                val hov = mx in (listX + 8)..(listX + 8 + cw - 1)
                    && maxOf(cy, listY + 5) <= my && my < minOf(cy + CARD_H, listY + listH - 5)
                VipUpgradeUi.drawCard(context, listX + 8, cy, cw, CARD_H, hov, VipUpgradeUi.FOGO)

                if (!vip.icon.method_7960()) context.method_51427(vip.icon, listX + 21, cy + 16)
                // The name is limited to the card width minus 200, which leaves room for the
                // right-aligned remaining-time text.
                VipUpgradeUi.drawTexto(context, tr, VipUpgradeUi.truncateKit(tr, VipUpgradeUi.limpo(vip.displayName), cw - 200),
                    listX + 48, cy + 10, VipUpgradeUi.TEXT_PRIMARY)
                VipUpgradeUi.drawTypeTag(context, tr, listX + 48, cy + 26, vip.type)

                val rem = VipUpgradeUi.formatRemaining(vip.remainingSeconds, vip.permanent)
                VipUpgradeUi.drawTexto(context, tr, rem, listX + 8 + cw - 12 - VipUpgradeUi.larguraTexto(tr, rem), cy + 10, VipUpgradeUi.TEXT_DIM)
                if (hov) {
                    val sel = "Selecionar"
                    VipUpgradeUi.drawTexto(context, tr, sel, listX + 8 + cw - 12 - VipUpgradeUi.larguraTexto(tr, sel), cy + 28, VipUpgradeUi.FOGO_CLARO)
                }
            }
            // The note sits 6 units below the slot after the last card. It is drawn only while it
            // falls inside the list box.
            val ny = listY + 10 + owned.size * STRIDE - scroll.toInt() + 6
            if (ny in listY..(listY + listH - 9)) {
                VipUpgradeUi.drawTextoCentrado(context, tr, "O tempo restante e o tipo do VIP serão preservados.",
                    listX + listW / 2, ny, VipUpgradeUi.TEXT_DIM)
            }
            // Ends the clip set up before the loop, so the scrollbar and footer are not trimmed.
            context.method_44380()
            // Thumb size is the ratio of the 272-unit track to the content height (for 10 VIPs,
            // 272/564). Its position is the scroll fraction scroll/maxS.
            if (maxS > 0f) VipUpgradeUi.drawScrollbar(context, listX + listW - 10, listY + 10,
                listH - 18, (listH - 18).toFloat() / totalH(), scroll / maxS)
        }

        // ----- rodapé: contador + Fechar. -----
        val footY = guiTop + guiH - 40
        VipUpgradeUi.drawTexto(context, tr, "${owned.size} VIP(S) ELEGÍVEL(IS)", guiLeft + 15, footY + 6, VipUpgradeUi.TEXT_DIM)
        VipUpgradeUi.drawActionButton(context, tr, guiLeft + guiW - 15 - 84, footY, 84, 20, "Fechar", mx, my, VipUpgradeUi.TEXT_MUTED)
        tf.end(context)
    }

    /**
     * Content height, for example 5 VIPs give 5×54+24 = 294.
     */
    private fun totalH() = VipUpgradeClientData.ownedVips.size * STRIDE + 24

    /**
     * The content height minus the 272-unit visible track. Five VIPs give 22, and four or fewer
     * give 0, so there is no scrolling.
     */
    private fun maxScroll(): Float = maxOf(0f, (totalH() - (listH - 18)).toFloat())

    private fun vipIndexAt(mx: Int, my: Int): Int {
        if (mx !in (listX + 8)..(listX + listW - 9) || my !in listY..(listY + listH - 1)) return -1
        // Converts the pointer to an offset from the first card's top inside the scrolled content.
        // For example, my=150 with scroll 0 gives o=66, so 66%54=12 falls on card 1, while o=48
        // falls in a gap and returns -1.
        val o = (my - (listY + 10)) + scroll.toInt()
        if (o < 0) return -1
        if (o % STRIDE >= CARD_H) return -1
        val idx = o / STRIDE
        return if (idx in VipUpgradeClientData.ownedVips.indices) idx else -1
    }

    private fun selectVip(idx: Int) {
        // An index outside the current list is ignored with no click sound and nothing sent.
        val vip: OwnedVipDto = VipUpgradeClientData.ownedVips.getOrNull(idx) ?: return
        VipUpgradeUi.playClick()
        ClientPlayNetworking.send(SelectOriginPayload(VipUpgradeClientData.sessionId, vip.vipId))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        val footY = guiTop + guiH - 40
        // Hit box of the 84×20 Fechar button, matching the rectangle drawn in the footer.
        if (mx in (guiLeft + guiW - 15 - 84)..(guiLeft + guiW - 16)
            && my in footY..(footY + 19)) { VipUpgradeUi.playClick(); method_25419(); return true }

        if (maxScroll() > 0f &&
            mx in (listX + listW - 10)..(listX + listW - 7) && my in (listY + 10)..(listY + listH - 9)) {
            dragScrollbar = true
            val trackH = listH - 18
            // Same thumb-height formula as the scrollbar drawing, clamped to at least 18. With 10
            // VIPs it gives 272×272/564 = 131.
            val thumbH = maxOf(18, (trackH.toFloat() * (listH - 18) / totalH()).toInt())
            val thumbY = (listY + 10) + ((scroll / maxScroll()) * (trackH - thumbH)).toInt()
            // Grabbing the thumb keeps the grab point under the pointer. Pressing on the track
            // elsewhere centres the thumb on the pointer instead.
            dragOffset = if (my in thumbY..(thumbY + thumbH - 1)) (my - thumbY).toFloat() else thumbH / 2f
            return true
        }
        if (mx in listX..(listX + listW - 1) && my in listY..(listY + listH - 1)) {
            // With scrolling possible, selection waits until release so that a drag is not taken
            // as a pick. Without scrolling, a click selects at once.
            if (maxScroll() > 0f) {
                dragList = true
                dragMoved = false
                dragStartY = tf.localY(mouseY)
                pendingIdx = vipIndexAt(mx, my)
            } else {
                val idx = vipIndexAt(mx, my)
                if (idx >= 0) selectVip(idx)
            }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragList) {
            val mx = tf.localX(mouseX).toInt()
            val my = tf.localY(mouseY).toInt()
            val idx = vipIndexAt(mx, my)
            // Fires only for a tap that did not move and that ended on the same card it started
            // on.
            val fireIdx = if (!dragMoved && pendingIdx >= 0 && idx == pendingIdx) idx else -1
            dragList = false
            dragMoved = false
            pendingIdx = -1
            if (fireIdx >= 0) selectVip(fireIdx)
            return true
        }
        // Any other release ends a scrollbar drag before the event is passed on.
        dragScrollbar = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0 && dragList) {
            if (kotlin.math.abs(tf.localY(mouseY) - dragStartY) > 3.0) dragMoved = true
            // The screen-space drag delta is scaled by tf.scale. Dragging down lowers the offset,
            // so the content follows the pointer.
            scroll = (scroll - (dragY / tf.scale).toFloat()).coerceIn(0f, maxScroll())
            return true
        }
        if (dragScrollbar) {
            val my = tf.localY(mouseY).toFloat()
            val trackH = listH - 18
            val thumbH = maxOf(18, (trackH.toFloat() * (listH - 18) / totalH()).toInt())
            // The inverse of the thumb placement: the pointer position minus the grab offset, as a
            // fraction of the free track, times maxScroll.
            scroll = (((my - (listY + 10) - dragOffset) / (trackH - thumbH)).coerceIn(0f, 1f)) * maxScroll()
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Each wheel unit moves the list 20 canvas units, and a positive vertical value scrolls
        // toward the top.
        scroll = (scroll - vertical.toFloat() * 20f).coerceIn(0f, maxScroll())
        return true
    }

    override fun method_25419() {
        // The cancel is sent only when a session id exists, but the client data is reset either
        // way.
        if (VipUpgradeClientData.sessionId.isNotEmpty()) {
            ClientPlayNetworking.send(CancelVipUpgradePayload(VipUpgradeClientData.sessionId))
        }
        VipUpgradeClientData.reset()
        super.method_25419()
    }
}
