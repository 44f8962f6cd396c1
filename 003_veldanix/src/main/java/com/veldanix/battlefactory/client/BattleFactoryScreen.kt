/*
 * Draws the Battle Factory main screen on a fixed 664×424 canvas that CanvasTransform scales to
 * the window, reading everything it shows from BattleFactoryClientData. Each draw converts the
 * mouse to canvas units, clears the hover flags and then draws several pieces: the header (rank
 * stars, BP and lives chips, tab buttons, mode selector), the three rental slots with floating
 * models, and a progress panel showing either a floor list or infinite-mode statistics. The footer
 * buttons come next, and the mode dropdown and the slot tooltip are drawn on top. Clicks go
 * through the same coordinate conversion and are tested in a fixed order: open dropdown, mode
 * button, leaderboard tab, party slots, battle button, close button. The mode button position and
 * the leaderboard rectangle are written while drawing, so click tests use the geometry from the
 * latest draw.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.CloseScreenPayload
import com.veldanix.battlefactory.common.payloads.ConfirmRentalPayload
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.battlefactory.common.payloads.RequestLeaderboardPayload
import com.veldanix.battlefactory.common.payloads.StartBattlePayload
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.util.CurrencyFormatter

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela principal da Torre: canvas fixo escalado e FloatingState nos modelos da equipe.
 */
@Environment(EnvType.CLIENT)
class BattleFactoryScreen : class_437(BattleFactoryUi.kit("Battle Factory")) {

    /**
     * Recomputed from field_22789/field_22790 in method_25426 and again at the start of every
     * method_25394 call, so the canvas mapping and mouse conversion follow the current window
     * size.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /**
     * All layout below is in canvas units, not window pixels, and resolves to the companion
     * constants.
     */
    private val guiLeft get() = PANEL_X
    private val guiTop get() = PANEL_Y
    private val guiW get() = PANEL_W
    private val guiH get() = PANEL_H

    /**
     * The team panel sits 15 px inside the panel's left edge and 64 px below its top, under the
     * two header rows at guiTop+16 and guiTop+40.
     */
    private val teamX get() = guiLeft + 15
    private val teamY get() = guiTop + 64
    private val teamW get() = 222
    private val teamH get() = 257

    /**
     * The progress panel starts 8 px right of the team panel and keeps a 15 px right margin: progW
     * = 640 - 30 - 222 - 8 = 380 and progX = 257, so its right edge is 637 = guiLeft + guiW - 15.
     */
    private val progX get() = teamX + teamW + 8
    private val progW get() = guiW - 30 - teamW - 8

    /**
     * Hover fields are reset at the start of each draw and set by the draw helpers; -1 means
     * nothing is hovered.
     */
    private var hoveredPartySlot: Int = -1
    private var leaderboardTabHovered = false
    private var battleHovered = false
    private var closeHovered = false
    /**
     * modeDropdownX and modeDropdownW are written by drawHeader only while no run is active, and
     * they are read by drawModeDropdown, modeOptionAt and the click hit test. They hold 0 and 120
     * until the first draw.
     */
    private var modeDropdownOpen = false
    private var modeDropdownX = 0
    private var modeDropdownW = 120
    private var modeBtnHovered = false
    private var hoveredModeIndex = -1

    /**
     * Holds x, y, w, h, filled by drawHeader. While it is all zeros its width is 0, so dentro
     * cannot match it before the first draw.
     */
    private val lbTabRect = intArrayOf(0, 0, 0, 0)
    /**
     * These repeat the drawFooter layout. The 260 px group (170 + 6 + 84) is centred, so battle x
     * = 12 + (640 - 260) / 2 = 202, close x = 378, and both sit at y = 374.
     */
    private val battleRect get() = intArrayOf(guiLeft + (guiW - 260) / 2, guiTop + 340, 170, 20)
    private val closeRect get() = intArrayOf(guiLeft + (guiW - 260) / 2 + 176, guiTop + 340, 84, 20)

    /**
     * Keeps one FloatingState per slot 0..2 so each slot reuses the same state object across
     * draws; drawPartySlot's getOrPut creates one for any other index.
     */
    private val pokemonStates = HashMap<Int, FloatingState>().apply {
        repeat(3) { i -> this[i] = FloatingState() }
    }

    // ------------------------------------------------------------------ Ciclo

    override fun method_25426() {
        // Computes the transform here too, so hit tests have a valid mapping even before the first
        // draw.
        super.method_25426()
        tf.compute(field_22789, field_22790)
    }

    fun refreshData() { }

    // ------------------------------------------------------------------ Render

    // Sem fundo escurecido atrás do painel.
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) { }

    /**
     * Mouse coordinates are converted to canvas units before anything is drawn. All panel drawing
     * happens between tf.begin and tf.end, and the dropdown and tooltip come last so they layer
     * over the panels.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        hoveredPartySlot = -1
        leaderboardTabHovered = false
        battleHovered = false
        closeHovered = false
        modeBtnHovered = false
        hoveredModeIndex = -1

        // These calls run before tf.begin, so whatever they draw is not scaled to the canvas.
        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        tf.begin(context)
        BattleFactoryUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        BattleFactoryUi.drawDecos(context, guiLeft, guiTop, guiW)
        // The title plate is centred horizontally and placed 7 px above the panel's top edge.
        BattleFactoryUi.drawPlaca(context, field_22793, "BATTLE FACTORY", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(context, mx, my)
        drawPartyPanel(context, mx, my)
        drawTowerPanel(context, mx, my)
        drawFooter(context, mx, my)

        if (modeDropdownOpen) {
            drawModeDropdown(context, mx, my)
        }

        // getOrNull skips the tooltip when the hovered slot has no entry, which happens whenever
        // the team has fewer than 3 members.
        if (hoveredPartySlot >= 0 && BattleFactoryClientData.rentalTeam.getOrNull(hoveredPartySlot) != null) {
            val entry = BattleFactoryClientData.rentalTeam[hoveredPartySlot]
            drawEntryTooltip(context, entry, mx, my)
        }

        tf.end(context)
    }

    /**
     * Draws the header in two rows: title, stars and currency chips at guiTop+16..22, then tab and
     * mode buttons at guiTop+40. Stars appear only when playerRank > 0 and the rank maps to a tier
     * above 0.
     */
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val font = this.field_22793
        val data = BattleFactoryClientData
        val K = BattleFactoryUi

        K.drawTexto(ctx, font, "TORRE DE BATALHA", guiLeft + 15, guiTop + 22, K.TEXT_DIM)

        if (data.playerRank > 0) {
            val tier = BattleFactoryStyleKit.getRankTier(data.playerRank)
            if (tier > 0) {
                val starX = guiLeft + 15 + K.larguraTexto(font, "TORRE DE BATALHA") + 8
                BattleFactoryStyleKit.drawStars(ctx, tier, starX, guiTop + 21, 8)
            }
        }

        // The chips are right-aligned. The BP chip ends 15 px inside the panel's right edge and
        // the lives chip sits 6 px to its left. Each chip is at least 96 px wide, or text width +
        // 28, so an 80 px label gives 108 px.
        val chipY = guiTop + 16
        val bpLabel = CurrencyFormatter.format(data.bpBalance.toLong()) + " BP"
        val bpW = maxOf(96, K.larguraTexto(font, bpLabel) + 28)
        val bpX = guiLeft + guiW - 15 - bpW
        K.drawPillBadge(ctx, font, bpX, chipY, bpW, 16, bpLabel, K.DOURADO, K.BADGE_BP)

        val vidasLabel = "${data.lives} VIDAS"
        val vidasW = maxOf(96, K.larguraTexto(font, vidasLabel) + 28)
        K.drawPillBadge(ctx, font, bpX - 6 - vidasW, chipY, vidasW, 16, vidasLabel, K.VERMELHO, K.BADGE_VIDA)

        val btnY = guiTop + 40
        val h = 16
        var cx = guiLeft + 15

        // The Tower tab is drawn with mouse -1,-1, so it never reports hover. It then gets a fixed
        // blue border and a light label drawn over it, which keeps it highlighted whatever the
        // mouse does.
        val towerW = K.larguraTexto(font, "TOWER") + 16
        K.drawActionButton(ctx, font, cx, btnY, towerW, h, "Tower", -1, -1, K.ACO)
        K.drawBorda(ctx, cx, btnY, towerW, h, K.HOVER_AZUL)
        K.drawTextoCentrado(ctx, font, "Tower", cx + towerW / 2, btnY + 5, K.ACO_CLARO)
        cx += towerW + 6

        val lbW = K.larguraTexto(font, "LEADERBOARD") + 16
        leaderboardTabHovered = K.drawActionButton(ctx, font, cx, btnY, lbW, h, "Leaderboard", mx, my, K.TEXT_MUTED)
        // Stores the tab's rectangle for the click handler's dentro test.
        lbTabRect[0] = cx; lbTabRect[1] = btnY; lbTabRect[2] = lbW; lbTabRect[3] = h
        cx += lbW + 6

        // The mode selector is drawn only when no run is active, and selectedModeIndex must index
        // MODE_OPTIONS. Its width is the label width + 28, leaving an 8 px left pad plus room for
        // the arrow at the right edge minus 12.
        if (!data.runActive) {
            val label = "MODO: ${BattleFactoryClientData.MODE_OPTIONS[data.selectedModeIndex]}"
            modeDropdownW = K.larguraTexto(font, label) + 28
            modeDropdownX = cx
            modeBtnHovered = K.drawActionButton(ctx, font, cx, btnY, modeDropdownW, h, "", mx, my, K.LARANJA)
            K.drawTexto(ctx, font, label, cx + 8, btnY + 5, K.LARANJA)
            K.drawTexto(ctx, font, if (modeDropdownOpen) "^" else "V", cx + modeDropdownW - 12, btnY + 5, K.LARANJA_CLARO)
        } else {
            // During a run the mode is shown as a static pill. Any mode string other than INFINITE
            // or SPEEDRUNNER is shown as Normal.
            val mode = data.mode
            val modeName = when (mode) {
                "INFINITE" -> "Infinita"
                "SPEEDRUNNER" -> "Speedrunner"
                else -> "Normal"
            }
            K.drawPill(ctx, font, cx, btnY, K.larguraTexto(font, "MODO: $modeName".uppercase()) + 16, h, "Modo: $modeName", K.LARANJA)
        }
    }

    private fun drawModeDropdown(ctx: class_332, mx: Int, my: Int) {
        val font = this.field_22793
        val data = BattleFactoryClientData
        val K = BattleFactoryUi

        // Pushes the matrix and shifts z by 400 so the options cover the panels; the matching pop
        // is at the end.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 400.0)

        for (i in data.MODE_OPTIONS.indices) {
            // Options stack every 17 px from guiTop+58, just below the mode button
            // (guiTop+40..56). Each option is 16 px tall with a 1 px gap, the same geometry
            // modeOptionAt uses.
            val oy = guiTop + 58 + i * 17
            val hov = mx in modeDropdownX until (modeDropdownX + modeDropdownW) &&
                my in oy until (oy + 16)
            if (hov) hoveredModeIndex = i
            val active = i == data.selectedModeIndex
            // The selected option gets an orange accent. Text colour precedence is: active, then
            // hovered, then secondary.
            K.drawCard(ctx, modeDropdownX, oy, modeDropdownW, 16, hov, if (active) K.LARANJA else null)
            K.drawTexto(ctx, font, data.MODE_OPTIONS[i], modeDropdownX + 8, oy + 5,
                if (active) K.LARANJA_CLARO else if (hov) K.TEXT_PRIMARY else K.TEXT_SECONDARY)
        }
        ctx.method_51448().method_22909()
    }

    /**
     * Draws three 70 px slots spaced 76 px apart from teamY+24, so the last one ends at teamY+246,
     * inside the 257 px panel. The hover area is inset 8 px on each side, matching partySlotAt.
     */
    private fun drawPartyPanel(ctx: class_332, mx: Int, my: Int) {
        val font = this.field_22793
        val K = BattleFactoryUi
        K.drawCardPalco(ctx, teamX, teamY, teamW, teamH, accent = K.ACO)
        K.drawTexto(ctx, font, "TIME ALUGUEL", teamX + 10, teamY + 10, K.ACO)

        val team = BattleFactoryClientData.rentalTeam
        for (i in 0 until 3) {
            val sy = teamY + 24 + i * 76
            val entry = team.getOrNull(i)
            val slotH = 70
            val hov = mx in (teamX + 8) until (teamX + teamW - 8) &&
                my in sy until (sy + slotH)
            if (hov) hoveredPartySlot = i
            drawPartySlot(ctx, teamX + 8, sy, teamW - 16, slotH, i, entry, hov)
        }
    }

    /**
     * Draws one rental slot. An empty slot shows a prompt that changes on hover, while a filled
     * slot shows its model, name, level, item and a shiny star.
     */
    private fun drawPartySlot(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        slot: Int, entry: RentalEntry?, hovered: Boolean
    ) {
        val font = this.field_22793
        val K = BattleFactoryUi
        val green = entry != null
        K.drawCard(ctx, x, y, w, h, hovered, if (green) K.ACO else null)

        if (entry == null) {
            K.drawTextoCentrado(
                ctx, font,
                if (hovered) "Clique para escolher" else "Vazio",
                x + w / 2, y + h / 2 - 4,
                if (hovered) K.ACO else K.TEXT_DIM
            )
            return
        }

        // Reuses the slot's FloatingState so the same object is passed to renderModel on every
        // draw.
        val state = pokemonStates.getOrPut(slot) { FloatingState() }
        // With h = 70 the height term is 54 × 0.45 = 24.3, which the cap reduces to 22.
        val modelSize = ((h - 16) * 0.45f).coerceAtMost(22f)
        K.renderModel(ctx, font, tf, entry.species, entry.shiny, entry.gender, state, x + 6, y + 8, 44, h - 16, modelSize)

        // Text starts 58 px in, past the 44 px model box at x+6. Truncating to w - 66 keeps an 8
        // px right margin: with w = 206, text gets 140 px.
        val tx = x + 58
        K.drawTexto(ctx, font, K.truncateKit(font, entry.species.replaceFirstChar { it.uppercase() }, w - 66), tx, y + 12, K.TEXT_PRIMARY)
        K.drawTexto(ctx, font, "Lv. ${entry.level}", tx, y + 26, K.ACO)
        // A blank held item or the literal "none" means no item line is drawn; the tooltip uses
        // the same rule.
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            K.drawTexto(ctx, font, K.truncateKit(font, BattleFactoryStyleKit.formatItem(entry.heldItem), w - 66), tx, y + 40, K.TEXT_DIM)
        }
        if (entry.shiny) {
            K.drawEstrela(ctx, x + w - 14, y + 7, K.DOURADO)
        }
    }

    /**
     * Draws the progress panel: three stat cards, a per-floor defeat bar during a run, then either
     * the floor list or infinite statistics depending on effectiveMode.
     */
    private fun drawTowerPanel(ctx: class_332, mx: Int, my: Int) {
        val font = this.field_22793
        val data = BattleFactoryClientData
        val K = BattleFactoryUi

        K.drawCardPalco(ctx, progX, teamY, progW, teamH, accent = K.LARANJA)
        K.drawBadge(ctx, K.BADGE_ENGRENAGEM, progX + 8, teamY + 8, 12)
        K.drawTexto(ctx, font, "PROGRESSO", progX + 24, teamY + 10, K.LARANJA_CLARO)

        // Fits three cards with 8 px margins and two 6 px gaps: (380 - 28) / 3 = 117 px each.
        val scw = (progW - 16 - 12) / 3
        val statsY = teamY + 24
        val statsH = 34
        val effectiveMode = data.effectiveMode()

        // Infinite mode has no floor cap to show, so only the current floor is printed there;
        // other modes print current/max.
        val andarValor = if (effectiveMode == "INFINITE") {
            "${data.currentFloor}"
        } else {
            "${data.currentFloor}/${data.maxFloors}"
        }
        drawStatCard(ctx, progX + 8, statsY, scw, "ANDAR",
            andarValor, K.ACO, K.BADGE_TORRE)
        drawStatCard(ctx, progX + 8 + scw + 6, statsY, scw, "VIDAS",
            "${data.lives}", K.VERMELHO, K.BADGE_VIDA)
        drawStatCard(ctx, progX + 8 + (scw + 6) * 2, statsY, scw, "BP",
            CurrencyFormatter.format(data.bpBalance.toLong()), K.DOURADO, K.BADGE_BP)

        if (data.runActive) {
            val pokemonText = "POKEMON ${data.pokemonsDefeated}/${data.pokemonsPerFloor}"
            K.drawTexto(ctx, font, pokemonText, progX + 8, statsY + statsH + 10, K.ACO)
            val barX = progX + 8 + K.larguraTexto(font, pokemonText) + 8
            // The fraction is forced to 0 when pokemonsPerFloor is 0, avoiding a division by zero;
            // 2 of 3 defeated gives 0.667. The bar stretches from the end of the label to 8 px
            // from the panel's right edge.
            val barFrac = if (data.pokemonsPerFloor > 0) data.pokemonsDefeated.toFloat() / data.pokemonsPerFloor else 0f
            K.drawProgressBar(ctx, barX, statsY + statsH + 9, progX + progW - 8 - barX, 8, barFrac, K.ESMERALDA)
        }

        // The lower area starts 24 px below the stat cards: areaY = teamY + 82 and areaH = 257 -
        // 82 - 8 = 167.
        val areaY = statsY + statsH + 24
        val areaH = teamH - (areaY - teamY) - 8

        if (effectiveMode == "INFINITE") {
            drawInfiniteStats(ctx, progX + 8, areaY, progW - 16, areaH)
        } else {
            drawFloorTower(ctx, progX + 8, areaY, progW - 16, areaH, mx, my)
        }
    }

    /**
     * Centres the value text; the badge sits 13 px to the left of that centred value rather than
     * the pair being centred together.
     */
    private fun drawStatCard(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: String, color: Int, badge: class_2960) {
        val K = BattleFactoryUi
        K.drawCard(ctx, x, y, w, 34, false, color)
        K.drawTextoCentrado(ctx, field_22793, label, x + w / 2, y + 7, K.TEXT_DIM)
        val vw = K.larguraTexto(field_22793, value)
        K.drawBadge(ctx, badge, x + (w - vw) / 2 - 13, y + 19, 10)
        K.drawTexto(ctx, field_22793, value, x + (w - vw) / 2, y + 20, color)
    }

    /**
     * Lists floors top-down from maxFloors to 1, marking the current floor, cleared floors and the
     * count of active players on each floor.
     */
    private fun drawFloorTower(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val font = this.field_22793
        val data = BattleFactoryClientData
        val K = BattleFactoryUi
        val maxF = data.maxFloors
        // Returning when maxF ≤ 0 also protects the division in the row-height calculation.
        if (maxF <= 0) return

        // Row height is the area height split per floor with 2 px gaps, clamped to 10..22. With h
        // = 167 and 7 floors: 169 / 7 - 2 = 22, total 166, so the list starts at y. With 20 floors
        // rows drop to 10 px, the total is 238, and the start clamps to y.
        val fh = ((h + 2) / maxF - 2).coerceIn(10, 22)
        val totalH = maxF * (fh + 2) - 2
        val startY = y + ((h - totalH) / 2).coerceAtLeast(0)

        // Clipping uses canvas coordinates through tf and is closed by the call after the loop.
        // Rows that overflow the area are cut off, not squeezed.
        tf.scissor(ctx, x, y, x + w, y + h)

        for (i in 0 until maxF) {
            val floor = maxF - i
            val fy = startY + i * (fh + 2)
            // This reduces to fy > y + h, so drawing stops once a row starts below the area; a row
            // that is only partly inside is still drawn and clipped.
            if (fy + fh > y + h + fh) break

            // Floors below currentFloor are cleared; floors above it get the neutral style with a
            // small dot.
            val cleared = floor < data.currentFloor
            val current = floor == data.currentFloor

            when {
                current -> {
                    K.drawCard(ctx, x, fy, w, fh, true, K.ACO)
                    K.drawTexto(ctx, font, "ANDAR $floor", x + 8, fy + (fh - 8) / 2 + 1, K.ACO_CLARO)
                    K.drawPlay(ctx, x + w - 14, fy + (fh - 5) / 2, K.ACO)
                }
                cleared -> {
                    K.drawCard(ctx, x, fy, w, fh, false, K.ESMERALDA)
                    K.drawTexto(ctx, font, "ANDAR $floor", x + 8, fy + (fh - 8) / 2 + 1, K.VERDE_LIMPO)
                    K.drawCheck(ctx, x + w - 14, fy + (fh - 5) / 2, K.ESMERALDA)
                }
                else -> {
                    K.drawCard(ctx, x, fy, w, fh)
                    K.drawTexto(ctx, font, "ANDAR $floor", x + 8, fy + (fh - 8) / 2 + 1, K.TEXT_DIM)
                    ctx.method_25294(x + w - 12, fy + fh / 2 - 1, x + w - 10, fy + fh / 2 + 1, K.TEXT_MUTED)
                }
            }

            // Counts active players whose floor equals this row's floor and draws the "NP" label
            // to the left of the right-hand icon.
            val playersOnFloor = data.activePlayers.count { it.floor == floor }
            if (playersOnFloor > 0) {
                val pText = "${playersOnFloor}P"
                K.drawTexto(ctx, font, pText, x + w - 22 - K.larguraTexto(font, pText), fy + (fh - 8) / 2 + 1, K.TEXT_DIM)
            }
        }

        ctx.method_44380()
    }

    /**
     * Shows infinite-mode figures: the current floor drawn large with tier stars, a divider,
     * totals, and a run timer when one is running.
     */
    private fun drawInfiniteStats(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        val font = this.field_22793
        val data = BattleFactoryClientData
        val K = BattleFactoryUi
        val cx = x + w / 2
        // Centres the block around the area's midpoint minus 30, but never less than 8 px below
        // its top; with h = 167 that is y + 53.
        val cy = y + (h / 2 - 30).coerceAtLeast(8)

        K.drawTextoCentrado(ctx, font, "ANDAR ATUAL", cx, y + 8, K.TEXT_DIM)
        K.drawTextoCentrado(ctx, font, "${data.currentFloor}", cx, cy, K.ACO_CLARO)
        // Drawing the same number again 1 px to the right thickens it into bold.
        K.drawTextoCentrado(ctx, font, "${data.currentFloor}", cx + 1, cy, K.ACO_CLARO)

        // Each 10 floors add one star, clamped to 1..4: floors 1–10 give 1, 11–20 give 2, 35 gives
        // 4, and 50 still gives 4. Floor 0 gives (-1) / 10 = 0, plus 1, so 1.
        val infiniteTier = ((data.currentFloor - 1) / 10 + 1).coerceIn(1, 4)
        // Centring assumes each star is 10 px wide.
        val starsW = infiniteTier * 10
        BattleFactoryStyleKit.drawStars(ctx, infiniteTier, cx - starsW / 2, cy + 14, 8)

        ctx.method_25294(x + 20, cy + 28, x + w - 20, cy + 29, K.DIVISOR)

        val statsTop = cy + 36
        // Counts completed floors times pokemonsPerFloor plus current progress: floor 4, 3 per
        // floor, 2 defeated gives 3 × 3 + 2 = 11.
        val totalDefeated = (data.currentFloor - 1) * data.pokemonsPerFloor + data.pokemonsDefeated
        drawInfiniteStat(ctx, x + 8, statsTop, w - 16, "Pokemon Derrotados",
            CurrencyFormatter.format(totalDefeated.toLong()), K.ACO)
        drawInfiniteStat(ctx, x + 8, statsTop + 16, w - 16, "Andares Limpos",
            CurrencyFormatter.format((data.currentFloor - 1).coerceAtLeast(0).toLong()), K.VERDE_LIMPO)
        // The timer shows only during a run with a start time set. Elapsed seconds become mm:ss;
        // minutes are not capped, so 125 minutes prints as 125:00.
        if (data.runActive && data.speedrunStartTime > 0L) {
            val elapsed = (System.currentTimeMillis() - data.speedrunStartTime) / 1000L
            drawInfiniteStat(ctx, x + 8, statsTop + 32, w - 16, "Tempo de Run",
                "%02d:%02d".format(elapsed / 60, elapsed % 60), K.DOURADO)
        }
    }

    /**
     * The label is left-aligned and the value is right-aligned to x + w.
     */
    private fun drawInfiniteStat(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: String, valueColor: Int) {
        val K = BattleFactoryUi
        K.drawTexto(ctx, field_22793, label, x, y, K.TEXT_DIM)
        K.drawTexto(ctx, field_22793, value, x + w - K.larguraTexto(field_22793, value), y, valueColor)
    }

    /**
     * The battle button is active only when the team has at least 3 entries. Otherwise it is drawn
     * muted with mouse -1,-1, so it never reports hover.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val font = this.field_22793
        val K = BattleFactoryUi
        val by = guiTop + 340
        val teamFull = BattleFactoryClientData.rentalTeam.size >= 3

        val total = 170 + 6 + 84
        var bx = guiLeft + (guiW - total) / 2

        battleHovered = if (teamFull) {
            K.drawActionButton(ctx, font, bx, by, 170, 20, "Batalhar", mx, my, K.ESMERALDA)
        } else {
            K.drawActionButton(ctx, font, bx, by, 170, 20, "Batalhar", -1, -1, K.TEXT_MUTED)
            false
        }
        bx += 170 + 6

        closeHovered = K.drawActionButton(ctx, font, bx, by, 84, 20, "Fechar", mx, my, K.TEXT_DIM)
    }

    /**
     * Builds a line list, sizes a panel to fit it and draws it near the cursor.
     */
    private fun drawEntryTooltip(ctx: class_332, entry: RentalEntry, mx: Int, my: Int) {
        val font = this.field_22793
        val K = BattleFactoryUi

        val lines = ArrayList<Pair<String, Int>>()
        lines.add("${entry.species.replaceFirstChar { it.uppercase() }} Lv. ${entry.level}" to K.TEXT_PRIMARY)
        lines.add("${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}" to K.TEXT_SECONDARY)
        lines.add(("Habilidade: ${BattleFactoryStyleKit.titleCase(entry.ability)}") to K.TEXT_SECONDARY)
        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            lines.add(("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}") to K.DOURADO)
        }
        if (entry.shiny) lines.add("Shiny!" to K.DOURADO)
        // Empty strings act as spacers: they are not drawn but still take 12 px.
        lines.add("" to 0)
        lines.add("IVs: ${entry.ivHp}/${entry.ivAtk}/${entry.ivDef}/${entry.ivSpA}/${entry.ivSpD}/${entry.ivSpe}" to K.ACO)
        lines.add("EVs: ${entry.evHp}/${entry.evAtk}/${entry.evDef}/${entry.evSpA}/${entry.evSpD}/${entry.evSpe}" to K.ROXO)
        lines.add("" to 0)
        lines.add("Golpes:" to K.TEXT_DIM)
        for (move in entry.moves) lines.add("  ${BattleFactoryStyleKit.formatMove(move)}" to K.TEXT_PRIMARY)

        // Width is the widest line + 20 (10 px padding each side); height is 12 px per line + 12.
        val ttW = lines.maxOf { K.larguraTexto(font, it.first) } + 20
        val ttH = lines.size * 12 + 12
        // The panel is placed 10 px right of the cursor and clamped to stay 6 px inside the
        // canvas. It is placed above the cursor, but at most 6 px from the top, so near the top
        // edge it can cover the cursor.
        val ttX = (mx + 10).coerceAtMost(CANVAS_W - ttW - 6).coerceAtLeast(6)
        val ttY = (my - ttH - 4).coerceAtLeast(6)

        ctx.method_51448().method_22903()
        // z 700 places the tooltip above the dropdown's 400.
        ctx.method_51448().method_22904(0.0, 0.0, 700.0)
        K.drawTooltipPanel(ctx, ttX, ttY, ttW, ttH)
        var ly = ttY + 8
        for ((text, color) in lines) {
            if (text.isNotEmpty()) K.drawTexto(ctx, font, text, ttX + 10, ly, color)
            ly += 12
        }
        ctx.method_51448().method_22909()
    }

    // ------------------------------------------------------------------ Cliques

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to super. Coordinates are
        // converted to canvas units so they match the draw layout.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // While the dropdown is open, every left click is consumed: it selects an option if one is
        // under the cursor, and the dropdown closes either way.
        if (modeDropdownOpen) {
            val opt = modeOptionAt(mx, my)
            if (opt >= 0) {
                BattleFactoryUi.playClick()
                BattleFactoryClientData.selectedModeIndex = opt
            }
            modeDropdownOpen = false
            return true
        }

        // The hit test uses the button width from the last header draw. The runActive check
        // matters because during a run the button is not drawn but modeDropdownX still holds its
        // old value.
        if (mx in modeDropdownX until (modeDropdownX + modeDropdownW) &&
            my in (guiTop + 40) until (guiTop + 56) &&
            !BattleFactoryClientData.runActive
        ) {
            BattleFactoryUi.playClick()
            modeDropdownOpen = true
            return true
        }

        // Always requests the NORMAL leaderboard, then switches to the leaderboard screen.
        if (dentro(lbTabRect, mx, my)) {
            BattleFactoryUi.playClick()
            ClientPlayNetworking.send(RequestLeaderboardPayload("NORMAL"))
            field_22787?.method_1507(BattleFactoryLeaderboardScreen())
            return true
        }

        // Any slot, filled or empty, opens the rental screen.
        if (partySlotAt(mx, my) >= 0) {
            BattleFactoryUi.playClick()
            field_22787?.method_1507(BattleFactoryRentalScreen())
            return true
        }

        // The same three-entry rule as drawFooter is required. With no run active, it sends the
        // selected pool indices and mode key; during a run, it sends StartBattlePayload. The
        // screen closes in both cases.
        if (dentro(battleRect, mx, my) && BattleFactoryClientData.rentalTeam.size >= 3) {
            BattleFactoryUi.playClick()
            if (!BattleFactoryClientData.runActive) {
                ClientPlayNetworking.send(ConfirmRentalPayload(
                    BattleFactoryClientData.selectedPoolIndices,
                    BattleFactoryClientData.selectedModeKey()
                ))
            } else {
                ClientPlayNetworking.send(StartBattlePayload)
            }
            method_25419()
            return true
        }

        if (dentro(closeRect, mx, my)) {
            BattleFactoryUi.playClick()
            method_25419()
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * While the dropdown is open, any key only closes it and is consumed.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (modeDropdownOpen) { modeDropdownOpen = false; return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * CloseScreenPayload is sent after super, and only when no run is active.
     */
    override fun method_25432() {
        super.method_25432()
        if (!BattleFactoryClientData.runActive) {
            ClientPlayNetworking.send(CloseScreenPayload)
        }
    }

    override fun method_25422(): Boolean = !modeDropdownOpen
    override fun method_25421(): Boolean = false

    /**
     * The panel is inset 12 px left and right, 34 px at the top and 10 px at the bottom, giving
     * PANEL_W = 640 and PANEL_H = 380.
     */
    companion object {
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = CANVAS_W - PANEL_X * 2
        private const val PANEL_H = CANVAS_H - PANEL_Y - 10
    }

    /**
     * Mirrors drawPartyPanel's slot geometry. The 6 px gaps between slots, and anything outside
     * the inset x range, return -1.
     */
    private fun partySlotAt(mx: Int, my: Int): Int {
        if (mx in (teamX + 8) until (teamX + teamW - 8)) {
            for (i in 0 until 3) {
                val sy = teamY + 24 + i * 76
                if (my in sy until (sy + 70)) return i
            }
        }
        return -1
    }

    /**
     * Mirrors drawModeDropdown's option geometry; the 1 px gaps between options return -1.
     */
    private fun modeOptionAt(mx: Int, my: Int): Int {
        if (mx !in modeDropdownX until (modeDropdownX + modeDropdownW)) return -1
        for (i in BattleFactoryClientData.MODE_OPTIONS.indices) {
            val oy = guiTop + 58 + i * 17
            if (my in oy until (oy + 16)) return i
        }
        return -1
    }

    /**
     * Uses half-open ranges, so the right and bottom edges are excluded and a zero-width or
     * zero-height rectangle never matches.
     */
    private fun dentro(r: IntArray, mx: Int, my: Int): Boolean =
        mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])
}
