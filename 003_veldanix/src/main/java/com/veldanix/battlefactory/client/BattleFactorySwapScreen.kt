/*
 * Draws a swap screen where the player picks one of their own rental Pokemon and one from the
 * defeated team, then sends the pair to the server or skips. All layout is laid out on a fixed
 * 584x424 canvas, and CanvasTransform maps it onto the real window for drawing and maps mouse
 * positions back for hit tests. Each frame, render clears the hover state, the team sections and
 * footer set it again, and the tooltip is drawn last from the entry found under the cursor. Clicks
 * use the same slot geometry to toggle the two selections, and the footer buttons send a payload
 * and close the screen.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.ConfirmSwapPayload
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.battlefactory.common.payloads.SkipSwapPayload
import com.veldanix.breed.client.CanvasTransform
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela de troca de Pokemon.
 *
 * Ordem da UI:
 * 1. Titulo + subtitulo
 * 2. Cards do time do jogador | setas | cards do adversario
 * 3. Tooltip ao passar o mouse no slot
 * 4. Botao Confirmar Troca + Pular
 */
@Environment(EnvType.CLIENT)
class BattleFactorySwapScreen(
    private val playerTeam: List<RentalEntry>,
    private val defeatedTeam: List<RentalEntry>
) : class_437(BattleFactoryUi.kit("Troca de Pokemon")) {

    /**
     * Layout is in canvas units, not screen pixels; every position below derives from these
     * values.
     */
    companion object {
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380

        private const val MEIO = 18
    }

    /**
     * Recomputed from the window size in init and again every frame, so a resize is picked up
     * before anything is drawn or hit-tested.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    private val listY = guiTop + 40
    private val listH = 283

    /**
     * With these values each pane is (560 - 30 - 18) / 2 = 256 wide, the left pane starts at x 27
     * and the right at 27 + 256 + 18 = 301.
     */
    private val paneW = (guiW - 30 - MEIO) / 2
    private val leftX = guiLeft + 15
    private val rightX = leftX + paneW + MEIO

    /**
     * Selections use -1 for "none"; a swap can be confirmed only when both are 0 or more.
     */
    private var selectedPlayerSlot = -1
    private var selectedOpponentSlot = -1
    private var hoveredPlayerSlot = -1
    private var hoveredOpponentSlot = -1

    private var confirmHovered = false
    private var skipHovered = false
    private var hoveredTooltipEntry: RentalEntry? = null

    /**
     * Keys 0 to 2 hold the player's slots and 3 to 5 the opponent's, so each shown model keeps its
     * own animation state.
     */
    private val pokemonStates = HashMap<Int, FloatingState>()

    init {
        for (i in 0..5) pokemonStates[i] = FloatingState()
    }

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Sem fundo padrao.
    }

    /**
     * Mouse coordinates are converted to canvas space first so hover checks compare against the
     * same numbers used to draw.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Hover results are cleared here and set again by the drawing code below, so they always
        // describe the current frame.
        hoveredPlayerSlot = -1
        hoveredOpponentSlot = -1
        confirmHovered = false
        skipHovered = false
        hoveredTooltipEntry = null

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        tf.begin(ctx)

        val ui = BattleFactoryUi
        ui.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        ui.drawDecos(ctx, guiLeft, guiTop, guiW)
        ui.drawPlaca(ctx, field_22793, "TROCA DE POKEMON", guiLeft + guiW / 2, guiTop - 7)
        ui.drawTexto(
            ctx, field_22793, "SELECIONE 1 DE CADA LADO PARA TROCAR",
            guiLeft + 15, guiTop + 22, ui.TEXT_DIM
        )

        drawTeamSection(ctx, leftX, "SEU TIME", ui.ACO, playerTeam, true, mx, my)
        drawTeamSection(ctx, rightX, "TIME DERROTADO", ui.VERMELHO, defeatedTeam, false, mx, my)

        ui.drawSetas(ctx, leftX + paneW + 1, listY + listH / 2 - 6)
        drawFooter(ctx, mx, my)

        // The tooltip is drawn after everything else so it sits over the cards and buttons.
        hoveredTooltipEntry?.let { entry ->
            drawEntryTooltip(ctx, entry, mx, my)
        }

        tf.end(ctx)
    }

    private fun drawTeamSection(
        ctx: class_332,
        x: Int,
        title: String,
        cor: Int,
        team: List<RentalEntry>,
        isPlayerSide: Boolean,
        mx: Int,
        my: Int
    ) {
        val tr = field_22793
        BattleFactoryUi.drawCardPalco(ctx, x, listY, paneW, listH, false, cor)
        BattleFactoryUi.drawTexto(ctx, tr, title, x + 10, listY + 10, cor)

        // Only the first three entries are shown; slot tops are 98, 174 and 250 with height 70,
        // and slotAt must match this geometry for clicks to line up.
        for (i in team.indices.take(3)) {
            val sy = listY + 24 + i * 76
            val entry = team[i]
            val hov = mx in (x + 8) until (x + paneW - 8) && my in sy until (sy + 70)
            val selected = if (isPlayerSide) selectedPlayerSlot == i else selectedOpponentSlot == i

            if (hov) {
                if (isPlayerSide) hoveredPlayerSlot = i else hoveredOpponentSlot = i
                hoveredTooltipEntry = entry
            }

            // Opponent slots get indices offset by 3 so they never share a FloatingState with the
            // player's slots.
            drawSwapSlot(
                ctx, x + 8, sy, paneW - 16, 70,
                if (isPlayerSide) i else i + 3,
                entry, hov, selected
            )
        }
    }

    private fun drawSwapSlot(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        stateIndex: Int,
        entry: RentalEntry,
        hovered: Boolean,
        selected: Boolean
    ) {
        val tr = field_22793
        BattleFactoryUi.drawCard(
            ctx, x, y, w, h,
            hovered || selected,
            if (selected) BattleFactoryUi.ESMERALDA else BattleFactoryUi.ACO
        )

        // getOrPut covers any index missing from the pre-filled map.
        val state = pokemonStates.getOrPut(stateIndex) { FloatingState() }
        // The last argument is capped at 20; for h 70 it would be (70 - 16) * 0.45 = 24.3, so 20
        // is used.
        BattleFactoryUi.renderModel(
            ctx, tr, tf, entry.species, entry.shiny, entry.gender,
            state, x + 6, y + 8, 44, h - 16, ((h - 16) * 0.45f).coerceAtMost(20f)
        )

        val tx = x + 58
        BattleFactoryUi.drawTexto(
            ctx, tr, BattleFactoryUi.truncateKit(tr, entry.species.replaceFirstChar { it.uppercase() }, w - 66),
            tx, y + 12, BattleFactoryUi.TEXT_PRIMARY
        )
        BattleFactoryUi.drawTexto(ctx, tr, "Lv. ${entry.level}", tx, y + 26, BattleFactoryUi.ACO)

        // A selected slot shows the "SELECIONADO" label instead of the held item; an item that is
        // blank or "none" shows nothing.
        if (selected) {
            BattleFactoryUi.drawTexto(ctx, tr, "SELECIONADO", tx, y + 40, BattleFactoryUi.ESMERALDA)
        } else if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            BattleFactoryUi.drawTexto(
                ctx, tr,
                BattleFactoryUi.truncateKit(tr, BattleFactoryStyleKit.formatItem(entry.heldItem), w - 66),
                tx, y + 40, BattleFactoryUi.TEXT_DIM
            )
        }

        if (entry.shiny) {
            BattleFactoryUi.drawEstrela(ctx, x + w - 14, y + 7, BattleFactoryUi.DOURADO)
        }
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // Buttons total 276 wide, so they start at 12 + (560 - 276) / 2 = 154: Confirm spans 154
        // to 334, Skip 340 to 430, both at y 374. The click handler repeats these numbers.
        val by = guiTop + 340
        val total = 180 + 6 + 90
        var bx = guiLeft + (guiW - total) / 2

        val canSwap = selectedPlayerSlot >= 0 && selectedOpponentSlot >= 0
        confirmHovered = if (canSwap) {
            BattleFactoryUi.drawActionButton(
                ctx, tr, bx, by, 180, 20,
                "Confirmar Troca", mx, my, BattleFactoryUi.ESMERALDA
            )
        } else {
            // Passing -1, -1 as the mouse keeps the disabled button from ever showing a hover
            // state.
            BattleFactoryUi.drawActionButton(
                ctx, tr, bx, by, 180, 20,
                "Confirmar Troca", -1, -1, BattleFactoryUi.TEXT_MUTED
            )
            false
        }
        bx += 186

        skipHovered = BattleFactoryUi.drawActionButton(
            ctx, tr, bx, by, 90, 20,
            "Pular", mx, my, BattleFactoryUi.TEXT_DIM
        )
    }

    private fun drawEntryTooltip(ctx: class_332, entry: RentalEntry, mx: Int, my: Int) {
        val tr = field_22793
        data class Line(val text: String, val color: Int)

        val lines = mutableListOf<Line>()
        lines.add(Line(
            "${entry.species.replaceFirstChar { it.uppercase() }} Lv. ${entry.level}",
            BattleFactoryUi.TEXT_PRIMARY
        ))
        lines.add(Line(
            "${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}",
            BattleFactoryUi.TEXT_SECONDARY
        ))
        lines.add(Line("Habilidade: ${BattleFactoryStyleKit.titleCase(entry.ability)}", BattleFactoryUi.TEXT_SECONDARY))
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            lines.add(Line("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}", BattleFactoryUi.DOURADO))
        }
        if (entry.shiny) lines.add(Line("Shiny!", BattleFactoryUi.DOURADO))
        // Empty lines act as spacers: they are not drawn but still advance the row by 12.
        lines.add(Line("", 0))
        lines.add(Line(
            "IVs: ${entry.ivHp}/${entry.ivAtk}/${entry.ivDef}/${entry.ivSpA}/${entry.ivSpD}/${entry.ivSpe}",
            BattleFactoryUi.ACO
        ))
        lines.add(Line(
            "EVs: ${entry.evHp}/${entry.evAtk}/${entry.evDef}/${entry.evSpA}/${entry.evSpD}/${entry.evSpe}",
            BattleFactoryUi.ROXO
        ))
        lines.add(Line("", 0))
        lines.add(Line("Golpes:", BattleFactoryUi.TEXT_DIM))
        for (move in entry.moves) {
            lines.add(Line("  ${BattleFactoryStyleKit.formatMove(move)}", BattleFactoryUi.TEXT_PRIMARY))
        }

        // The width is the widest line; the panel adds 10 padding on each side.
        var ttLargura = BattleFactoryUi.larguraTexto(tr, lines.first().text)
        for (i in lines.drop(1)) {
            val linha = BattleFactoryUi.larguraTexto(tr, i.text)
            if (ttLargura < linha) {
                ttLargura = linha
            }
        }

        val ttW = ttLargura + 20
        val ttH = lines.size * 12 + 12
        // The tooltip starts 10 right of the cursor but is pulled left to stay 6 inside the
        // canvas; with mx 500 and ttW 200 it lands at 584 - 200 - 6 = 378. It sits above the
        // cursor, but never above y 6.
        val ttX = (mx + 10).coerceAtMost(CANVAS_W - ttW - 6).coerceAtLeast(6)
        val ttY = (my - ttH - 4).coerceAtLeast(6)

        // Pushing the matrix and moving 700 along z draws the tooltip in front of the rendered
        // models; the matching pop restores the matrix for later drawing.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)

        BattleFactoryUi.drawTooltipPanel(ctx, ttX, ttY, ttW, ttH)

        var ly = ttY + 8
        lines.forEach { line ->
            if (line.text.isNotEmpty()) {
                BattleFactoryUi.drawTexto(ctx, tr, line.text, ttX + 10, ly, line.color)
            }
            ly += 12
        }

        ctx.method_51448().method_22909()
    }

    /**
     * Returns the slot index under the cursor, or -1 when x is outside the pane's inner margin or
     * y falls in a gap between cards or below the last slot.
     */
    private fun slotAt(paneX: Int, teamSize: Int, mx: Int, my: Int): Int {
        if (mx !in (paneX + 8) until (paneX + paneW - 8)) return -1
        for (i in 0 until minOf(3, teamSize)) {
            val sy = listY + 24 + i * 76
            if (my in sy until (sy + 70)) return i
        }
        return -1
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the primary button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // The player pane is tested before the opponent pane; clicking a slot that is already
        // selected clears it, and clicking another replaces it.
        val pSlot = slotAt(leftX, playerTeam.size, mx, my)
        if (pSlot >= 0) {
            BattleFactoryUi.playClick()
            selectedPlayerSlot = if (selectedPlayerSlot == pSlot) -1 else pSlot
            return true
        }

        val oSlot = slotAt(rightX, defeatedTeam.size, mx, my)
        if (oSlot >= 0) {
            BattleFactoryUi.playClick()
            selectedOpponentSlot = if (selectedOpponentSlot == oSlot) -1 else oSlot
            return true
        }

        val by = guiTop + 340
        val total = 180 + 6 + 90
        val fbx = guiLeft + (guiW - total) / 2
        // A click on Confirm is consumed even when the selections are incomplete, but nothing is
        // sent and the screen stays open.
        if (mx in fbx until (fbx + 180) && my in by until (by + 20)) {
            if (selectedPlayerSlot >= 0 && selectedOpponentSlot >= 0) {
                BattleFactoryUi.playClick()
                // The payload carries list indices (0 to 2) into each team, not the state indices
                // used for models.
                ClientPlayNetworking.send(ConfirmSwapPayload(selectedPlayerSlot, selectedOpponentSlot))
                method_25419()
            }
            return true
        }
        // Skip needs no selection; it sends its payload and closes the screen at once.
        if (mx in (fbx + 186) until (fbx + total) && my in by until (by + 20)) {
            BattleFactoryUi.playClick()
            ClientPlayNetworking.send(SkipSwapPayload)
            method_25419()
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Always returns false.
     */
    override fun method_25422(): Boolean = false
}
