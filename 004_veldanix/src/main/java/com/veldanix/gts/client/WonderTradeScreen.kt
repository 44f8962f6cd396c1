/*
 * Shows a waiting panel while the client searches for a wonder-trade partner for the Pokémon in
 * ownPokemonSummary. It counts down a 90 second search on each tick and updates the status line.
 * If the search times out, it waits 2 more seconds and then closes, which sends
 * CancelWonderTradePayload. onMatchFound is the other way out: it sets matchFound and opens
 * WonderTradeAnimationScreen, so the cancel payload is not sent. Each render draws the panel,
 * header, the two slot cards with the progress bar, and the footer button in that order, and the
 * footer records cancelHovered for the next mouse click.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.CancelWonderTradePayload
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class WonderTradeScreen(
    private val ownPokemonSummary: PokemonSummary
) : class_437(class_2561.method_43470("Wonder Trade")) {

    /**
     * A single FloatingState is reused across frames for the model drawn in the own-Pokémon card.
     */
    private val state = FloatingState()
    /**
     * Lazy, so the summary is turned into a Pokemon once, on the first render of the own card, and
     * not on every frame.
     */
    private val cachedPokemon: Pokemon by lazy { ownPokemonSummary.toPokemon() }
    /**
     * The summary's own aspects win whenever they are non-empty. Otherwise a set is built from the
     * shiny, gender and neutered flags; for example, a shiny female gives {"shiny", "female"}, and
     * a genderless non-shiny one gives an empty set.
     */
    private val cachedAspects: Set<String> by lazy {
        if (ownPokemonSummary.aspects.isNotEmpty()) ownPokemonSummary.aspects
        else buildSet {
            if (ownPokemonSummary.shiny) add("shiny")
            when (ownPokemonSummary.gender) {
                Gender.MALE -> add("male")
                Gender.FEMALE -> add("female")
                else -> {}
            }
            if (ownPokemonSummary.isNeutered) add("neutered")
        }
    }

    /**
     * Search length in milliseconds. method_25393 and the progress bar in drawBody both measure
     * against it.
     */
    private val searchDurationMillis = 90_000

    /**
     * Stays null until onMatchFound runs. method_25393 runs its countdown only while it is null,
     * and the right card shows the mystery look only while it is null.
     */
    private var partnerName: String? = null
    private var startTime: Long = 0L
    private var statusText: class_2561 = class_2561.method_43470("Procurando um parceiro de troca...")
    private var matchFound = false
    /**
     * Set on the first tick past the timeout. It makes the close happen on a later tick, at
     * closeAtTime, instead of right away.
     */
    private var closingScheduled = false
    private var closeAtTime = 0L

    private var guiLeft = 0
    private var guiTop  = 0
    private val guiW = GUI_W
    private val guiH = GUI_H

    private var cancelHovered = false

    override fun method_25426() {
        super.method_25426()
        // Closes at once when field_22787?.field_1687 is null. Because matchFound is still false
        // at that point, the close also sends the cancel payload.
        if (field_22787?.field_1687 == null) { method_25419(); return }
        startTime = System.currentTimeMillis()
        // The panel is centred using integer division, so a width of 854 gives guiLeft (854 - 420)
        // / 2 = 217.
        guiLeft = (field_22789 - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2
    }

    fun onMatchFound(partnerName: String, partnerPokemon: PokemonSummary) {
        // A second match notice is ignored. matchFound is set before the screen switch, so a later
        // method_25419 on this screen skips the cancel payload.
        if (matchFound) return
        matchFound = true
        this.partnerName = partnerName
        statusText = class_2561.method_43470("Parceiro encontrado! Preparando a troca...")
            .method_27692(class_124.field_1060)
        field_22787?.method_1507(WonderTradeAnimationScreen(ownPokemonSummary, partnerPokemon, partnerName))
    }

    override fun method_25419() {
        // The cancel payload goes to the server only if no partner was found. Every close path
        // runs through here, including the button, key 256 and the timeout.
        if (!matchFound) {
            ClientPlayNetworking.send(CancelWonderTradePayload)
        }
        super.method_25419()
    }

    override fun method_25393() {
        super.method_25393()
        if (partnerName == null) {
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed >= searchDurationMillis) {
                if (!closingScheduled) {
                    closingScheduled = true
                    // A 2000 ms grace period keeps the "nobody found" text on screen before the
                    // close.
                    closeAtTime = System.currentTimeMillis() + 2000
                    statusText = class_2561.method_43470("Ninguém foi encontrado. Cancelando...")
                        .method_27692(class_124.field_1061)
                } else if (System.currentTimeMillis() >= closeAtTime) {
                    method_25419()
                }
            } else {
                // Worked example at elapsed = 45,250 ms: secondsLeft = 44,750 / 1000 = 44, and
                // dots = (45,250 / 500) % 4 = 90 % 4 = 2, which gives "(44s)..". The dots cycle
                // from 0 to 3, changing every 500 ms.
                val secondsLeft = (searchDurationMillis - elapsed) / 1000
                val dots = ".".repeat(((elapsed / 500) % 4).toInt())
                statusText = class_2561.method_43470("Procurando um parceiro de troca (${secondsLeft}s)$dots")
            }
        }
    }

    /** Sem scrim de vanilla. */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        AuctionStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The flag is cleared before drawing, so it is true only if drawFooter reports a hover
        // during this frame. method_25402 reads the value left by the last render.
        cancelHovered = false
        super.method_25394(ctx, mouseX, mouseY, delta)

        AuctionStyleKit.drawPanel(ctx, guiLeft, guiTop, guiW, guiH, HEADER_H, FOOTER_H)
        drawHeader(ctx)
        drawBody(ctx, delta)
        drawFooter(ctx, mouseX, mouseY)
    }

    private fun drawHeader(ctx: class_332) {
        val headerY = guiTop + 2
        AuctionStyleKit.drawHeaderGradient(ctx, guiLeft, headerY, guiW, HEADER_H - 2)

        val titleStr  = "WONDER TRADE - PROCURANDO PARCEIRO"
        val titleComp = class_2561.method_43470(titleStr).method_27692(class_124.field_1067)
        ctx.method_27534(field_22793, titleComp, guiLeft + guiW / 2, headerY + 6, AuctionStyleKit.ACCENT_CYAN)
        ctx.method_27534(field_22793, statusText, guiLeft + guiW / 2, headerY + 20, AuctionStyleKit.TEXT_PRIMARY)
    }

    private fun drawBody(ctx: class_332, delta: Float) {
        val bodyX = guiLeft + 8
        val bodyY = guiTop + HEADER_H + 4
        val bodyW = guiW - 16
        // Eight pixels come off the height, four above and four below the body. With GUI_H 240
        // this gives 240 - 38 - 24 - 8 = 170.
        val bodyH = guiH - HEADER_H - FOOTER_H - 8

        ctx.method_25294(bodyX, bodyY, bodyX + bodyW, bodyY + bodyH, AuctionStyleKit.PANEL_BG_DARK)

        val slotW  = 150
        val slotH  = bodyH - 30
        val centerX = bodyX + bodyW / 2

        // With guiW 420, bodyW is 404. The cards sit 12 px on each side of centerX, which leaves a
        // 24 px gap for the arrow.
        val leftX   = centerX - slotW - 12
        val rightX  = centerX + 12
        val slotTop = bodyY + 10

        val ownName      = field_22787?.field_1724?.method_7334()?.name ?: "Você"
        drawSlotCard(ctx, leftX,  slotTop, slotW, slotH, ownName, mystery = false)
        val partnerDisplay = partnerName ?: "Treinador desconhecido"
        drawSlotCard(ctx, rightX, slotTop, slotW, slotH, partnerDisplay, mystery = partnerName == null)

        // The frame index changes every 200 ms, and indices 0 and 2 share one glyph while 1 and 3
        // share the other. So the arrow switches between two glyphs every 200 ms.
        val animCycle = (System.currentTimeMillis() / 200L) % 4
        val arrowFrame = when (animCycle) {
            0L -> "\u21c4"
            1L -> "\u21c6"
            2L -> "\u21c4"
            else -> "\u21c6"
        }
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 50f)
        // Text is drawn at 2x scale, so its position is halved to land at the same screen spot.
        // The integer division may shift it by one pixel. The z offset of 50 lifts it above the
        // cards.
        ctx.method_51448().method_22905(2f, 2f, 1f)
        ctx.method_27534(field_22793, class_2561.method_43470(arrowFrame).method_27692(class_124.field_1067),
            centerX / 2, (slotTop + slotH / 2 - 8) / 2, AuctionStyleKit.ACCENT_CYAN)
        ctx.method_51448().method_22909()

        val progressW = bodyW - 40
        val progressX = bodyX + (bodyW - progressW) / 2
        val progressY = bodyY + bodyH - 14
        val progressH = 6
        ctx.method_25294(progressX, progressY, progressX + progressW, progressY + progressH, AuctionStyleKit.c(10, 12, 22, 255))
        AuctionStyleKit.drawBorder(ctx, progressX, progressY, progressW, progressH, AuctionStyleKit.CARD_BORDER)

        if (!matchFound) {
            val elapsed = (System.currentTimeMillis() - startTime).coerceAtLeast(0)
            // The ratio is clamped to the range 0 to 1. At 45 s it is 0.5, which falls into the
            // amber band because green needs a ratio below 0.5. From 76.5 s (0.85) the bar turns
            // red.
            val ratio   = (elapsed.toFloat() / searchDurationMillis).coerceIn(0f, 1f)
            // Once a match is found, this whole bar fill is skipped and only the empty track
            // stays.
            val fillW   = (progressW * ratio).toInt().coerceAtLeast(1)
            val fillCol = when {
                ratio < 0.5f -> AuctionStyleKit.ACCENT_GREEN
                ratio < 0.85f -> AuctionStyleKit.ACCENT_AMBER
                else -> AuctionStyleKit.ACCENT_RED
            }
            ctx.method_25294(progressX + 1, progressY + 1, progressX + 1 + fillW - 2, progressY + progressH - 1, fillCol)
        }
    }

    private fun drawSlotCard(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        label: String, mystery: Boolean
    ) {
        ctx.method_25294(x, y, x + w, y + h, AuctionStyleKit.CARD_BG)
        val borderColor = if (mystery) AuctionStyleKit.ACCENT_PURPLE else AuctionStyleKit.ACCENT_CYAN
        ctx.method_25294(x, y, x + w, y + 1, borderColor)
        // The bottom and right edges use the darkened border colour, and the top and left use the
        // full colour.
        ctx.method_25294(x, y + h - 1, x + w, y + h, AuctionStyleKit.darken(borderColor, 30))
        ctx.method_25294(x, y, x + 1, y + h, borderColor)
        ctx.method_25294(x + w - 1, y, x + w, y + h, AuctionStyleKit.darken(borderColor, 30))
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, AuctionStyleKit.lighten(AuctionStyleKit.CARD_BG, 12))

        val nameBarH = 14
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + nameBarH, AuctionStyleKit.c(12, 16, 28, 220))

        // Shorten the label until it fits inside the card.
        var truncLabel = label
        // Characters are dropped from the end until the width fits w - 8, but the label never goes
        // below 2 characters. A label that already has 2 or fewer characters is left as it is.
        while (field_22793.method_1727(truncLabel) > w - 8 && truncLabel.length > 2)
            truncLabel = truncLabel.dropLast(1)
        ctx.method_27534(field_22793, class_2561.method_43470(truncLabel), x + w / 2, y + 4,
            if (mystery) AuctionStyleKit.ACCENT_PURPLE else AuctionStyleKit.TEXT_PRIMARY)

        if (mystery) {
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(0f, 0f, 80f)
            // At 4x scale the "?" position is divided by 4, for the same reason the arrow is
            // halved. The z of 80 puts it above the card fill.
            ctx.method_51448().method_22905(4f, 4f, 1f)
            ctx.method_27534(field_22793, class_2561.method_43470("?").method_27692(class_124.field_1067),
                (x + w / 2) / 4, (y + h / 2 - 16) / 4, AuctionStyleKit.ACCENT_PURPLE)
            ctx.method_51448().method_22909()
            ctx.method_27534(field_22793, class_2561.method_43470("Aguardando..."),
                x + w / 2, y + h - 22, AuctionStyleKit.TEXT_SECONDARY)
        } else {
            state.setCurrentAspects(cachedAspects)
            val species = cachedPokemon.species
            // The model size is scaled inversely to the larger hitbox dimension and then clamped.
            // A maximum of 1.0 gives 44, clamped to 36; 2.0 gives 22; 4.0 gives 11, raised to 18.
            val rawScale = 44.0f / maxOf(species.hitbox.comp_2185(), species.hitbox.comp_2186())
            val modelScale = rawScale.coerceIn(18f, 36f)

            val innerL = x + 2
            val innerT = y + nameBarH + 1
            val innerR = x + w - 2
            val innerB = y + h - 32

            // method_44379 and method_44380 bracket the model draw with the card's inner
            // rectangle, between the name bar and the text lines at the bottom. They must stay
            // paired.
            ctx.method_44379(innerL, innerT, innerR, innerB)

            // Matrix push and pop must stay balanced around drawProfile. The translate anchors the
            // model at the card centre, 22 px below the top, with z 100.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((x + w / 2).toDouble(), (y + 22).toDouble(), 100.0)

            drawProfile(
                species.resourceIdentifier,
                ctx.method_51448(),
                state,
                0f,
                modelScale
            )
            ctx.method_51448().method_22909()

            ctx.method_44380()

            // Only the first character is upper-cased with Locale.ROOT, so "pikachu" becomes
            // "Pikachu". An empty species string is left as it is.
            val ownSpeciesName = ownPokemonSummary.species.let { raw ->
                if (raw.isNotEmpty()) raw.substring(0, 1).uppercase(Locale.ROOT) + raw.substring(1) else raw
            }
            val nameColor = AuctionStyleKit.ACCENT_CYAN
            val shinyName = if (ownPokemonSummary.shiny) "✨ $ownSpeciesName" else ownSpeciesName
            ctx.method_27534(field_22793, class_2561.method_43470(shinyName), x + w / 2, y + h - 30, nameColor)
            ctx.method_27534(field_22793, class_2561.method_43470("Lv. ${ownPokemonSummary.level}"), x + w / 2, y + h - 20,
                AuctionStyleKit.ACCENT_CYAN)
        }
    }

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val footerY = guiTop + guiH - FOOTER_H
        AuctionStyleKit.drawFooterGradient(ctx, guiLeft, footerY, guiW, FOOTER_H - 2)

        val btnW = 120
        val btnH = 16
        val btnX = guiLeft + (guiW - btnW) / 2
        val btnY = footerY + 4

        // drawAccentButton's return value becomes the hover flag that method_25402 uses for the
        // click.
        cancelHovered = AuctionStyleKit.drawAccentButton(
            ctx, field_22793, btnX, btnY, btnW, btnH,
            "CANCELAR", mouseX, mouseY, AuctionStyleKit.ACCENT_RED
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A click on button 0 over the cancel button plays a click sound and closes the screen.
        // Any other click goes to the superclass.
        if (button == 0 && cancelHovered) {
            AuctionStyleKit.playClick()
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 takes the same close path as the cancel button.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false

    companion object {
        private const val GUI_W      = 420
        private const val GUI_H      = 240
        private const val HEADER_H   = 38
        private const val FOOTER_H   = 24
    }
}
