/*
 * A client-side screen that shows one PokemonInspectData record as a fixed-size panel: a model
 * card on the left, and an identification card plus IV and EV cards on the right. Every frame,
 * render recomputes the canvas transform and converts the mouse position into canvas coordinates.
 * Drawing happens between tf.begin and tf.end. A row of six stat chips and a close button sits
 * along the bottom. The selected chip index is the only mutable screen state, and both IV and EV
 * cards read it. Mouse clicks are hit-tested against the same rectangle helpers used for drawing,
 * so the clickable areas match what is drawn.
 */
package com.veldanix.pokemoninspect.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.pokemoninspect.common.PokemonInspectData
import com.veldanix.pokemoninspect.common.PokemonInspectStats
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PokemonInspectScreen(
    private val data: PokemonInspectData,
) : class_437(PokemonInspectUi.kit("Inspeção")) {

    companion object {
        /**
         * The layout is fixed in canvas units. The 640-wide panel at x 12 leaves a 12-unit margin
         * on each side of the 664-wide canvas (12 + 640 + 12 = 664), and the panel spans y 34 to
         * 414 of the 424-high canvas.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380
        private val STAT_LABELS = arrayOf("HP", "ATK", "DEF", "SPA", "SPD", "SPE")
    }

    /**
     * Converts between screen coordinates and the 664x424 canvas. It must be recomputed from the
     * current screen size before its localX/localY results are trusted.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    private val leftX = guiLeft + 15
    private val leftY = guiTop + 40
    private val leftW = 200
    private val leftH = 283

    /**
     * Worked layout: leftX = 27 and leftY = 74, so rightX = 27 + 200 + 8 = 235 and rightW = 12 +
     * 640 - 15 - 235 = 402.
     */
    private val rightX = leftX + leftW + 8
    private val rightW = guiLeft + guiW - 15 - rightX
    private val infoH = 150
    private val ivY = leftY + infoH + 6
    private val ivH = 62
    private val evY = ivY + ivH + 6
    /**
     * ivY = 74 + 150 + 6 = 230 and evY = 230 + 62 + 6 = 298, so evH = 74 + 283 - 298 = 59. The EV
     * card therefore ends at y 357, the same bottom as the left card.
     */
    private val evH = leftY + leftH - evY

    /**
     * Index 0..5 into STAT_LABELS, statColor and statValue. It is only changed by a chip click, so
     * it stays in that range.
     */
    private var selectedStat = 0
    /**
     * Kept as a field so the same model state is reused across frames instead of being rebuilt on
     * every render.
     */
    private val modelState = FloatingState()

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
    }

    override fun method_25421() = false

    /**
     * Chip widths are the label width plus 16. The total adds 30 for the five 6-unit gaps between
     * chips, 12 for the gap before the close button, and 76 for the button itself, and the whole
     * row is centred in the panel. Example: six labels 14 wide give 6 × 30 + 118 = 298, so the
     * first chip starts at 12 + (640 - 298) / 2 = 183.
     */
    private fun statChipRects(): Array<IntArray> {
        val tr = field_22793
        val ws = STAT_LABELS.map { PokemonInspectUi.larguraTexto(tr, it) + 16 }
        val total = ws.sum() + 30 + 12 + 76
        var bx = guiLeft + (guiW - total) / 2
        return Array(6) { i ->
            val r = intArrayOf(bx, guiTop + 340, ws[i], 20)
            bx += ws[i] + 6
            r
        }
    }

    /**
     * Places the close button 12 units after the right edge of the last chip, on the same row at y
     * 374. It must stay consistent with the 12 + 76 reserved in statChipRects, or the row stops
     * being centred.
     */
    private fun fecharRect(): IntArray {
        val chips = statChipRects()
        val last = chips[5]
        return intArrayOf(last[0] + last[2] + 12, guiTop + 340, 76, 20)
    }

    private fun statColor(i: Int) = when (i) {
        0 -> PokemonInspectUi.STAT_HP
        1 -> PokemonInspectUi.STAT_ATK
        2 -> PokemonInspectUi.STAT_DEF
        3 -> PokemonInspectUi.STAT_SPA
        4 -> PokemonInspectUi.STAT_SPD
        else -> PokemonInspectUi.STAT_SPE
    }

    private fun statValue(stats: PokemonInspectStats, i: Int) = when (i) {
        0 -> stats.hp
        1 -> stats.attack
        2 -> stats.defence
        3 -> stats.specialAttack
        4 -> stats.specialDefence
        else -> stats.speed
    }

    /**
     * Order matters: 31 is checked first, 25..30 falls to the second branch, 0..10 to the third,
     * and 11..24 uses the default colour.
     */
    private fun ivColor(value: Int) = when {
        value == 31 -> PokemonInspectUi.DOURADO
        value >= 25 -> PokemonInspectUi.ESMERALDA
        value <= 10 -> PokemonInspectUi.VERMELHO
        else -> PokemonInspectUi.TEXT_PRIMARY
    }

    /**
     * Left empty, so the explicit call to it in render draws nothing from this class.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame so a resize after init is picked up before the mouse is mapped
        // into canvas space.
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()
        val tr = field_22793

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        tf.begin(ctx)
        PokemonInspectUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        PokemonInspectUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        PokemonInspectUi.drawPlaca(ctx, tr, "INSPEÇÃO", guiLeft + guiW / 2, guiTop - 7)
        PokemonInspectUi.drawTexto(ctx, tr, "ANÁLISE COMPLETA DO POKÉMON", guiLeft + 15, guiTop + 22, PokemonInspectUi.TEXT_DIM)
        // The top pill takes its percentage from data.ivPercent, while the IV card header below
        // derives its own percentage from totalIvs / 186.
        val ivText = "IVS: ${data.totalIvs}/186 (${(data.ivPercent * 100f).toInt()}%)"
        val ivW = (PokemonInspectUi.larguraTexto(tr, ivText) + 16).coerceAtLeast(80)
        PokemonInspectUi.drawPill(
            ctx,
            tr,
            guiLeft + guiW - 15 - ivW,
            guiTop + 16,
            ivW,
            16,
            ivText,
            PokemonInspectUi.DOURADO,
        )

        drawPokemonCard(ctx, delta)
        drawInfoCard(ctx)
        drawStatsCard(ctx, ivY, ivH, "IVS", data.ivs, 31, "${data.totalIvs}/186 (${(data.totalIvs / 186f * 100f).toInt()}%)", PokemonInspectUi.DOURADO, true)
        drawStatsCard(ctx, evY, evH, "EVS", data.evs, 252, "${data.totalEvs}/510", PokemonInspectUi.ESMERALDA, false)

        val chips = statChipRects()
        for (i in 0 until 6) {
            val sel = i == selectedStat
            // For the selected chip, -1, -1 is passed instead of the canvas mouse position, and
            // the chip is outlined with drawBorda.
            PokemonInspectUi.drawActionButton(ctx, tr, chips[i][0], chips[i][1], chips[i][2], chips[i][3], STAT_LABELS[i], if (sel) -1 else mx, if (sel) -1 else my, statColor(i))
            if (sel) PokemonInspectUi.drawBorda(ctx, chips[i][0], chips[i][1], chips[i][2], chips[i][3], PokemonInspectUi.HOVER_AZUL)
        }
        val f = fecharRect()
        PokemonInspectUi.drawActionButton(ctx, tr, f[0], f[1], f[2], f[3], "Fechar", mx, my, PokemonInspectUi.TEXT_MUTED)
        tf.end(ctx)
    }

    private fun drawPokemonCard(ctx: class_332, delta: Float) {
        val tr = field_22793
        PokemonInspectUi.drawCardPalco(ctx, leftX, leftY, leftW, leftH, false, PokemonInspectUi.POKEDEX)
        // Species lookup tries renderSpecies first, then the lowercase species name. If neither
        // resolves, no model is drawn and the rest of the card still renders.
        try {
            val species = PokemonSpecies.getByName(data.renderSpecies)
                ?: PokemonSpecies.getByName(data.species.lowercase(Locale.ROOT))
            if (species != null) {
                modelState.currentAspects = data.aspects.toSet()
                // Clips the model to a box inside the top of the card. The matrix push is paired
                // with a pop in finally, so the translate cannot leak into later drawing.
                tf.scissor(ctx, leftX + 5, leftY + 8, leftX + leftW - 5, leftY + 122)
                ctx.method_51448().method_22903()
                try {
                    ctx.method_51448().method_22904((leftX + leftW / 2).toDouble(), (leftY + 16).toDouble(), 100.0)
                    drawProfile(species.resourceIdentifier, ctx.method_51448(), modelState, delta, 40f)
                } finally { ctx.method_51448().method_22909() }
                ctx.method_44380()
            }
        } catch (e: Exception) {
            // A failed model render must not leave the scissor active
            try {
                // Reached if the lookup or model drawing throws, so that clipping does not carry
                // over to the text drawn after it.
                ctx.method_44380()
            } catch (ignored: Exception) {
            }
        }

        val nome = PokemonInspectUi.limpo(data.displayName)
        PokemonInspectUi.drawTextoCentrado(
            ctx,
            tr,
            PokemonInspectUi.truncateKit(tr, nome, leftW - 20),
            leftX + leftW / 2,
            leftY + 132,
            if (data.shiny) PokemonInspectUi.DOURADO else PokemonInspectUi.TELA_CLARA,
        )
        PokemonInspectUi.drawTextoCentrado(ctx, tr, "LV.${data.level}", leftX + leftW / 2, leftY + 146, PokemonInspectUi.TEXT_DIM)
        ctx.method_25294(leftX + 12, leftY + 160, leftX + leftW - 12, leftY + 161, PokemonInspectUi.DIVISOR)

        var bx = leftX + 14
        // Each tag call returns a width, which advances bx by that amount plus 6. The optional
        // aspect tag is only placed if bx is still below x 187 (leftX + leftW - 40).
        if (data.shiny) bx += PokemonInspectUi.drawTag(ctx, tr, bx, leftY + 172, "Shiny", PokemonInspectUi.DOURADO) + 6
        bx += PokemonInspectUi.drawTag(ctx, tr, bx, leftY + 172, genderLabel(), genderColor()) + 6
        // Picks the first aspect that duplicates neither the shiny or gender tags nor "base". Its
        // width budget is the remaining space to x 213 minus 10.
        val aspect = data.aspects.firstOrNull { it !in setOf("shiny", "male", "female", "genderless", "base") }
        if (aspect != null && bx < leftX + leftW - 40) {
            PokemonInspectUi.drawTag(ctx, tr, bx, leftY + 172, PokemonInspectUi.truncateKit(tr, formatName(aspect), leftX + leftW - 14 - bx - 10), PokemonInspectUi.POKEDEX_CLARO)
        }

        var y = leftY + 194
        // Values are right-aligned at the card's inner edge. y only advances after the nickname
        // row, so the item row shifts up when there is no nickname.
        if (data.nickname.isNotBlank()) {
            PokemonInspectUi.drawTexto(ctx, tr, "APELIDO:", leftX + 14, y, PokemonInspectUi.TEXT_DIM)
            val v = PokemonInspectUi.truncateKit(tr, PokemonInspectUi.limpo(data.nickname), leftW - 90)
            PokemonInspectUi.drawTexto(ctx, tr, v, leftX + leftW - 14 - PokemonInspectUi.larguraTexto(tr, v), y, PokemonInspectUi.TEXT_PRIMARY)
            y += 14
        }
        if (data.heldItem.isNotBlank()) {
            PokemonInspectUi.drawTexto(ctx, tr, "ITEM:", leftX + 14, y, PokemonInspectUi.TEXT_DIM)
            val v = PokemonInspectUi.truncateKit(tr, PokemonInspectUi.limpo(data.heldItem), leftW - 70)
            PokemonInspectUi.drawTexto(ctx, tr, v, leftX + leftW - 14 - PokemonInspectUi.larguraTexto(tr, v), y, PokemonInspectUi.TELA_CLARA)
        }
    }

    private fun drawInfoCard(ctx: class_332) {
        val tr = field_22793
        PokemonInspectUi.drawCardPalco(ctx, rightX, leftY, rightW, infoH, false, PokemonInspectUi.TELA)
        PokemonInspectUi.drawTexto(ctx, tr, "IDENTIFICAÇÃO", rightX + 12, leftY + 10, PokemonInspectUi.TELA_CLARA)

        val rows = buildList {
            add(Triple("ESPÉCIE:", data.species, PokemonInspectUi.TEXT_PRIMARY))
            add(Triple("TIPOS:", data.types.joinToString(" / ").ifBlank { "-" }, PokemonInspectUi.ROXO))
            add(Triple("NATURE:", data.nature, PokemonInspectUi.TEXT_PRIMARY))
            add(Triple("ABILITY:", data.ability + if (data.hiddenAbility) " (HA)" else "", PokemonInspectUi.TEXT_PRIMARY))
            add(Triple("TERA:", data.teraType, PokemonInspectUi.TELA_CLARA))
            // The form row is skipped when the form is blank, "Normal" or "Standard" (ignoring
            // case), which leaves six rows instead of seven.
            if (data.form.isNotBlank() && !data.form.equals("Normal", ignoreCase = true) && !data.form.equals("Standard", ignoreCase = true)) {
                add(Triple("FORMA:", data.form, PokemonInspectUi.TEXT_DIM))
            }
            add(Triple("SCALE:", String.format(Locale.US, "%.2f", data.scaleModifier), PokemonInspectUi.TEXT_DIM))
        }

        // Row height spreads the 116 usable units over the rows and clamps the result to 12..17.
        // With 6 rows, 116 / 6 = 19 is clamped to 17; with 7 rows it is 16. The break below stops
        // any row whose text would pass y 218.
        val rowH = ((infoH - 34) / rows.size.coerceAtLeast(1)).coerceIn(12, 17)
        var y = leftY + 26
        for ((label, value, cor) in rows) {
            if (y + 8 > leftY + infoH - 6) break
            PokemonInspectUi.drawTexto(ctx, tr, label, rightX + 12, y, PokemonInspectUi.TEXT_DIM)
            // The value gets whatever width remains after the label and padding, and is then
            // right-aligned 12 units from the card edge.
            val v = PokemonInspectUi.truncateKit(tr, PokemonInspectUi.limpo(value), rightW - 30 - PokemonInspectUi.larguraTexto(tr, label))
            PokemonInspectUi.drawTexto(ctx, tr, v, rightX + rightW - 12 - PokemonInspectUi.larguraTexto(tr, v), y, cor)
            y += rowH
        }
    }

    /**
     * Shows a single bar for the selected stat rather than all six. The ivs flag switches both the
     * bar and the value to the ivColor thresholds.
     */
    private fun drawStatsCard(ctx: class_332, y: Int, h: Int, title: String, stats: PokemonInspectStats, maxEach: Int, totalText: String, accent: Int, ivs: Boolean) {
        val tr = field_22793
        PokemonInspectUi.drawCardPalco(ctx, rightX, y, rightW, h, false, accent)
        PokemonInspectUi.drawTexto(ctx, tr, title, rightX + 12, y + 9, accent)
        PokemonInspectUi.drawTexto(ctx, tr, totalText, rightX + rightW - 12 - PokemonInspectUi.larguraTexto(tr, totalText), y + 9, accent)

        val value = statValue(stats, selectedStat)
        val label = STAT_LABELS[selectedStat]
        // Centres the row in the space below the header. For the IV card, 230 + 12 + (62 - 24) / 2
        // = 261.
        val rowY = y + 12 + (h - 12 - 12) / 2
        PokemonInspectUi.drawTexto(ctx, tr, label, rightX + 12, rowY + 1, statColor(selectedStat))
        val valStr = value.toString()
        val valW = PokemonInspectUi.larguraTexto(tr, valStr)
        // The bar width is 402 - 80 - valW. The fill is value / maxEach, so for example 252 EVs
        // against a maximum of 252 gives 1.0.
        PokemonInspectUi.drawBarra(ctx, rightX + 44, rowY, rightW - 44 - 24 - valW - 12, value.toFloat() / maxEach, if (ivs) ivColor(value) else statColor(selectedStat))
        PokemonInspectUi.drawTexto(ctx, tr, valStr, rightX + rightW - 12 - valW, rowY + 1, if (ivs) ivColor(value) else PokemonInspectUi.TEXT_PRIMARY)
    }

    private fun genderLabel(): String = when (data.gender.uppercase(Locale.ROOT)) {
        "MALE" -> "Macho"
        "FEMALE" -> "Fêmea"
        else -> "N/A"
    }

    private fun genderColor(): Int = when (data.gender.uppercase(Locale.ROOT)) {
        "MALE" -> PokemonInspectUi.TELA
        "FEMALE" -> PokemonInspectUi.ROSA
        else -> PokemonInspectUi.TEXT_MUTED
    }

    /**
     * Splits on hyphens and spaces, drops empty pieces and capitalises each piece's first
     * lowercase letter, so "alolan-form" becomes "Alolan Form".
     */
    private fun formatName(part: String): String =
        part.split('-', ' ').filter { it.isNotBlank() }.joinToString(" ") { piece ->
            piece.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
        }

    /**
     * Only button 0 is handled here; other buttons go straight to super. Hit tests are half-open,
     * so a chip's right and bottom edges are not inside it.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val chips = statChipRects()
        for (i in 0 until 6) {
            if (mx >= chips[i][0] && mx < chips[i][0] + chips[i][2] && my >= chips[i][1] && my < chips[i][1] + chips[i][3]) {
                // A click on the already-selected chip is still consumed but plays no sound.
                if (selectedStat != i) {
                    selectedStat = i
                    PokemonInspectUi.playClick()
                }
                return true
            }
        }
        val f = fecharRect()
        if (mx >= f[0] && mx < f[0] + f[2] && my >= f[1] && my < f[1] + f[3]) {
            PokemonInspectUi.playClick()
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes the screen through method_25419; every other key is passed to super.
        if (keyCode == 256) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
