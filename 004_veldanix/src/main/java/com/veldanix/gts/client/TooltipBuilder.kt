/*
 * Turns one PokemonSummary listing into an ordered list of colored tooltip lines: a name header,
 * the nickname, types and tera type, nature, size and ability, IV and EV totals with per-stat
 * rows, moves, then the price or bid, the time left and the seller. Each line is assembled from
 * seg, which wraps a string in a class_5250 styled with a single RGB color, and line, which
 * appends those segments onto an empty class_2561 root. The caller supplies the expiry lookup and
 * the time formatter, and the object keeps no state between calls. Sections are separated by
 * blank() entries.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.util.CurrencyFormatter
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_5250
import net.minecraft.class_5251

/**
 * Constrói os tooltips para cada slot.
 */
@Environment(EnvType.CLIENT)
object TooltipBuilder {

    // ── Paleta de cores ──────────────────────────────────────
    private const val WHITE   = 0xFFFFFF
    private const val GRAY    = 0xAAAAAA
    private const val DIM     = 0x666666
    private const val GOLD    = 0xFFD24A
    private const val GREEN   = 0x55FF55
    private const val RED     = 0xFF5555
    private const val CYAN    = 0x55FFFF
    private const val AMBER   = 0xFFAA00
    private const val PINK_F  = 0xF7A8B8   // cor fêmea
    private const val BLUE_M  = 0x55CDFC   // cor macho

    // Stats
    private const val STAT_HP  = 0xFF5555
    private const val STAT_ATK = 0xF08030
    private const val STAT_DEF = 0xF8D030
    private const val STAT_SPA = 0x6890F0
    private const val STAT_SPD = 0x78C850
    private const val STAT_SPE = 0xF85888


    // ── Helpers ──────────────────────────────────────────────

    private data class StatDef(val key: String, val label: String, val color: Int)

    /**
     * Each segment carries only a color. Every other style field comes from
     * class_2583.field_24360, the base style.
     */
    private fun seg(text: String, rgb: Int): class_5250 =
        class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)))

    /**
     * Segments are appended in argument order onto an empty-string root, so the argument order is
     * the display order. Passing no segments yields an empty line.
     */
    private fun line(vararg segs: class_5250): class_2561 {
        val base = class_2561.method_43470("")
        segs.forEach { base.method_10852(it) }
        return base
    }

    // ─────────────────────────────────────────────────────────
    // TOOLTIP DE LISTING
    // ─────────────────────────────────────────────────────────

    fun buildLinesForListing(
        listing: PokemonSummary,
        effectiveExpiry: (PokemonSummary) -> Long,
        formatTime: (Int) -> String,
    ): List<class_2561> {
        val out = mutableListOf<class_2561>()

        // 1) Nome + Gênero (colorido) + Nível + Shiny + Castração
        val species = listing.species.replaceFirstChar { it.uppercase() }
        // Only the first character of the species is upper-cased, so "pikachu" becomes "Pikachu".
        // The name is gold when shiny and green otherwise. Any gender other than male or female
        // shows a gray dash.
        val nameSegs = mutableListOf(
            seg(species, if (listing.shiny) GOLD else GREEN),
            when (listing.gender) {
                Gender.MALE -> seg(" ♂", BLUE_M)
                Gender.FEMALE -> seg(" ♀", PINK_F)
                else -> seg(" -", GRAY)
            },
            seg(" (Lv. ", GRAY), seg(listing.level.toString(), WHITE), seg(")", GRAY),
        )
        if (listing.shiny) {
            nameSegs.add(seg(" • ", DIM))
            nameSegs.add(seg("Shiny ✨", GOLD))
        }
        // This separator and a neutered tag are always appended, so the header always ends with
        // either the red tag or the green tag.
        nameSegs.add(seg(" • ", DIM))
        if (listing.isNeutered)
            nameSegs.add(seg("✂ Castrado", RED))
        else
            nameSegs.add(seg("❤ Não Castrado", GREEN))
        out.line(*nameSegs.toTypedArray())

        // 2) Apelido (se diferente da espécie)
        listing.nickname?.takeIf { it.isNotBlank() }?.let { nick ->
            if (!nick.equals(species, ignoreCase = true)) {
                // The nickname is shown only when it is non-blank and differs from the capitalized
                // species, ignoring case. For example, "PIKACHU" on a pikachu is hidden.
                out.line(seg("Apelido: ", GRAY), seg(nick, WHITE))
            }
        }

        // 3) Tipo + Tera Type
        val typesStr = if (listing.types.isNotEmpty()) listing.types.joinToString(" / ") else "—"
        // An empty type list prints an em dash in place of the types.
        out.line(seg("Tipo: ", GRAY), seg(typesStr, WHITE))

        val teraDisplay = listing.teraType.replaceFirstChar { it.uppercase() }
        // The capitalized copy is used only for display. The color is looked up from the raw
        // teraType, which teraTypeColor lower-cases itself.
        out.line(seg("Tera Type: ", GRAY), seg("◈ $teraDisplay", teraTypeColor(listing.teraType)))
        out.blank()

        // 4) Nature + Size
        out.line(
            seg("Nature: ", GRAY), seg(listing.nature, WHITE),
            seg(" | ", DIM),
            seg("Size: ", GRAY), seg(String.format(Locale.US, "%.2f", listing.scaleModifier), WHITE),
        )
        // A hidden ability is drawn in gold and followed by an "(HA)" suffix. Any other ability is
        // drawn in cyan with no suffix.
        val abilitySegs = mutableListOf(
            seg("Habilidade: ", GRAY), seg(listing.ability, if (listing.isHiddenAbility) GOLD else CYAN),
        )
        if (listing.isHiddenAbility) {
            abilitySegs.add(seg(" (", DIM))
            abilitySegs.add(seg("HA", GOLD))
            abilitySegs.add(seg(")", DIM))
        }
        out.line(*abilitySegs.toTypedArray())
        out.blank()

        // 5) IVs
        val ivTotal = listing.ivs.values.sum()
        // Integer division truncates the percentage. A total of 93 gives 93*100/186 = 50, which
        // lands in the amber band. A total of 149 gives 80, which is green.
        val ivPct   = ivTotal * 100 / 186
        val ivColor = when { ivPct >= 80 -> GREEN; ivPct >= 50 -> AMBER; else -> RED }
        out.line(
            seg("IVs: ", GRAY),
            seg("$ivPct%", ivColor),
            seg(" (", DIM), seg("$ivTotal", WHITE), seg("/186)", GRAY),
        )
        out.addStatRows(listing.ivs, isIv = true)

        // 6) EVs
        out.blank()
        val evTotal = listing.evs.values.sum()
        // Only a total of 510 or more turns cyan. The total is printed as-is, even when it exceeds
        // 510.
        val evColor = when { evTotal >= 510 -> CYAN; else -> WHITE }
        out.line(
            seg("EVs: ", GRAY),
            seg("$evTotal", evColor),
            seg("/510", GRAY),
        )
        out.addStatRows(listing.evs, isIv = false)

        // 7) Moves
        out.blank()
        out.line(seg("Moves:", GRAY))
        // An empty move list still gets the "Moves:" header, followed by a single "Nenhum" entry.
        if (listing.moves.isEmpty()) {
            out.line(seg("  Nenhum", GRAY))
        } else {
            listing.moves.forEach { move -> out.line(seg("  » ", DIM), seg(move, WHITE)) }
        }

        // 8) Preço ou lance, tempo restante e vendedor
        out.blank()
        val now = System.currentTimeMillis()
        val expiresAtMs = effectiveExpiry(listing)
        // Milliseconds until expiry are converted to whole seconds, and past expiries are clamped
        // to 0. For example, an expiry 90,500 ms ahead gives 90.
        val expA = ((expiresAtMs - now) / 1000L).toInt().coerceAtLeast(0)

        if (listing.auctionType == AuctionType.BID_AUCTION) {
            // The larger of currentBid and price is displayed. A current bid below price therefore
            // shows price instead.
            val displayBid = maxOf(listing.currentBid, listing.price)
            out.line(seg("Lance atual: ", GRAY), seg(CurrencyFormatter.format(displayBid), GOLD))
            // The bidder line appears only when a highest bidder name is present.
            listing.highestBidderName?.let { out.line(seg("Maior licitante: ", GRAY), seg(it, WHITE)) }
        } else if (listing.auctionType == AuctionType.TRADE) {
            // Trade listings show a "Troca" tag and no price line.
            out.line(seg("Tipo: ", GRAY), seg("Troca", AMBER))
        } else {
            out.line(seg("Preço: ", GRAY), seg(CurrencyFormatter.format(listing.price), GOLD))
        }

        // Below 300 seconds the timer turns amber. At 0 it turns red and shows "Expirado", and
        // formatTime is not called.
        val timerColor = when { expA <= 0 -> RED; expA < 300 -> AMBER; else -> GRAY }
        val timerText  = if (expA <= 0) "Expirado" else "Expira em ${formatTime(expA)}"
        out.line(seg(timerText, timerColor))
        out.line(seg("Vendedor: ", GRAY), seg(listing.sellerName, WHITE))

        return out
    }

    // ─────────────────────────────────────────────────────────
    // Stat rows: IVs ou EVs (mesma estrutura, cor adaptada)
    // ─────────────────────────────────────────────────────────

    private fun MutableList<class_2561>.addStatRows(stats: Map<String, Int>, isIv: Boolean) {
        // The keys and their order are fixed here, and a key missing from the stats map reads as
        // 0. The first three defs form the first row and the last three form the second.
        val defs = listOf(
            StatDef("hp",              "HP",  STAT_HP),
            StatDef("attack",          "Atk", STAT_ATK),
            StatDef("defence",         "Def", STAT_DEF),
            StatDef("special_attack",  "SpA", STAT_SPA),
            StatDef("special_defence", "SpD", STAT_SPD),
            StatDef("speed",           "Spe", STAT_SPE),
        )
        // Linha 1: HP / Atk / Def
        add(statRow(stats, isIv, defs.subList(0, 3)))
        // Linha 2: SpA / SpD / Spe
        add(statRow(stats, isIv, defs.subList(3, 6)))
    }

    /**
     * Each row starts with a two-space indent. Then come label, space and value for each stat,
     * with a dot separator between entries but none after the last.
     */
    private fun statRow(stats: Map<String, Int>, isIv: Boolean, slice: List<StatDef>): class_2561 {
        val segs = mutableListOf<class_5250>()
        segs.add(seg("  ", DIM))
        slice.forEachIndexed { idx, def ->
            val v = stats[def.key] ?: 0
            // The same number is colored by a different scale, depending on whether the caller
            // asked for IV or EV rows.
            val vColor = if (isIv) ivColor(v) else evColor(v)
            segs.add(seg(def.label, def.color))
            segs.add(seg(" ", DIM))
            segs.add(seg("$v", vColor))
            if (idx < slice.size - 1) segs.add(seg("  •  ", DIM))
        }
        return line(*segs.toTypedArray())
    }

    /**
     * The checks run top-down: 31 and above is gold, 25–30 is green, 10 and below is red, and
     * 11–24 is white.
     */
    private fun ivColor(v: Int): Int = when {
        v >= 31 -> GOLD
        v >= 25 -> GREEN
        v <= 10 -> RED
        else    -> WHITE
    }

    /**
     * 252 and above is cyan, 1–251 is white, and 0 or less is dim.
     */
    private fun evColor(v: Int): Int = when {
        v >= 252 -> CYAN    // EV máximo por stat
        v > 0    -> WHITE
        else     -> DIM
    }

    /**
     * Matching is case-insensitive. Any name not listed falls back to white.
     */
    private fun teraTypeColor(name: String): Int = when (name.lowercase()) {
        "stellar"  -> 0xFFD700
        "dragon"   -> 0x7038F8
        "flying"   -> 0xA890F0
        "ground"   -> 0xE0C068
        "normal"   -> 0xA8A878
        "poison"   -> 0xA040A0
        "fighting" -> 0xC03028
        "psychic"  -> 0xF85888
        "electric" -> 0xF8D030
        "bug"      -> 0xA8B820
        "ice"      -> 0x98D8D8
        "dark"     -> 0x705848
        "fire"     -> 0xFF4500
        "rock"     -> 0xB8A038
        "fairy"    -> 0xEE99AC
        "ghost"    -> 0x705898
        "grass"    -> 0x78C850
        "steel"    -> 0xB8B8D0
        "water"    -> 0x6890F0
        else       -> 0xFFFFFF
    }

    /**
     * The qualified call reaches the object's own line builder instead of recursing into this
     * extension, and adds the result to the receiver list.
     */
    private fun MutableList<class_2561>.line(vararg segs: class_5250) {
        add(this@TooltipBuilder.line(*segs))
    }

    /**
     * Appends a line holding a single space to act as a section separator.
     */
    private fun MutableList<class_2561>.blank() {
        add(class_2561.method_43470(" "))
    }
}
