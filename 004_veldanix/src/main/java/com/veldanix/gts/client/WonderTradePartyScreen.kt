/*
 * Shows the client player's six party slots as cards in a 3×2 grid and lets the player pick one to
 * send as a wonder trade. Layout is computed once in method_25426 from the window size and stored
 * in fields. Each render frame clears the hover state, then draws the panel, header, grid and
 * footer, recording which occupied slot and whether the cancel button is under the mouse. The
 * click handler only reads those recorded fields, so a click acts on whatever was hovered in the
 * last drawn frame. Each slot keeps its own FloatingState, so every model is animated separately.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.payloads.WonderTradePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import java.util.Locale

@Environment(EnvType.CLIENT)
class WonderTradePartyScreen : class_437(class_2561.method_43470("Wonder Trade - Selecionar")) {
    /**
     * One state per slot index 0..5, filled in init, so the lookup in renderPokemon finds a state
     * for every index drawGrid passes.
     */
    private val pokemonStates: HashMap<Int, FloatingState> = hashMapOf()

    private var party: List<Pokemon> = emptyList()

    private var guiLeft = 0
    private var guiTop  = 0
    /**
     * Start from the constants and are not reassigned in this class, so the panel size is fixed
     * and only its position follows the window.
     */
    private var guiW    = GUI_W
    private var guiH    = GUI_H

    private var gridX = 0
    private var gridY = 0
    private var gridW = 0
    private var gridH = 0
    private var cardW = 0
    private var cardH = 0

    /**
     * -1 means no slot. drawGrid sets it only for occupied slots; method_25402 reads it.
     */
    private var hoveredSlot  = -1
    private var cancelHovered = false

    init {
        for (i in 0..5) {
            pokemonStates[i] = FloatingState()
        }
    }

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // The party is snapshotted here. Later changes to the client party are not shown until
        // this runs again, and the slot index sent on click is a position in this list.
        party = CobblemonClient.storage.party.toList()

        guiLeft = (field_22789 - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2

        gridX = guiLeft + 8
        gridY = guiTop + HEADER_H + 4
        gridW = guiW - 16
        gridH = guiH - HEADER_H - FOOTER_H - 8

        // With the constants, gridW = 404, so cardW = (404 - 12) / 3 = 130. gridH = 232 - 38 - 24
        // - 8 = 162, so cardH = (162 - 6) / 2 = 78.
        cardW = (gridW - GAP * 2) / COLS
        cardH = (gridH - GAP) / ROWS
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        AuctionStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Reset before drawing so a hover from the previous frame cannot linger; drawGrid and
        // drawFooter set these again.
        hoveredSlot  = -1
        cancelHovered = false

        super.method_25394(ctx, mouseX, mouseY, delta)

        AuctionStyleKit.drawPanel(ctx, guiLeft, guiTop, guiW, guiH, HEADER_H, FOOTER_H)

        drawHeader(ctx)
        drawGrid(ctx, mouseX, mouseY, delta)
        drawFooter(ctx, mouseX, mouseY)
    }

    private fun drawHeader(ctx: class_332) {
        val hy = guiTop + 2
        AuctionStyleKit.drawHeaderGradient(ctx, guiLeft, hy, guiW, HEADER_H - 2)
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("WONDER TRADE - SELECIONE SEU POKÉMON").method_27692(class_124.field_1067),
            guiLeft + guiW / 2, hy + 6,
            AuctionStyleKit.ACCENT_CYAN
        )
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("Envie um Pokémon para um treinador aleatório"),
            guiLeft + guiW / 2, hy + 20,
            AuctionStyleKit.TEXT_DIM
        )
    }

    private fun drawGrid(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(gridX, gridY, gridX + gridW, gridY + gridH, AuctionStyleKit.PANEL_BG_DARK)

        for (i in 0..5) {
            val col = i % COLS
            val row = i / COLS
            // The trailing term centres the cards and absorbs the integer-division remainder:
            // horizontally (404 - 390 - 12) / 2 = 1 pixel, vertically (162 - 156 - 6) / 2 = 0.
            val cx  = gridX + col * (cardW + GAP) + (gridW - cardW*COLS - GAP*(COLS-1)) / 2
            val cy  = gridY + row * (cardH + GAP) + (gridH - cardH*ROWS - GAP*(ROWS-1)) / 2

            val p   = party.getOrNull(i)
            // The right and bottom edges are exclusive. Empty slots never count as hovered, but
            // locked Pokémon do, so a click on them can still show the message.
            val hov = cx <= mouseX && mouseX < cx + cardW &&
                      cy <= mouseY && mouseY < cy + cardH &&
                      p != null
            if (hov) hoveredSlot = i

            drawPartyCard(ctx, cx, cy, cardW, cardH, i, p, hov, delta)
        }
    }

    private fun drawPartyCard(
        ctx: class_332,
        x: Int, y: Int, w: Int, h: Int,
        slotIndex: Int,
        pokemon: Pokemon?,
        hovered: Boolean,
        delta: Float,
    ) {
        val isEmpty    = pokemon == null
        val isTradeable = pokemon?.tradeable ?: false

        // The hover highlight is used only for tradeable Pokémon; a hovered locked card keeps the
        // normal background.
        val bg = when {
            isEmpty     -> AuctionStyleKit.c(34, 28, 20, 255)
            hovered && isTradeable -> AuctionStyleKit.CARD_HOVER_BG
            else        -> AuctionStyleKit.CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)

        val border = when {
            isEmpty    -> AuctionStyleKit.CARD_BORDER
            hovered && isTradeable -> AuctionStyleKit.CARD_HOVER_BORDER
            // Checked after the hover case, but the hover case requires tradeable, so a locked
            // card always gets the red border.
            !isTradeable -> AuctionStyleKit.ACCENT_RED
            else       -> AuctionStyleKit.CARD_BORDER
        }
        ctx.method_25294(x, y,       x + w, y + 1,     border)
        // The bottom and right edges use a darkened border colour, while the top and left use the
        // plain colour.
        ctx.method_25294(x, y + h-1, x + w, y + h,     AuctionStyleKit.darken(border, 20))
        ctx.method_25294(x, y,       x + 1, y + h,     border)
        ctx.method_25294(x + w-1, y, x + w, y + h,     AuctionStyleKit.darken(border, 20))

        if (pokemon == null) {
            ctx.method_27534(field_22793, class_2561.method_43470("— vazio —"), x + w / 2, y + h / 2 - 4, AuctionStyleKit.TEXT_DIM)
            return
        }

        ctx.method_51433(field_22793, "#${slotIndex + 1}", x + 4, y + 4, AuctionStyleKit.TEXT_DIM, true)

        // For a 130-wide card the icon area is 54 px. Info text then starts at x + 56 and gets 130
        // - 54 - 6 = 70 px.
        val iconAreaW = (w * 0.42f).toInt()
        renderPokemon(ctx, pokemon, x, y, iconAreaW, h, slotIndex)

        val infoX = x + iconAreaW + 2
        val infoW = w - iconAreaW - 6

        val species = pokemon.species.name.replaceFirstChar { it.uppercase(Locale.ROOT) }
        val nameColor = AuctionStyleKit.ACCENT_CYAN
        val nameStr   = if (pokemon.shiny) "✨ $species" else species

        var nameToRender = nameStr
        // Drops trailing characters until the text fits in infoW - 2, with no ellipsis. It stops
        // at two characters, which may still overflow a very narrow card.
        while (field_22793.method_1727(nameToRender) > infoW - 2 && nameToRender.length > 2) {
            nameToRender = nameToRender.dropLast(1)
        }
        ctx.method_51433(field_22793, nameToRender, infoX, y + 6, nameColor, true)

        ctx.method_51433(field_22793, "Lv. ${pokemon.level}", infoX, y + 16, AuctionStyleKit.ACCENT_CYAN, true)

        val abilityName = pokemon.ability.template.name.replaceFirstChar { it.uppercase(Locale.ROOT) }
        var abilStr = abilityName
        while (field_22793.method_1727(abilStr) > infoW - 2 && abilStr.length > 2) {
            abilStr = abilStr.dropLast(1)
        }
        ctx.method_51433(field_22793, abilStr, infoX, y + 26, AuctionStyleKit.TEXT_PRIMARY, false)

        val (badgeLabel, badgeColor, badgeBg) = if (isTradeable) {
            Triple("ENVIAR", AuctionStyleKit.ACCENT_PURPLE, AuctionStyleKit.c(50, 30, 70, 220))
        } else {
            Triple("BLOQUEADO", AuctionStyleKit.ACCENT_RED, AuctionStyleKit.c(70, 25, 25, 220))
        }
        // The badge spans the info column, is 11 px tall and sits 4 px above the card's bottom
        // edge.
        val bW = infoW - 2
        val bH = 11
        val bX = infoX
        val bY = y + h - bH - 4

        ctx.method_25294(bX, bY, bX + bW, bY + bH, badgeBg)
        AuctionStyleKit.drawBorder(ctx, bX, bY, bW, bH, badgeColor)
        ctx.method_27534(
            field_22793,
            class_2561.method_43470(badgeLabel),
            bX + bW / 2, bY + 2, badgeColor
        )

        if (!isTradeable) {
            // Drawn last so the overlay covers the model, the text and the badge.
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, AuctionStyleKit.LOCKED_OVERLAY)
        }
    }

    private fun renderPokemon(
        ctx: class_332,
        pokemon: Pokemon,
        areaX: Int, areaY: Int, areaW: Int, areaH: Int,
        stateIndex: Int,
    ) {
        // Aspects are copied into the slot's state every frame, so changes to the Pokémon's look
        // are picked up on redraw.
        val state = pokemonStates[stateIndex] ?: return
        state.currentAspects = pokemon.aspects

        // Each push here is matched by exactly one pop, either after drawProfile or in the catch,
        // keeping the matrix stack balanced.
        ctx.method_51448().method_22903()
        try {
            val cx    = areaX + areaW / 2
            val ty    = areaY + 2
            // For a 54×78 area, scale = 54 × 0.55 = 29.7; small cards never go below 12.
            val scale = (minOf(areaW, areaH) * 0.55f).coerceAtLeast(12f)

            // Moves the origin to the top-centre of the icon area, 100 units along z.
            ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
            drawProfile(
                pokemon.species.resourceIdentifier,
                ctx.method_51448(),
                state,
                0f,
                scale
            )
            ctx.method_51448().method_22909()
        } catch (e: Exception) {
            ctx.method_51448().method_22909()
            // Fall back to the species' initial when the model can't be drawn
            ctx.method_27534(
                field_22793,
                class_2561.method_43470(pokemon.species.name.take(1).uppercase()),
                areaX + areaW / 2, areaY + areaH / 2 - 4,
                AuctionStyleKit.TEXT_PRIMARY
            )
        }
    }

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val fy = guiTop + guiH - FOOTER_H
        AuctionStyleKit.drawFooterGradient(ctx, guiLeft, fy, guiW, FOOTER_H - 2)

        val btnW = 100
        val btnH = 16
        // Right-aligned 8 px inside the panel's right edge.
        val btnX = guiLeft + guiW - btnW - 8
        val btnY = fy + 4

        // The helper's return value is kept as the cancel hover flag that the click handler reads.
        cancelHovered = AuctionStyleKit.drawAccentButton(
            ctx, field_22793, btnX, btnY, btnW, btnH,
            "CANCELAR", mouseX, mouseY,
            AuctionStyleKit.ACCENT_RED
        )

        ctx.method_51433(field_22793, "Selecione um Pokémon clicável.",
            guiLeft + 10, fy + 8, AuctionStyleKit.TEXT_DIM, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; every other button goes straight to the base handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // Checked before the slots, using the hover flags from the last render rather than the
        // coordinates passed in.
        if (cancelHovered) {
            AuctionStyleKit.playClick()
            method_25419()
            return true
        }

        if (hoveredSlot >= 0) {
            val p = party.getOrNull(hoveredSlot)
            // A locked Pokémon consumes the click and sends nothing. The red message goes to the
            // local player only when one is present.
            if (p != null && !p.tradeable) {
                // Show feedback
                field_22787?.field_1724?.method_43496(
                    class_2561.method_43470("Este Pokémon não pode ser trocado.")
                        .method_27692(class_124.field_1061)
                )
                return true
            }
            if (p != null) {
                AuctionStyleKit.playClick()
                // Only the slot index is sent, and the screen stays open.
                ClientPlayNetworking.send(WonderTradePayload(hoveredSlot))
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes the screen through the same call the cancel button uses.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Layout in pixels. COLS × ROWS = 6 matches the fixed 0..5 slot loops.
     */
    companion object {
        private const val GUI_W    = 420
        private const val GUI_H    = 232
        private const val HEADER_H = 38
        private const val FOOTER_H = 24
        private const val COLS     = 3
        private const val ROWS     = 2
        private const val GAP      = 6
    }
}
