/*
 * Shows up to six party Pokémon on a fixed 3×2 grid and lets the player pick one to send for
 * wonder trade. The party list is copied once in method_25426. Each frame, method_25394 lays out
 * the slots through slotRect, and drawPartyCard draws each slot's model, name, level and status.
 * method_25402 tests the same rectangles: a click on a tradeable slot sends a WonderTradePayload
 * carrying its slot index, while an untradeable one only gets a chat message.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.payloads.WonderTradePayload
import java.util.Locale
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Client-side screen to select a party Pokémon to send for wonder trade.
 *
 * Usa o kit de componentes compartilhado [GtsUi]
 * (painel principal, placas, cards).
 *
 * Layout 3×2 fixo de slots ([slotRect]), com os modelos 3D dos Pokémon.
 */
@Environment(EnvType.CLIENT)
class WonderTradePartyScreen : class_437(
    GtsUi.kit("Wonder Trade")
) {
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    companion object {
        // Every rectangle in this class is given in this 584×424 space, and these two values are
        // what tf is constructed with.
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        private const val PANEL_W = 560
        private const val PANEL_H = 380
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val COLS = 3
        private const val GAP = 6
    }

    private val guiLeft: Int = PANEL_X
    private val guiTop: Int = PANEL_Y
    private val guiW: Int = PANEL_W
    private val guiH: Int = PANEL_H
    /**
     * With the constants the stage area is x=27, y=74, w=530, h=283, below the heading text drawn
     * at guiTop + 22.
     */
    private val palcoX: Int = guiLeft + 15
    private val palcoY: Int = guiTop + 40
    private val palcoW: Int = guiW - 30
    private val palcoH: Int = 283

    /**
     * Retângulo (x, y, largura, altura) do slot [i] no layout 3×2 fixo.
     */
    private fun slotRect(i: Int): IntArray {
        val paddingX = 8
        val paddingY = 10
        val gap = GAP
        // Integer division drops remainders: availableW = 530 - 16 - 12 = 502, so slotW = 167 with
        // 1 px unused, and slotH = (283 - 20 - 6) / 2 = 128; only indexes 0..5 fall inside the
        // stage.
        val availableW = palcoW - (paddingX * 2) - (gap * (COLS - 1))
        val slotW = availableW / COLS
        val slotH = (palcoH - (paddingY * 2) - (gap * (2 - 1))) / 2

        // Index 4 gives col 1, row 1, so x = 27 + 8 + 173 = 208 and y = 74 + 10 + 134 = 218,
        // returning (208, 218, 167, 128).
        val col = i % COLS
        val row = i / COLS

        val x = palcoX + paddingX + col * (slotW + gap)
        val y = palcoY + paddingY + row * (slotH + gap)
        return intArrayOf(x, y, slotW, slotH)
    }

    private fun cancelRect(): IntArray {
        val w = 96
        val h = 20
        // x = 12 + (560 - 96) / 2 = 244 and y = 34 + 380 - 20 - 20 = 374, clear of the bottom slot
        // row, which ends at y = 346.
        val x = guiLeft + (guiW - w) / 2
        val y = guiTop + guiH - h - 20
        return intArrayOf(x, y, w, h)
    }

    override fun method_25421() = false

    // Estados de animação dos modelos 3D, um por slot
    private val pokemonStates = HashMap<Int, FloatingState>()

    /**
     * Snapshot filled in method_25426 and not refreshed while the screen is open; its index is the
     * slot index sent on click.
     */
    private var party: List<Pokemon> = emptyList()

    /**
     * One FloatingState per slot is created up front, so pokemonStates[index] in drawPartyCard
     * exists for every index 0..5 and each model keeps its own state across frames.
     */
    init {
        for (i in 0 until 6) {
            pokemonStates[i] = FloatingState()
        }
    }

    override fun method_25426() {
        super.method_25426()
        tf.compute(this.field_22789, this.field_22790)
        party = CobblemonClient.storage.party.toList()
    }

    @Suppress("UNUSED_PARAMETER")
    override fun method_25420(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float
    ) {
        // Fundo escuro provido pelo painel unificado em method_25394() — overlay
        // padrão desabilitado.
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(this.field_22789, this.field_22790)
        // mx and my are derived with tf exactly as in method_25402, so hover highlighting and
        // click targets agree.
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        val tr = field_22793

        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        tf.begin(context)

        GtsUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(context, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(context, tr, "WONDER TRADE", guiLeft + guiW / 2, guiTop - 7)
        GtsUi.drawTexto(context, tr, "ENVIE UM POKÉMON PARA UM TREINADOR ALEATÓRIO", guiLeft + 15, guiTop + 22, GtsUi.TEXT_DIM)

        GtsUi.drawCardPalco(context, palcoX, palcoY, palcoW, palcoH, accent = GtsUi.INDIGO)

        for (i in 0 until 6) {
            val rect = slotRect(i)
            val p = party.getOrNull(i)
            // hovered is false for empty slots, and drawPartyCard also ignores it for untradeable
            // ones.
            val hovered =
                p != null && mx in rect[0] until (rect[0] + rect[2]) && my in rect[1] until (rect[1] + rect[3])
            drawPartyCard(context, rect[0], rect[1], rect[2], rect[3], i, p, hovered)
        }

        // Botão cancelar
        val can = cancelRect()
        GtsUi.drawActionButton(context, tr, can[0], can[1], can[2], can[3], "Cancelar", mx, my, GtsUi.VERMELHO)

        tf.end(context)
    }

    private fun drawPartyCard(
        context: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        index: Int,
        pokemon: Pokemon?,
        hovered: Boolean
    ) {
        val tr = field_22793
        // A missing Pokémon counts as not tradeable; this flag chooses the accent, the hover look,
        // the Enviar/Bloqueado label and the dark overlay.
        val isTradeable = pokemon?.tradeable ?: false

        GtsUi.drawCard(
            context, x, y, w, h,
            hovered = hovered && isTradeable,
            accent = when {
                pokemon == null -> null
                isTradeable -> GtsUi.INDIGO_CLARO
                else -> GtsUi.VERMELHO
            }
        )

        if (pokemon == null) {
            GtsUi.drawTextoCentrado(context, tr, "Vazio", x + w / 2, y + h / 2 - 4, GtsUi.TEXT_MUTED)
            return
        }

        pokemonStates[index]?.let {
            // Aspects are copied every frame, so a slot's model follows whichever Pokémon is now
            // at that index.
            it.currentAspects = pokemon.aspects
            try {
                // The clip stops 42 px above the card bottom, keeping the model out of the name,
                // level and label rows.
                tf.scissor(context, x + 1, y + 1, x + w - 1, y + h - 42)

                context.method_51448().method_22903()
                context.method_51448().method_22904((x + w / 2).toDouble(), (y + 8).toDouble(), 100.0)
                // Scale follows the smaller of card width and model-area height: for a 167×128
                // slot, min(167, 86) × 0.5 = 43, never below 14.
                drawProfile(
                    pokemon.species.resourceIdentifier,
                    context.method_51448(),
                    it,
                    partialTicks = 0f,
                    scale = (min(w, h - 42) * 0.50f).coerceAtLeast(14f)
                )
                context.method_51448().method_22909()
                context.method_44380()
            } catch (e: Exception) {
                // On failure method_44380 is still attempted and any error from it ignored, so the
                // rest of this card and the other slots still draw.
                try { context.method_44380() } catch (ex: Exception) { }
            }
        }

        val name = pokemon.species.name
        // Only the first character is upper-cased, so "bulbasaur" becomes "Bulbasaur".
        val displayName = if (name.isNotEmpty()) {
            name[0].uppercase(Locale.ROOT) + name.substring(1)
        } else name

        // Shiny names get a "* " prefix and DOURADO colour, and truncateKit cuts the text to fit w
        // - 10.
        val finalName = if (pokemon.shiny) "* $displayName" else displayName
        GtsUi.drawTextoCentrado(
            context, tr, GtsUi.truncateKit(tr, finalName, w - 10),
            x + w / 2, y + h - 40,
            if (pokemon.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO,
        )
        GtsUi.drawTextoCentrado(context, tr, "LV.${pokemon.level}", x + w / 2, y + h - 29, GtsUi.TEXT_DIM)

        val (label, cor) = if (isTradeable) "Enviar" to GtsUi.INDIGO_CLARO else "Bloqueado" to GtsUi.VERMELHO
        // The status bar spans y + h - 17 to y + h - 4, below the level line at y + h - 29.
        GtsUi.drawCard(context, x + 8, y + h - 17, w - 16, 13, accent = cor)
        GtsUi.drawTextoCentrado(context, tr, label, x + w / 2, y + h - 13, cor)

        if (!isTradeable) {
            // Drawn last and inset by 2 px, this fill covers the model and labels of an
            // untradeable card.
            context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, GtsUi.c(0, 0, 0, 110))
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        val can = cancelRect()
        // A hit on the cancel rectangle calls method_25419 and consumes the event before any slot
        // is tested.
        if (mx in can[0] until (can[0] + can[2]) && my in can[1] until (can[1] + can[3])) {
            GtsUi.playClick()
            method_25419()
            return true
        }

        for (i in 0 until 6) {
            val rect = slotRect(i)
            if (mx in rect[0] until (rect[0] + rect[2]) && my in rect[1] until (rect[1] + rect[3])) {
                // A click on an empty slot is consumed without sending anything.
                val p = party.getOrNull(i) ?: return true
                if (p.tradeable) {
                    GtsUi.playClick()
                    // Only the slot index i is sent, and the screen stays open afterwards.
                    ClientPlayNetworking.send(WonderTradePayload(i))
                } else {
                    // Untradeable picks only show a red chat message, skipped if field_22787 or
                    // field_1724 is null.
                    this.field_22787?.field_1724?.method_43496(
                        class_2561.method_43470("Este Pokémon não pode ser trocado.")
                            .method_27692(class_124.field_1061))
                }
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 calls method_25419 and is consumed; every other key goes to the superclass.
        if (keyCode == 256) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
