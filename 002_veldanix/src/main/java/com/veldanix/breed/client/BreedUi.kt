/*
 * Client-side drawing helpers for the breeding screens: panel sizing, close buttons, pills,
 * clipped text, model viewports, Pokémon model rendering and colored text tooltips. Model
 * renderers look up a species by its lowercased name. When the species is unknown, they draw the
 * name's first letter instead, using the text renderer stored by setTextRenderer, so that call
 * must happen before any model is drawn. Tooltips are built from colored segments joined by line,
 * and IV coloring is shared between tooltip rows and the compact slash-separated IV text. The
 * three species sets drive both model scaling and the wide-area check.
 */
package com.veldanix.breed.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.common.payloads.BreedPokemonInfo
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_5251

@Environment(EnvType.CLIENT)
object BreedUi {

    /**
     * One labeled IV cell in a tooltip row; color tints only the label, while the number is
     * colored by ivColor.
     */
    private data class Stat(val label: String, val value: Int, val color: Int)

    /**
     * Lookups lowercase the name and strip underscores, hyphens and spaces first, so entries here
     * must already be in that form (for example hooh).
     */
    private val hugeSpecies = setOf(
        "kyogre", "groudon", "rayquaza", "wailord", "eternatus", "giratina", "dialga", "palkia"
    )

    private val wideSpecies = setOf(
        "lugia", "hooh", "reshiram", "zekrom", "kyurem", "xerneas", "yveltal",
        "necrozma", "solgaleo", "lunala", "zacian", "zamazenta", "koraidon", "miraidon",
        "gyarados", "onix", "steelix", "milotic", "dragonite"
    )

    private val largeSpecies = setOf(
        "snorlax", "lapras", "rhyperior", "torterra", "mamoswine", "tyranitar", "salamence",
        "metagross", "garchomp", "hydreigon", "goodra", "kommoo", "dragapult", "baxcalibur"
    )

    /**
     * Fits a panel into the screen minus a margin, never above maxSize and shrinking below minSize
     * when space runs out. Example: screen 300, margin 40, max 200, min 120 gives available 260
     * and result 200; screen 100 gives available 60, min clamped to 60, result 60.
     */
    fun panelSize(screenSize: Int, maxSize: Int, minSize: Int, margin: Int): Int {
        val available = (screenSize - margin).coerceAtLeast(1)
        val clampedMin = minSize.coerceAtMost(available)
        return available.coerceIn(clampedMin, maxSize)
    }

    fun drawCloseButton(ctx: class_332, tr: class_327, x: Int, y: Int, size: Int, mx: Int, my: Int): Boolean {
        // Half-open hit box: size 12 at x = 10 covers mx 10 through 21.
        val hovered = mx in x until (x + size) && my in y until (y + size)
        val bg = if (hovered) BreedStyleKit.c(120, 28, 36, 235) else BreedStyleKit.c(52, 20, 28, 220)
        val border = if (hovered) BreedStyleKit.c(255, 80, 100, 255) else BreedStyleKit.c(90, 35, 46, 255)
        // The fill is inset one pixel so the border drawn next frames it; the one-pixel band after
        // that is a lighter top highlight.
        ctx.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, bg)
        BreedStyleKit.drawPinkBorder(ctx, x, y, size, size, border)
        ctx.method_25294(x + 2, y + 1, x + size - 2, y + 2, BreedStyleKit.lighten(bg, 18))
        // (size - 8) / 2 centers the glyph vertically, assuming 8-pixel-tall text.
        ctx.method_27534(tr, class_2561.method_43470("x"), x + size / 2, y + (size - 8) / 2, BreedStyleKit.TEXT_PRIMARY)
        return hovered
    }

    fun drawSectionTitle(ctx: class_332, tr: class_327, title: String, meta: String?, x: Int, y: Int, w: Int) {
        ctx.method_27535(tr, class_2561.method_43470(title), x, y, BreedStyleKit.ACCENT_PINK)
        if (!meta.isNullOrBlank()) {
            // Meta text gets at most half the width, but no less than 24 pixels, and is
            // right-aligned to x + w.
            val compact = truncate(tr, meta, (w / 2).coerceAtLeast(24))
            val metaW = tr.method_1727(compact)
            ctx.method_27535(tr, class_2561.method_43470(compact), x + w - metaW, y, BreedStyleKit.TEXT_SECONDARY)
        }
    }

    fun drawMutedPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Too small for a border plus text, so nothing is drawn.
        if (w <= 8 || h <= 8) return
        ctx.method_25294(x, y, x + w, y + h, BreedStyleKit.c(10, 14, 24, 190))
        BreedStyleKit.drawPinkBorder(ctx, x, y, w, h, BreedStyleKit.BORDER_DIM)
        ctx.method_27534(tr, class_2561.method_43470(truncate(tr, text, w - 6)), x + w / 2, y + (h - 8) / 2, color)
    }

    fun drawModelViewport(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean = false) {
        if (w <= 8 || h <= 8) return
        val glass = if (hovered) BreedStyleKit.c(10, 18, 30, 150) else BreedStyleKit.c(6, 10, 18, 130)
        val border = if (hovered) BreedStyleKit.c(255, 92, 177, 180) else BreedStyleKit.c(96, 42, 78, 165)
        ctx.method_25294(x, y, x + w, y + h, glass)
        BreedStyleKit.drawPinkBorder(ctx, x, y, w, h, border)
        // Top highlight band whose alpha rises from 42 to 70 on hover.
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, BreedStyleKit.c(255, 92, 177, if (hovered) 70 else 42))
    }

    fun drawTextClipped(ctx: class_332, tr: class_327, text: String, x: Int, y: Int, maxW: Int, color: Int) {
        if (maxW <= 4) return
        ctx.method_27535(tr, class_2561.method_43470(truncate(tr, text, maxW)), x, y, color)
    }

    fun drawCompactIv(ctx: class_332, tr: class_327, info: BreedPokemonInfo, x: Int, y: Int, maxW: Int, muted: Boolean = false) {
        // Below 13 pixels nothing is drawn.
        if (maxW <= 12) return
        val compact = buildCompactIvText(info)
        // Shows all six values when they fit; otherwise a summary such as IV 50% (93), from 93 *
        // 100 / 186 with integer division.
        if (tr.method_27525(compact) <= maxW) {
            ctx.method_27535(tr, compact, x, y, if (muted) BreedStyleKit.TEXT_DIM else BreedStyleKit.TEXT_PRIMARY)
        } else {
            val total = info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe
            // 186 is the highest possible IV total (6 stats * 31)
            val pct = (total * 100) / 186
            ctx.method_27535(tr, class_2561.method_43470(truncate(tr, "IV $pct% ($total)", maxW)), x, y, if (muted) BreedStyleKit.TEXT_DIM else BreedStyleKit.TEXT_SECONDARY)
        }
    }


    fun renderPokemonModel(ctx: class_332, info: BreedPokemonInfo, state: FloatingState, areaX: Int, areaY: Int, areaW: Int, areaH: Int, scaleBoost: Float = 1.0f) {
        // A throwing lookup is treated like an unknown species.
        val species = runCatching {
            PokemonSpecies.getByName(info.species.lowercase())
        }.getOrNull()

        // Fallback is the capitalized first letter centered in the area; it needs
        // TextRendererAccessor.current to be set.
        if (species == null) {
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(info.species.take(1).uppercase()),
                areaX + areaW / 2,
                areaY + areaH / 2 - 4,
                BreedStyleKit.TEXT_PRIMARY
            )
            return
        }

        // Aspects are put on the state before drawing so the model shows the matching variant.
        state.currentAspects = buildAspects(info)
        val cx = areaX + areaW / 2
        val cy = areaY + 1
        // Example: an 80x60 area with kyogre and boost 1 gives 60 * 0.5 * 0.72 = 21.6; a 20x20
        // area would give 10 but is raised to 12.
        val scale = (minOf(areaW, areaH) * 0.50f * scaleBoost * modelScaleFor(info.species)).coerceAtLeast(12f)

        // Drawing is clipped to the area; the finally block always removes the clip, even on
        // failure.
        ctx.method_44379(areaX, areaY, areaX + areaW, areaY + areaH)
        // Tracks whether the matrix push happened, so the catch pops only a push that was made and
        // the stack stays balanced.
        var pushed = false
        try {
            ctx.method_51448().method_22903()
            pushed = true
            // The model is anchored at the top center of the area, with a z offset of 80.
            ctx.method_51448().method_22904(cx.toDouble(), cy.toDouble(), 80.0)
            drawProfile(species.resourceIdentifier, ctx.method_51448(), state, 0f, scale)
            ctx.method_51448().method_22909()
            pushed = false
        } catch (_: Exception) {
            if (pushed) ctx.method_51448().method_22909()
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(info.species.take(1).uppercase()),
                areaX + areaW / 2,
                areaY + areaH / 2 - 4,
                BreedStyleKit.TEXT_PRIMARY
            )
        } finally {
            ctx.method_44380()
        }
    }

    /**
     * Works like renderPokemonModel, but takes the species name and aspects directly; if drawing
     * throws, the area is left empty rather than showing a letter.
     */
    fun renderSpeciesModel(ctx: class_332, speciesName: String, aspects: Set<String>, state: FloatingState, areaX: Int, areaY: Int, areaW: Int, areaH: Int, scaleBoost: Float = 1.0f) {
        val species = runCatching {
            PokemonSpecies.getByName(speciesName.lowercase())
        }.getOrNull()

        if (species == null) {
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(speciesName.take(1).uppercase()),
                areaX + areaW / 2,
                areaY + areaH / 2 - 4,
                BreedStyleKit.TEXT_PRIMARY
            )
            return
        }

        state.currentAspects = aspects
        val scale = (minOf(areaW, areaH) * 0.50f * scaleBoost * modelScaleFor(speciesName)).coerceAtLeast(12f)
        ctx.method_44379(areaX, areaY, areaX + areaW, areaY + areaH)
        var pushed = false
        try {
            ctx.method_51448().method_22903()
            pushed = true
            ctx.method_51448().method_22904((areaX + areaW / 2).toDouble(), (areaY + 1).toDouble(), 80.0)
            drawProfile(species.resourceIdentifier, ctx.method_51448(), state, 0f, scale)
            ctx.method_51448().method_22909()
            pushed = false
        } catch (_: Exception) {
            if (pushed) ctx.method_51448().method_22909()
        } finally {
            ctx.method_44380()
        }
    }

    /**
     * Builds a name line (species, gender, level, shiny and neutered markers), an optional
     * nickname, a blank line, then nature, ability and aspects, another blank line, the IV total
     * and two rows of three IVs.
     */
    fun buildPokemonTooltip(info: BreedPokemonInfo): List<class_2561> {
        val out = mutableListOf<class_2561>()
        val species = displayName(info.species)
        val nameColor = if (info.shiny) 0xFFD24A else 0x55FF55
        val genderSeg = when (info.gender.uppercase()) {
            "MALE" -> seg(" Male", 0x55CDFC)
            "FEMALE" -> seg(" Female", 0xF7A8B8)
            else -> seg(" Genderless", 0xAAAAAA)
        }
        val nameSegs = mutableListOf(
            seg(species, nameColor),
            genderSeg,
            seg(" (Lv. ", 0xAAAAAA), seg(info.level.toString(), 0xFFFFFF), seg(")", 0xAAAAAA)
        )
        if (info.shiny) {
            nameSegs.add(seg(" | ", 0x666666))
            nameSegs.add(seg("Shiny", 0xFFD24A))
        }
        nameSegs.add(seg(" | ", 0x666666))
        nameSegs.add(if (info.neutered) seg("Castrado", 0xFF5555) else seg("Não Castrado", 0x55FF55))
        out += line(*nameSegs.toTypedArray())
        val nick = info.nick
        // Nickname appears only when it is set and differs from the species name, ignoring case.
        if (nick.isNotBlank() && !nick.equals(info.species, ignoreCase = true)) {
            out += line(seg("Nickname: ", 0xAAAAAA), seg(nick, 0xFFFFFF))
        }
        out += blank()
        out += line(seg("Nature: ", 0xAAAAAA), seg(info.nature, 0xFFFFFF))
        out += line(seg("Habilidade: ", 0xAAAAAA), seg(info.ability, 0x55FFFF))
        if (info.aspects.isNotEmpty()) {
            // Sorted so the aspect order stays the same across renders.
            out += line(seg("Aspects: ", 0xAAAAAA), seg(info.aspects.sorted().joinToString(", "), 0xFFFFFF))
        }
        out += blank()
        val ivs = listOf(info.ivHp, info.ivAtk, info.ivDef, info.ivSpA, info.ivSpD, info.ivSpe)
        val ivTotal = ivs.sum()
        // Example: a total of 150 gives 15000 / 186 = 80, so it is shown in green; 93 gives 50
        // (orange).
        val ivPct = (ivTotal * 100) / 186
        val ivColor = when {
            ivPct >= 80 -> 0x55FF55
            ivPct >= 50 -> 0xFFAA00
            else -> 0xFF5555
        }
        out += line(
            seg("IVs: ", 0xAAAAAA),
            seg("$ivPct%", ivColor),
            seg(" (", 0x666666),
            seg(ivTotal.toString(), 0xFFFFFF),
            seg("/186)", 0xAAAAAA)
        )
        out += statRow(listOf(
            Stat("HP", info.ivHp, 0xFF5555),
            Stat("Atk", info.ivAtk, 0xF08030),
            Stat("Def", info.ivDef, 0xF8D030)
        ))
        out += statRow(listOf(
            Stat("SpA", info.ivSpA, 0x6890F0),
            Stat("SpD", info.ivSpD, 0x78C850),
            Stat("Spe", info.ivSpe, 0xF85888)
        ))
        return out
    }

    /**
     * Egg tooltip: species line, optional sorted aspects, then a hint line.
     */
    fun buildEggTooltip(speciesName: String, aspects: Set<String>): List<class_2561> {
        val out = mutableListOf<class_2561>()
        out += line(seg("Ovo de ", 0xAAAAAA), seg(displayName(speciesName), 0x55FF55))
        if (aspects.isNotEmpty()) {
            out += line(seg("Aspects: ", 0xAAAAAA), seg(aspects.sorted().joinToString(", "), 0xFFFFFF))
        }
        out += line(seg("Clique em Pegar para resgatar.", 0x666666))
        return out
    }

    /**
     * Six values in HP, Atk, Def, SpA, SpD, Spe order, each colored by ivColor and separated by
     * dim slashes, such as 31/20/5/25/12/31.
     */
    fun buildCompactIvText(info: BreedPokemonInfo): class_5250 {
        return class_2561.method_43473()
            .method_10852(compactIvNumber(info.ivHp))
            .method_10852(compactSeparator())
            .method_10852(compactIvNumber(info.ivAtk))
            .method_10852(compactSeparator())
            .method_10852(compactIvNumber(info.ivDef))
            .method_10852(compactSeparator())
            .method_10852(compactIvNumber(info.ivSpA))
            .method_10852(compactSeparator())
            .method_10852(compactIvNumber(info.ivSpD))
            .method_10852(compactSeparator())
            .method_10852(compactIvNumber(info.ivSpe))
    }


    /**
     * Uppercases only the first character, e.g. pikachu becomes Pikachu; an empty string is
     * returned unchanged.
     */
    fun displayName(raw: String): String =
        raw.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }

    /**
     * Uses the same normalization as modelScaleFor; huge species also count as wide.
     */
    fun prefersWideModelArea(speciesName: String): Boolean {
        val species = speciesName.lowercase().replace("_", "").replace("-", "").replace(" ", "")
        return species in wideSpecies || species in hugeSpecies
    }

    fun truncate(textRenderer: class_327, text: String, maxWidth: Int): String {
        // Widths of 6 or less return empty text.
        if (maxWidth <= 6) return ""
        if (textRenderer.method_1727(text) <= maxWidth) return text
        var out = text
        // Drops one character at a time until text plus the two dots fits, keeping at least one
        // character; a one-character text comes back without dots.
        while (out.length > 1 && textRenderer.method_1727(out + "..") > maxWidth) out = out.dropLast(1)
        return if (out == text) text else out + ".."
    }

    /**
     * Must be called before any model fallback letter is drawn, because current is lateinit.
     */
    fun setTextRenderer(textRenderer: class_327) {
        TextRendererAccessor.current = textRenderer
    }

    private fun buildAspects(info: BreedPokemonInfo): Set<String> {
        // Aspects already on the info win; otherwise they are derived from shiny, gender and
        // neutered flags, in that insertion order.
        if (info.aspects.isNotEmpty()) return info.aspects
        val aspects = linkedSetOf<String>()
        if (info.shiny) aspects += "shiny"
        when (info.gender.uppercase()) {
            "MALE" -> aspects += "male"
            "FEMALE" -> aspects += "female"
        }
        if (info.neutered) aspects += "neutered"
        return aspects
    }

    private fun modelScaleFor(speciesName: String): Float {
        val species = speciesName.lowercase().replace("_", "").replace("-", "").replace(" ", "")
        // Checks run from huge to large, so the first matching set decides the factor.
        return when {
            species in hugeSpecies -> 0.72f
            species in wideSpecies -> 0.82f
            species in largeSpecies -> 0.90f
            else -> 1.00f
        }
    }

    /**
     * Leading indent, then label, space and colored value for each stat, with a pipe separator
     * between stats but not after the last.
     */
    private fun statRow(stats: List<Stat>): class_2561 {
        val segments = mutableListOf<class_5250>()
        segments += seg("  ", 0x666666)
        stats.forEachIndexed { index, stat ->
            segments += seg(stat.label, stat.color)
            segments += seg(" ", 0x666666)
            segments += seg(stat.value.toString(), ivColor(stat.value))
            if (index < stats.size - 1) {
                segments += seg("  |  ", 0x666666)
            }
        }
        return line(*segments.toTypedArray())
    }

    /**
     * 31 is gold, 25 to 30 green, 10 or less red, 11 to 24 white.
     */
    private fun ivColor(v: Int): Int = when {
        v >= 31 -> 0xFFD24A
        v >= 25 -> 0x55FF55
        v <= 10 -> 0xFF5555
        else -> 0xFFFFFF
    }

    /**
     * Literal text colored with a plain RGB value on an otherwise empty style.
     */
    private fun seg(text: String, rgb: Int): class_5250 =
        class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)))

    /**
     * Appends the segments to an empty root, so each segment keeps its own color.
     */
    private fun line(vararg segs: class_5250): class_2561 =
        class_2561.method_43470("").apply { segs.forEach { this.method_10852(it) } }

    /**
     * A single space used as a spacer line between tooltip sections.
     */
    private fun blank(): class_2561 = class_2561.method_43470(" ")

    private fun compactIvNumber(v: Int): class_5250 =
        class_2561.method_43470(v.toString()).method_27694 { it.method_36139(ivColor(v)) }

    private fun compactSeparator(): class_5250 =
        class_2561.method_43470("/").method_27694 { it.method_36139(0x444466) }

    @Environment(EnvType.CLIENT)
    private object TextRendererAccessor {
        /**
         * Holds the renderer for fallback letters; reading it before setTextRenderer throws.
         */
        lateinit var current: class_327
    }

    
}
