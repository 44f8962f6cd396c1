/*
 * Draws a form for listing one party Pokémon on the GTS and, on confirm, sends one network payload
 * built from the form. render paints the whole panel each frame: header, preview of the chosen
 * Pokémon, and config rows that switch between a price input (types 0 and 1, with duration only
 * for type 1) and a wanted species, minimum level and shiny box (type 2). It also paints the fee
 * or trade summary, the confirm button, a one-row party grid and any open dropdown on top. render
 * also stores the hover flags backHovered, confirmHovered and hoveredPartySlot, which mouseClicked
 * reads, so a frame must be rendered before clicks act on the right targets. mouseClicked,
 * keyPressed and charTyped only change the form fields; submit sends the payload, resets the form
 * and calls onBack.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.payloads.ListAuctionPayload
import com.veldanix.gts.common.payloads.ListPokemonPayload
import com.veldanix.gts.common.payloads.TradePokemonPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * x, y, w and h are the panel bounds in screen pixels, and every row and hit box is derived from
 * them. onBack runs on the back label, on key 256 when no dropdown is open, and after each submit
 * that sends.
 */
@Environment(EnvType.CLIENT)
class GtsCreateListingPanel(
    private val x: Int, private val y: Int,
    private val w: Int, private val h: Int,
    private val onBack: () -> Unit
) {
    /**
     * c packs four channels into one ARGB int, masking each to 8 bits with alpha in the top byte,
     * since infix and/shl group left to right. For example, c(10, 12, 18, 252) gives 0xFC0A0C12.
     * Any alpha of 128 or more makes the Int negative, which is still a valid colour.
     */
    companion object {
        // Palette
        private fun c(r: Int, g: Int, b: Int, a: Int) =
            (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

        /**
         * These shared colours are built once; render and drawPartyGrid also build several one-off
         * colours inline with c.
         */
        private val PANEL_BG          = c(10, 12, 18, 252)
        private val CARD_BG           = c(20, 24, 36, 255)
        private val CARD_HOVER_BG     = c(28, 34, 50, 255)
        private val CARD_BORDER       = c(40, 50, 70, 255)
        private val ACCENT_GOLD       = c(255, 200, 80, 255)
        private val ACCENT_CYAN       = c(80, 200, 220, 255)
        private val ACCENT_GREEN      = c(80, 220, 100, 255)
        private val ACCENT_RED        = c(220, 60, 60, 255)
        private val TEXT_PRIMARY      = c(220, 230, 245, 255)
        private val TEXT_SECONDARY    = c(150, 160, 185, 255)
        private val TEXT_DIM          = c(90, 100, 125, 255)
        private val BORDER_DARK       = c(25, 30, 50, 255)
        private val BORDER_HIGHLIGHT  = c(60, 100, 180, 200)
        private val INPUT_BG          = c(12, 14, 24, 255)
        private val INPUT_BORDER      = c(50, 70, 110, 255)
        private val INPUT_ACTIVE      = c(80, 200, 220, 255)

        // ── Layout ──────────────────────────────────────────────────────────────
        private const val HEADER_H  = 18
        /**
         * cfgX is x + 6 + PREVIEW_W + CFG_MARGIN, which is x + 120. render and mouseClicked both
         * compute it from these constants, but the literal 6 and the +4 row offsets are repeated
         * in each, so edit both together.
         */
        private const val PREVIEW_W = 106
        private const val PREVIEW_H = 96
        private const val CFG_MARGIN = 8
        private const val LABEL_W   = 62
        /**
         * Rows sit ROW_STEP + 2 = 19 px apart. With HEADER_H 18, row 0 is at y + 26, row 1 at y +
         * 45 and row 2 at y + 64.
         */
        private const val ROW_STEP  = 17
        private const val INPUT_H   = 13

        // ── Options ─────────────────────────────────────────────────────────────
        private val DURATION_LABELS  = arrayOf("10 min","30 min","1 hora","3 horas","6 horas","12 horas","1 dia","3 dias")
        /**
         * The duration arrays run in parallel by index, with 8 entries each; selectedDurationIndex
         * reads both the label and the seconds sent with type 1.
         */
        private val DURATION_SECONDS = longArrayOf(600L,1800L,3600L,10800L,21600L,43200L,86400L,259200L)
        /**
         * The type index order is a contract: submit sends ListPokemonPayload for 0,
         * ListAuctionPayload for 1 and TradePokemonPayload for 2, and only index 1 shows a
         * duration row.
         */
        private val TYPE_OPTIONS     = arrayOf("Compra","Leilão","Troca")
        // Troca has no price input.
        private val TYPE_TAX_RATES   = doubleArrayOf(0.0, 0.0, 0.0)
        /**
         * This must equal the position of "Troca" in TYPE_OPTIONS and the trade branch in submit.
         */
        private const val TYPE_INDEX_TRADE = 2

        // ── Price parsing ────────────────────────────────────────────────────────
        private fun parsePrice(text: String): Double {
            // An empty field parses to 0, which keeps the fee row showing dashes and the confirm
            // button disabled.
            if (text.isEmpty()) return 0.0
            return try {
                val t = text.lowercase().trim()
                var mult = 1.0
                val num = when {
                    t.endsWith("b") -> { mult = 1_000_000_000.0; t.dropLast(1) }
                    t.endsWith("m") -> { mult = 1_000_000.0;     t.dropLast(1) }
                    t.endsWith("k") -> { mult = 1_000.0;         t.dropLast(1) }
                    else -> t
                }
                // Callers convert with toLong, which drops fractions: "1.2345k" gives 1234.5,
                // which is sent as 1234.
                num.toDouble() * mult
            } catch (_: NumberFormatException) { 0.0 }
        }
    }

    /**
     * Both are getters, so each use reads the client and its text renderer again instead of
     * caching them.
     */
    private val mc: class_310  get() = class_310.method_1551()
    private val tr: class_327  get() = mc.field_1772
    /**
     * A single FloatingState serves the preview and every party slot. Its currentAspects is
     * overwritten right before each drawProfile call, so set it immediately before drawing any
     * model.
     */
    private val state = FloatingState()
    /**
     * Makes a new list from the client party storage on each call; render and mouseClicked each
     * call it once per use.
     */
    private fun party() = CobblemonClient.storage.party.toList()

    // Selection
    private var selectedPartySlot = -1
    /**
     * selectedPartySlot is the index sent to the server, while this reference only feeds the
     * preview and the canConfirm check. The two are set and cleared together.
     */
    private var selectedDisplayPokemon: Pokemon? = null

    // Form
    private var priceText = ""
    /**
     * Only one text field is meant to be active at a time: a type change clears all three flags,
     * and the trade clicks clear the other trade field.
     */
    private var priceFieldActive = false
    /**
     * It indexes both duration arrays and is only used when the type is 1. submit does not reset
     * it, so the last choice carries over.
     */
    private var selectedDurationIndex = 7   // default: 3 days (longest)
    private var selectedTypeIndex = 0
    /**
     * The two dropdowns exclude each other: opening one in mouseClicked closes the other, and any
     * click while one is open closes it.
     */
    private var durationDropdownOpen = false
    private var typeDropdownOpen = false

    // Hover
    private var backHovered = false
    private var confirmHovered = false
    private var hoveredPartySlot = -1

    // Trade mode: desired incoming Pokémon
    private var wantedSpeciesText = ""
    private var wantedSpeciesActive = false
    /**
     * "1" is treated as no minimum, since parseLevel returns 1 and buildTradeSpec then sends a
     * null minLevel.
     */
    private var wantedLevelText = "1"
    private var wantedLevelActive = false
    private var wantedRequireShiny = false
    private var shinyBoxHovered = false

    private val wantedPreviewState = FloatingState()

    /**
     * Draw order matters: panel, header, preview, config rows, summary, button, party grid, then
     * dropdowns last at a raised depth so they cover the slots. Besides drawing, it updates the
     * hover flags that clicks rely on.
     */
    fun render(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Glass panel background
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        // Holographic accent strip
        for (i in 0 until w - 4) {
            // This is a one-pixel-wide column gradient 2 px tall. With w = 300 there are 296
            // columns, going from (40, 80, 180) toward (100, 180, 220) at the right end.
            val p = i.toFloat() / (w - 4)
            val col = c((40 + p * 60).toInt(), (80 + p * 100).toInt(), (180 + p * 40).toInt(), 200)
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2, col)
        }
        // The left edge is highlighted, the right and bottom edges are dark, and a faint line sits
        // under the top strip.
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        ctx.method_25294(x + w - 2, y, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x, y + h - 2, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        // Header gradient
        for (row in 0 until 16) {
            // Header alpha rises by row, from 200 at row 0 to 200 + (15 / 16 × 55) = 251 at row
            // 15.
            val p = row / 16f
            ctx.method_25294(x + 2, y + 2 + row, x + w - 2, y + 3 + row, c(12, 16, 28, 200 + (p * 55).toInt()))
        }

        // ── Header ───────────────────────────────────────────────────────────────
        val backText = "← Voltar"
        val backLeft = x + 6
        val backTop  = y + 2
        // The back hit box spans from x + 6 to the text width + 8 further right, and from y + 2 to
        // y + 16. mouseClicked acts on this flag, not on its own geometry.
        backHovered = mouseX in backLeft until (backLeft + tr.method_1727(backText) + 8) &&
                      mouseY in backTop until (y + HEADER_H - 2)
        ctx.method_51433(tr, backText, x + 8, y + 5,
            if (backHovered) ACCENT_CYAN else TEXT_SECONDARY, false)

        ctx.method_27534(
            tr, class_2561.method_43470("CRIAR ANÚNCIO").method_27692(class_124.field_1067),
            x + w / 2, y + 5, ACCENT_CYAN
        )
        ctx.method_25294(x + 3, y + HEADER_H - 1, x + w - 3, y + HEADER_H, BORDER_DARK)

        // Layout
        val contentY = y + HEADER_H + 4
        val previewX = x + 6
        val previewW = PREVIEW_W
        val previewH = PREVIEW_H
        // cfgW fills what is left to the right minus a 6 px margin. For w = 300: cfgX = x + 120,
        // cfgW = 174, inputX = cfgX + 62 and inputW = 110.
        val cfgX     = previewX + previewW + CFG_MARGIN
        val cfgW     = w - (cfgX - x) - 6

        // ── Preview ──────────────────────────────────────────────────────────────
        ctx.method_25294(previewX, contentY, previewX + previewW, contentY + previewH, CARD_BG)
        ctx.method_25294(previewX, contentY, previewX + previewW, contentY + 1, CARD_BORDER)
        ctx.method_25294(previewX, contentY + previewH - 1, previewX + previewW, contentY + previewH, c(25, 35, 60, 255))
        ctx.method_25294(previewX, contentY, previewX + 1, contentY + previewH, CARD_BORDER)
        ctx.method_25294(previewX + previewW - 1, contentY, previewX + previewW, contentY + previewH, c(25, 35, 60, 255))

        // A local copy is needed because a mutable property cannot be smart-cast after the null
        // check.
        val display = selectedDisplayPokemon
        if (display != null) {
            state.currentAspects = display.aspects
            val cx    = previewX + previewW / 2
            val ty    = contentY + 4
            // (96 − 24) × 0.5 = 36, so the floor of 20 only matters if PREVIEW_H is lowered below
            // 64.
            val pImgS = (previewH - 24) * 0.5f
            // The pose is pushed, moved to the card's top centre with a depth of 100, and popped
            // after drawing, so the name text below is not offset.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
            drawProfile(
                display.species.resourceIdentifier, ctx.method_51448(), state,
                0f, pImgS.coerceAtLeast(20f)
            )
            ctx.method_51448().method_22909()

            val speciesName = display.species.name
            val cap = speciesName.replaceFirstChar { it.uppercase() }
            val nameW = tr.method_1727(cap)
            val maxW = previewW - 6
            // Names wider than 100 px shrink to fit, but never below 0.55. A 125 px name scales by
            // 0.8; a 250 px name would need 0.4, gets 0.55, and still overflows.
            val ns = if (nameW > maxW) (maxW.toFloat() / nameW).coerceAtLeast(0.55f) else 1f
            val nTy = contentY + previewH - 14
            ctx.method_51448().method_22903()
            // Translating to the centre first and drawing at 0,0 makes the scale act around the
            // text anchor rather than around the screen origin.
            ctx.method_51448().method_22904((previewX + previewW / 2).toDouble(), nTy.toDouble(), 0.0)
            ctx.method_51448().method_22905(ns, ns, 1f)
            ctx.method_27534(tr, class_2561.method_43470(cap), 0, 0, TEXT_SECONDARY)
            ctx.method_51448().method_22909()
        } else {
            // The placeholder is drawn as two lines at 0.8 scale, at −8 and +3 px around the
            // card's vertical middle.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((previewX + previewW / 2).toDouble(), (contentY + previewH / 2).toDouble(), 0.0)
            ctx.method_51448().method_22905(0.8f, 0.8f, 1f)
            ctx.method_27534(tr, class_2561.method_43470("Selecione um Pokémon"), 0, -8, TEXT_DIM)
            ctx.method_27534(tr, class_2561.method_43470("da sua party abaixo"), 0, 3, TEXT_DIM)
            ctx.method_51448().method_22909()
        }

        // ── Config panel ──────────────────────────────────────────────────────────
        val inputX  = cfgX + LABEL_W
        val inputW  = cfgW - LABEL_W - 2
        // isTrade decides both which rows appear and which rule enables the confirm button.
        val isTrade = selectedTypeIndex == TYPE_INDEX_TRADE
        var rowY = contentY + 4

        // Labels drop 3 px so they line up with the text inside the 13 px inputs.
        fun row(label: String, rowTop: Int) {
            ctx.method_51433(tr, label, cfgX, rowTop + 3, TEXT_SECONDARY, false)
        }

        val row0Y = rowY
        val row1Y = rowY + ROW_STEP + 2

        if (!isTrade) {
            // 1 – Preço
            row("Preço:", row0Y)
            // This hover only colours the border; mouseClicked runs its own hit test over the same
            // box.
            val priceHov = mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + INPUT_H)
            ctx.method_25294(inputX, row0Y, inputX + inputW, row0Y + INPUT_H, INPUT_BG)
            drawBorder(ctx, inputX, row0Y, inputW, INPUT_H, if (priceFieldActive) INPUT_ACTIVE else if (priceHov) ACCENT_CYAN else INPUT_BORDER)
            // The placeholder shows only while the field is empty and inactive. An empty active
            // field shows just the caret, which is appended whenever the field is active.
            val pd = if (priceText.isEmpty() && !priceFieldActive) "Digite o preço (ex: 50k)..." else if (priceText.isEmpty() && priceFieldActive) "" else priceText
            val pc = if (priceText.isEmpty() && !priceFieldActive) TEXT_DIM else TEXT_PRIMARY
            ctx.method_51433(tr, pd + if (priceFieldActive) "|" else "", inputX + 4, row0Y + 3, pc, false)

            // 2 – Duração (só o leilão tem)
            if (selectedTypeIndex == 1) {
                row("Duração:", row1Y)
                // The 86 px width is repeated in mouseClicked and in the dropdown call below; keep
                // all three equal.
                val durHov = mouseX in inputX until (inputX + 86) && mouseY in row1Y until (row1Y + INPUT_H)
                ctx.method_25294(inputX, row1Y, inputX + 86, row1Y + INPUT_H, INPUT_BG)
                drawBorder(ctx, inputX, row1Y, 86, INPUT_H, if (durHov || durationDropdownOpen) ACCENT_CYAN else INPUT_BORDER)
                ctx.method_51433(tr, DURATION_LABELS[selectedDurationIndex] + " ▼", inputX + 4, row1Y + 3, TEXT_PRIMARY, false)
            }
        } else {
            // Trade row 1 – Espécie desejada
            row("Quer:", row0Y)
            val specHov = mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + INPUT_H)
            ctx.method_25294(inputX, row0Y, inputX + inputW, row0Y + INPUT_H, INPUT_BG)
            // This looks the species up in the registry on every frame, and again for the summary
            // and canConfirm.
            val validSpecies = wantedSpeciesText.isNotEmpty() && resolveWantedSpecies() != null
            // Border priority is active, then hover, then red for typed but unknown text, then the
            // default. The text turns green once the name resolves.
            val specBorderColor = when {
                wantedSpeciesActive -> INPUT_ACTIVE
                specHov -> ACCENT_CYAN
                wantedSpeciesText.isNotEmpty() && !validSpecies -> ACCENT_RED
                else -> INPUT_BORDER
            }
            drawBorder(ctx, inputX, row0Y, inputW, INPUT_H, specBorderColor)
            val sd = if (wantedSpeciesText.isEmpty() && !wantedSpeciesActive) "ex: gengar, charizard..."
                     else if (wantedSpeciesText.isEmpty() && wantedSpeciesActive) "" else wantedSpeciesText
            val sc = when {
                wantedSpeciesText.isEmpty() && !wantedSpeciesActive -> TEXT_DIM
                validSpecies -> ACCENT_GREEN
                wantedSpeciesText.isNotEmpty() -> ACCENT_RED
                else -> TEXT_PRIMARY
            }
            ctx.method_51433(tr, sd + if (wantedSpeciesActive) "|" else "", inputX + 4, row0Y + 3, sc, false)

            // Trade row 2 – Lv mínimo + shiny opcional
            row("Lv mín:", row1Y)
            // The 40 px level width and the checkbox offset derived from it are repeated in
            // mouseClicked.
            val levelW = 40
            val lvlHov = mouseX in inputX until (inputX + levelW) && mouseY in row1Y until (row1Y + INPUT_H)
            ctx.method_25294(inputX, row1Y, inputX + levelW, row1Y + INPUT_H, INPUT_BG)
            drawBorder(ctx, inputX, row1Y, levelW, INPUT_H, if (wantedLevelActive) INPUT_ACTIVE else if (lvlHov) ACCENT_CYAN else INPUT_BORDER)
            ctx.method_51433(tr, wantedLevelText + if (wantedLevelActive) "|" else "", inputX + 4, row1Y + 3, TEXT_PRIMARY, false)

            // Shiny checkbox at right of level input
            val checkboxSize = 11
            // shinyBoxHovered only tints the border; the click toggle recomputes this same box in
            // mouseClicked.
            val checkboxX = inputX + levelW + 8
            val checkboxY = row1Y + 1
            shinyBoxHovered = mouseX in checkboxX until (checkboxX + checkboxSize) && mouseY in checkboxY until (checkboxY + checkboxSize)
            ctx.method_25294(checkboxX, checkboxY, checkboxX + checkboxSize, checkboxY + checkboxSize, INPUT_BG)
            drawBorder(ctx, checkboxX, checkboxY, checkboxSize, checkboxSize, if (wantedRequireShiny) ACCENT_CYAN else if (shinyBoxHovered) ACCENT_CYAN else INPUT_BORDER)
            if (wantedRequireShiny) {
                // When checked, a 7 × 7 fill sits inset 2 px inside the 11 px box.
                ctx.method_25294(checkboxX + 2, checkboxY + 2, checkboxX + checkboxSize - 2, checkboxY + checkboxSize - 2, ACCENT_CYAN)
            }
            ctx.method_51433(tr, "Shiny", checkboxX + checkboxSize + 4, row1Y + 3, TEXT_SECONDARY, false)
        }

        val row2Y = row1Y + ROW_STEP + 2

        // Tipo (all modes)
        row("Tipo:", row2Y)
        // The 140 px type box width is repeated in mouseClicked and in the type dropdown.
        val typeHov = mouseX in inputX until (inputX + 140) && mouseY in row2Y until (row2Y + INPUT_H)
        ctx.method_25294(inputX, row2Y, inputX + 140, row2Y + INPUT_H, INPUT_BG)
        drawBorder(ctx, inputX, row2Y, 140, INPUT_H, if (typeHov || typeDropdownOpen) ACCENT_CYAN else INPUT_BORDER)
        val tax = TYPE_TAX_RATES[selectedTypeIndex]
        ctx.method_51433(tr, TYPE_OPTIONS[selectedTypeIndex] + " (${(tax * 100).toInt()}% taxa) ▼", inputX + 4, row2Y + 3, TEXT_PRIMARY, false)

        rowY = row2Y + ROW_STEP + 4

        // Separator
        ctx.method_25294(cfgX, rowY, cfgX + cfgW, rowY + 1, BORDER_DARK)
        rowY += 5

        // 5 – Fee / total
        val price    = parsePrice(priceText)
        val taxRate  = TYPE_TAX_RATES[selectedTypeIndex]
        val taxAmt   = if (!isTrade) price * taxRate else 0.0
        val toYou    = if (!isTrade) price - taxAmt else 0.0
        val halfFee  = cfgW / 2 - 2

        // The value is right-aligned against halfFee by subtracting its measured width.
        fun feeRow(labelL: String, valL: String, color: Int) {
            ctx.method_51433(tr, labelL, cfgX, rowY, TEXT_SECONDARY, false)
            ctx.method_51433(tr, valL, cfgX + halfFee - tr.method_1727(valL), rowY, color, false)
        }
        if (!isTrade) {
            // A price of 0, from an empty or unparsable field, shows dashes in grey; amounts are
            // truncated to Long before formatting.
            val taxStr = if (price > 0) "${CurrencyFormatter.format(taxAmt.toLong())} ✔" else "—"
            feeRow("Taxa:", taxStr, if (price > 0) ACCENT_RED else TEXT_DIM)
            val recvStr = if (price > 0) CurrencyFormatter.format(toYou.toLong()) else "—"
            ctx.method_51433(tr, "Receb:", cfgX + halfFee + 4, rowY, TEXT_SECONDARY, false)
            ctx.method_51433(tr, recvStr, cfgX + cfgW - tr.method_1727(recvStr) - 2, rowY, if (price > 0) ACCENT_GREEN else TEXT_DIM, false)
        } else {
            // Show preview of what the trade listing will ask for
            val desc = resolveWantedSpecies()
            val descText = if (desc != null) {
                val shinyTag = if (wantedRequireShiny) " ✨" else ""
                val lvAt = parseLevel(wantedLevelText)
                val lvTag = if (lvAt > 1) " Lv${lvAt}+" else ""
                desc.replaceFirstChar { it.uppercase() } + lvTag + shinyTag
            } else "—"
            val descColor = if (desc != null) ACCENT_GREEN else TEXT_DIM
            ctx.method_51433(tr, "Troca:", cfgX, rowY, TEXT_SECONDARY, false)
            ctx.method_51433(tr, descText, cfgX + cfgW - tr.method_1727(descText) - 2, rowY, descColor, false)
        }

        rowY += 14
        ctx.method_25294(cfgX, rowY, cfgX + cfgW, rowY + 1, BORDER_DARK)
        rowY += 4

        // 6 – Confirm button
        val btnH = 18
        // The checks run in this order. Non-trade types need a parsed price of at least 100, so
        // "0.1k" qualifies, while "99" does not. submit repeats the same checks before sending.
        val canConfirm = when {
            selectedDisplayPokemon == null              -> false
            isTrade                                     -> resolveWantedSpecies() != null
            else                                        -> parsePrice(priceText) >= 100.0
        }
        val dropdownOpen = durationDropdownOpen || typeDropdownOpen
        // The flag is false while a dropdown is open or the form is invalid, and mouseClicked
        // submits only through this flag.
        confirmHovered = !dropdownOpen && canConfirm &&
            mouseX in cfgX until (cfgX + cfgW) && mouseY in rowY until (rowY + btnH)

        val btnBg = when {
            !canConfirm   -> c(28, 25, 19, 200)
            confirmHovered -> c(40, 100, 50, 255)
            else           -> c(30, 80, 40, 255)
        }
        ctx.method_25294(cfgX, rowY, cfgX + cfgW, rowY + btnH, btnBg)
        if (canConfirm) {
            val gc = if (confirmHovered) c(120, 240, 140, 255) else ACCENT_GREEN
            ctx.method_25294(cfgX, rowY, cfgX + cfgW, rowY + 1, gc)
            ctx.method_25294(cfgX, rowY + btnH - 1, cfgX + cfgW, rowY + btnH, c(30, 60, 36, 255))
            ctx.method_25294(cfgX, rowY, cfgX + 1, rowY + btnH, gc)
            ctx.method_25294(cfgX + cfgW - 1, rowY, cfgX + cfgW, rowY + btnH, c(30, 60, 36, 255))
        }
        // The caption names the first failing condition, in the same order as canConfirm.
        val btnText = when {
            canConfirm && isTrade      -> "ANUNCIAR TROCA"
            canConfirm && !isTrade     -> "CONFIRMAR ANÚNCIO"
            selectedDisplayPokemon == null -> "Selecione um Pokémon primeiro"
            isTrade                    -> "Espécie pedida inválida"
            else                       -> "Preço mínimo: 100 money"
        }
        ctx.method_27534(
            tr, class_2561.method_43470(btnText),
            cfgX + cfgW / 2, rowY + 5,
            if (canConfirm) (if (confirmHovered) c(150, 255, 160, 255) else ACCENT_GREEN) else TEXT_DIM
        )

        // ── Party grid ────────────────────────────────────────────────────────────
        val invSectionY = contentY + previewH + 14
        ctx.method_27534(tr, class_2561.method_43470("Sua Party"), x + w / 2, invSectionY, TEXT_DIM)
        val labelW = tr.method_1727("Sua Party")
        ctx.method_25294(x + w / 2 - labelW / 2, invSectionY + 11, x + w / 2 + labelW / 2, invSectionY + 12, BORDER_DARK)

        // For w = 300 and h = 220: gridY = y + 148, gridH = 68, availW = 264, slotSize = min(44,
        // 68) = 44, gridW = 284 and gridX = x + 8. With one row, only the first six party entries
        // appear.
        val gridY   = invSectionY + 16
        val gridH   = h - (gridY - y) - 4
        val cols    = 6; val rows = 1; val gap = 4
        val availW  = w - 16 - (cols - 1) * gap
        val slotSize = minOf(availW / cols, gridH).coerceAtLeast(28)
        val gridW   = cols * slotSize + (cols - 1) * gap
        val gridX   = x + (w - gridW) / 2

        // While a dropdown is open, the grid gets coordinates no slot contains, so
        // hoveredPartySlot stays -1 and a click cannot pick a Pokémon under the list.
        val mx2 = if (dropdownOpen) Int.MIN_VALUE else mouseX
        val my2 = if (dropdownOpen) Int.MIN_VALUE else mouseY
        drawPartyGrid(ctx, gridX, gridY, slotSize, gap, cols, rows, mx2, my2)

        // Dropdowns (on top of everything)
        if (durationDropdownOpen || typeDropdownOpen) {
            // The depth of 400 lifts the lists above the party models, which are drawn at a depth
            // of 100.
            ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0f, 0f, 400f)
            if (durationDropdownOpen)
                drawDropdown(ctx, inputX, row1Y + INPUT_H, 86, DURATION_LABELS, selectedDurationIndex, mouseX, mouseY)
            if (typeDropdownOpen) {
                val typeLabels = TYPE_OPTIONS.mapIndexed { i, t ->
                    "$t (${(TYPE_TAX_RATES[i] * 100).toInt()}% taxa)"
                }.toTypedArray()
                drawDropdown(ctx, inputX, row2Y + INPUT_H, 140, typeLabels, selectedTypeIndex, mouseX, mouseY)
            }
            ctx.method_51448().method_22909()
        }
    }

    // ── Dropdown ─────────────────────────────────────────────────────────────────

    private fun drawDropdown(ctx: class_332, ddX: Int, ddY: Int, ddW: Int, labels: Array<String>, selected: Int, mx: Int, my: Int) {
        // Items are 14 px tall, a value repeated in mouseClicked's hit tests. The shadow is offset
        // 2 px, and the selected text is cyan.
        val itemH = 14
        val totalH = labels.size * itemH
        ctx.method_25294(ddX + 2, ddY + 2, ddX + ddW + 2, ddY + totalH + 2, c(0, 0, 0, 120))
        ctx.method_25294(ddX, ddY, ddX + ddW, ddY + totalH, c(20, 18, 14, 250))
        drawBorder(ctx, ddX, ddY, ddW, totalH, INPUT_BORDER)
        for (i in labels.indices) {
            val iy = ddY + i * itemH
            val ih = mx in ddX until (ddX + ddW) && my in iy until (iy + itemH)
            // The hover fill takes precedence over the selected fill when both apply.
            if (ih || i == selected) ctx.method_25294(ddX + 1, iy, ddX + ddW - 1, iy + itemH, if (ih) CARD_HOVER_BG else c(36, 32, 24, 255))
            ctx.method_51433(tr, labels[i], ddX + 4, iy + 3, if (i == selected) ACCENT_CYAN else TEXT_PRIMARY, false)
        }
    }

    // ── Party grid ───────────────────────────────────────────────────────────────

    private fun drawPartyGrid(ctx: class_332, startX: Int, startY: Int, slotSize: Int, gap: Int, cols: Int, rows: Int, mx: Int, my: Int) {
        // The party is read once per frame. The hover index is cleared before the loop so a stale
        // slot never survives a frame.
        val pty = party()
        hoveredPartySlot = -1
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                // getOrNull returns null past the end of the party, so missing entries draw as
                // empty slots.
                val slot = row * cols + col
                val sx   = startX + col * (slotSize + gap)
                val sy   = startY + row * (slotSize + gap)
                val pkm  = pty.getOrNull(slot)
                val sel  = selectedPartySlot == slot
                val hov  = mx in sx until (sx + slotSize) && my in sy until (sy + slotSize)

                // Selection outranks hover in both the fill and the border colour.
                val bg = when {
                    sel -> c(40, 80, 45, 255)
                    hov -> c(28, 34, 50, 255)
                    else -> c(14, 18, 30, 220)
                }
                ctx.method_25294(sx, sy, sx + slotSize, sy + slotSize, bg)
                val bc = when {
                    sel -> ACCENT_GREEN
                    hov -> c(60, 100, 160, 255)
                    else -> c(30, 40, 70, 200)
                }
                // Top and left edges take the state colour while bottom and right stay dark,
                // giving each slot a bevel.
                ctx.method_25294(sx, sy, sx + slotSize, sy + 1, bc);         ctx.method_25294(sx, sy + slotSize - 1, sx + slotSize, sy + slotSize, c(15, 13, 10, 200))
                ctx.method_25294(sx, sy, sx + 1, sy + slotSize, bc);         ctx.method_25294(sx + slotSize - 1, sy, sx + slotSize, sy + slotSize, c(15, 13, 10, 200))

                if (pkm != null) {
                    // The shared FloatingState is reassigned for this slot just before its model
                    // is drawn.
                    state.currentAspects = pkm.aspects
                    val cx    = sx + slotSize / 2
                    val ty    = sy + 1
                    // A 44 px slot gives a profile size of 22; the floor of 12 applies below 24
                    // px.
                    val pStyle = (slotSize * 0.5f).coerceAtLeast(12f)
                    ctx.method_51448().method_22903()
                    ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                    drawProfile(
                        pkm.species.resourceIdentifier, ctx.method_51448(), state,
                        0f, pStyle
                    )
                    ctx.method_51448().method_22909()

                    // Only occupied slots record hover, so clicking an empty slot falls through to
                    // return false.
                    if (hov) {
                        hoveredPartySlot = slot
                        ctx.method_25294(sx + 1, sy + 1, sx + slotSize - 1, sy + slotSize - 1, c(80, 200, 220, 25))
                    }
                    // Pokémon that cannot be traded get a red tint, and clicking them shows a
                    // message instead of selecting them.
                    if (!pkm.tradeable) {
                        ctx.method_25294(sx + 1, sy + 1, sx + slotSize - 1, sy + slotSize - 1, c(220, 60, 60, 60))
                    }
                } else {
                    if (hov) ctx.method_25294(sx + 1, sy + 1, sx + slotSize - 1, sy + slotSize - 1, c(80, 72, 52, 30))
                }

                if (sel) {
                    ctx.method_25294(sx + 1, sy + 1, sx + slotSize - 1, sy + 2, c(100, 220, 120, 80))
                    ctx.method_25294(sx + 1, sy + 1, sx + 2, sy + slotSize - 1, c(100, 220, 120, 80))
                }
            }
        }
    }

    // ── Input handling ───────────────────────────────────────────────────────────

    fun mouseClicked(mx: Double, my: Double, button: Int): Boolean {
        // Only button 0 is handled; other buttons return false so the caller can use them.
        if (button != 0) return false
        val mouseX = mx.toInt(); val mouseY = my.toInt()

        // This repeats render's layout: row0Y = y + HEADER_H + 8 equals render's contentY + 4. A
        // change to the layout in render must be mirrored here.
        val cfgX    = x + 6 + PREVIEW_W + CFG_MARGIN
        val cfgW    = w - (cfgX - x) - 6
        val inputX  = cfgX + LABEL_W
        val inputW  = cfgW - LABEL_W - 2
        val row0Y   = y + HEADER_H + 4 + 4
        val row1Y   = row0Y + ROW_STEP + 2
        val row2Y   = row1Y + ROW_STEP + 2
        val isTrade = selectedTypeIndex == TYPE_INDEX_TRADE

        // An open list takes the whole click. A click inside an item selects it, anything else
        // just closes the list, and true is returned so nothing underneath reacts.
        if (durationDropdownOpen) {
            val ddY = row1Y + INPUT_H; val itemH = 14
            for (i in DURATION_LABELS.indices) {
                val iy = ddY + i * itemH
                if (mouseX in inputX until (inputX + 86) && mouseY in iy until (iy + itemH)) { selectedDurationIndex = i; playClick() }
            }
            durationDropdownOpen = false; return true
        }
        // Changing the type clears every field's focus but keeps the typed values, so a price
        // survives a switch to trade and back.
        if (typeDropdownOpen) {
            val ddY = row2Y + INPUT_H; val itemH = 14
            for (i in TYPE_OPTIONS.indices) {
                val iy = ddY + i * itemH
                if (mouseX in inputX until (inputX + 140) && mouseY in iy until (iy + itemH)) {
                    val prev = selectedTypeIndex; selectedTypeIndex = i
                    if (prev != i) {
                        priceFieldActive = false; wantedSpeciesActive = false; wantedLevelActive = false
                    }
                    playClick()
                }
            }
            typeDropdownOpen = false; return true
        }

        // This uses the hover flag from the last render rather than a fresh hit test.
        if (backHovered) { playClick(); onBack(); return true }

        if (!isTrade) {
            // Price input
            if (mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + INPUT_H)) { priceFieldActive = true; playClick(); return true }
            priceFieldActive = false
            // Duration dropdown (auction only)
            if (selectedTypeIndex == 1 && mouseX in inputX until (inputX + 86) && mouseY in row1Y until (row1Y + INPUT_H)) { durationDropdownOpen = !durationDropdownOpen; typeDropdownOpen = false; playClick(); return true }
        } else {
            // Trade: species input
            if (mouseX in inputX until (inputX + inputW) && mouseY in row0Y until (row0Y + INPUT_H)) {
                // Focus is exclusive: activating species clears level, and the level branch below
                // clears species.
                wantedSpeciesActive = true; wantedLevelActive = false; playClick(); return true
            }
            // Trade: level input
            val levelW = 40
            if (mouseX in inputX until (inputX + levelW) && mouseY in row1Y until (row1Y + INPUT_H)) {
                wantedLevelActive = true; wantedSpeciesActive = false; playClick(); return true
            }
            // Trade: shiny checkbox
            val checkboxX = inputX + levelW + 8
            val checkboxY = row1Y + 1
            val checkboxSize = 11
            // The checkbox hit box is 11 px square, 48 px right of inputX and 1 px below row 1.
            if (mouseX in checkboxX until (checkboxX + checkboxSize) && mouseY in checkboxY until (checkboxY + checkboxSize)) {
                wantedRequireShiny = !wantedRequireShiny; playClick(); return true
            }
            // Click elsewhere in trade mode deactivates species/level inputs
            wantedSpeciesActive = false; wantedLevelActive = false
        }

        // Type dropdown (always reachable)
        if (mouseX in inputX until (inputX + 140) && mouseY in row2Y until (row2Y + INPUT_H)) { typeDropdownOpen = !typeDropdownOpen; durationDropdownOpen = false; playClick(); return true }

        // confirmHovered already implies a valid form and no open list; submit still checks the
        // form again.
        if (confirmHovered) { playClick(); submit(); return true }

        if (hoveredPartySlot >= 0) {
            val pkm = party().getOrNull(hoveredPartySlot)
            if (pkm != null) {
                // Only tradeable Pokémon are stored as the selection. Otherwise a red message goes
                // to the player, skipped when the player reference is null.
                if (pkm.tradeable) { selectedPartySlot = hoveredPartySlot; selectedDisplayPokemon = pkm; playClick() }
                else mc.field_1724?.method_43496(class_2561.method_43470("Este Pokémon não pode ser trocado.").method_27692(class_124.field_1061))
                // The click is consumed whether or not the Pokémon was selected.
                return true
            }
        }
        return false
    }

    fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 first closes any open list, and only leaves the panel when none is open; it is
        // always consumed.
        if (keyCode == 256) {
            if (durationDropdownOpen || typeDropdownOpen) { durationDropdownOpen = false; typeDropdownOpen = false }
            else onBack()
            return true
        }
        // In each active field, 259 removes the last character and 257 or 335 ends editing. Other
        // keys fall through and return false, so the caller can handle them.
        if (priceFieldActive) {
            when (keyCode) {
                259 -> { if (priceText.isNotEmpty()) priceText = priceText.dropLast(1); return true }
                257, 335 -> { priceFieldActive = false; return true }
            }
        }
        if (wantedSpeciesActive) {
            when (keyCode) {
                259 -> { if (wantedSpeciesText.isNotEmpty()) wantedSpeciesText = wantedSpeciesText.dropLast(1); return true }
                257, 335 -> { wantedSpeciesActive = false; return true }
            }
        }
        if (wantedLevelActive) {
            when (keyCode) {
                259 -> { if (wantedLevelText.isNotEmpty()) wantedLevelText = wantedLevelText.dropLast(1); return true }
                257, 335 -> { wantedLevelActive = false; return true }
            }
        }
        return false
    }

    fun charTyped(chr: Char, modifiers: Int): Boolean {
        if (priceFieldActive) {
            // The price accepts digits, '.', and k/m/b in either case, up to 20 characters;
            // parsePrice lowercases them, so "50K" works.
            if (chr.isDigit() || chr == '.' || chr in "kKmMbB") { if (priceText.length < 20) priceText += chr; return true }
        }
        if (wantedSpeciesActive) {
            // Species input keeps letters, '-', '.' and apostrophes, stored in lowercase, up to 24
            // characters.
            if (chr.isLetter() || chr == '-' || chr == '.' || chr == '\'') { if (wantedSpeciesText.length < 24) wantedSpeciesText += chr.lowercaseChar(); return true }
        }
        if (wantedLevelActive) {
            // Up to three digits are accepted, so "999" can be typed; parseLevel clamps it to 100.
            if (chr.isDigit()) { if (wantedLevelText.length < 3) wantedLevelText += chr; return true }
        }
        return false
    }

    // ── Trade helpers ──────────────────────────────────────────────────────────

    private fun resolveWantedSpecies(): String? {
        // Spaces are stripped and the text lowercased before the lookup. The returned value is the
        // registry's own name, normalised the same way, and it is null when the lookup finds
        // nothing or throws.
        val cleaned = wantedSpeciesText.trim().lowercase().replace(" ", "")
        if (cleaned.isEmpty()) return null
        return try {
            val species = PokemonSpecies.getByName(cleaned)
            species?.name?.lowercase()?.replace(" ", "")
        } catch (_: Exception) { null }
    }

    private fun parseLevel(text: String): Int {
        // Empty or non-numeric text means level 1. "0" becomes 1 and "250" becomes 100.
        val n = text.trim().toIntOrNull() ?: return 1
        return n.coerceIn(1, 100)
    }

    /**
     * Level 1 becomes a null minLevel, and shiny is either true or null, so unchecked means no
     * constraint rather than "not shiny". Nature and ability are null and IVs are empty.
     */
    private fun buildTradeSpec(): PokemonSpec? {
        val species = resolveWantedSpecies() ?: return null
        val level = parseLevel(wantedLevelText)
        return PokemonSpec(
            species         = species,
            minLevel        = if (level > 1) level else null,
            shiny           = if (wantedRequireShiny) true else null,
            nature          = null,
            ability         = null,
            ivs             = emptyMap()
        )
    }

    // ── Submit ────────────────────────────────────────────────────────────────────

    private fun submit() {
        // This guard and the ones in each branch return before the reset, so an invalid form keeps
        // its input.
        if (selectedPartySlot < 0) return
        when (selectedTypeIndex) {
            // The price is sent as a Long, with any fraction dropped, for example 1234.5 to 1234.
            0 -> { val p = parsePrice(priceText); if (p < 100.0) return; ClientPlayNetworking.send(ListPokemonPayload(selectedPartySlot, p.toLong())) }
            // The duration is sent in seconds from the array parallel to the labels, for example
            // index 7 gives 259200.
            1 -> { val p = parsePrice(priceText); if (p < 100.0) return; ClientPlayNetworking.send(ListAuctionPayload(selectedPartySlot, p.toLong(), DURATION_SECONDS[selectedDurationIndex])) }
            2 -> { val spec = buildTradeSpec() ?: return; ClientPlayNetworking.send(TradePokemonPayload(selectedPartySlot, spec)) }
        }
        // Reset form
        priceText = ""; priceFieldActive = false
        // The form type and duration are not reset, so the next listing starts with the same
        // choices.
        wantedSpeciesText = ""; wantedSpeciesActive = false; wantedLevelText = "1"; wantedLevelActive = false; wantedRequireShiny = false
        // onBack runs right after sending, without waiting for any reply.
        selectedPartySlot = -1; selectedDisplayPokemon = null; onBack()
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private fun playClick() {
        // Builds a sound instance from class_3417.field_15015 with a factor of 1 and passes it to
        // mc.method_1483() for playback.
        mc.method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1f)
        )
    }

    /**
     * Draws four 1 px edges inside the given rectangle. Corners are filled twice, so translucent
     * colours show darker there.
     */
    private fun drawBorder(ctx: class_332, bx: Int, by: Int, bw: Int, bh: Int, color: Int) {
        ctx.method_25294(bx, by, bx + bw, by + 1, color); ctx.method_25294(bx, by + bh - 1, bx + bw, by + bh, color)
        ctx.method_25294(bx, by, bx + 1, by + bh, color); ctx.method_25294(bx + bw - 1, by, bx + bw, by + bh, color)
    }
}
