/*
 * Draws a fixed-layout confirmation step for a VIP upgrade and sends the player's choice to the
 * server. The screen compares the current and target VIP, then lists cost, current balance and
 * remaining balance, all read from VipUpgradeClientData. Layout is computed in a 584x424 canvas,
 * and tf maps mouse positions into it. Clicking "Voltar" sends BackVipUpgradePayload and clicking
 * "Confirmar Upgrade" sends ConfirmUpgradePayload, which locks input until onResult is called.
 * Closing the screen sends a cancel only when a session id exists, then clears the shared client
 * data.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.vipupgrade.common.payloads.BackVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.CancelVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.ConfirmUpgradePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class VipUpgradeConfirmScreen : class_437(VipUpgradeUi.kit("Confirmar Upgrade")) {

    @Environment(EnvType.CLIENT)
    companion object {
        // ── Layout fixo ───────────────────────────────────────────────────────
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380
    }

    /**
     * All coordinates below are canvas units; tf must be recomputed for the current screen size
     * before localX/localY or begin are used.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    /**
     * Panel rectangle at (12,34), 560x380 in canvas units, the same values as the PANEL_*
     * constants; every other position is derived from these four values.
     */
    private val guiLeft = 12
    private val guiTop  = 34
    private val guiW    = 560
    private val guiH    = 380

    /**
     * Set when confirm is clicked and cleared by onResult or method_25426; while it is true all
     * clicks are swallowed and both buttons draw with no hover.
     */
    private var confirming: Boolean = false
    private var feedback: String? = null
    /**
     * The feedback text shows only while this is positive; onResult sets it to 120 and
     * method_25393 counts it down.
     */
    private var feedbackTick: Int = 0

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        // A re-run of method_25426 clears any pending confirm lock.
        confirming = false
    }

    override fun method_25421(): Boolean = false
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame so a resize takes effect at once; mx/my are the mouse position in
        // canvas units, used for hover.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()
        val tr = field_22793
        val d  = VipUpgradeClientData

        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        tf.begin(context)

        // ── Painel base ───────────────────────────────────────────────────────
        VipUpgradeUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        VipUpgradeUi.drawDecos(context, guiLeft, guiTop, guiW)
        // tr!! throws if the text renderer is null; after it, the local tr is smart-cast to
        // non-null, so later calls pass it directly.
        VipUpgradeUi.drawPlaca(context, tr!!, "CONFIRMAR", guiLeft + guiW / 2, guiTop - 7)

        // ── Header: título + passos ───────────────────────────────────────────
        VipUpgradeUi.drawTexto(context, tr, "REVISE SEU UPGRADE ANTES DE CONFIRMAR",
            guiLeft + 15, guiTop + 22, VipUpgradeUi.TEXT_DIM)
        val passos = "PASSO 3 DE 3"
        // 12+560-15-44 = 513: the step indicator starts here, and the "PASSO 3 DE 3" label is
        // right-aligned to end 8 units to its left.
        val passosX = guiLeft + guiW - 15 - 44
        VipUpgradeUi.drawTexto(context, tr, passos,
            passosX - VipUpgradeUi.larguraTexto(tr, passos) - 8, guiTop + 22, VipUpgradeUi.FOGO_CLARO)
        VipUpgradeUi.drawPassos(context, passosX, guiTop + 24, 3)

        // ── Cards de comparação ───────────────────────────────────────────────
        val cardY = guiTop + 48
        // (560-30-34)/2 = 248; the left card spans 27..275 and the right card 309..557, leaving a
        // 34-unit gap for the arrow at x 283.
        val cardW = (guiW - 30 - 34) / 2
        VipUpgradeUi.drawCard(context, guiLeft + 15, cardY, cardW, 74, false, VipUpgradeUi.AZUL_X)
        VipUpgradeUi.drawTexto(context, tr, "VIP ATUAL", guiLeft + 27, cardY + 10, VipUpgradeUi.TEXT_DIM)
        VipUpgradeUi.drawTexto(context, tr,
            VipUpgradeUi.truncateKit(tr, VipUpgradeUi.limpo(d.originDisplay), cardW - 24),
            guiLeft + 27, cardY + 24, VipUpgradeUi.TEXT_PRIMARY)
        VipUpgradeUi.drawTypeTag(context, tr, guiLeft + 27, cardY + 40, d.originType)

        VipUpgradeUi.drawSeta(context, guiLeft + guiW / 2 - 9, cardY + 29)

        val dstX = guiLeft + guiW - 15 - cardW
        VipUpgradeUi.drawCard(context, dstX, cardY, cardW, 74, true, VipUpgradeUi.FOGO)
        VipUpgradeUi.drawTexto(context, tr, "NOVO VIP", dstX + 12, cardY + 10, VipUpgradeUi.TEXT_DIM)
        // Truncated 28 units tighter than the left card so the name does not run under the item
        // icon drawn at dstX+cardW-28.
        VipUpgradeUi.drawTexto(context, tr,
            VipUpgradeUi.truncateKit(tr, VipUpgradeUi.limpo(d.confirmTargetDisplay), cardW - 52),
            dstX + 12, cardY + 24, VipUpgradeUi.FOGO_CLARO)
        VipUpgradeUi.drawTypeTag(context, tr, dstX + 12, cardY + 40, d.confirmTargetType)
        VipUpgradeUi.drawTexto(context, tr, "TEMPO PRESERVADO", dstX + 12, cardY + 58, VipUpgradeUi.ESMERALDA)

        if (!d.confirmTargetIcon.method_7960()) {
            context.method_51427(d.confirmTargetIcon, dstX + cardW - 28, cardY + 24)
        }

        // ── Card de resumo (palco) ────────────────────────────────────────────
        val footY   = guiTop + guiH - 40
        val sumX    = guiLeft + 15
        val sumY    = cardY + 86
        val sumW    = guiW - 30
        val sumH    = footY - 10 - sumY

        VipUpgradeUi.drawCardPalco(context, sumX, sumY, sumW, sumH, false, VipUpgradeUi.AZUL_X)

        val tokenName = VipUpgradeUi.limpo(d.tokenName)
        val rows = arrayOf(
            Triple("CUSTO DO UPGRADE", "${d.confirmCost} $tokenName", VipUpgradeUi.DOURADO),
            Triple("SALDO ATUAL", "${d.confirmBalanceNow} $tokenName", VipUpgradeUi.TEXT_PRIMARY),
            Triple("SALDO RESTANTE", "${d.confirmBalanceAfter} $tokenName", VipUpgradeUi.ESMERALDA)
        )
        // Vertically centres 3 rows of 26 (78) above a 30-unit message band: 168 + (196-108)/2 + 8
        // = 220, so rows sit at 220, 246 and 272.
        var ry = sumY + (sumH - 30 - 78) / 2 + 8
        rows.forEachIndexed { i, (label, value, color) ->
            VipUpgradeUi.drawTexto(context, tr, label, sumX + 14, ry, VipUpgradeUi.TEXT_DIM)
            VipUpgradeUi.drawTexto(context, tr, value,
                sumX + sumW - 14 - VipUpgradeUi.larguraTexto(tr, value), ry, color)
            ry += 26
            // The divider is drawn after ry advances, at ry-9 (237, then 263), so it falls between
            // rows and none follows the last row.
            if (i < rows.size - 1) {
                context.method_25294(sumX + 14, ry - 9, sumX + sumW - 14, ry - 8, VipUpgradeUi.DIVISOR)
            }
        }

        // While ticks remain, the red feedback text replaces the static server note; if feedback
        // is null during that time, that line stays empty.
        if (feedbackTick > 0) {
            feedback?.let {
                VipUpgradeUi.drawTextoCentrado(context, tr,
                    VipUpgradeUi.truncateKit(tr, it, sumW - 28), sumX + sumW / 2, sumY + sumH - 24, VipUpgradeUi.VERMELHO)
            }
        } else {
            VipUpgradeUi.drawTextoCentrado(context, tr,
                "A operação é validada novamente pelo servidor.", sumX + sumW / 2, sumY + sumH - 24, VipUpgradeUi.TEXT_DIM)
        }

        // ── Footer ────────────────────────────────────────────────────────────
        val buttons = footerRects()
        // While confirming, the mouse is passed as -1 so neither button shows hover, and the
        // confirm label switches to "Processando...".
        VipUpgradeUi.drawActionButton(context, tr, buttons[0][0], footY, buttons[0][2], 20,
            "Voltar", if (confirming) -1 else mx, if (confirming) -1 else my,
            if (confirming) VipUpgradeUi.TEXT_MUTED else VipUpgradeUi.TEXT_DIM)
        VipUpgradeUi.drawActionButton(context, tr, buttons[1][0], footY, buttons[1][2], 20,
            if (confirming) "Processando..." else "Confirmar Upgrade", if (confirming) -1 else mx, if (confirming) -1 else my,
            if (confirming) VipUpgradeUi.TEXT_MUTED else VipUpgradeUi.ESMERALDA)

        tf.end(context)
    }

    /**
     * Returns [x, y, width] per footer button, centred as a group: total 96+6+150 = 252, so x =
     * 12+(560-252)/2 = 166, then 268. Rendering and click handling both use it, so the hit areas
     * match the drawn buttons.
     */
    private fun footerRects(): Array<IntArray> {
        val widths = intArrayOf(96, 150)
        val gap = 6
        val totalW = widths.sum() + (widths.size - 1) * gap
        var bx = guiLeft + (guiW - totalW) / 2
        return Array(widths.size) { i ->
            val r = intArrayOf(bx, guiTop + guiH - 40, widths[i])
            bx += widths[i] + gap
            r
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // While a confirm is pending, every click, of any button, is consumed here.
        if (confirming) return true
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx  = tf.localX(mouseX).toInt()
        val my_ = tf.localY(mouseY).toInt()
        val footY = guiTop + guiH - 40
        val buttons = footerRects()

        // Half-open ranges matching the drawn 20-unit height, so a click on y 394 or at x =
        // x+width misses.
        if (my_ in footY until footY + 20) {
            if (mx >= buttons[0][0] && mx < buttons[0][0] + buttons[0][2]) {
                VipUpgradeUi.playClick()
                // Returns to the origin step through the server; neither the lock nor the screen
                // is changed here.
                ClientPlayNetworking.send(BackVipUpgradePayload(VipUpgradeClientData.sessionId, "ORIGIN"))
                return true
            }
            if (mx >= buttons[1][0] && mx < buttons[1][0] + buttons[1][2]) {
                VipUpgradeUi.playClick()
                // Locked before sending, so any further click is swallowed until onResult runs.
                confirming = true
                ClientPlayNetworking.send(ConfirmUpgradePayload(VipUpgradeClientData.sessionId, VipUpgradeClientData.confirmNonce))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Releases the confirm lock and shows the cleaned message for 120 counts of method_25393.
     */
    fun onResult(message: String) {
        confirming = false
        feedback = VipUpgradeUi.limpo(message)
        feedbackTick = 120
    }

    override fun method_25393() {
        super.method_25393()
        if (feedbackTick > 0) feedbackTick--
    }

    override fun method_25419() {
        // A cancel is sent only for a non-empty session id, but the client data is reset in every
        // case before super runs.
        if (VipUpgradeClientData.sessionId.isNotEmpty()) {
            ClientPlayNetworking.send(CancelVipUpgradePayload(VipUpgradeClientData.sessionId))
        }
        VipUpgradeClientData.reset()
        super.method_25419()
    }
}
