/*
 * Shows a modal panel explaining the Block Hunt rules and, when a HUD state exists, the current
 * phase, time and number of living hiders. method_25426 sizes and centres the panel from the
 * window size. method_25394 draws it with BattleFactoryStyleKit. method_25402 hit-tests clicks
 * against the same button rectangles, so drawing and clicking both depend on left, top, guiW and
 * guiH. Continuar moves on to nextScreen, and Fechar calls method_25419.
 */
package com.veldanix.blockhunt.client

import com.veldanix.battlefactory.client.BattleFactoryStyleKit
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max
import kotlin.math.min

@Environment(EnvType.CLIENT)
class BlockHuntInfoScreen(
    private val nextScreen: class_437? = null
) : class_437(class_2561.method_43470("Block Hunt")) {

    companion object {
        private const val GUI_W_MAX = 420
        private const val GUI_H_MAX = 260
        private const val GUI_W_MIN = 320
        private const val GUI_H_MIN = 220
        private const val SCREEN_MARGIN = 16
    }

    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var left = 0
    private var top = 0

    override fun method_25426() {
        super.method_25426()
        // Width is the window width minus 16, clamped to 320..420. A width of 854 gives 420. A
        // width of 300 gives 320, which is wider than the window, and left becomes (300 - 320) / 2
        // = -10.
        guiW = min(GUI_W_MAX, max(GUI_W_MIN, field_22789 - SCREEN_MARGIN))
        guiH = min(GUI_H_MAX, max(GUI_H_MIN, field_22790 - SCREEN_MARGIN))
        left = (field_22789 - guiW) / 2
        top = (field_22790 - guiH) / 2
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BattleFactoryStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        deltaTicks: Float
    ) {
        super.method_25394(context, mouseX, mouseY, deltaTicks)
        BattleFactoryStyleKit.drawPanel(context, left, top, guiW, guiH)
        context.method_27535(field_22793, class_2561.method_43470("Block Hunt"), left + 14, top + 12, 0xFFFFFF)
        context.method_27535(field_22793, class_2561.method_43470("Como funciona"), left + 14, top + 34, 0x43D17A)

        val contentW = guiW - 36
        val lines = listOf(
            "Hiders viram props e precisam sobreviver.",
            "Seekers encontram hiders com ataque validado pelo servidor.",
            "Se um hider for encontrado, ele vira seeker.",
            "Solidifique parado; mova para voltar ao normal.",
            "Scanner e taunt sao validados pelo servidor."
        )
        // Lines step down 14 pixels from top + 52 and stop past top + guiH - 72. The five lines
        // end at top + 108, inside even the 220 minimum height, whose limit is top + 148.
        var y = top + 52
        val maxY = top + guiH - 72
        for (line in lines) {
            if (y > maxY) break
            context.method_27535(field_22793, class_2561.method_43470("- ${clip(line, contentW - 12)}"), left + 18, y, 0xD8E8FF)
            y += 14
        }

        val hud = BlockHuntClientData.hud
        // The status rows are drawn only if they fit above the buttons. After five lines y is top
        // + 122, and 146 < 180 still holds at the minimum height.
        if (hud != null && y + 24 < top + guiH - 40) {
            context.method_27535(field_22793, class_2561.method_43470(clip("Fase: ${hud.phase.name}", contentW)), left + 18, y + 8, 0xAFC0D8)
            context.method_27535(
                field_22793,
                class_2561.method_43470(clip("Tempo: ${hud.secondsRemaining}s  Vivos: ${hud.hidersAlive}", contentW)),
                left + 18,
                y + 20,
                0xAFC0D8
            )
        }

        val buttonY = top + guiH - 34
        BattleFactoryStyleKit.drawAccentButton(
            context,
            field_22793,
            left + guiW - 106,
            buttonY,
            88,
            22,
            "Continuar",
            mouseX,
            mouseY,
            0xFF43D17A.toInt()
        )
        BattleFactoryStyleKit.drawSmallButton(context, field_22793, left + 14, buttonY, 70, 22, "Fechar", mouseX, mouseY)
    }

    /**
     * These button areas repeat the geometry drawn in method_25394. Continuar spans 88 pixels from
     * left + guiW - 106, and Fechar spans 70 from left + 14; both are 22 tall. Change both places
     * together.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val buttonY = top + guiH - 34

        val x1 = left + guiW - 106
        if (mx in x1 until (left + guiW - 18) && my in buttonY until (buttonY + 22)) {
            // Passes nextScreen, which is null by default, to field_22787's method_1507.
            field_22787?.method_1507(nextScreen)
            return true
        }

        val x2 = left + 14
        if (mx in x2 until (left + 84) && my in buttonY until (buttonY + 22)) {
            method_25419()
            return true
        }

        // Clicks outside both buttons go to the superclass.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Same clipping as the HUD's, but text width is measured with this screen's field_22793.
     */
    private fun clip(raw: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(raw) <= maxW) return raw
        var s = raw
        while (s.length > 3 && field_22793.method_1727(s + "...") > maxW) {
            s = s.dropLast(1)
        }
        return if (s.length <= 3) s.take(3) else s + "..."
    }
}
