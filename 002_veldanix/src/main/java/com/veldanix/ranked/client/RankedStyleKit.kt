package com.veldanix.ranked.client

import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * Central style kit for all Ranked client-side screens.
 * Provides a unified visual language: color palette, gradient helpers,
 * reusable draw primitives, and component builders.
 */
@Environment(EnvType.CLIENT)
object RankedStyleKit {

    // ──────────────────────────────────────────────
    //  COLOR PALETTE
    // ──────────────────────────────────────────────

    // Base backgrounds
    val PANEL_BG = c(10, 12, 18, 252)
    val PANEL_BG_DARK = c(6, 8, 14, 255)
    val HEADER_BG = c(15, 18, 30, 255)
    val SECTION_BG = c(14, 16, 24, 255)
    val CARD_BG = c(20, 24, 36, 255)
    val CARD_HOVER_BG = c(28, 34, 50, 255)
    val CARD_BORDER = c(40, 50, 70, 255)
    val CARD_HOVER_BORDER = c(80, 200, 220, 255)
    val CARD_SELECTED_BORDER = c(100, 255, 150, 255)

    // Borders and dividers
    val BORDER_COLOR = c(50, 60, 90, 255)
    val BORDER_DARK = c(25, 30, 50, 255)
    val BORDER_HIGHLIGHT = c(60, 100, 180, 200)

    // Accent colors
    val ACCENT_BLUE = c(80, 200, 220, 255)
    val ACCENT_CYAN = c(60, 180, 255, 255)
    val ACCENT_PURPLE = c(160, 100, 255, 255)
    val ACCENT_GREEN = c(80, 255, 150, 255)
    val ACCENT_GOLD = c(255, 200, 80, 255)
    val ACCENT_RED = c(255, 80, 100, 255)
    val ACCENT_ORANGE = c(255, 160, 60, 255)
    val ACCENT_CRIMSON = c(180, 35, 50, 255)

    // Text colors
    val TEXT_PRIMARY = c(220, 230, 245, 255)
    val TEXT_SECONDARY = c(150, 160, 185, 255)
    val TEXT_DIM = c(90, 100, 125, 255)
    val TEXT_GOLD = c(255, 210, 80, 255)

    // Rank colors
    val RANK_FERRO = c(160, 160, 160, 255)
    val RANK_OURO = c(255, 200, 80, 255)
    val RANK_PLATINA = c(180, 220, 240, 255)
    val RANK_DIAMANTE = c(120, 200, 255, 255)
    val RANK_ESMERALDA = c(80, 220, 120, 255)
    val RANK_HEROI = c(200, 100, 255, 255)
    val RANK_MESTRE = c(255, 100, 120, 255)
    val RANK_GRANDE_MESTRE = c(255, 180, 60, 255)

    // Status colors
    val WIN_BG = c(20, 40, 30, 255)
    val WIN_ACCENT = c(80, 255, 150, 255)
    val LOSS_BG = c(40, 20, 25, 255)
    val LOSS_ACCENT = c(255, 80, 100, 255)
    val DRAW_ACCENT = c(200, 200, 200, 255)

    // ──────────────────────────────────────────────
    //  COLOR HELPERS
    // ──────────────────────────────────────────────

    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    /**
     * Only the lower bound is clamped, so amount must be non-negative to keep every channel in
     * 0..255. Alpha is kept as is. Example: darken(c(16, 20, 32), 12) gives (4, 8, 20).
     */
    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) - amount).coerceAtLeast(0)
        val g = (((color ushr 8) and 0xFF) - amount).coerceAtLeast(0)
        val b = ((color and 0xFF) - amount).coerceAtLeast(0)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Only the upper bound is clamped, so amount must be non-negative. Alpha is kept as is.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255)
        val g = (((color ushr 8) and 0xFF) + amount).coerceAtMost(255)
        val b = ((color and 0xFF) + amount).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun withAlpha(color: Int, alpha: Int): Int {
        // Alpha is masked to 8 bits, so 256 becomes 0.
        return (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)
    }

    fun rankColor(tierKey: String): Int {
        // The match ignores case but does not replace spaces. Unknown keys get TEXT_SECONDARY.
        return when (tierKey.lowercase()) {
            "ferro" -> RANK_FERRO
            "ouro" -> RANK_OURO
            "platina" -> RANK_PLATINA
            "diamante" -> RANK_DIAMANTE
            "esmeralda" -> RANK_ESMERALDA
            "heroi" -> RANK_HEROI
            "mestre" -> RANK_MESTRE
            "grande_mestre" -> RANK_GRANDE_MESTRE
            else -> TEXT_SECONDARY
        }
    }

    // ──────────────────────────────────────────────
    //  BACKGROUND
    // ──────────────────────────────────────────────

    fun drawDimBackground(ctx: class_332, width: Int, height: Int) {
        ctx.method_25294(0, 0, width, height, c(0, 0, 0, 120))
    }

    /**
     * Draws the standard Ranked panel with gradient header strip, accent borders, and shadow.
     */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, headerH: Int = 38, footerH: Int = 24) {
        // Main background fill
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)

        // Top border with gradient accent
        val topBarH = 2
        // The strip is w - 4 wide and starts at x + 2, so it runs exactly between the 2px left
        // accent bar and the 2px right shadow. When w is 4 or less the loop never runs, so the
        // division below never sees zero.
        val stripWidth = w - 4
        for (i in 0 until stripWidth) {
            // Progress goes from 0 up to (stripWidth - 1) / stripWidth, so the color starts at
            // (40, 80, 180) and only approaches (100, 180, 220) without reaching it.
            val progress = i.toFloat() / stripWidth
            val barColor = c(
                (40 + progress * 60).toInt(),
                (80 + progress * 100).toInt(),
                (180 + progress * 40).toInt(),
                200
            )
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + topBarH, barColor)
        }

        // Left accent bar
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)

        // Right and bottom shadow
        ctx.method_25294(x + w - 2, y, x + w, y + h, BORDER_DARK)
        // This is drawn after the left accent bar, so it covers the bottom 2px of that bar.
        ctx.method_25294(x, y + h - 2, x + w, y + h, BORDER_DARK)

        // Inner shadow (top-left)
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        // A 1px shadow with alpha 80, drawn just inside the top bar and the left accent bar.
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))

        // Header separator
        if (headerH > 0) {
            // A 1px divider on the last header row, inset 3px to clear the side borders. Zero or
            // negative headerH skips it.
            ctx.method_25294(x + 3, y + headerH - 1, x + w - 3, y + headerH, BORDER_COLOR)
        }

        // Footer separator
        if (footerH > 0) {
            // This sits one row above the footer area. Example: h = 200 and footerH = 24 put it at
            // y + 175.
            ctx.method_25294(x + 3, y + h - footerH - 1, x + w - 3, y + h - footerH, BORDER_COLOR)
        }
    }

    /**
     * Draws a gradient header strip within the panel.
     */
    fun drawHeaderGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 36) {
        // Alpha rises from 200 toward 255 but never reaches it. With rows = 36 the last row is 200
        // + 53 = 253. rows = 0 draws nothing and never divides.
        for (row in 0 until rows) {
            val p = row.toFloat() / rows
            val color = c(
                12,
                16,
                28,
                200 + (p * 55).toInt()
            )
            ctx.method_25294(x + 2, y + row, x + w - 2, y + row + 1, color)
        }
    }

    /**
     * Draws a subtle gradient footer strip.
     */
    fun drawFooterGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 22) {
        // Same alpha ramp as the header on a darker base, getting more opaque further down. The
        // 2px insets match the panel border.
        for (row in 0 until rows) {
            val p = row.toFloat() / rows
            val color = c(
                8,
                10,
                18,
                200 + (p * 55).toInt()
            )
            ctx.method_25294(x + 2, y + row, x + w - 2, y + row + 1, color)
        }
    }

    // ──────────────────────────────────────────────
    //  COMPONENTS
    // ──────────────────────────────────────────────

    /**
     * Draws a 1px border box (outline only).
     */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)                     // top
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)             // bottom
        ctx.method_25294(x, y, x + 1, y + h, color)                     // left
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)             // right
    }

    /**
     * Draws a styled section container with background and border.
     */
    fun drawSectionBox(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, SECTION_BG)
        drawBorder(ctx, x, y, w, h, BORDER_COLOR)
    }

    /**
     * Draws a styled small button with hover state. Returns true if hovered.
     */
    fun drawSmallButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        text: String,
        mx: Int,
        my: Int
    ): Boolean {
        // The ranges are half-open, so the right and bottom edges match the filled rectangle and
        // two adjacent buttons never both report hover.
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) c(28, 34, 50, 255) else c(16, 20, 32, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        if (hov) {
            // Subtle bottom shadow
            ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 12))
        }
        // The border segments skip the four corner pixels, which gives a clipped-corner look. The
        // bottom and right edges are darkened by 20, so ACCENT_BLUE becomes (60, 180, 200).
        val bc = if (hov) ACCENT_BLUE else BORDER_DARK
        // Borda com cantos arredondados visualmente (shadow de 1px nos cantos)
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, bc)              // top
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(bc, 20))     // bottom shadow
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, bc)              // left
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(bc, 20))     // right shadow
        // Highlight interno no topo
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))
        // The text is centered on x + w / 2. (h - 8) / 2 centers an 8px-tall line, so h = 20 gives
        // y + 6.
        ctx.method_27534(
            tr,
            class_2561.method_43470(text),
            x + w / 2,
            y + (h - 8) / 2,
            if (hov) TEXT_PRIMARY else TEXT_SECONDARY
        )
        return hov
    }

    /**
     * Draws a styled accent button. Returns true if hovered.
     */
    fun drawAccentButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        text: String,
        mx: Int,
        my: Int,
        accent: Int
    ): Boolean {
        // Same half-open hover test as drawSmallButton. Only hover is returned, so click handling
        // stays with the caller.
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) c(24, 30, 48, 255) else c(14, 18, 30, 255)
        // Fill interno
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Shadow inferior
        ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 18))
        // Borda accent (1px em todos os lados)
        drawBorder(ctx, x, y, w, h, accent)
        // Highlight sutil no topo
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 25))
        // Texto centralizado
        ctx.method_27534(
            tr,
            class_2561.method_43470(text),
            x + w / 2,
            y + (h - 8) / 2,
            if (hov) lighten(accent, 30) else accent
        )
        return hov
    }

    /**
     * Draws a styled disabled button.
     */
    fun drawDisabledButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String) {
        // There are no mouse arguments and no return value, so this button never reports hover.
        val bg = c(12, 14, 22, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        drawBorder(ctx, x, y, w, h, c(30, 35, 50, 255))
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2, TEXT_DIM)
    }

    /**
     * Draws a styled progress bar.
     */
    fun drawProgressBar(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        progress: Float,
        barColor: Int,
        bgColor: Int = c(20, 24, 36, 255)
    ) {
        ctx.method_25294(x, y, x + w, y + h, bgColor)
        drawBorder(ctx, x, y, w, h, BORDER_DARK)
        // The fill is measured against the interior (w - 2), and progress is clamped to 0..1.
        // Example: w = 102 at 0.5 gives 50px. Anything under 1px truncates to 0, and nothing is
        // drawn.
        val fillW = ((w - 2) * progress.coerceIn(0f, 1f)).toInt()
        if (fillW > 0) {
            ctx.method_25294(x + 1, y + 1, x + 1 + fillW, y + h - 1, barColor)
            // Inner glow
            ctx.method_25294(x + 1, y + 1, x + 1 + fillW, y + 2, lighten(barColor, 40))
        }
    }

    /**
     * Maps a tier and division to the name of its badge sprite file.
     *
     * Sub-tier per division:
     *   div 1-2 → 1
     *   div 3-4 → 2
     *   div 5+  → 3
     *
     * Ferro   → bronze1/2/3
     * Ouro    → silver1/2/3
     * Platina → gold1/2/3
     * Diamante → diamond1/2/3
     * Esmeralda → master1/2/3
     * Heroi   → champion1  (no division)
     * Mestre  → champion2  (no division)
     * Grande Mestre → legend (no division)
     */
    private fun atlasBadgeKey(tierKey: String, division: Int): String {
        // Spaces become underscores so "Grande Mestre" matches "grande_mestre". Unknown tiers fall
        // back to "bronze1".
        val tier = tierKey.lowercase().replace(" ", "_")
        // A division of zero or below falls into "1". The sub-tier is ignored for heroi, mestre
        // and grande_mestre.
        val subTier = when {
            division <= 2 -> "1"
            division <= 4 -> "2"
            else          -> "3"
        }
        return when (tier) {
            "ferro"         -> "bronze$subTier"
            "ouro"          -> "silver$subTier"
            "platina"       -> "gold$subTier"
            "diamante"      -> "diamond$subTier"
            "esmeralda"     -> "master$subTier"
            "heroi"         -> "champion1"
            "mestre"        -> "champion2"
            "grande_mestre" -> "legend"
            else            -> "bronze1"
        }
    }

    /**
     * Tamanhos nativos (largura x altura em pixels) de cada tag de rank.
     * Usados para preservar o aspect ratio ao desenhar na tela.
     */
    private val RANK_TAG_SIZES: Map<String, Pair<Int, Int>> = mapOf(
        "ferro"          to (35 to 9),   "ferro_1"    to (43 to 9),   "ferro_2"    to (47 to 9),
        "ferro_3"        to (51 to 9),   "ferro_4"    to (49 to 9),   "ferro_5"    to (45 to 9),
        "ouro"           to (31 to 9),   "ouro_1"     to (39 to 9),   "ouro_2"     to (43 to 9),
        "ouro_3"         to (47 to 9),   "ouro_4"     to (45 to 9),   "ouro_5"     to (41 to 9),
        "platina"        to (46 to 9),   "platina_1"  to (54 to 9),   "platina_2"  to (58 to 9),
        "platina_3"      to (62 to 9),   "platina_4"  to (60 to 9),   "platina_5"  to (56 to 9),
        "diamante"       to (52 to 9),   "diamante_1" to (60 to 9),   "diamante_2" to (64 to 9),
        "diamante_3"     to (68 to 9),   "diamante_4" to (66 to 9),   "diamante_5" to (62 to 9),
        "esmeralda"      to (58 to 9),   "esmeralda_1" to (66 to 9),  "esmeralda_2" to (70 to 9),
        "esmeralda_3"    to (74 to 9),   "esmeralda_4" to (72 to 9),  "esmeralda_5" to (68 to 9),
        "heroi"          to (34 to 9),
        "mestre"         to (41 to 9),
        "grande_mestre"  to (87 to 9),
        "semclassificacao" to (100 to 9),
    )

    /**
     * Retorna a largura de exibição (em pixels de tela) para uma tag de rank
     * dado o `displayHeight` desejado, preservando o aspect ratio original.
     */
    fun rankTagWidth(tagKey: String, displayHeight: Int): Int {
        // Only the case is normalized here; spaces are not turned into underscores as in
        // drawRankBadge, so callers must pass the underscore form.
        val sizes = RANK_TAG_SIZES[tagKey.lowercase()] ?: (50 to 9)
        val (nativeW, nativeH) = sizes
        // The result is truncated toward zero. For example, "ferro_3" (51x9) at height 18 gives
        // 102, and "platina" (46x9) at height 10 gives 51.11, which becomes 51. Unknown keys use
        // 50x9.
        return (nativeW.toFloat() / nativeH * displayHeight).toInt()
    }

    /**
     * Draws a ranked tag image as a styled badge.
     * Os arquivos se chamam `ferro_1.png`, `ouro_2.png`, `platina_3.png`, etc.
     * O `tierKey` já traz a divisão no nome (ex: "ferro_1") e é usado como nome do arquivo.
     *
     * @param ctx              DrawContext
     * @param tierKey          Chave da tag (ex: "ferro_1", "platina", "mestre")
     * @param x                Posição X na tela
     * @param y                Posição Y na tela
     * @param displayHeight    Altura de exibição em pixels (default 18px)
     *                         A largura é calculada automaticamente para preservar o aspect ratio.
     * @return                 A largura de exibição usada (para alinhamento na linha)
     */
    fun drawRankBadge(
        ctx: class_332,
        tierKey: String,
        x: Int,
        y: Int,
        displayHeight: Int = 18
    ): Int {
        // The normalized key is both the size lookup and the texture file name. A key missing from
        // RANK_TAG_SIZES still builds its own file path, with only the size falling back.
        val key = tierKey.lowercase().replace(" ", "_")
        val sizes = RANK_TAG_SIZES[key] ?: (50 to 9)
        val (nativeW, nativeH) = sizes
        // This must stay the same computation as rankTagWidth, so callers can lay out a row before
        // drawing it.
        val displayWidth = (nativeW.toFloat() / nativeH * displayHeight).toInt()
        val texId = class_2960.method_60655("lean-gts", "textures/ui/ranked/$key.png")
        // drawTexture: texture, x, y, width, height, u, v, regionW, regionH, texW, texH
        ctx.method_25293(
            texId,
            x, y,
            displayWidth.toInt(), displayHeight.toInt(),
            0f, 0f,
            nativeW.toInt(), nativeH.toInt(),
            nativeW.toInt(), nativeH.toInt()
        )
        return displayWidth
    }

    /**
     * Draws a small atlas badge icon (16×16px by default) at the given position.
     * Use this inside rank rows, match history rows, and compact displays.
     *
     * @param ctx    DrawContext
     * @param tierKey  Tier key (ex: "ferro", "platina", "mestre")
     * @param division Division number — used to select bronze1/2/3 variant
     * @param x, y   Screen position (top-left)
     * @param size   Rendered size in pixels (default 16)
     */
    fun drawAtlasBadge(
        ctx: class_332,
        tierKey: String,
        division: Int,
        x: Int,
        y: Int,
        size: Int = 16
    ) {
        val badgeFile = atlasBadgeKey(tierKey, division)
        val texId = class_2960.method_60655("lean-gts", "textures/ui/ranked/badge/$badgeFile.png")
        // Because the declared texture size equals the drawn size, the region always spans the
        // full image, whatever its real resolution.
        ctx.method_25290(
            texId,
            x, y,
            0f, 0f,
            size.toInt(), size.toInt(),
            size.toInt(), size.toInt(),   // texture size = size param
        )
    }

    /**
     * Draws the trophy icon at the given position.
     */
    fun drawTrophy(ctx: class_332, x: Int, y: Int, size: Int = 16) {
        val texId = class_2960.method_60655("lean-gts", "textures/ui/ranked/badge/trophy.png")
        ctx.method_25290(
            texId,
            x, y,
            0f, 0f,
            size.toInt(), size.toInt(),
            size.toInt(), size.toInt(),
        )
    }

    /**
     * Draws the valor (honor) icon at the given position.
     */
    fun drawValor(ctx: class_332, x: Int, y: Int, size: Int = 16) {
        val texId = class_2960.method_60655("lean-gts", "textures/ui/ranked/badge/valor.png")
        ctx.method_25290(
            texId,
            x, y,
            0f, 0f,
            size.toInt(), size.toInt(),
            size.toInt(), size.toInt(),
        )
    }

    /**
     * Plays a UI click sound.
     */
    fun playClick() {
        val sm = class_310.method_1551().method_1483()
        sm.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /**
     * Formats a string to title case (first letter of each word uppercase).
     * Ex: "queague" -> "Queague", "roleta_prestigio" -> "Roleta Prestigio"
     */
    fun titleCase(text: String): String {
        // The whole string is lowercased first, so "PvP_MODE" becomes "Pvp Mode". Doubled
        // separators leave empty words, so the spacing is kept.
        return text.replace("_", " ").lowercase()
            .split(" ").joinToString(" ") { word ->
                word.replaceFirstChar { it.uppercase() }
            }
    }

    /**
     * Formats the time elapsed since a timestamp (epoch ms) as a short string.
     * Ex: one hour ago -> "1h"
     */
    fun formatTimeAgo(timestampMs: Long): String {
        val now = System.currentTimeMillis()
        // Each unit is floored by integer division, and only the largest nonzero unit is shown: 90
        // minutes gives "1h". A timestamp 2 hours in the future gives -7200 seconds, -120 minutes
        // and -2 hours, so every check fails and it returns "-7200s".
        val diff = now - timestampMs
        val seconds = diff / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        return when {
            days > 0 -> "${days}d"
            hours > 0 -> "${hours}h"
            minutes > 0 -> "${minutes}m"
            else -> "${seconds}s"
        }
    }

    /**
     * Formats an Elo change, prefixing gains with "+".
     */
    fun formatEloChange(change: Int): String {
        // Zero prints as "0" with no sign. Negative values carry their own "-".
        return if (change > 0) "+$change" else "$change"
    }
}
