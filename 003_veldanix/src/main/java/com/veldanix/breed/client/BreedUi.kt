/*
 * Draws the client-side breeding screen pieces: sizing and clipping helpers, card-style buttons,
 * pills and width-limited text, Pokémon models drawn inside a clipped area, and colored tooltip
 * lines for a Pokémon or an egg. Tooltip text is built from colored segments appended to a base
 * line that carries the kit font, and IV numbers are colored by one threshold function shared by
 * the stat rows and the compact IV string. Model rendering needs setTextRenderer to have been
 * called first, because its fallback letter reads the stored renderer. Clipping goes through
 * activeTransform whenever one is set.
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
@Suppress("UndocumentedPublicClass")
object BreedUi {
    // ── Cores ──
    private const val WHITE = 0xFFFFFF
    private const val GRAY = 0xAAAAAA
    private const val DIM = 0x666666
    private const val GOLD = 0xFFD24A
    private const val GREEN = 0x55FF55
    private const val RED = 0xFF5555
    private const val CYAN = 0x55FFFF
    private const val AMBER = 0xFFAA00
    private const val PINK_F = 0xF7A8B8
    private const val BLUE_M = 0x55CDFC
    /**
     * Per-stat colors for the two IV rows in the Pokémon tooltip; STAT_HP holds the same value as
     * RED.
     */
    private const val STAT_HP = 0xFF5555
    private const val STAT_ATK = 0xF08030
    private const val STAT_DEF = 0xF8D030
    private const val STAT_SPA = 0x6890F0
    private const val STAT_SPD = 0x78C850
    private const val STAT_SPE = 0xF85888

    /**
     * The sets hold names already normalized to lowercase with no underscores, hyphens or spaces,
     * so "Ho-Oh" only matches "hooh" after the normalization in modelScaleFor and
     * prefersWideModelArea.
     */
    private val hugeSpecies =
        setOf("kyogre", "groudon", "rayquaza", "wailord", "eternatus", "giratina", "dialga", "palkia")
    private val wideSpecies =
        setOf(
            "lugia", "hooh", "reshiram", "zekrom", "kyurem", "xerneas", "yveltal", "necrozma",
            "solgaleo", "lunala", "zacian", "zamazenta", "koraidon", "miraidon", "gyarados", "onix",
            "steelix", "milotic", "dragonite",
        )
    private val largeSpecies =
        setOf(
            "snorlax", "lapras", "rhyperior", "torterra", "mamoswine", "tyranitar", "salamence",
            "metagross", "garchomp", "hydreigon", "goodra", "kommoo", "dragapult", "baxcalibur",
        )

    /**
     * Keeps the renderer used for the fallback species letter; because it is lateinit, reading it
     * before setTextRenderer throws UninitializedPropertyAccessException.
     */
    private object TextRendererAccessor {
        lateinit var current: class_327
    }

    fun setTextRenderer(textRenderer: class_327) {
        TextRendererAccessor.current = textRenderer
    }

    /**
     * When non-null, scissor hands clipping to this transform instead of the context, which also
     * affects both model-rendering methods.
     */
    var activeTransform: CanvasTransform? = null

    // ── Helpers de desenho ──
    fun panelSize(screenSize: Int, maxSize: Int, minSize: Int, margin: Int): Int {
        val available = (screenSize - margin).coerceAtLeast(1)
        val effectiveMin = minOf(minSize, available)
        return available.coerceIn(effectiveMin, maxSize)
    }

    fun scissor(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        val tf = activeTransform
        if (tf != null) {
            tf.scissor(ctx, x1, y1, x2, y2)
        } else {
            ctx.method_44379(x1, y1, x2, y2)
        }
    }

    fun kit(s: String): class_2561 = BreedStyleKit.texto(s)

    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // Widths of 6 or less give an empty string. Otherwise characters are dropped from the end
        // until the text plus ".." fits, keeping at least one character; for example "Pikachu" may
        // become "Pika..".
        if (maxWidth <= 6) return ""
        if (BreedStyleKit.larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        while (t.length > 1 && BreedStyleKit.larguraTexto(tr, "$t..") > maxWidth) {
            t = t.dropLast(1)
        }
        // t still equals text only when the loop never ran, which after the width check means text
        // had one character or none; that overflowing text is returned unchanged.
        return if (t == text) text else "$t.."
    }

    @Suppress("ReturnCount")
    fun drawCloseButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        size: Int,
        mx: Int,
        my: Int,
    ): Boolean {
        // Hover uses half-open ranges, so the pixel at x + size is outside; the method returns
        // this flag to the caller.
        val hovered = mx in x until x + size && my in y until y + size
        BreedStyleKit.drawCard(ctx, x, y, size, size, hovered, BreedStyleKit.ACCENT_RED)
        // (size - 8) / 2 + 1 sets the label's vertical offset; with size 16 the "X" is drawn 5
        // pixels below y.
        BreedStyleKit.drawTextoCentrado(ctx, tr, "X", x + size / 2, y + ((size - 8) / 2) + 1, BreedStyleKit.ACCENT_RED)
        return hovered
    }

    fun drawSectionTitle(
        ctx: class_332, tr: class_327,
        title: String, meta: String?,
        x: Int, y: Int, w: Int,
    ) {
        BreedStyleKit.drawTexto(ctx, tr, title, x, y, BreedStyleKit.ACCENT_PINK)
        if (meta == null || meta.isBlank()) return
        // The meta text is limited to half the width but never under 24 pixels (w = 100 allows
        // 50), then right-aligned so it ends at x + w.
        val compact = truncateKit(tr, meta, (w / 2).coerceAtLeast(24))
        BreedStyleKit.drawTexto(
            ctx, tr, compact, x + w - BreedStyleKit.larguraTexto(tr, compact), y,
            BreedStyleKit.TEXT_SECONDARY,
        )
    }

    fun drawMutedPill(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int, text: String, color: Int,
    ) {
        // Boxes 8 pixels or smaller in either dimension draw nothing; the label gets w - 6 pixels
        // before truncation.
        if (w <= 8 || h <= 8) return
        BreedStyleKit.drawCard(ctx, x, y, w, h, false, color)
        BreedStyleKit.drawTextoCentrado(
            ctx, tr, truncateKit(tr, text, w - 6),
            x + (w / 2), y + ((h - 8) / 2) + 1, color,
        )
    }

    fun drawModelViewport(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        hovered: Boolean = false,
    ) {
        if (w <= 8 || h <= 8) return
        BreedStyleKit.drawCardPalco(ctx, x, y, w, h, hovered)
    }

    fun drawTextClipped(
        ctx: class_332, tr: class_327,
        text: String, x: Int, y: Int, maxW: Int, color: Int,
    ) {
        // Widths of 4 or less draw nothing; widths 5 and 6 reach truncateKit, which returns an
        // empty string for them.
        if (maxW <= 4) return
        BreedStyleKit.drawTexto(ctx, tr, truncateKit(tr, text, maxW), x, y, color)
    }

    fun drawCompactIv(
        ctx: class_332, tr: class_327, info: BreedPokemonInfo,
        x: Int, y: Int, maxW: Int, muted: Boolean = false,
    ) {
        // Tries the colored per-stat string first and falls back to a percentage summary only when
        // it is wider than maxW.
        if (maxW <= 12) return
        val compact = buildCompactIvText(info)
        if (tr.method_27525(compact) <= maxW) {
            ctx.method_27535(tr, compact, x, y, if (muted) BreedStyleKit.TEXT_DIM else BreedStyleKit.TEXT_PRIMARY)
            return
        }
        val total = info.ivHp + info.ivAtk + info.ivDef + info.ivSpA + info.ivSpD + info.ivSpe
        // Integer division: IVs summing to 93 give 93 * 100 / 186 = 50, shown as "IV 50% (93)" and
        // cut with truncate rather than truncateKit.
        val pct = (total * 100) / 186
        ctx.method_27535(
            tr,
            class_2561.method_43470(truncate(tr, "IV $pct% ($total)", maxW)),
            x,
            y,
            if (muted) BreedStyleKit.TEXT_DIM else BreedStyleKit.TEXT_SECONDARY,
        )
    }

    @Suppress("UnusedParameter", "SwallowedException", "NestedBlockDepth")
    fun renderPokemonModel(
        ctx: class_332,
        info: BreedPokemonInfo,
        state: FloatingState,
        areaX: Int,
        areaY: Int,
        areaW: Int,
        areaH: Int,
        scaleBoost: Float = 1.0f,
    ) {
        // A thrown lookup and a null result are handled alike: the uppercased first letter of the
        // species is drawn in the area's center instead of a model.
        val species = runCatching { PokemonSpecies.getByName(info.species.lowercase()) }.getOrNull()
        if (species == null) {
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(info.species.take(1).uppercase()),
                areaX + (areaW / 2),
                areaY + (areaH / 2) - 4,
                BreedStyleKit.TEXT_PRIMARY,
            )
            return
        }

        // Aspects come from buildAspects, which uses info.aspects when it is non-empty and
        // otherwise rebuilds them from flags.
        state.currentAspects = buildAspects(info)

        val renderCenterX = areaX + (areaW / 2)
        val renderBaseY = areaY + 1
        // Half the smaller side times boost and size factor, floored at 12; a 100x80 area for
        // "gyarados" gives 80 * 0.5 * 1 * 0.82 = 32.8.
        val userScale =
            (minOf(areaW, areaH) * 0.50f * scaleBoost * modelScaleFor(info.species))
                .coerceAtLeast(12f)
        // The clip is set before the try so the finally block releases it on every path after this
        // point, including the fallback.
        scissor(ctx, areaX, areaY, areaX + areaW, areaY + areaH)
        // pushed records whether a matrix push is still outstanding, so the catch pops only in
        // that case and the stack stays balanced.
        var pushed = false
        try {
            ctx.method_51448().method_22903()
            pushed = true
            // The origin moves to the horizontal center and 1 pixel below the area's top, and the
            // model is drawn from there at userScale.
            ctx.method_51448().method_22904(renderCenterX.toDouble(), renderBaseY.toDouble(), 80.0)
            drawProfile(
                species.resourceIdentifier,
                ctx.method_51448(),
                state,
                0f,
                userScale,
            )
            ctx.method_51448().method_22909()
            pushed = false
        } catch (_: Exception) {
            if (pushed) {
                ctx.method_51448().method_22909()
            }
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(info.species.take(1).uppercase()),
                areaX + (areaW / 2),
                areaY + (areaH / 2) - 4,
                BreedStyleKit.TEXT_PRIMARY,
            )
        } finally {
            ctx.method_44380()
        }
    }

    @Suppress("UnusedParameter", "SwallowedException", "NestedBlockDepth")
    fun renderSpeciesModel(
        ctx: class_332,
        speciesName: String,
        aspects: Set<String>,
        state: FloatingState,
        areaX: Int,
        areaY: Int,
        areaW: Int,
        areaH: Int,
        scaleBoost: Float = 1.0f,
    ) {
        // Same flow as renderPokemonModel, but aspects are taken as given and a rendering
        // exception draws nothing instead of a letter.
        val species = runCatching { PokemonSpecies.getByName(speciesName.lowercase()) }.getOrNull()
        if (species == null) {
            ctx.method_27534(
                TextRendererAccessor.current,
                class_2561.method_43470(speciesName.take(1).uppercase()),
                areaX + (areaW / 2),
                areaY + (areaH / 2) - 4,
                BreedStyleKit.TEXT_PRIMARY,
            )
            return
        }

        state.currentAspects = aspects
        val userScale = (
            minOf(areaW, areaH)
                * 0.50f
                * scaleBoost
                * modelScaleFor(speciesName)
            ).coerceAtLeast(12f)
        scissor(ctx, areaX, areaY, areaX + areaW, areaY + areaH)
        var pushed = false
        try {
            ctx.method_51448().method_22903()
            pushed = true
            ctx.method_51448().method_22904((areaX + (areaW / 2)).toDouble(), (areaY + 1).toDouble(), 80.0)
            drawProfile(
                species.resourceIdentifier,
                ctx.method_51448(),
                state,
                0f,
                userScale,
            )
            ctx.method_51448().method_22909()
            pushed = false
        } catch (_: Exception) {
            if (pushed) {
                ctx.method_51448().method_22909()
            }
        } finally {
            ctx.method_44380()
        }
    }

    /**
     * Uses the same normalization as modelScaleFor and is true for names in the wide or huge sets,
     * such as "Ho-Oh" or "Rayquaza".
     */
    fun prefersWideModelArea(speciesName: String): Boolean {
        val normalized = speciesName.lowercase().replace("_", "").replace("-", "").replace(" ", "")
        return normalized in wideSpecies || normalized in hugeSpecies
    }

    private fun buildAspects(info: BreedPokemonInfo): Set<String> {
        // Rebuilt aspects keep insertion order: shiny, then gender, then neutered; gender strings
        // other than MALE or FEMALE add nothing.
        if (info.aspects.isNotEmpty()) return info.aspects
        val aspects = linkedSetOf<String>()
        if (info.shiny) aspects.add("shiny")
        when (info.gender.uppercase()) {
            "MALE" -> aspects.add("male")
            "FEMALE" -> aspects.add("female")
        }
        if (info.neutered) aspects.add("neutered")
        return aspects
    }

    /**
     * Sets are checked in the order huge, wide, large; names in none of them keep the full 1.0
     * factor.
     */
    private fun modelScaleFor(speciesName: String): Float {
        val normalized = speciesName.lowercase().replace("_", "").replace("-", "").replace(" ", "")
        return when {
            normalized in hugeSpecies -> 0.72f
            normalized in wideSpecies -> 0.82f
            normalized in largeSpecies -> 0.9f
            else -> 1.0f
        }
    }

    /**
     * The header line collects name, gender, level, optional shiny and neuter state; a nickname
     * line appears only when it differs from the species name ignoring case.
     */
    fun buildPokemonTooltip(info: BreedPokemonInfo): List<class_2561> {
        val out = mutableListOf<class_2561>()
        fun add(vararg segs: class_5250) = out.add(line(*segs))
        // Spacer lines hold a single space character.
        fun blank() = out.add(class_2561.method_43470(" "))

        val species = displayName(info.species)
        val nameColor = if (info.shiny) GOLD else GREEN
        val gender = when (info.gender.uppercase()) {
            "MALE" -> seg(" Macho", BLUE_M)
            "FEMALE" -> seg(" Fêmea", PINK_F)
            else -> seg(" Sem gênero", GRAY)
        }
        val nameSegs = mutableListOf(
            seg(species, nameColor),
            gender,
            seg(" (Lv. ", GRAY),
            seg(info.level.toString(), WHITE),
            seg(")", GRAY),
        )
        if (info.shiny) {
            nameSegs.add(seg(" | ", DIM))
            nameSegs.add(seg("Shiny", GOLD))
        }
        nameSegs.add(seg(" | ", DIM))
        nameSegs.add(if (info.neutered) seg("Castrado", RED) else seg("Não Castrado", GREEN))
        out.add(line(*nameSegs.toTypedArray()))
        val nick = info.nick
        if (nick.isNotBlank() && !nick.equals(info.species, ignoreCase = true)) {
            add(seg("Apelido: ", GRAY), seg(nick, WHITE))
        }
        blank()
        add(seg("Natureza: ", GRAY), seg(info.nature, WHITE))
        add(seg("Habilidade: ", GRAY), seg(info.ability, CYAN))
        if (info.aspects.isNotEmpty()) {
            add(seg("Aspectos: ", GRAY), seg(info.aspects.sorted().joinToString(", "), WHITE))
        }
        blank()
        val ivs = listOf(info.ivHp, info.ivAtk, info.ivDef, info.ivSpA, info.ivSpD, info.ivSpe)
        val ivTotal = ivs.sum()
        val ivPct = ivTotal * 100 / 186
        // Thresholds on the integer percent: 80 or more is green, 50 to 79 amber, below 50 red; a
        // total of 150 gives 80% and green.
        val ivColor = if (ivPct >= 80) GREEN else if (ivPct >= 50) AMBER else RED
        add(
            seg("IVs: ", GRAY), seg("$ivPct%", ivColor),
            seg(" (", DIM), seg(ivTotal.toString(), WHITE), seg("/186)", GRAY),
        )
        out.add(
            statRow(
                listOf(
                    Stat("HP", info.ivHp, STAT_HP),
                    Stat("Atk", info.ivAtk, STAT_ATK),
                    Stat("Def", info.ivDef, STAT_DEF),
                ),
            ),
        )
        out.add(
            statRow(
                listOf(
                    Stat("SpA", info.ivSpA, STAT_SPA),
                    Stat("SpD", info.ivSpD, STAT_SPD),
                    Stat("Spe", info.ivSpe, STAT_SPE),
                ),
            ),
        )
        return out
    }

    /**
     * Aspects are listed sorted, so the line does not depend on the set's iteration order.
     */
    fun buildEggTooltip(speciesName: String, aspects: Set<String>): List<class_2561> {
        val out = mutableListOf<class_2561>()
        out.add(line(seg("Ovo de ", GRAY), seg(displayName(speciesName), GREEN)))
        if (aspects.isNotEmpty()) {
            out.add(line(seg("Aspectos: ", GRAY), seg(aspects.sorted().joinToString(", "), WHITE)))
        }
        out.add(line(seg("Clique em Pegar para resgatar.", DIM)))
        return out
    }

    fun buildCompactIvText(info: BreedPokemonInfo): class_5250 {
        // Each IV number takes its color from ivColor, and the six values are joined by "/"
        // separators in one fixed color under the kit font.
        fun n(v: Int) = class_2561.method_43470(v.toString()).method_27694 { it.method_36139(ivColor(v)) }
        fun sep() = class_2561.method_43470("/").method_27694 { it.method_36139(0x444466) }
        return class_2561.method_43473()
            .method_27694 { it.method_27704(BreedStyleKit.FONTE) }
            .method_10852(n(info.ivHp))
            .method_10852(sep())
            .method_10852(n(info.ivAtk))
            .method_10852(sep())
            .method_10852(n(info.ivDef))
            .method_10852(sep())
            .method_10852(n(info.ivSpA))
            .method_10852(sep())
            .method_10852(n(info.ivSpD))
            .method_10852(sep())
            .method_10852(n(info.ivSpe))
    }

    /**
     * Every segment is appended to an empty base styled with the kit font, so segments take that
     * font while keeping their own colors.
     */
    private fun line(vararg segs: class_5250): class_2561 {
        val base = class_2561.method_43470("").method_27694 { it.method_27704(BreedStyleKit.FONTE) }
        for (s in segs) base.method_10852(s)
        return base
    }

    private fun statRow(stats: List<Stat>): class_2561 {
        val segs = mutableListOf<class_5250>()
        // Each row starts with a two-space indent and places "  |  " between stats but not after
        // the last one.
        segs.add(seg("  ", DIM))
        for ((idx, stat) in stats.withIndex()) {
            segs.add(seg(stat.label, stat.color))
            segs.add(seg(" ", DIM))
            segs.add(seg(stat.value.toString(), ivColor(stat.value)))
            if (idx < stats.size - 1) segs.add(seg("  |  ", DIM))
        }
        return line(*segs.toTypedArray())
    }

    /**
     * Checked from the top: 31 or more is gold, 25 to 30 green, 10 or less red, 11 to 24 white.
     */
    private fun ivColor(v: Int) = if (v >= 31) GOLD else if (v >= 25) GREEN else if (v <= 10) RED else WHITE

    /**
     * Text passes through BreedStyleKit.maiusculo before coloring, so every tooltip segment,
     * species names included, gets that transform.
     */
    private fun seg(text: String, rgb: Int): class_5250 =
        class_2561
            .method_43470(BreedStyleKit.maiusculo(text))
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)))

    private data class Stat(val label: String, val value: Int, val color: Int)

    /**
     * Only a lowercase first character is title-cased, using the root locale; the rest is
     * unchanged, so "bulbasaur" becomes "Bulbasaur" and an empty string is returned as is.
     */
    fun displayName(raw: String): String {
        if (raw.isEmpty()) return raw
        return raw.first().let { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() } + raw.substring(1)
    }

    /**
     * Same trimming rules as truncateKit, but width is measured with the renderer's own method
     * instead of the kit's width function.
     */
    fun truncate(textRenderer: class_327, text: String, maxWidth: Int): String {
        if (maxWidth <= 6) return ""
        if (textRenderer.method_1727(text) <= maxWidth) return text
        var t = text
        while (t.length > 1 && textRenderer.method_1727(t + "..") > maxWidth) t = t.dropLast(1)
        return if (t == text) text else t + ".."
    }

}
