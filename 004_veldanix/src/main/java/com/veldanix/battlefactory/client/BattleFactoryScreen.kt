/*
 * Draws the Battle Factory client screen, built from a fixed 420 by 260 panel with a header, a
 * rental-party column on the left, a progress and tower column on the right, a footer and an
 * optional game-mode dropdown. All run data (team, floors, lives, BP, mode, timer) is read from
 * BattleFactoryClientData on each draw, so the screen keeps none of it itself. Each method_25394
 * pass first clears the hover fields and then sets them again while drawing. method_25402 acts on
 * those fields, so a click always reflects the layout of the latest drawing pass. Clicks can open
 * the rental or leaderboard screens, send rental, battle or leaderboard payloads, or close the
 * screen.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.battlefactory.common.payloads.CloseScreenPayload
import com.veldanix.battlefactory.common.payloads.ConfirmRentalPayload
import com.veldanix.battlefactory.common.payloads.RentalEntry
import com.veldanix.battlefactory.common.payloads.RequestLeaderboardPayload
import com.veldanix.battlefactory.common.payloads.StartBattlePayload
import com.veldanix.gts.common.util.CurrencyFormatter

import kotlin.math.sin

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BattleFactoryScreen : class_437(class_2561.method_43470("Battle Factory")) {

    /**
     * Layout sizes in pixels. Every panel position is derived from these plus guiLeft and guiTop,
     * so changing one shifts the panels that are computed from it.
     */
    companion object {
        private const val GUI_W = 420
        private const val GUI_H = 260
        private const val HEADER_H = 34
        private const val FOOTER_H = 24
        private const val PARTY_PANEL_W = 130
        private const val TOWER_PANEL_W = 280
    }

    /**
     * Top-left corner of the panel. It is set in method_25426, and every drawing method offsets
     * from it.
     */
    private var guiLeft = 0
    private var guiTop = 0

    /**
     * Hover results written during drawing and read by method_25402. A slot index of -1 and false
     * mean that nothing is under the cursor.
     */
    private var hoveredPartySlot = -1
    private var towerTabHovered = false
    private var leaderboardTabHovered = false
    private var battleHovered = false
    private var closeHovered = false

    /**
     * Dropdown state. The X and Y position is saved while the header is drawn so that the menu,
     * drawn later in the same pass, lines up under the button.
     */
    private var modeDropdownOpen = false
    private var modeDropdownX = 0
    private var modeDropdownY = 0
    private var modeDropdownW = 90
    private var modeBtnHovered = false
    private var hoveredModeIndex = -1

    /**
     * One FloatingState for each of the three party slots, keyed 0 to 2, so each slot keeps its
     * own model state from one draw to the next.
     */
    private val pokemonStates = HashMap<Int, FloatingState>()

    init {
        for (i in 0..2) {
            pokemonStates[i] = FloatingState()
        }
    }

    /**
     * Centres the panel by halving the spare space. For example, a width of 854 gives (854 - 420)
     * / 2 = 217.
     */
    override fun method_25426() {
        super.method_25426()
        guiLeft = (field_22789 - GUI_W) / 2
        guiTop = (field_22790 - GUI_H) / 2
    }

    fun refreshData() {
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BattleFactoryStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    /**
     * Hover fields are reset before any drawing, so a control the cursor has left no longer
     * reports as hovered on the next click.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hoveredPartySlot = -1
        towerTabHovered = false
        leaderboardTabHovered = false
        battleHovered = false
        closeHovered = false
        modeBtnHovered = false
        hoveredModeIndex = -1

        // The dimmed backdrop is drawn first so that the panel and all later layers sit on top of
        // it.
        method_25420(ctx, mouseX, mouseY, delta)

        BattleFactoryStyleKit.drawPanel(ctx, guiLeft, guiTop, GUI_W, GUI_H, HEADER_H, FOOTER_H)
        drawHeader(ctx, mouseX, mouseY)
        drawPartyPanel(ctx, mouseX, mouseY, delta)
        drawTowerPanel(ctx, mouseX, mouseY)
        drawFooter(ctx, mouseX, mouseY)

        // The menu is drawn after every panel so that it overlaps them. Its returned hover index
        // is what a click inside the menu selects.
        if (modeDropdownOpen) {
            hoveredModeIndex = BattleFactoryStyleKit.drawDropdownMenu(
                ctx, field_22793, mouseX, mouseY,
                BattleFactoryClientData.MODE_OPTIONS,
                modeDropdownX, modeDropdownY + 14, modeDropdownW,
                BattleFactoryClientData.selectedModeIndex
            )
        }

        // The tooltip is drawn last of this screen's own layers, and only over an occupied slot;
        // hovering an empty slot shows only the slot's own label.
        if (hoveredPartySlot >= 0 && BattleFactoryClientData.rentalTeam.getOrNull(hoveredPartySlot) != null) {
            drawPartyTooltip(ctx, mouseX, mouseY)
        }

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * hx, hy and hw describe the inner header area, inset 3 px from each side and 2 px from the
     * top.
     */
    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val hx = guiLeft + 3
        val hy = guiTop + 2
        val hw = GUI_W - 6

        BattleFactoryStyleKit.drawHeaderGradient(ctx, guiLeft, guiTop + 2, GUI_W, HEADER_H - 2)

        val titleText = "BATTLE FACTORY"
        ctx.method_27535(field_22793, class_2561.method_43470(titleText), hx + 6, hy + 4, BattleFactoryStyleKit.ACCENT_CYAN)

        // Stars follow the title only for a positive rank whose tier is also positive; rank 0
        // draws no stars.
        val rank = BattleFactoryClientData.playerRank
        if (rank > 0) {
            val tier = BattleFactoryStyleKit.getRankTier(rank)
            if (tier > 0) {
                val starsX = hx + 6 + field_22793.method_1727(titleText) + 4
                BattleFactoryStyleKit.drawStars(ctx, tier, starsX, hy + 5, 7)
            }
        }

        val tabY = hy + 18
        val tabW = 60
        val tabH = 12

        val towerActive = true
        // The Tower tab is passed as active, so drawTabButton never reports it hovered and
        // clicking it does nothing.
        towerTabHovered = drawTabButton(ctx, hx + 6, tabY, tabW, tabH, "Tower", towerActive, mx, my)

        leaderboardTabHovered = drawTabButton(ctx, hx + 6 + tabW + 4, tabY, tabW + 10, tabH, "Leaderboard", false, mx, my)

        // Before a run the mode can be chosen from the dropdown; during a run it is shown as fixed
        // text built from BattleFactoryClientData.mode, where any value other than INFINITE or
        // SPEEDRUNNER reads as Normal.
        if (!BattleFactoryClientData.runActive) {
            // This starts 8 px to the right of both tabs: hx + 6 + 60 + 4 + 70 + 8 = hx + 148.
            modeDropdownX = hx + 6 + tabW + 4 + tabW + 10 + 8
            modeDropdownY = tabY
            modeBtnHovered = BattleFactoryStyleKit.drawDropdownButton(
                ctx, field_22793, modeDropdownX, modeDropdownY, modeDropdownW, 14,
                BattleFactoryClientData.MODE_OPTIONS[BattleFactoryClientData.selectedModeIndex],
                mx, my, modeDropdownOpen
            )
        } else {
            val mode = BattleFactoryClientData.mode
            val modeLabel = when (mode) {
                "INFINITE" -> "Infinita"
                "SPEEDRUNNER" -> "Speedrunner"
                else -> "Normal"
            }
            val modeX = hx + 6 + tabW + 4 + tabW + 10 + 8
            ctx.method_27535(field_22793, class_2561.method_43470("Modo: $modeLabel"), modeX, tabY + 2, BattleFactoryStyleKit.ACCENT_WARM)
        }

        val livesText = "${BattleFactoryClientData.lives} Vidas"
        val bpText = "${CurrencyFormatter.format(BattleFactoryClientData.bpBalance)} BP"

        val livesW = field_22793.method_1727(livesText)
        val bpW = field_22793.method_1727(bpText)

        // Right-aligned pair: the BP text ends 6 px from the right edge, and the lives text ends
        // 10 px before the BP text.
        ctx.method_27535(field_22793, class_2561.method_43470(livesText), hx + hw - livesW - bpW - 16, hy + 4, BattleFactoryStyleKit.ACCENT_RED)
        ctx.method_27535(field_22793, class_2561.method_43470(bpText), hx + hw - bpW - 6, hy + 4, BattleFactoryStyleKit.ACCENT_GOLD)

        // In infinite mode the floor total is shown as the infinity sign instead of maxFloors.
        val effectiveMode = BattleFactoryClientData.effectiveMode()
        val floorMax = if (effectiveMode == "INFINITE") "\u221E" else "${BattleFactoryClientData.maxFloors}"
        val floorText = "Andar ${BattleFactoryClientData.currentFloor}/${floorMax}"
        val floorW = field_22793.method_1727(floorText)
        ctx.method_27535(field_22793, class_2561.method_43470(floorText), hx + hw - floorW - 6, tabY + 2, BattleFactoryStyleKit.FLOOR_CURRENT)

        if (BattleFactoryClientData.runActive && effectiveMode == "SPEEDRUNNER" && BattleFactoryClientData.speedrunStartTime > 0) {
            // Elapsed time is truncated to whole seconds. For example, 125000 ms gives 125 s,
            // which displays as "02:05"; at 481 s the text turns red.
            val elapsed = (System.currentTimeMillis() - BattleFactoryClientData.speedrunStartTime) / 1000
            val mins = elapsed / 60
            val secs = elapsed % 60
            val timerText = "%02d:%02d".format(mins, secs)
            // Timer turns red after 8 minutes
            val timerColor = if (elapsed > 480) BattleFactoryStyleKit.ACCENT_RED else BattleFactoryStyleKit.ACCENT_GOLD
            val timerW = field_22793.method_1727(timerText)
            // The timer sits 10 px to the left of the floor text on the tab row.
            ctx.method_27535(field_22793, class_2561.method_43470(timerText), hx + hw - floorW - timerW - 16, tabY + 2, timerColor)
        }
    }

    /**
     * Fills the tab, underlines it when active and centres the label. The return value is true
     * only when the tab is hovered and not active.
     */
    private fun drawTabButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, active: Boolean, mx: Int, my: Int): Boolean {
        val hov = mx in x until (x + w) && my in y until (y + h)
        val bg = when { active -> BattleFactoryStyleKit.c(20, 28, 50, 255); hov -> BattleFactoryStyleKit.c(16, 22, 40, 255); else -> BattleFactoryStyleKit.c(10, 14, 24, 255) }
        ctx.method_25294(x, y, x + w, y + h, bg)
        if (active) ctx.method_25294(x, y + h - 1, x + w, y + h, BattleFactoryStyleKit.ACCENT_CYAN)
        val color = when { active -> BattleFactoryStyleKit.ACCENT_CYAN; hov -> BattleFactoryStyleKit.TEXT_PRIMARY; else -> BattleFactoryStyleKit.TEXT_DIM }
        ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + 2, color)
        return hov && !active
    }

    /**
     * The panel height is 260 - 34 - 24 - 4 = 198, which is shared with the tower panel.
     */
    private fun drawPartyPanel(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val px = guiLeft + 4
        val py = guiTop + HEADER_H + 2
        val pw = PARTY_PANEL_W
        val ph = GUI_H - HEADER_H - FOOTER_H - 4

        BattleFactoryStyleKit.drawSectionBox(ctx, px, py, pw, ph)

        ctx.method_27535(field_22793, class_2561.method_43470("Time Aluguel"), px + 4, py + 3, BattleFactoryStyleKit.ACCENT_CYAN)
        ctx.method_25294(px + 2, py + 13, px + pw - 2, py + 14, BattleFactoryStyleKit.BORDER_COLOR)

        val team = BattleFactoryClientData.rentalTeam
        // Three equal slots below the 18 px title strip: (198 - 18) / 3 = 60 px each. The last 2
        // px of each slot are left as a gap.
        val slotH = (ph - 18) / 3
        val slotW = pw - 8

        for (i in 0..2) {
            val slotX = px + 4
            val slotY = py + 16 + i * slotH
            val entry = team.getOrNull(i)
            // The hover test excludes the 2 px gap, so it matches the drawn card exactly.
            val hov = mx in slotX until (slotX + slotW) && my in slotY until (slotY + slotH - 2)
            if (hov) hoveredPartySlot = i
            drawPartySlot(ctx, slotX, slotY, slotW, slotH - 2, i, entry, hov, delta)
        }
    }

    /**
     * An empty slot shows a prompt instead of a card. An occupied slot shows the model, species,
     * level, optional item and a star when shiny.
     */
    private fun drawPartySlot(ctx: class_332, x: Int, y: Int, w: Int, h: Int, slot: Int, entry: RentalEntry?, hovered: Boolean, delta: Float) {
        val isEmpty = entry == null
        val bg = when { isEmpty && hovered -> BattleFactoryStyleKit.c(14, 18, 32, 255); isEmpty -> BattleFactoryStyleKit.PANEL_BG_DARK; hovered -> BattleFactoryStyleKit.CARD_HOVER_BG; else -> BattleFactoryStyleKit.CARD_BG }
        ctx.method_25294(x, y, x + w, y + h, bg)

        val borderC = when { isEmpty && hovered -> BattleFactoryStyleKit.ACCENT_CYAN; isEmpty -> BattleFactoryStyleKit.c(30, 40, 70, 255); hovered -> BattleFactoryStyleKit.CARD_HOVER_BORDER; else -> BattleFactoryStyleKit.CARD_BORDER }
        BattleFactoryStyleKit.drawBorder(ctx, x, y, w, h, borderC)

        if (entry == null) {
            val label = if (hovered) "Clique para selecionar" else "Vazio"
            val color = if (hovered) BattleFactoryStyleKit.ACCENT_CYAN else BattleFactoryStyleKit.TEXT_DIM
            ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + h / 2 - 4, color)
            return
        }

        // The model is a square 6 px smaller than the card; with 58 px cards that is 52 px.
        val modelSize = h - 6
        renderPokemonInSlot(ctx, x + 3, y + 3, modelSize, slot, entry, delta)

        val textX = x + modelSize + 6
        val speciesName = entry.species.replaceFirstChar { it.uppercase() }
        ctx.method_27535(field_22793, class_2561.method_43470(speciesName), textX, y + 4, BattleFactoryStyleKit.TEXT_PRIMARY)
        ctx.method_27535(field_22793, class_2561.method_43470("Lv.${entry.level}"), textX, y + 14, BattleFactoryStyleKit.TEXT_SECONDARY)

        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            val itemName = BattleFactoryStyleKit.formatItem(entry.heldItem)
            // An item name wider than the space left of the model is cut to 12 characters followed
            // by "..".
            val trimmed = if (field_22793.method_1727(itemName) > w - modelSize - 10) itemName.take(12) + ".." else itemName
            ctx.method_27535(field_22793, class_2561.method_43470(trimmed), textX, y + 24, BattleFactoryStyleKit.TEXT_DIM)
        }

        if (entry.shiny) {
            ctx.method_27535(field_22793, class_2561.method_43470("\u2605"), x + w - 10, y + 3, BattleFactoryStyleKit.ACCENT_GOLD)
        }
    }

    /**
     * Draws the species model for one slot. If the slot has no FloatingState or the species name
     * is unknown, it draws nothing; if anything throws, it shows the species initial instead.
     */
    private fun renderPokemonInSlot(ctx: class_332, x: Int, y: Int, size: Int, slot: Int, entry: RentalEntry, delta: Float) {
        val state = pokemonStates[slot] ?: return
        try {
            val species = PokemonSpecies.getByName(entry.species) ?: return
            val aspects = mutableSetOf<String>()
            if (entry.shiny) aspects.add("shiny")
            if (entry.gender == "FEMALE") aspects.add("female")
            // Aspects are rebuilt on every call, so the state follows the entry's current shiny
            // and gender values.
            state.currentAspects = aspects

            // Drawing is bounded to the model square. The matching method_44380 and method_22909
            // run in finally, so these calls stay paired even when drawProfile throws before the
            // fallback is drawn.
            ctx.method_44379(x, y, x + size, y + size)
            ctx.method_51448().method_22903()
            try {
                ctx.method_51448().method_22904((x + size / 2).toDouble(), (y - 2).toDouble(), 100.0)
                drawProfile(
                    species.resourceIdentifier,
                    ctx.method_51448(),
                    state,
                    0f,
                    (size * 0.45f).coerceAtMost(22f)
                )
            } finally {
                ctx.method_51448().method_22909()
                ctx.method_44380()
            }
        } catch (e: Exception) {
            // Fall back to the species initial when the model can't be drawn
            val s = entry.species.take(1).uppercase()
            ctx.method_27534(field_22793, class_2561.method_43470(s), x + size / 2, y + size / 2 - 4, BattleFactoryStyleKit.TEXT_DIM)
        }
    }

    /**
     * The panel width is 420 - 130 - 12 = 278. It stacks three stat cards, the defeated-Pokemon
     * bar, and then the floor tower in the remaining height.
     */
    private fun drawTowerPanel(ctx: class_332, mx: Int, my: Int) {
        val tx = guiLeft + PARTY_PANEL_W + 8
        val ty = guiTop + HEADER_H + 2
        val tw = GUI_W - PARTY_PANEL_W - 12
        val th = GUI_H - HEADER_H - FOOTER_H - 4

        BattleFactoryStyleKit.drawSectionBox(ctx, tx, ty, tw, th)

        ctx.method_27535(field_22793, class_2561.method_43470("Progresso"), tx + 4, ty + 3, BattleFactoryStyleKit.ACCENT_CYAN)
        ctx.method_25294(tx + 2, ty + 13, tx + tw - 2, ty + 14, BattleFactoryStyleKit.BORDER_COLOR)

        val cardY = ty + 18
        val cardH = 28
        // Three cards with 4 px gaps: (278 - 16) / 3 = 87 px each.
        val cardW = (tw - 16) / 3

        val floorMax = if (BattleFactoryClientData.effectiveMode() == "INFINITE") "\u221E" else "${BattleFactoryClientData.maxFloors}"

        drawStatCard(ctx, tx + 4, cardY, cardW, cardH, "Andar", "${BattleFactoryClientData.currentFloor}/${floorMax}", BattleFactoryStyleKit.FLOOR_CURRENT)
        drawStatCard(ctx, tx + 4 + cardW + 4, cardY, cardW, cardH, "Vidas", "${BattleFactoryClientData.lives}", BattleFactoryStyleKit.ACCENT_RED)
        drawStatCard(ctx, tx + 4 + (cardW + 4) * 2, cardY, cardW, cardH, "BP", CurrencyFormatter.format(BattleFactoryClientData.bpBalance), BattleFactoryStyleKit.ACCENT_GOLD)

        val progressY = cardY + cardH + 4
        drawPokemonProgressBar(ctx, tx + 4, progressY, tw - 8)

        val floorAreaY = progressY + 14
        // The tower gets whatever height is left. With th = 198, it starts 64 px down and is 198 -
        // 64 - 4 = 130 px tall.
        val floorAreaH = th - (floorAreaY - ty) - 4

        drawFloorTower(ctx, tx + 4, floorAreaY, tw - 8, floorAreaH, mx, my)
    }

    private fun drawStatCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, value: String, color: Int) {
        ctx.method_25294(x, y, x + w, y + h, BattleFactoryStyleKit.c(12, 14, 24, 255))
        BattleFactoryStyleKit.drawBorder(ctx, x, y, w, h, BattleFactoryStyleKit.c(40, 55, 90, 255))
        ctx.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + 3, BattleFactoryStyleKit.TEXT_DIM)
        ctx.method_27534(field_22793, class_2561.method_43470(value), x + w / 2, y + 14, color)
    }

    /**
     * Draws nothing outside an active run. The bar takes the width left after the label plus the
     * spacing.
     */
    private fun drawPokemonProgressBar(ctx: class_332, x: Int, y: Int, w: Int) {
        if (!BattleFactoryClientData.runActive) return
        val defeated = BattleFactoryClientData.pokemonsDefeated
        val total = BattleFactoryClientData.pokemonsPerFloor
        val progressText = "Pokemon ${defeated}/${total}"
        ctx.method_27535(field_22793, class_2561.method_43470(progressText), x, y, BattleFactoryStyleKit.ACCENT_CYAN)

        val barX = x + field_22793.method_1727(progressText) + 6
        val barW = w - field_22793.method_1727(progressText) - 8
        val barH = 6
        val barY = y + 2

        ctx.method_25294(barX, barY, barX + barW, barY + barH, BattleFactoryStyleKit.c(10, 12, 20, 255))
        BattleFactoryStyleKit.drawBorder(ctx, barX, barY, barW, barH, BattleFactoryStyleKit.c(40, 55, 90, 255))

        if (total > 0) {
            // Fill width is proportional to defeated / total inside a 1 px border and capped at
            // full width. For example, barW = 100 with 2 of 3 defeated gives 98 * 2 / 3 = 65. A
            // total of 0 skips the fill.
            val fillW = ((barW - 2) * defeated / total).coerceAtMost(barW - 2)
            if (fillW > 0) {
                ctx.method_25294(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, BattleFactoryStyleKit.ACCENT_GREEN)
            }
        }
    }

    /**
     * Infinite mode replaces the tower with summary stats. Otherwise there is one row per floor
     * from 1 to maxFloors, and nothing is drawn when maxFloors is 0 or less.
     */
    private fun drawFloorTower(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val isInfinite = BattleFactoryClientData.effectiveMode() == "INFINITE"

        if (isInfinite) {
            drawInfiniteStats(ctx, x, y, w, h)
            return
        }

        val maxF = BattleFactoryClientData.maxFloors
        if (maxF <= 0) return

        val displayFloors = maxF
        val firstFloor = 1
        // Row height is the available height split evenly and capped at 24. For example, h = 100
        // with 3 floors gives 96 / 3 = 32, capped to 24; totalH = 3 * 26 - 2 = 76, so startY = y +
        // 12 and the stack is centred.
        val floorH = ((h - 4) / displayFloors).coerceAtMost(24)
        val gap = 2
        val totalH = displayFloors * (floorH + gap) - gap
        val startY = y + (h - totalH) / 2

        for (i in 0 until displayFloors) {
            val floor = firstFloor + i
            // Floors are stacked bottom-up, the first floor at the bottom
            val drawIdx = displayFloors - 1 - i
            // Floor 1 of 3 gets drawIdx 2, the lowest row.
            val fy = startY + drawIdx * (floorH + gap)

            // Floors below the current one count as cleared and the current floor is highlighted;
            // the rest are upcoming, and only upcoming floors change border on hover.
            val cleared = floor < BattleFactoryClientData.currentFloor
            val current = floor == BattleFactoryClientData.currentFloor
            val hov = mx in x until (x + w) && my in fy until (fy + floorH)

            val bg = when {
                current -> BattleFactoryStyleKit.c(18, 26, 50, 255)
                cleared -> BattleFactoryStyleKit.c(20, 35, 20, 255)
                else -> BattleFactoryStyleKit.c(10, 12, 20, 255)
            }
            ctx.method_25294(x, fy, x + w, fy + floorH, bg)

            val borderC = when {
                current -> BattleFactoryStyleKit.FLOOR_CURRENT
                cleared -> BattleFactoryStyleKit.FLOOR_CLEARED
                hov -> BattleFactoryStyleKit.c(60, 100, 180, 255)
                else -> BattleFactoryStyleKit.c(35, 45, 75, 255)
            }
            BattleFactoryStyleKit.drawBorder(ctx, x, fy, w, floorH, borderC)

            val floorLabel = "Andar $floor"
            val labelColor = when {
                current -> BattleFactoryStyleKit.FLOOR_CURRENT
                cleared -> BattleFactoryStyleKit.FLOOR_CLEARED
                else -> BattleFactoryStyleKit.TEXT_DIM
            }
            ctx.method_27535(field_22793, class_2561.method_43470(floorLabel), x + 4, fy + (floorH - 8) / 2, labelColor)

            val statusText = when {
                cleared -> "\u2714"
                current -> "\u25B6"
                else -> "\u2022"
            }
            val statusColor = when {
                cleared -> BattleFactoryStyleKit.FLOOR_CLEARED
                current -> BattleFactoryStyleKit.FLOOR_CURRENT
                else -> BattleFactoryStyleKit.FLOOR_UPCOMING
            }
            val stW = field_22793.method_1727(statusText)
            ctx.method_27535(field_22793, class_2561.method_43470(statusText), x + w - stW - 4, fy + (floorH - 8) / 2, statusColor)

            // Counts the active players whose floor matches this row and shows the count left of
            // the status mark only when it is above zero.
            val playersOnFloor = BattleFactoryClientData.activePlayers.count { it.floor == floor }
            if (playersOnFloor > 0) {
                val pText = "${playersOnFloor}P"
                val pW = field_22793.method_1727(pText)
                ctx.method_27535(field_22793, class_2561.method_43470(pText), x + w - stW - pW - 10, fy + (floorH - 8) / 2, BattleFactoryStyleKit.TEXT_DIM)
            }

            if (current) {
                // Pulsing highlight over a 2 second cycle
                val phase = (System.currentTimeMillis() % 2000L) / 2000.0 * Math.PI * 2
                // The alpha swings between 0 and 40 over the cycle.
                val glowAlpha = (sin(phase) * 20 + 20).toInt()
                ctx.method_25294(x + 1, fy + 1, x + w - 1, fy + floorH - 1, BattleFactoryStyleKit.c(80, 200, 220, glowAlpha))
            }
        }
    }

    /**
     * Centred summary for infinite mode: the floor number, drawn twice 1 px apart for a bolder
     * look, then stars, a pulsing glow, a divider and stat rows.
     */
    private fun drawInfiniteStats(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        val floorNum = "${BattleFactoryClientData.currentFloor}"
        val floorLabel = "Andar Atual"

        val centerX = x + w / 2
        val centerY = y + h / 2 - 20

        val labelW = field_22793.method_1727(floorLabel)
        ctx.method_27535(field_22793, class_2561.method_43470(floorLabel), centerX - labelW / 2, centerY - 14, BattleFactoryStyleKit.TEXT_DIM)

        val numW = field_22793.method_1727(floorNum)
        ctx.method_27535(field_22793, class_2561.method_43470(floorNum), centerX - numW / 2, centerY, BattleFactoryStyleKit.FLOOR_CURRENT)
        ctx.method_27535(field_22793, class_2561.method_43470(floorNum), centerX - numW / 2 + 1, centerY, BattleFactoryStyleKit.FLOOR_CURRENT)

        // One star per 10 floors, up to 4
        val infiniteTier = ((BattleFactoryClientData.currentFloor - 1) / 10 + 1).coerceIn(1, 4)
        // Worked example: floor 25 gives 24 / 10 + 1 = 3 stars. Floor 0 gives -1 / 10 + 1 = 1,
        // because integer division truncates towards zero. Each star takes 9 px of the centred
        // width.
        val starsW = infiniteTier * 9
        BattleFactoryStyleKit.drawStars(ctx, infiniteTier, centerX - starsW / 2, centerY + 12, 7)

        val phase = (System.currentTimeMillis() % 3000L) / 3000.0 * Math.PI * 2
        val glowAlpha = (sin(phase) * 15 + 15).toInt()
        ctx.method_25294(centerX - numW / 2 - 6, centerY - 2, centerX + numW / 2 + 7, centerY + 10, BattleFactoryStyleKit.c(80, 200, 220, glowAlpha))

        val divY = centerY + 18
        ctx.method_25294(x + 20, divY, x + w - 20, divY + 1, BattleFactoryStyleKit.c(40, 55, 90, 255))

        val statsY = divY + 8
        // Total defeated across the run. For example, floor 4 with 3 per floor and 1 defeated
        // gives 3 * 3 + 1 = 10.
        val totalDefeated = (BattleFactoryClientData.currentFloor - 1) * BattleFactoryClientData.pokemonsPerFloor + BattleFactoryClientData.pokemonsDefeated
        drawInfiniteStat(ctx, x + 10, statsY, w - 20, "Pokemon Derrotados", CurrencyFormatter.format(totalDefeated), BattleFactoryStyleKit.ACCENT_CYAN)
        val floorsCleared = (BattleFactoryClientData.currentFloor - 1).coerceAtLeast(0)
        drawInfiniteStat(ctx, x + 10, statsY + 18, w - 20, "Andares Limpos", CurrencyFormatter.format(floorsCleared), BattleFactoryStyleKit.FLOOR_CLEARED)

        // The run time is shown here whenever a start time is set, regardless of mode.
        if (BattleFactoryClientData.runActive && BattleFactoryClientData.speedrunStartTime > 0) {
            val elapsed = (System.currentTimeMillis() - BattleFactoryClientData.speedrunStartTime) / 1000
            val mins = elapsed / 60
            val secs = elapsed % 60
            val timeStr = "%02d:%02d".format(mins, secs)
            drawInfiniteStat(ctx, x + 10, statsY + 36, w - 20, "Tempo de Run", timeStr, BattleFactoryStyleKit.ACCENT_GOLD)
        }
    }

    /**
     * The label is left-aligned and the value right-aligned within the same width.
     */
    private fun drawInfiniteStat(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: String, valueColor: Int) {
        ctx.method_27535(field_22793, class_2561.method_43470(label), x, y, BattleFactoryStyleKit.TEXT_DIM)
        val vW = field_22793.method_1727(value)
        ctx.method_27535(field_22793, class_2561.method_43470(value), x + w - vW, y, valueColor)
    }

    /**
     * The battle button is clickable only with three or more rental entries. Otherwise it is drawn
     * disabled and battleHovered stays false from the reset.
     */
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + GUI_H - FOOTER_H
        BattleFactoryStyleKit.drawFooterGradient(ctx, guiLeft, fy, GUI_W)

        val btnH = 16
        val btnY = fy + 4
        val btnGap = 4

        var bx = guiLeft + 6
        val teamFull = BattleFactoryClientData.rentalTeam.size >= 3
        if (teamFull) {
            battleHovered = BattleFactoryStyleKit.drawAccentButton(ctx, field_22793, bx, btnY, 60, btnH, "Batalhar", mx, my, BattleFactoryStyleKit.ACCENT_GREEN)
        } else {
            BattleFactoryStyleKit.drawDisabledButton(ctx, field_22793, bx, btnY, 60, btnH, "Batalhar")
        }
        bx += 60 + btnGap

        val closeBtnW = 50
        val closeBtnX = guiLeft + GUI_W - closeBtnW - 6
        closeHovered = BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, closeBtnX, btnY, closeBtnW, btnH, "Fechar", mx, my)
    }

    /**
     * Lines are gathered with their colours, then sized and drawn inside a box. An empty string is
     * a spacer that is skipped but still advances 11 px.
     */
    private fun drawPartyTooltip(ctx: class_332, mx: Int, my: Int) {
        val entry = BattleFactoryClientData.rentalTeam.getOrNull(hoveredPartySlot) ?: return
        val lines = mutableListOf<Pair<String, Int>>()

        val speciesName = entry.species.replaceFirstChar { it.uppercase() }
        lines.add("$speciesName Lv.${entry.level}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        lines.add("${BattleFactoryStyleKit.titleCase(entry.gender)} | ${BattleFactoryStyleKit.titleCase(entry.nature)}" to BattleFactoryStyleKit.TEXT_SECONDARY)
        lines.add("Ability: ${BattleFactoryStyleKit.titleCase(entry.ability)}" to BattleFactoryStyleKit.TEXT_SECONDARY)

        if (entry.heldItem.isNotBlank() && entry.heldItem != "none") {
            lines.add("Item: ${BattleFactoryStyleKit.formatItem(entry.heldItem)}" to BattleFactoryStyleKit.ACCENT_GOLD)
        }

        lines.add("" to 0)
        lines.add("IVs: HP ${entry.ivHp} / Atk ${entry.ivAtk} / Def ${entry.ivDef} / SpA ${entry.ivSpA} / SpD ${entry.ivSpD} / Spe ${entry.ivSpe}" to BattleFactoryStyleKit.ACCENT_CYAN)
        lines.add("EVs: HP ${entry.evHp} / Atk ${entry.evAtk} / Def ${entry.evDef} / SpA ${entry.evSpA} / SpD ${entry.evSpD} / Spe ${entry.evSpe}" to BattleFactoryStyleKit.ACCENT_PURPLE)

        lines.add("" to 0)
        lines.add("Moves:" to BattleFactoryStyleKit.TEXT_DIM)
        for (move in entry.moves) {
            lines.add("  ${BattleFactoryStyleKit.formatMove(move)}" to BattleFactoryStyleKit.TEXT_PRIMARY)
        }

        // The box width fits the longest line plus 12 px; the height is 11 px per line plus 6.
        val textWidth = lines.maxOf { field_22793.method_1727(it.first) }
        val ttW = textWidth + 12
        val ttH = lines.size * 11 + 6

        // The box sits above and to the right of the cursor, is pushed left to stay 4 px inside
        // the right edge, and is clamped to 4 px from the top.
        var ttX = mx + 8
        var ttY = my - ttH - 4
        if (ttX + ttW > field_22789 - 4) ttX = field_22789 - ttW - 4
        if (ttY < 4) ttY = 4

        // The third coordinate is 400, above the 100 given to the slot models, and the
        // method_22903 here is matched by the method_22909 at the end.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(0.0, 0.0, 400.0)
        ctx.method_25294(ttX, ttY, ttX + ttW, ttY + ttH, BattleFactoryStyleKit.c(8, 10, 18, 240))
        BattleFactoryStyleKit.drawBorder(ctx, ttX, ttY, ttW, ttH, BattleFactoryStyleKit.BORDER_COLOR)

        var ly = ttY + 3
        for ((text, color) in lines) {
            if (text.isNotEmpty()) {
                ctx.method_27535(field_22793, class_2561.method_43470(text), ttX + 6, ly, color)
            }
            ly += 11
        }

        ctx.method_51448().method_22909()
    }

    /**
     * Only button 0 is handled here; other buttons go straight to the superclass. Checks run in
     * priority order, and the first match consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // While the dropdown is open, any left click is consumed: a hovered option becomes the
        // selected mode, and a click anywhere else just closes the menu.
        if (modeDropdownOpen) {
            if (hoveredModeIndex >= 0) {
                BattleFactoryStyleKit.playClick()
                BattleFactoryClientData.selectedModeIndex = hoveredModeIndex
                modeDropdownOpen = false
                return true
            }
            modeDropdownOpen = false
            return true
        }

        // Toggling is allowed only outside a run, matching the header, which draws the button only
        // then.
        if (modeBtnHovered && !BattleFactoryClientData.runActive) {
            BattleFactoryStyleKit.playClick()
            modeDropdownOpen = !modeDropdownOpen
            return true
        }

        if (leaderboardTabHovered) {
            BattleFactoryStyleKit.playClick()
            ClientPlayNetworking.send(RequestLeaderboardPayload("NORMAL"))
            field_22787?.method_1507(BattleFactoryLeaderboardScreen())
            return true
        }

        // Clicking any party slot, filled or empty, opens the rental screen.
        if (hoveredPartySlot >= 0) {
            BattleFactoryStyleKit.playClick()
            field_22787?.method_1507(BattleFactoryRentalScreen())
            return true
        }

        // Outside a run the battle click confirms the rental with the chosen pool indices and mode
        // key; during a run it sends StartBattlePayload. Both paths then close this screen.
        if (battleHovered && BattleFactoryClientData.rentalTeam.size >= 3) {
            BattleFactoryStyleKit.playClick()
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

        if (closeHovered) {
            BattleFactoryStyleKit.playClick()
            method_25419()
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Any key while the dropdown is open only closes it and is consumed.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (modeDropdownOpen) {
            modeDropdownOpen = false
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * CloseScreenPayload is sent only when no run is active, so leaving during a run sends
     * nothing.
     */
    override fun method_25432() {
        super.method_25432()
        if (!BattleFactoryClientData.runActive) {
            ClientPlayNetworking.send(CloseScreenPayload)
        }
    }

    /**
     * Returns false while the dropdown is open and true otherwise.
     */
    override fun method_25422(): Boolean = !modeDropdownOpen
}
