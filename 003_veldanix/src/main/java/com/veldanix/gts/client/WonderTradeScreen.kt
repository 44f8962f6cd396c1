/*
 * Client screen shown while the player waits for a wonder trade partner: it draws the player's own
 * Pokémon on the left stage and a "?" slot on the right, and counts down a 90-second search. The
 * tick override (method_25393) writes statusText and statusCor, and the render pass only reads
 * them. The Pokémon model and its aspects are built lazily on the first draw. The cancel button,
 * ESC and the timeout all end in method_25419, which sends CancelWonderTradePayload unless
 * onMatchFound has already handed off to WonderTradeAnimationScreen.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.CancelWonderTradePayload
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class WonderTradeScreen(
    private val ownPokemonSummary: PokemonSummary,
) : class_437(GtsUi.kit("Wonder Trade")) {

    companion object {
        /**
         * Layout uses a fixed 584x424 canvas; the panel at 12,34 sized 560x380 leaves 12 pixels on
         * each side (12+560+12=584) and room above for the title plate drawn at guiTop - 7.
         */
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380
    }

    /**
     * Built from the canvas size; compute is re-run with field_22789/field_22790 in both init and
     * render, and mouse coordinates pass through localX/localY before any hit test.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // Dois palcos largos lado a lado (L: você envia | R: você recebe).
    private val palcoW = (guiW - 30 - 34) / 2  // entre os palcos cabe a seta de troca
    private val palcoY = guiTop + 44
    /**
     * palcoY 78 plus 220 gives a stage bottom of 298, leaving room for the bar at 312, the note at
     * 332 and the button at 374 to 394 inside the panel bottom at 414.
     */
    private val palcoH = 220

    /**
     * Shared across frames; currentAspects is reassigned each frame just before drawProfile.
     */
    private val state = FloatingState()

    // Pokémon construído sob demanda no primeiro frame, não no construtor.
    private val cachedPokemon: Pokemon by lazy {
        ownPokemonSummary.toPokemon()
    }
    /**
     * Aspects sent in the summary win when non-empty; otherwise they are derived, e.g. a shiny
     * female gives {"shiny","female"}, and a genderless one with no flags gives an empty set.
     */
    private val cachedAspects: Set<String> by lazy {
        if (ownPokemonSummary.aspects.isNotEmpty()) return@lazy ownPokemonSummary.aspects
        
        val derivedAspects = mutableSetOf<String>()
        if (ownPokemonSummary.shiny) derivedAspects.add("shiny")
        when (ownPokemonSummary.gender) {
            Gender.MALE -> derivedAspects.add("male")
            Gender.FEMALE -> derivedAspects.add("female")
            else -> { }
        }
        if (ownPokemonSummary.isNeutered) derivedAspects.add("neutered")
        derivedAspects
    }

    // Preenchido em onMatchFound.
    private var partnerName: String? = null

    private var startTime = 0L
    /**
     * Int compared against Long elapsed values, so the arithmetic below is done in Long.
     */
    private val searchDurationMillis = 90_000  // 90 segundos de espera

    // Texto de status da busca (tick) + estado de fechamento pós-timeout.
    private var statusText: String = "Procurando um parceiro de troca..."
    private var statusCor: Int = GtsUi.TEXT_DIM
    /**
     * matchFound blocks a second match and suppresses the cancel payload; closingScheduled and
     * closeAtTime drive a 2-second grace period after the timeout.
     */
    private var matchFound = false
    private var closingScheduled = false
    private var closeAtTime = 0L

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)

        // Fecha a tela se ainda não há mundo carregado no cliente.
        if (field_22787?.field_1687 == null) {
            method_25419()
            return
        }

        // Marca o tempo inicial de busca
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
    }

    // Chamado quando o servidor encontra um parceiro
    fun onMatchFound(partnerName: String, partnerPokemon: PokemonSummary) {
        // Duplicate match notices are ignored; matchFound is set before switching screens, so a
        // later method_25419 on this screen skips the cancel payload.
        if (matchFound) return
        matchFound = true
        this.partnerName = partnerName

        // Navigate to animation screen preserving both summaries.
        field_22787?.method_1507(WonderTradeAnimationScreen(
            ownPokemonSummary,
            partnerPokemon,
            partnerName,
        ))
    }

    override fun method_25419() {
        // Tell the server the player left the search.
        if (!matchFound) {
            ClientPlayNetworking.send(CancelWonderTradePayload)
        }
        super.method_25419()
    }

    // Não pausa o jogo.
    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        // Só conta o timeout se o partner ainda não foi encontrado
        if (partnerName != null) return

        val elapsed = System.currentTimeMillis() - startTime

        // Two phases: the first tick past 90 s turns the status red and schedules the close 2000
        // ms later; later ticks close once that moment has passed.
        if (elapsed >= searchDurationMillis) {
            // Agenda fechamento
            if (!closingScheduled) {
                closingScheduled = true
                closeAtTime = System.currentTimeMillis() + 2000
                statusText = "Ninguém foi encontrado. Cancelando..."
                statusCor = GtsUi.VERMELHO
            } else if (System.currentTimeMillis() >= closeAtTime) {
                method_25419()
            }
        } else {
            // Example: elapsed 12_300 gives (90000-12300)/1000 = 77 → "77s" and (12300/500)%4 = 0
            // dots; at 12_600 it gives 25%4 = 1 dot.
            val remainingSeconds = ((searchDurationMillis - elapsed) / 1000).toInt()
            val dots = ".".repeat(((elapsed / 500) % 4).toInt())
            statusText = "Procurando parceiro (${remainingSeconds}s)$dots"
            statusCor = GtsUi.TEXT_DIM
        }
    }

    // Fundo padrão desativado.
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val tr = field_22793

        // The background override is empty, so this call draws nothing.
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        // Everything up to tf.end is drawn in canvas coordinates.
        tf.begin(ctx)

        // Moldura do painel raiz.
        GtsUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(ctx, tr, "WONDER TRADE", guiLeft + guiW / 2, guiTop - 7)

        // Status superior (tick atualiza texto)
        GtsUi.drawTexto(ctx, tr, statusText, guiLeft + 15, guiTop + 22, statusCor)

        // Palco esquerdo: você ENVIA.
        val lx = guiLeft + 15
        GtsUi.drawCardPalco(ctx, lx, palcoY, palcoW, palcoH, false, GtsUi.ELETRICO)
        GtsUi.drawTextoCentrado(ctx, tr, "VOCÊ ENVIA", lx + palcoW / 2, palcoY + 10, GtsUi.TEXT_DIM)
        // The model is translated to the stage centre at z 100 and clipped to palcoY+22..+120; on
        // failure the clip release is retried so the text below is not cut off.
        try {
            state.currentAspects = cachedAspects
            tf.scissor(ctx, lx + 5, palcoY + 22, lx + palcoW - 5, palcoY + 120)
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((lx + palcoW / 2).toDouble(), (palcoY + 28).toDouble(), 100.0)
            drawProfile(cachedPokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f, 38f)
            ctx.method_51448().method_22909()
            ctx.method_44380()
        } catch (_: Exception) {
            try { ctx.method_44380() } catch (_: Exception) {}
        }
        // e.g. "pikachu" becomes "Pikachu"; Locale.ROOT keeps the uppercasing independent of the
        // user's locale.
        val species = ownPokemonSummary.species.replaceFirstChar { it.uppercase(Locale.ROOT) }
        GtsUi.drawTextoCentrado(ctx, tr,
            if (ownPokemonSummary.shiny) "* $species" else species,
            lx + palcoW / 2, palcoY + 130,
            if (ownPokemonSummary.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO
        )
        GtsUi.drawTextoCentrado(ctx, tr, "LV.${ownPokemonSummary.level}", lx + palcoW / 2, palcoY + 144, GtsUi.TEXT_DIM)

        // Seta de troca entre os palcos (bidirecional: ⇄).
        val mid = guiLeft + guiW / 2
        // The upper arrow uses the glyph as drawn; the lower one is mirrored, giving the ⇄ pair,
        // each 18x16 pixels.
        drawSetaTroca(ctx, mid - 9, palcoY + 66, GtsUi.ELETRICO, false)
        drawSetaTroca(ctx, mid - 9, palcoY + 106, GtsUi.INDIGO_CLARO, true)

        // Palco direito: você RECEBE (desconhecido até o match).
        val rx = guiLeft + guiW - 15 - palcoW
        GtsUi.drawCardPalco(ctx, rx, palcoY, palcoW, palcoH, false, GtsUi.INDIGO)
        GtsUi.drawTextoCentrado(ctx, tr, "VOCÊ RECEBE", rx + palcoW / 2, palcoY + 10, GtsUi.TEXT_DIM)
        // The right slot always shows "?"; only the caption switches to the partner name once it
        // is known.
        GtsUi.drawTextoCentrado(ctx, tr, "?", rx + palcoW / 2, palcoY + 70, GtsUi.INDIGO_CLARO)
        val doador = partnerName
        GtsUi.drawTextoCentrado(ctx, tr,
            if (doador != null) "PARCEIRO: ${GtsUi.limpo(doador)}" else "PROCURANDO...",
            rx + palcoW / 2, palcoY + 130, GtsUi.INDIGO_CLARO
        )

        // Barra de tempo restante (enquanto procura).
        if (!matchFound) {
            // Inner width 560-30-8 = 522; at 45 s the progress is 0.5, giving 261 pixels in gold
            // (green below 0.5, red from 0.85). At least 1 pixel is always drawn.
            val barX = guiLeft + 15
            val barW = guiW - 30
            val barY = palcoY + palcoH + 14
            GtsUi.drawCard(ctx, barX, barY, barW, 12)
            // Clamped so that a clock step backwards cannot give a negative width.
            val elapsedForBar = (System.currentTimeMillis() - startTime).coerceAtLeast(0L)
            val progress = (elapsedForBar / searchDurationMillis.toFloat()).coerceIn(0f, 1f)
            val filled = ((barW - 8) * progress).toInt().coerceAtLeast(1)
            val barColor = when {
                progress < 0.5f -> GtsUi.ESMERALDA
                progress < 0.85f -> GtsUi.DOURADO
                else -> GtsUi.VERMELHO
            }
            ctx.method_25294(barX + 4, barY + 4, barX + 4 + filled, barY + 8, barColor)
        }

        GtsUi.drawTextoCentrado(ctx, tr, "O POKÉMON RECEBIDO É SURPRESA. A TROCA É DEFINITIVA.",
            guiLeft + guiW / 2, palcoY + palcoH + 34, GtsUi.TEXT_DIM)

        // Botão Cancelar.
        val c = cancelRect()
        GtsUi.drawActionButton(ctx, tr, c[0], c[1], c[2], c[3], "Cancelar", mx, my, GtsUi.VERMELHO)

        tf.end(ctx)
    }

    // Desenha uma seta em pixel art (cada pixel vira 2x2). `esquerda`
    // espelha o glifo horizontalmente.
    private fun drawSetaTroca(ctx: class_332, x: Int, y: Int, cor: Int, esquerda: Boolean) {
        val s = arrayOf(
            "....#....",
            "....##...",
            "....###..",
            "#########",
            "#########",
            "....###..",
            "....##...",
            "....#....",
        )
        for (ry in s.indices) for (rx in s[ry].indices) {
            if (s[ry][rx] == '#') {
                // For the 9-wide rows, mirroring maps column 0 to 8 and 8 to 0.
                val px = if (esquerda) 8 - rx else rx
                ctx.method_25294(x + px * 2, y + ry * 2, x + px * 2 + 2, y + ry * 2 + 2, cor)
            }
        }
    }

    // [x, y, w, h] do botão Cancelar (centralizado sob os palcos).
    private fun cancelRect(): IntArray {
        val w = 96
        // x = 12 + (560-96)/2 = 244, y = 374, which centres the button under the stages.
        return intArrayOf(guiLeft + (guiW - w) / 2, guiTop + 340, w, 20)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 can hit Cancel; other buttons go straight to the parent.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        val c = cancelRect()
        // Half-open bounds: x from 244 to 339 and y from 374 to 393 count as a hit.
        if (mx >= c[0] && mx < c[0] + c[2] && my >= c[1] && my < c[1] + c[3]) {
            GtsUi.playClick()
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC uses the same close path, so the cancel payload is sent.
        if (keyCode == 256) { // ESC
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
