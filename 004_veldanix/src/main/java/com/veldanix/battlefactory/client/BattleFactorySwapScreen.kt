/*
 * Shows the player's rental team beside a defeated team and lets the player pick one Pokemon from
 * each side to trade, or skip the trade. Each render pass clears the hover fields, then the
 * section and footer drawing code sets them again for whatever lies under the cursor. The click
 * handler reads those fields, so a click acts on what the last frame drew. Confirming sends both
 * chosen slot indices to the server in a ConfirmSwapPayload, skipping sends SkipSwapPayload, and
 * either choice then closes the screen.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.ConfirmSwapPayload
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.battlefactory.common.payloads.SkipSwapPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BattleFactorySwapScreen(
    private val playerTeam: List<RentalEntry>,
    private val defeatedTeam: List<RentalEntry>
) : class_437(class_2561.method_43470("Battle Factory - Troca")) {

    /**
     * Top-left corner of the 420x250 panel, recomputed in method_25426 so the panel stays centred.
     */
    private var guiLeft = 0
    private var guiTop = 0

    /**
     * Chosen index into playerTeam or defeatedTeam, where -1 means nothing is chosen; both must be
     * set before Trocar is enabled.
     */
    private var selectedPlayerSlot = -1
    private var selectedOpponentSlot = -1
    /**
     * Hover fields are only valid within and just after one render pass, because method_25394
     * clears them before drawing.
     */
    private var hoveredPlayerSlot = -1
    private var hoveredOpponentSlot = -1
    private var confirmHovered = false
    private var skipHovered = false
    private var hoveredTooltipEntry: RentalEntry? = null

    /**
     * Animation states for the model previews, keyed 0 to 5; player cards use their own index and
     * opponent cards use index plus 3.
     */
    private val pokemonStates = HashMap<Int, FloatingState>()
    init {
        for (i in 0 until 6) pokemonStates[i] = FloatingState()
    }

    companion object {
        private const val GUI_W = 420
        private const val GUI_H = 250
        private const val HEADER_H = 30
        private const val FOOTER_H = 24
        private const val CARD_W = 120
        private const val CARD_H = 140
        private const val GAP = 6
    }

    override fun method_25426() {
        super.method_25426()
        // With a 854-wide screen this gives (854 - 420) / 2 = 217, centring the fixed-size panel.
        guiLeft = (field_22789 - GUI_W) / 2
        guiTop = (field_22790 - GUI_H) / 2
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Replaces the default screen background with the kit's dimmed overlay.
        BattleFactoryStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Reset before drawing, so a card or button that is no longer under the cursor loses its
        // hover state this frame.
        hoveredPlayerSlot = -1
        hoveredOpponentSlot = -1
        confirmHovered = false
        skipHovered = false
        hoveredTooltipEntry = null

        // The superclass draws first so the panel and cards painted afterwards sit on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta)

        BattleFactoryStyleKit.drawPanel(ctx, guiLeft, guiTop, GUI_W, GUI_H, HEADER_H, FOOTER_H)
        drawHeader(ctx)

        // contentH works out to 250 - 30 - 24 - 8 = 188, the space between header and footer minus
        // padding.
        val contentY = guiTop + HEADER_H + 4
        val contentH = GUI_H - HEADER_H - FOOTER_H - 8
        val sectionW = 200

        // The left section spans guiLeft+4 to guiLeft+204, the arrow is centred at guiLeft+210,
        // and the right section starts at guiLeft+216 and ends at guiLeft+416, inside the 420
        // width.
        drawTeamSection(ctx, guiLeft + 4, contentY, sectionW, contentH,
            "Seu Time", playerTeam, true, mouseX, mouseY, delta)

        ctx.method_27534(field_22793, class_2561.method_43470("\u21C4"),
            guiLeft + 210, contentY + contentH / 2 - 6,
            BattleFactoryStyleKit.ACCENT_CYAN)

        drawTeamSection(ctx, guiLeft + 210 + GAP, contentY, sectionW, contentH,
            "Time Derrotado", defeatedTeam, false, mouseX, mouseY, delta)

        drawFooter(ctx, mouseX, mouseY)

        // The tooltip is drawn last so it lies over both sections and the footer.
        hoveredTooltipEntry?.let { entry ->
            drawTooltip(ctx, mouseX, mouseY, entry)
        }
    }

    private fun drawHeader(ctx: class_332) {
        BattleFactoryStyleKit.drawHeaderGradient(ctx, guiLeft, guiTop + 2, GUI_W, HEADER_H - 2)
        ctx.method_27535(field_22793, class_2561.method_43470("Trocar Pokemon"),
            guiLeft + 8, guiTop + 4, BattleFactoryStyleKit.ACCENT_CYAN)
        ctx.method_27535(field_22793, class_2561.method_43470("Selecione 1 de cada lado para trocar"),
            guiLeft + 8, guiTop + 16, BattleFactoryStyleKit.TEXT_DIM)
    }

    private fun drawTeamSection(
        ctx: class_332,
        x: Int, y: Int, w: Int, h: Int,
        title: String,
        team: List<RentalEntry>,
        isPlayerSide: Boolean,
        mx: Int, my: Int, delta: Float
    ) {
        BattleFactoryStyleKit.drawSectionBox(ctx, x, y, w, h)

        ctx.method_27535(field_22793, class_2561.method_43470(title),
            x + 4, y + 3, BattleFactoryStyleKit.ACCENT_CYAN)
        ctx.method_25294(x + 2, y + 13, x + w - 2, y + 14, BattleFactoryStyleKit.BORDER_COLOR)

        val cardAreaY = y + 16
        val cardAreaH = h - 18
        // The 12 pixels left over after dividing (w - 12) pay for the 4-pixel left inset and the
        // 2-pixel gaps between cards. With w = 200 and three members each card is 188 / 3 = 62
        // wide and cards start 64 apart, so the last one ends at x + 194. An empty team divides by
        // 1 and draws no cards.
        val cardW = (w - 12) / team.size.coerceAtLeast(1)
        val cardH = cardAreaH - 4

        for (i in team.indices) {
            val entry = team[i]
            val cx = x + 4 + i * (cardW + 2)
            val cy = cardAreaY + 2

            // Half-open ranges keep the 2-pixel gaps between cards from counting as a hover, so at
            // most one card on the screen is hovered at a time.
            val hovered = mx in cx until cx + cardW && my in cy until cy + cardH
            val selected = if (isPlayerSide) selectedPlayerSlot == i else selectedOpponentSlot == i

            if (hovered) {
                if (isPlayerSide) hoveredPlayerSlot = i else hoveredOpponentSlot = i
                // The hovered entry drives the tooltip drawn at the end of method_25394.
                hoveredTooltipEntry = entry
            }

            // Opponent cards use the model states after the player's three
            drawSwapCard(ctx, cx, cy, cardW, cardH, i + if (isPlayerSide) 0 else 3, entry, hovered, selected, delta)
        }
    }

    private fun drawSwapCard(
        ctx: class_332,
        x: Int, y: Int, w: Int, h: Int,
        stateIndex: Int,
        entry: RentalEntry,
        hovered: Boolean,
        selected: Boolean,
        delta: Float
    ) {
        // The selected look takes priority over the hover look, so a chosen card stays green while
        // the cursor is over it.
        val bg = when {
            selected -> BattleFactoryStyleKit.c(20, 35, 20, 255)
            hovered -> BattleFactoryStyleKit.CARD_HOVER_BG
            else -> BattleFactoryStyleKit.CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)

        val borderC = when {
            selected -> BattleFactoryStyleKit.CARD_SELECTED_BORDER
            hovered -> BattleFactoryStyleKit.CARD_HOVER_BORDER
            else -> BattleFactoryStyleKit.CARD_BORDER
        }
        BattleFactoryStyleKit.drawBorder(ctx, x, y, w, h, borderC)

        // The bottom 30 pixels are kept free for the name and level text. With cardH = 166, modelH
        // is 136, and the model scale 136 * 0.4 = 54.4 is capped at 20.
        val modelH = h - 30
        // If no state exists for the index, the model is skipped but the name and level are still
        // drawn.
        val state = pokemonStates[stateIndex]
        if (state != null) {
            try {
                val species = PokemonSpecies.getByName(entry.species)
                if (species != null) {
                    // Aspects are rebuilt on every draw, so the state always matches this entry's
                    // shiny flag and gender.
                    val aspects = mutableSetOf<String>()
                    if (entry.shiny) aspects.add("shiny")
                    if (entry.gender == "FEMALE") aspects.add("female")
                    state.currentAspects = aspects
                    // The scissor clips the model to the card's upper area so it cannot spill over
                    // the text or neighbouring cards.
                    ctx.method_44379(x + 1, y + 1, x + w - 1, y + modelH)
                    // The nested finally blocks pop the matrix and disable the scissor even when
                    // drawProfile throws, so the next card starts from a balanced stack. An
                    // unknown species draws nothing here, while an exception falls through to the
                    // initial-letter fallback.
                    try {
                        ctx.method_51448().method_22903()
                        try {
                            // Moving to z = 100 lifts the model above the card fill; the tooltip
                            // later uses 400 to stay above the model.
                            ctx.method_51448().method_22904((x + w / 2).toDouble(), (y - 2).toDouble(), 100.0)
                            val resourceIdentifier = species.resourceIdentifier
                            drawProfile(resourceIdentifier, ctx.method_51448(), state, 0f, (modelH * 0.4f).coerceAtMost(20f))
                        } finally {
                            ctx.method_51448().method_22909()
                        }
                    } finally {
                        ctx.method_44380()
                    }
                }
            } catch (_: Exception) {
                val initial = entry.species.take(1).uppercase()
                ctx.method_27534(field_22793, class_2561.method_43470(initial),
                    x + w / 2, y + modelH / 2, BattleFactoryStyleKit.TEXT_DIM)
            }
        }

        val speciesName = entry.species.replaceFirstChar { it.uppercase() }
        // Names wider than the card lose everything after their first 8 characters and gain "..",
        // so a name such as "Crabominable" becomes "Crabomin..".
        val displayName = if (field_22793.method_1727(speciesName) > w - 4) {
            speciesName.take(8) + ".."
        } else speciesName
        ctx.method_27534(field_22793, class_2561.method_43470(displayName),
            x + w / 2, y + h - 22, BattleFactoryStyleKit.TEXT_PRIMARY)
        ctx.method_27534(field_22793, class_2561.method_43470("Lv.${entry.level}"),
            x + w / 2, y + h - 12, BattleFactoryStyleKit.TEXT_DIM)

        if (entry.shiny) ctx.method_27535(field_22793, class_2561.method_43470("\u2605"),
            x + w - 10, y + 2, BattleFactoryStyleKit.ACCENT_GOLD)

        if (selected) {
            ctx.method_25294(x + 1, y + 1, x + 10, y + 10, BattleFactoryStyleKit.ACCENT_GREEN)
            ctx.method_27535(field_22793, class_2561.method_43470("\u2714"),
                x + 1, y + 1, BattleFactoryStyleKit.c(0, 0, 0, 255))
        }
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + GUI_H - FOOTER_H
        BattleFactoryStyleKit.drawFooterGradient(ctx, guiLeft, fy, GUI_W)

        val btnH = 16
        val btnY = fy + 4

        // The confirm button only reports hover when both sides are chosen; the disabled variant
        // leaves confirmHovered false from the frame reset.
        val canSwap = selectedPlayerSlot >= 0 && selectedOpponentSlot >= 0

        if (canSwap) {
            confirmHovered = BattleFactoryStyleKit.drawAccentButton(ctx, field_22793,
                guiLeft + GUI_W / 2 - 70, btnY, 70, btnH,
                "Trocar", mx, my, BattleFactoryStyleKit.ACCENT_GREEN)
        } else {
            BattleFactoryStyleKit.drawDisabledButton(ctx, field_22793,
                guiLeft + GUI_W / 2 - 70, btnY, 70, btnH, "Trocar")
        }

        skipHovered = BattleFactoryStyleKit.drawAccentButton(ctx, field_22793,
            guiLeft + GUI_W / 2 + 4, btnY, 70, btnH,
            "Pular", mx, my, BattleFactoryStyleKit.ACCENT_CRIMSON)
    }

    private fun drawTooltip(ctx: class_332, mx: Int, my: Int, entry: RentalEntry) {
        // Each line carries its own colour; an empty string gives a blank spacer row that still
        // takes up height.
        val lines = mutableListOf<Pair<String, Int>>()

        val displayName = entry.species.replaceFirstChar { it.uppercase() }
        lines.add("$displayName Lv.${entry.level}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        lines.add("${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}" to BattleFactoryStyleKit.TEXT_SECONDARY)
        lines.add("Ability: ${BattleFactoryStyleKit.titleCase(entry.ability)}" to BattleFactoryStyleKit.TEXT_SECONDARY)
        // The item line is left out for a blank item or the literal "none", which shortens the
        // tooltip by one row.
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none")
            lines.add("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}" to BattleFactoryStyleKit.ACCENT_GOLD)
        lines.add("" to 0)
        lines.add("IVs: HP ${entry.ivHp} / Atk ${entry.ivAtk} / Def ${entry.ivDef} / SpA ${entry.ivSpA} / SpD ${entry.ivSpD} / Spe ${entry.ivSpe}" to BattleFactoryStyleKit.ACCENT_CYAN)
        lines.add("EVs: HP ${entry.evHp} / Atk ${entry.evAtk} / Def ${entry.evDef} / SpA ${entry.evSpA} / SpD ${entry.evSpD} / Spe ${entry.evSpe}" to BattleFactoryStyleKit.ACCENT_PURPLE)
        lines.add("" to 0)
        lines.add("Moves:" to BattleFactoryStyleKit.TEXT_DIM)
        entry.moves.forEach { move ->
            lines.add("  ${BattleFactoryStyleKit.formatMove(move)}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        }

        val maxLineW = lines.maxOf { field_22793.method_1727(it.first) }
        val ttW = maxLineW + 12
        // With 11 pixels per line plus 6 of padding, an item holder with four moves has 13 lines
        // and is 149 pixels tall.
        val ttH = lines.size * 11 + 6
        // The tooltip opens to the right of and above the cursor, but is pushed left so it does
        // not pass the right edge and pushed down so it stays at least 4 pixels from the top.
        val ttX = (mx + 8).coerceAtMost(field_22789 - ttW - 4)
        val ttY = (my - ttH - 4).coerceAtLeast(4)

        ctx.method_51448().method_22903()
        // Matches the push above and the pop below; z = 400 keeps the tooltip in front of the card
        // models drawn at z = 100.
        ctx.method_51448().method_22904(0.0, 0.0, 400.0)

        ctx.method_25294(ttX, ttY, ttX + ttW, ttY + ttH, BattleFactoryStyleKit.c(8, 10, 18, 240))
        BattleFactoryStyleKit.drawBorder(ctx, ttX, ttY, ttW, ttH, BattleFactoryStyleKit.BORDER_COLOR)

        var ly = ttY + 3
        lines.forEach { (text, color) ->
            if (text.isNotEmpty()) {
                ctx.method_27535(field_22793, class_2561.method_43470(text), ttX + 6, ly, color)
            }
            ly += 11
        }

        ctx.method_51448().method_22909()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled. Player cards are checked first, then opponent cards,
        // then the buttons, and each match consumes the click.
        if (button == 0) {
            if (hoveredPlayerSlot >= 0) {
                BattleFactoryStyleKit.playClick()
                // Clicking the card that is already selected clears the choice, and clicking
                // another card moves the choice to it.
                selectedPlayerSlot = if (selectedPlayerSlot == hoveredPlayerSlot) -1 else hoveredPlayerSlot
                return true
            }
            if (hoveredOpponentSlot >= 0) {
                BattleFactoryStyleKit.playClick()
                selectedOpponentSlot = if (selectedOpponentSlot == hoveredOpponentSlot) -1 else hoveredOpponentSlot
                return true
            }
            // Both selections are checked again here, so a stale confirmHovered flag can never
            // send an incomplete swap.
            if (confirmHovered && selectedPlayerSlot >= 0 && selectedOpponentSlot >= 0) {
                BattleFactoryStyleKit.playClick()
                ClientPlayNetworking.send(ConfirmSwapPayload(selectedPlayerSlot, selectedOpponentSlot))
                // The screen closes right after the payload is sent, so a second confirm cannot be
                // sent from this screen.
                method_25419()
                return true
            }
            if (skipHovered) {
                BattleFactoryStyleKit.playClick()
                ClientPlayNetworking.send(SkipSwapPayload)
                method_25419()
                return true
            }
        }
        // Other buttons, and clicks that hit nothing, go to the default screen handling.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Returning false keeps Escape from closing the screen, so the player must leave through
     * Trocar or Pular, which both notify the server.
     */
    override fun method_25422() = false
}
