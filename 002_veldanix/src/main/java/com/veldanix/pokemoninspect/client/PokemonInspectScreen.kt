/*
 * Shows one Pokémon's inspection data in a centred panel on the client: a header with the name,
 * level and IV total, a card with the 3D model and badges, an identification card, and two stat
 * cards for IVs and EVs above a footer stat selector. The panel size and position are computed in
 * init and read by every render pass. Each render clears and rebuilds `closeHovered` and
 * `statButtons` from the current mouse position. The click handler then acts on those values, so
 * clicks only respond after at least one frame has been drawn. `selectedStat` is shared by the
 * footer selector and both stat cards, so one click switches the stat shown in both cards.
 */
package com.veldanix.pokemoninspect.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.claim.client.ClaimStyleKit
import com.veldanix.pokemoninspect.common.PokemonInspectData
import com.veldanix.pokemoninspect.common.PokemonInspectStats
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tela de inspeção de Pokémon com estilo visual padronizado pela ClaimStyleKit.
 */
@Environment(EnvType.CLIENT)
class PokemonInspectScreen(
    private val data: PokemonInspectData
) : class_437(class_2561.method_43470("Inspeção de Pokémon")) {

    /**
     * Top-left corner of the panel. It is recomputed in init from the window size and used as the
     * origin for every drawing offset.
     */
    private var gx = 0
    private var gy = 0
    /**
     * Defaults to the maximum size until init runs and clamps it to the window.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX

    /**
     * Set only by renderHeader from the mouse position at draw time. The click handler reads it
     * instead of the click coordinates.
     */
    private var closeHovered = false
    /**
     * Index into the six-entry list from statRows (0 = HP … 5 = Spe). It is clamped again before
     * use in renderStatsCard.
     */
    private var selectedStat = 0

    /**
     * Emptied at the start of each render and refilled by the footer selector, so it only holds
     * buttons from the most recent frame.
     */
    private val statButtons = mutableListOf<StatButtonHitbox>()
    /**
     * Kept across frames and given the current aspects right before each model draw.
     */
    private val modelState = FloatingState()

    companion object {
        private const val GUI_W_MAX = 640
        private const val GUI_H_MAX = 336
        private const val GUI_W_MIN = 340
        private const val GUI_H_MIN = 248
        private const val HEADER_H  = 28
        private const val FOOTER_H  = 22
        private const val GAP       = 6
    }

    override fun method_25426() {
        super.method_25426()
        // The panel gets the window size minus a 16px margin, clamped to the min/max range. For a
        // 400px-wide window, 384 lies within [340, 640], so guiW is 384 and gx is 8. For a 300px
        // window, guiW is forced up to 340 and gx becomes -20, so the panel overhangs both edges.
        guiW = min(GUI_W_MAX, max(GUI_W_MIN, field_22789 - 16))
        guiH = min(GUI_H_MAX, max(GUI_H_MIN, field_22790 - 16))
        gx = (field_22789 - guiW) / 2
        gy = (field_22790 - guiH) / 2
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ClaimStyleKit.drawDimBg(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Per-frame state is reset before drawing, so a hover or hitbox from an earlier layout
        // never survives into this frame.
        closeHovered = false
        statButtons.clear()

        super.method_25394(ctx, mouseX, mouseY, delta)
        ClaimStyleKit.drawPanel(ctx, gx, gy, guiW, guiH)

        renderHeader(ctx, mouseX, mouseY)

        val bodyX = gx + GAP
        val bodyY = gy + HEADER_H + GAP
        val bodyW = guiW - GAP * 2
        // Worked layout at the maximum 640×336 panel. bodyW is 628 and bodyH is 336-28-22-12 =
        // 274. topH is 274×0.48 = 131. Each stats card gets (274-131-12)/2 = 65. modelW would be
        // 188, but it is clamped to 166. At the minimum height of 248, bodyH is 186, topH is 89
        // and statsH is 42.
        val bodyH = guiH - HEADER_H - FOOTER_H - GAP * 2

        val topH = (bodyH * 0.48f).toInt().coerceIn(88, 136)
        val statsY = bodyY + topH + GAP
        val statsH = ((bodyH - topH - GAP * 2) / 2).coerceAtLeast(38)
        val modelW = (bodyW * 0.3f).toInt().coerceIn(112, 166)

        renderPokemonCard(ctx, bodyX, bodyY, modelW, topH, delta)
        renderInfoCard(ctx, bodyX + modelW + GAP, bodyY, bodyW - modelW - GAP, topH)
        // The per-stat maxima scale the bars, and the totals are 6×31 = 186 for IVs and 510 for
        // EVs. Only the IV card gets a percentage and IV-based colouring.
        renderStatsCard(ctx, bodyX, statsY, bodyW, statsH, "IVs", data.ivs, 31, data.totalIvs, 186, true)
        renderStatsCard(ctx, bodyX, statsY + statsH + GAP, bodyW, statsH, "EVs", data.evs, 252, data.totalEvs, 510, false)

        renderFooter(ctx)
    }

    private fun renderHeader(ctx: class_332, mx: Int, my: Int) {
        ctx.method_25294(gx + 2, gy, gx + guiW - 2, gy + HEADER_H, ClaimStyleKit.HEADER_BG)
        ctx.method_25294(gx + 2, gy + HEADER_H - 1, gx + guiW - 2, gy + HEADER_H, ClaimStyleKit.BORDER)

        ctx.method_51433(
            field_22793,
            truncate("Inspeção de Pokémon", guiW - 156),
            gx + 8, gy + 5,
            ClaimStyleKit.ACCENT_GREEN,
            true
        )

        // The truncation widths keep the title and subtitle clear of the right-aligned IV label
        // and the close button.
        val subtitle = truncate("${data.displayName}  Lv. ${data.level}", guiW - 180)
        ctx.method_51433(field_22793, subtitle, gx + 8, gy + 16, ClaimStyleKit.TEXT_DIM, false)

        // The percentage is truncated, not rounded, so an ivPercent of 0.876 shows as 87%.
        val ivLabel = "${data.totalIvs}/186 (${(data.ivPercent * 100).toInt()}%)"
        ctx.method_51433(
            field_22793,
            ivLabel,
            gx + guiW - 28 - field_22793.method_1727(ivLabel),
            gy + 10,
            ClaimStyleKit.ACCENT_YELLOW,
            false
        )

        val cx = gx + guiW - 20
        val cy = gy + 6
        val size = 16
        // Uses half-open ranges, so a 16px box covers pixels cx through cx+15.
        closeHovered = mx in cx until cx + size && my in cy until cy + size
        val borderColor = if (closeHovered) ClaimStyleKit.ACCENT_RED else ClaimStyleKit.BORDER_DIM
        ctx.method_25294(cx, cy, cx + size, cy + size, if (closeHovered) ClaimStyleKit.darken(ClaimStyleKit.ACCENT_RED, 60) else ClaimStyleKit.CARD_BG)
        ClaimStyleKit.drawBorder(ctx, cx, cy, size, size, borderColor)
        ctx.method_27534(
            field_22793,
            class_2561.method_43470("x"),
            cx + size / 2,
            cy + 4,
            if (closeHovered) ClaimStyleKit.ACCENT_RED else ClaimStyleKit.TEXT_DIM
        )
    }

    private fun renderPokemonCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, delta: Float) {
        drawCard(ctx, x, y, w, h)
        // Clips drawing to the card interior. The matching method_44380 at the end of this method
        // must stay paired with it.
        ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)

        val title = truncate(data.displayName, w - 14)
        ctx.method_27534(
            field_22793,
            class_2561.method_43470(title),
            x + w / 2,
            y + 7,
            if (data.shiny) ClaimStyleKit.ACCENT_YELLOW else ClaimStyleKit.TEXT_PRIMARY
        )

        // The model area leaves 22px above for the title and 22px below for the badge row.
        renderPokemonModel(ctx, x + 6, y + 22, w - 12, h - 44, delta)

        var badgeX = x + 6
        val badgeY = y + h - 17
        // A badge is only attempted while at least 34px remain before the card's right edge.
        // badgeX advances by the badge's returned width plus a 3px gap.
        if (data.shiny && badgeX < x + w - 34) {
            badgeX += renderBadge(ctx, badgeX, badgeY, "Shiny", ClaimStyleKit.ACCENT_YELLOW, x + w - 6) + 3
        }
        val genderText = genderLabel()
        val genderColor = genderColor()
        if (badgeX < x + w - 34) {
            badgeX += renderBadge(ctx, badgeX, badgeY, genderText, genderColor, x + w - 6) + 3
        }
        // Shows only the first aspect that is not one of the shiny/gender/base markers. formatName
        // turns a value like "galarian-form" into "Galarian Form".
        data.aspects.firstOrNull { aspect ->
            aspect !in setOf("shiny", "male", "female", "genderless", "base")
        }?.let { aspect ->
            if (badgeX < x + w - 34) {
                renderBadge(ctx, badgeX, badgeY, aspect.formatName(), ClaimStyleKit.ACCENT_ORANGE, x + w - 6)
            }
        }

        ctx.method_44380()
    }

    private fun renderInfoCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawCard(ctx, x, y, w, h)
        ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)
        sectionHeader(ctx, x, y, w, "Identificação")

        val types = data.types.joinToString(" / ").ifBlank { "-" }
        val rows = mutableListOf(
            "Espécie" to data.species,
            "Tipos" to types,
            "Nature" to data.nature,
            "Ability" to data.ability + if (data.hiddenAbility) " (HA)" else "",
            "Tera" to data.teraType
        )
        if (data.nickname.isNotBlank()) {
            // Inserting at index 1 places the nickname directly after the species row.
            rows.add(1, "Apelido" to data.nickname)
        }
        // The form row is skipped when the form is blank or equals "Normal" or "Standard",
        // ignoring case.
        if (data.form.isNotBlank() && !data.form.equals("Normal", true) && !data.form.equals("Standard", true)) {
            rows.add("Forma" to data.form)
        }
        if (data.heldItem.isNotBlank()) {
            rows.add("Item" to data.heldItem)
        }
        // Locale.US keeps a dot as the decimal separator whatever the system locale is.
        rows.add("Scale" to String.format(Locale.US, "%.2f", data.scaleModifier))

        // Row spacing is split evenly but kept between 10 and 13px. Seven rows in a 131px card
        // give 111/7 = 15, clamped to 13.
        val rowH = ((h - 20) / rows.size.coerceAtLeast(1)).coerceIn(10, 13)
        var cy = y + 18
        for ((label, value) in rows) {
            // Rows that would pass the card's bottom are dropped. With h = 89 and 9 rows, rowH is
            // 10 and the loop stops at cy = y+78, so 6 rows are shown.
            if (cy + 8 > y + h - 4) break
            infoRow(ctx, x + 8, cy, w - 16, label, value)
            cy += rowH
        }

        ctx.method_44380()
    }

    private fun renderStatsCard(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        title: String,
        stats: PokemonInspectStats,
        maxEach: Int,
        total: Int,
        maxTotal: Int,
        ivs: Boolean
    ) {
        drawCard(ctx, x, y, w, h)
        ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)

        val accent = if (ivs) ClaimStyleKit.ACCENT_YELLOW else ClaimStyleKit.ACCENT_GREEN
        sectionHeader(ctx, x, y, w, title)

        // For IVs, 150/186 gives 80.6, which is truncated to 80%. The EV total shows only the raw
        // count.
        val totalText = if (ivs) {
            "$total/$maxTotal (${(total.toFloat() / maxTotal * 100f).toInt()}%)"
        } else {
            "$total/$maxTotal"
        }
        ctx.method_51433(
            field_22793,
            totalText,
            x + w - field_22793.method_1727(totalText) - 7,
            y + 3,
            accent,
            false
        )

        // Only the stat chosen in the footer selector is shown
        val rows = statRows(stats)
        val selected = rows[selectedStat.coerceIn(rows.indices)]
        // Centres the single stat row in the space below the section header. With h = 65 this
        // gives (65-29)/2 = 18, so the row sits at y+33. The lower bound of 0 covers very short
        // cards.
        val rowY = y + 15 + ((h - 17 - 12) / 2).coerceAtLeast(0)
        statRow(ctx, x + 8, rowY, w - 16, selected, maxEach, ivs)

        ctx.method_44380()
    }

    private fun renderPokemonModel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, delta: Float) {
        // Skips model drawing in areas too small to show anything.
        if (w <= 8 || h <= 8) return

        try {
            // Looks up the species by renderSpecies first, then by the lowercased species name. If
            // neither resolves, the method returns without drawing anything.
            val species = PokemonSpecies.getByName(data.renderSpecies)
                ?: PokemonSpecies.getByName(data.species.lowercase())
                ?: return

            modelState.currentAspects = data.aspects.toSet()
            ctx.method_44379(x, y, x + w, y + h)
            // The matrix push and the nested clip are undone in the finally block, so a failing
            // draw cannot leave the matrix stack or the clip region unbalanced.
            ctx.method_51448().method_22903()
            try {
                // The translation centres the model horizontally. A z of 100 places it in front of
                // the card's flat fills.
                ctx.method_51448().method_22904((x + w / 2).toDouble(), (y - 4).toDouble(), 100.0)
                drawProfile(
                    species.resourceIdentifier,
                    ctx.method_51448(),
                    modelState,
                    delta,
                    min(h * 0.50f, 28f)
                )
            } finally {
                ctx.method_51448().method_22909()
                ctx.method_44380()
            }
        } catch (_: Exception) {
            // On any exception, the first character of the species name is drawn in place of the
            // model.
            ctx.method_27534(
                field_22793,
                class_2561.method_43470(data.species.take(1)),
                x + w / 2,
                y + h / 2 - 4,
                ClaimStyleKit.TEXT_DIM
            )
        }
    }

    private fun infoRow(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: String) {
        // The label takes at most 62px or 38% of the row. For w = 400 this is 62px, leaving 332px
        // for the right-aligned value.
        val labelW = min(62, (w * 0.38f).toInt())
        ctx.method_51433(field_22793, truncate(label, labelW), x, y, ClaimStyleKit.TEXT_SECONDARY, false)
        val v = truncate(value, w - labelW - 6)
        ctx.method_51433(field_22793, v, x + w - field_22793.method_1727(v), y, ClaimStyleKit.TEXT_PRIMARY, false)
    }

    private fun statRow(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        row: StatRow,
        maxValue: Int,
        ivs: Boolean
    ) {
        val labelW = 38
        val valueW = 30
        val barX = x + labelW
        val barW = (w - labelW - valueW - 5).coerceAtLeast(12)
        // The bar fraction is value over max, so an EV of 126 out of 252 fills half the bar.
        val ratio = row.value.toFloat() / maxValue.toFloat()
        // IV bars and numbers are coloured by quality through ivColor. The label always uses the
        // stat's own colour.
        val color = if (ivs) ivColor(row.value) else row.color

        ctx.method_51433(field_22793, row.label, x, y + 2, row.color, false)
        ClaimStyleKit.drawProgressBar(ctx, barX, y + 4, barW, 7, ratio, color)
        val value = row.value.toString()
        ctx.method_51433(field_22793, value, x + w - field_22793.method_1727(value), y + 2, if (ivs) ivColor(row.value) else ClaimStyleKit.TEXT_PRIMARY, false)
    }

    private fun renderStatSelector(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        rows: List<StatRow>,
        selectedIndex: Int,
        registerHitboxes: Boolean = false
    ) {
        val gap = 2
        val h = 15
        // Width is split evenly after the gaps. For w = 624 and six rows this gives (624-10)/6 =
        // 102px, with a floor of 24.
        val buttonW = ((w - gap * (rows.size - 1)) / rows.size).coerceAtLeast(24)

        rows.forEachIndexed { index, row ->
            val bx = x + index * (buttonW + gap)
            // Narrows a button so it does not extend past x+w.
            val bw = min(buttonW, x + w - bx)
            val selected = index == selectedIndex
            val bg = if (selected) ClaimStyleKit.darken(row.color, 120) else ClaimStyleKit.SECTION_BG
            val border = if (selected) row.color else ClaimStyleKit.BORDER_DIM

            ctx.method_25294(bx, y, bx + bw, y + h, bg)
            ClaimStyleKit.drawBorder(ctx, bx, y, bw, h, border)
            if (selected) {
                ctx.method_25294(bx + 1, y + h - 2, bx + bw - 1, y + h - 1, row.color)
            }
            ctx.method_27534(
                field_22793,
                class_2561.method_43470(truncate(row.label, bw - 4)),
                bx + bw / 2,
                y + 4,
                if (selected) ClaimStyleKit.TEXT_PRIMARY else ClaimStyleKit.TEXT_SECONDARY
            )
            // Hitboxes are recorded from the drawn rectangles, so clicks match exactly what was
            // painted this frame.
            if (registerHitboxes) {
                statButtons.add(StatButtonHitbox(bx, y, bw, h, index))
            }
        }
    }

    private fun renderFooter(ctx: class_332) {
        val fy = gy + guiH - FOOTER_H
        ctx.method_25294(gx + 2, fy, gx + guiW - 2, gy + guiH - 2, ClaimStyleKit.PANEL_DARK)
        ctx.method_25294(gx + 2, fy, gx + guiW - 2, fy + 1, ClaimStyleKit.BORDER_DIM)
        // The selector only uses the labels and colours from statRows. The IV values passed here
        // are not shown.
        renderStatSelector(ctx, gx + 8, fy + 4, guiW - 16, statRows(data.ivs), selectedStat, true)
    }

    private fun sectionHeader(ctx: class_332, x: Int, y: Int, w: Int, label: String) {
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 14, ClaimStyleKit.SECTION_BG)
        ctx.method_25294(x + 1, y + 13, x + w - 1, y + 14, ClaimStyleKit.BORDER_DIM)
        ctx.method_51433(field_22793, label, x + 7, y + 4, ClaimStyleKit.ACCENT_CYAN, false)
    }

    private fun renderBadge(ctx: class_332, x: Int, y: Int, label: String, color: Int, rightLimit: Int): Int {
        // Returns the drawn width, or 0 when 8px or less is available. Callers use the 0 to
        // advance badgeX without drawing.
        val text = truncate(label, (rightLimit - x - 8).coerceAtLeast(8))
        val width = min(field_22793.method_1727(text) + 10, rightLimit - x)
        if (width <= 8) return 0
        ctx.method_25294(x, y, x + width, y + 13, ClaimStyleKit.darken(color, 155))
        ClaimStyleKit.drawBorder(ctx, x, y, width, 13, color)
        ctx.method_27534(field_22793, class_2561.method_43470(text), x + width / 2, y + 3, color)
        return width
    }

    private fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, ClaimStyleKit.CARD_BG)
        ClaimStyleKit.drawBorder(ctx, x, y, w, h, ClaimStyleKit.BORDER_DIM)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, ClaimStyleKit.c(90, 200, 90, 48))
    }

    /**
     * Matches ignoring case. Any other value, including an empty one, is treated as genderless.
     */
    private fun genderLabel(): String = when (data.gender.uppercase()) {
        "MALE" -> "Macho"
        "FEMALE" -> "Fêmea"
        else -> "Sem gênero"
    }

    private fun genderColor(): Int = when (data.gender.uppercase()) {
        "MALE" -> ClaimStyleKit.ACCENT_CYAN
        "FEMALE" -> ClaimStyleKit.c(255, 130, 190)
        else -> ClaimStyleKit.TEXT_SECONDARY
    }

    /**
     * The checks run in order, so 31 is yellow before the ≥25 check applies. Values 11 to 24 use
     * the primary text colour.
     */
    private fun ivColor(value: Int): Int = when {
        value == 31 -> ClaimStyleKit.ACCENT_YELLOW
        value >= 25 -> ClaimStyleKit.ACCENT_GREEN
        value <= 10 -> ClaimStyleKit.ACCENT_RED
        else -> ClaimStyleKit.TEXT_PRIMARY
    }

    /**
     * Removes one trailing character at a time until the text plus ".." fits. If nothing readable
     * remains, it returns ".." alone, whatever its width.
     */
    private fun truncate(value: String, maxWidth: Int): String {
        if (maxWidth <= 0) return ""
        if (field_22793.method_1727(value) <= maxWidth) return value

        var text = value
        while (text.isNotEmpty() && field_22793.method_1727("$text..") > maxWidth) {
            text = text.dropLast(1)
        }
        return if (text.isBlank()) ".." else "$text.."
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The close check uses closeHovered from the last render and takes priority over the stat
        // buttons.
        if (button == 0 && closeHovered) {
            ClaimStyleKit.playClick()
            method_25419()
            return true
        }
        if (button == 0) {
            // Selecting a stat updates selectedStat. The next render then shows that stat in both
            // the IV and EV cards.
            statButtons.firstOrNull { it.contains(mouseX, mouseY) }?.let {
                selectedStat = it.index
                ClaimStyleKit.playClick()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false

    /**
     * Splits on hyphens and spaces, drops empty pieces, and uppercases only a leading lowercase
     * letter in each word.
     */
    private fun String.formatName(): String {
        return replace('-', ' ')
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { word ->
                word.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.ROOT) else char.toString()
                }
            }
    }

    /**
     * The fixed order of this list defines what each selectedStat index means, for both the cards
     * and the footer buttons.
     */
    private fun statRows(stats: PokemonInspectStats): List<StatRow> {
        return listOf(
            StatRow("HP", stats.hp, ClaimStyleKit.c(255, 96, 110)),
            StatRow("Atk", stats.attack, ClaimStyleKit.c(255, 165, 70)),
            StatRow("Def", stats.defence, ClaimStyleKit.c(255, 220, 85)),
            StatRow("SpA", stats.specialAttack, ClaimStyleKit.c(95, 160, 255)),
            StatRow("SpD", stats.specialDefence, ClaimStyleKit.c(105, 220, 125)),
            StatRow("Spe", stats.speed, ClaimStyleKit.c(255, 125, 190))
        )
    }

    private data class StatRow(
        val label: String,
        val value: Int,
        val color: Int
    )

    private data class StatButtonHitbox(
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
        val index: Int
    ) {
        /**
         * Uses half-open bounds, matching the pixels filled for the button.
         */
        fun contains(mx: Double, my: Double): Boolean {
            return mx >= x && mx < x + w && my >= y && my < y + h
        }
    }
}
