package com.veldanix.battlefactory.client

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
 * Shared visual component library for all Battle Factory screens.
 * Provides consistent panel styles, buttons, borders, section boxes,
 * color constants, and utility drawing functions.
 */
@Environment(EnvType.CLIENT)
object BattleFactoryStyleKit {

    // ═══════════════════════════════════════════════
    //  COLOR PALETTE
    // ═══════════════════════════════════════════════

    // Base panel backgrounds — deep blue-blacks
    val PANEL_BG = c(10, 12, 18, 252)
    val PANEL_BG_DARK = c(6, 8, 14, 255)
    val HEADER_BG = c(15, 18, 30, 255)
    val SECTION_BG = c(14, 16, 24, 255)

    // Interactive card/button backgrounds
    val CARD_BG = c(20, 24, 36, 255)
    val CARD_HOVER_BG = c(28, 34, 50, 255)
    val CARD_BORDER = c(40, 50, 70, 255)
    val CARD_HOVER_BORDER = c(80, 200, 220, 255)
    val CARD_SELECTED_BORDER = c(100, 255, 150, 255)

    // Borders — cyan-steel tones
    val BORDER_COLOR = c(50, 60, 90, 255)
    val BORDER_DARK = c(25, 30, 50, 255)
    val BORDER_HIGHLIGHT = c(60, 100, 180, 200)

    // Accent colors — cyan/electric theme
    val ACCENT_ORANGE = c(255, 160, 60, 255)
    /**
     * Same value as ACCENT_CYAN, CARD_HOVER_BORDER and FLOOR_CURRENT. Changing one does not change
     * the others.
     */
    val ACCENT_WARM = c(80, 200, 220, 255)       // teal accent
    val ACCENT_CRIMSON = c(180, 35, 50, 255)
    val ACCENT_GREEN = c(80, 255, 150, 255)      // bright green success
    val ACCENT_GOLD = c(255, 200, 80, 255)
    val ACCENT_CYAN = c(80, 200, 220, 255)       // cyan accent
    val ACCENT_PURPLE = c(160, 100, 255, 255)    // electric purple
    val ACCENT_RED = c(255, 80, 100, 255)

    // Text colors — cool tones
    val TEXT_PRIMARY = c(220, 230, 245, 255)     // cool white
    val TEXT_SECONDARY = c(150, 160, 185, 255)   // muted blue-grey
    val TEXT_DIM = c(90, 100, 125, 255)           // dim slate
    val TEXT_GOLD = c(255, 210, 80, 255)          // warm gold

    // Special states
    val LOCKED_OVERLAY = c(0, 0, 0, 160)

    // Run floor state colors
    val FLOOR_CLEARED = c(80, 255, 150, 255)
    val FLOOR_CURRENT = c(80, 200, 220, 255)
    val FLOOR_UPCOMING = c(25, 30, 50, 255)

    // Stat colors
    val STAT_HP = c(255, 100, 100, 255)
    val STAT_ATK = c(255, 160, 80, 255)
    val STAT_DEF = c(255, 220, 80, 255)
    val STAT_SPA = c(100, 160, 255, 255)
    val STAT_SPD = c(120, 220, 120, 255)
    val STAT_SPE = c(255, 130, 180, 255)

    // Dropdown panel colors
    val DROPDOWN_BG = c(12, 14, 22, 250)
    val DROPDOWN_BORDER = c(40, 55, 90, 255)
    val DROPDOWN_HOVER = c(24, 32, 52, 255)

    // ═══════════════════════════════════════════════
    //  COLOR HELPERS
    // ═══════════════════════════════════════════════

    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int {
        // Each channel is masked to 8 bits, so out-of-range values wrap instead of clamping: 256
        // becomes 0 and -1 becomes 255. Example: c(255, 160, 60) packs to 0xFFFFA03C.
        return ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)
    }

    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        // Clamps at 0 and keeps alpha. The clamp covers only the low end, so amount is expected to
        // be non-negative. Example: darken(c(16, 20, 32), 12) gives (4, 8, 20).
        val r = maxOf(0, ((color ushr 16) and 0xFF) - amount)
        val g = maxOf(0, ((color ushr 8) and 0xFF) - amount)
        val b = maxOf(0, (color and 0xFF) - amount)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        // Clamps at 255 and keeps alpha. Example: lighten(c(16, 20, 32), 15) gives (31, 35, 47).
        val r = minOf(255, ((color ushr 16) and 0xFF) + amount)
        val g = minOf(255, ((color ushr 8) and 0xFF) + amount)
        val b = minOf(255, (color and 0xFF) + amount)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ═══════════════════════════════════════════════
    //  BACKGROUND OVERLAY
    // ═══════════════════════════════════════════════

    fun drawDimBackground(ctx: class_332, width: Int, height: Int) {
        ctx.method_25294(0, 0, width, height, c(0, 0, 0, 90))
    }

    // ═══════════════════════════════════════════════
    //  PANEL DRAWING
    // ═══════════════════════════════════════════════

    /** Draws the standard Battle Factory panel with gradient top bar, header separator, and footer separator. */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, headerH: Int = 38, footerH: Int = 24) {
        // Main background
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)

        // Gradient top bar — deep azure to lighter blue to cyan
        val barW = w - 4
        for (i in 0 until barW) {
            // t runs from 0 to just under 1, so the colour heads toward (100, 180, 220) without
            // reaching it. With barW = 100, column 50 gives (70, 130, 200). When w is 4 or less,
            // the loop is skipped, which also avoids dividing by zero.
            val t = i.toFloat() / barW
            val br = (40f + t * 60f).toInt()
            val bg = (80f + t * 100f).toInt()
            val bb = (180f + t * 40f).toInt()
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2, c(br, bg, bb, 200))
        }

        // Left accent stripe
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)

        // Right border darker
        ctx.method_25294(x + w - 2, y, x + w, y + h, BORDER_DARK)

        // Bottom border
        ctx.method_25294(x, y + h - 2, x + w, y + h, BORDER_DARK)

        // Subtle inner shadow at top and left
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))

        // Header separator line
        if (headerH > 0) {
            // Drawn on the last header row, y + headerH - 1, so it stays inside the header. A
            // headerH of 0 skips it.
            ctx.method_25294(x + 3, y + headerH - 1, x + w - 3, y + headerH, BORDER_COLOR)
        }

        // Footer separator
        if (footerH > 0) {
            // Sits one row above the footer area.
            ctx.method_25294(x + 3, y + h - footerH - 1, x + w - 3, y + h - footerH, BORDER_COLOR)
        }
    }

    /** Draws a section header bar with gradient fill. */
    fun drawHeaderGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 36) {
        for (dy in 0 until rows) {
            // Alpha rises from 200 to just below 255. With 36 rows, the last row is 200 + 53 =
            // 253. When rows is 0, nothing is drawn.
            val t = dy.toFloat() / rows
            ctx.method_25294(x + 2, y + dy, x + w - 2, y + dy + 1, c(12, 16, 28, 200 + (t * 55).toInt()))
        }
    }

    /** Draws a footer with gradient. */
    fun drawFooterGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 22) {
        for (dy in 0 until rows) {
            val t = dy.toFloat() / rows
            ctx.method_25294(x + 2, y + dy, x + w - 2, y + dy + 1, c(8, 10, 18, 200 + (t * 55).toInt()))
        }
    }

    // ═══════════════════════════════════════════════
    //  BUTTON DRAWING
    // ═══════════════════════════════════════════════

    /** Draws a small utility button (Home, Close, etc). Returns true if hovered. */
    fun drawSmallButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                        text: String, mx: Int, my: Int): Boolean {
        // Half-open ranges exclude the right and bottom edges, so the hit area matches the filled
        // w by h rectangle.
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) c(28, 34, 50, 255) else c(16, 20, 32, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)

        // Darker bottom strip on hover
        if (hov) {
            // Drawn after the fill so it overwrites the fill's bottom rows.
            ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 12))
        }

        // Border
        val bc = if (hov) ACCENT_WARM else BORDER_DARK
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, bc)
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(bc, 20))
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, bc)
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(bc, 20))

        // Top highlight
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))

        // x + w / 2 is the horizontal midpoint. (h - 8) / 2 offsets text 8 px tall, so h = 20
        // places it 6 px down.
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2,
            if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    /** Draws a large action button with full border. Returns true if hovered. */
    fun drawAccentButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                         text: String, mx: Int, my: Int, accent: Int): Boolean {
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) c(24, 30, 48, 255) else c(14, 18, 30, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)

        // Darker strip at bottom
        ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 18))

        // Accent border
        drawBorder(ctx, x, y, w, h, accent)

        // Top shine
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 25))

        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2,
            if (hov) lighten(accent, 30) else accent)
        return hov
    }

    /** Draws a disabled/locked button. */
    fun drawDisabledButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String) {
        val bg = c(12, 14, 22, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        drawBorder(ctx, x, y, w, h, c(30, 35, 55, 255))
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2, TEXT_DIM)
    }

    // ═══════════════════════════════════════════════
    //  BORDER & SECTION HELPERS
    // ═══════════════════════════════════════════════

    /** Draws a 1px border around a rectangle. */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)             // top
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)     // bottom
        ctx.method_25294(x, y, x + 1, y + h, color)             // left
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)     // right
    }

    /** Draws a bordered section box. */
    fun drawSectionBox(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, SECTION_BG)
        drawBorder(ctx, x, y, w, h, BORDER_COLOR)
    }

    /** Draws a styled dropdown button that opens on click. Returns true if hovered. */
    fun drawDropdownButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                           text: String, mx: Int, my: Int, isOpen: Boolean): Boolean {
        val hov = mx in x until x + w && my in y until y + h
        // The open state takes precedence over hover.
        val bg = if (isOpen) c(22, 28, 44, 255) else if (hov) c(20, 26, 42, 255) else CARD_BG
        ctx.method_25294(x, y, x + w, y + h, bg)
        drawBorder(ctx, x, y, w, h, if (hov || isOpen) ACCENT_WARM else BORDER_DARK)
        // Truncate text to fit within button (leaving room for arrow)
        var displayText = text
        val maxTextW = w - 14
        // Stops at two characters so some text always remains. The ".." is appended after
        // measuring, so its width is not counted in maxTextW, which reserves 14 px because the
        // arrow sits at w - 10.
        while (tr.method_1727(displayText) > maxTextW && displayText.length > 2) {
            displayText = displayText.dropLast(1)
        }
        // ".." is added only when characters were actually dropped.
        if (displayText != text) displayText = displayText + ".."
        ctx.method_51433(tr, displayText, x + 4, y + 3, TEXT_PRIMARY, true)
        // Dropdown arrow
        ctx.method_51433(tr, if (isOpen) "\u25B2" else "\u25BC", x + w - 10, y + 3, TEXT_DIM, false)
        return hov
    }

    /**
     * Draws an open dropdown list below a button. Returns the hovered option index or -1.
     * [options] the list of display strings. [selectedIdx] current selection highlight.
     */
    fun drawDropdownMenu(ctx: class_332, tr: class_327, mx: Int, my: Int,
                         options: Array<String>, x: Int, y: Int, w: Int, selectedIdx: Int): Int {
        // Draw above all other content
        ctx.method_51448().method_22903()
        // The push above and the pop at the end must stay paired. Both run unconditionally, so an
        // early return between them would leave the Z offset on the stack. The 300 lift draws the
        // menu over earlier content.
        ctx.method_51448().method_46416(0f, 0f, 300f) // Z-translate for stacking
        val itemH = 14
        // Example: 5 options give 70 px. With no options, the shadow and border still draw at zero
        // height, and the method returns -1.
        val totalH = options.size * itemH

        // Drop shadow behind dropdown (1px around)
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + totalH + 1, c(0, 0, 0, 200))

        // Dropdown background
        ctx.method_25294(x, y, x + w, y + totalH, DROPDOWN_BG)
        drawBorder(ctx, x, y, w, totalH, DROPDOWN_BORDER)

        // Rows do not overlap, so at most one index can match.
        var hoveredIdx = -1
        for (i in options.indices) {
            val itemY = y + i * itemH
            val hov = mx in x until x + w && my in itemY until itemY + itemH
            if (hov) {
                hoveredIdx = i
                ctx.method_25294(x + 1, itemY, x + w - 1, itemY + itemH, DROPDOWN_HOVER)
            }
            val isSelected = i == selectedIdx
            // Gold for the selected item wins over the hover colour. A selectedIdx outside the
            // list, such as -1, highlights nothing.
            val textColor = if (isSelected) ACCENT_GOLD else if (hov) TEXT_PRIMARY else TEXT_SECONDARY
            ctx.method_51433(tr, options[i], x + 4, itemY + 3, textColor, true)
            // Gold left accent bar for selected item
            if (isSelected) {
                ctx.method_25294(x + 1, itemY, x + 3, itemY + itemH, ACCENT_GOLD)
            }
            // Separator between options
            if (i < options.size - 1) {
                // Skipped after the last item so it does not sit on the bottom border.
                ctx.method_25294(x + 4, itemY + itemH - 1, x + w - 4, itemY + itemH, c(50, 44, 32, 100))
            }
        }
        ctx.method_51448().method_22909()
        return hoveredIdx
    }

    /** Plays a UI click sound. */
    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1f))
    }

    /** Replaces underscores with spaces, lowercases, and capitalizes the first letter of each word. */
    fun titleCase(text: String): String {
        // Splits on single spaces, so repeated spaces or underscores leave empty words in place.
        // Example: "HIGH_JUMP_KICK" becomes "High Jump Kick".
        return text.replace("_", " ").lowercase().split(" ").joinToString(" ") {
            it.replaceFirstChar { c -> c.uppercase() }
        }
    }

    /** Formats an item ID like "lean-gts:broken_pokeball" -> "Broken Pokeball". */
    fun formatItem(raw: String): String {
        // With no colon, the whole string is kept.
        val name = raw.substringAfter(":")
        return titleCase(name)
    }

    /** Formats a move name like "high jump kick" -> "High Jump Kick". */
    fun formatMove(raw: String): String {
        return titleCase(raw)
    }

    // ═══════════════════════════════════════════════
    //  ICON DRAWING
    // ═══════════════════════════════════════════════

    /** Draws star icons for a rank tier. */
    fun drawStars(ctx: class_332, tier: Int, x: Int, y: Int, size: Int = 7) {
        // Each tier needs its own texture file star_<tier>.png. Stars are spaced size + 2 apart,
        // so 9 px at the default size.
        if (tier <= 0) return
        val starTex = class_2960.method_60655("lean-gts",
            "textures/ui/ranks/star_${tier}.png")
        for (i in 0 until tier) {
            ctx.method_25290(starTex, x + i * (size + 2), y, 0f, 0f, size, size, size, size)
        }
    }

    /** Rank tier by position: 4 for 1st, 3 for 2–3, 2 for 4–10, 1 for 11–50, otherwise 0. */
    fun getRankTier(position: Int): Int = when {
        // Upper bounds are exclusive. Zero, negative positions and 51 and above all yield 0.
        position in 1 until 2 -> 4
        position in 2 until 4 -> 3
        position in 4 until 11 -> 2
        position in 11 until 51 -> 1
        else -> 0
    }
}
