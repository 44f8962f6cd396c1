/*
 * Supplies the shared palette and drawing routines for the claim screens. Colors are packed into
 * ARGB ints by c, shifted by darken and lighten, and passed as rectangle corners plus color to the
 * supplied draw context. The composite helpers (card, button, chip, progress bar) build on
 * drawBorder and the palette constants, so the object keeps no mutable state and its calls can
 * come in any order within a frame. drawSmallButton also does its own mouse hit test and returns
 * the result.
 */
package com.veldanix.claim.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * Serve como a "linguagem visual" compartilhada das telas de claim
 * (cores, retângulos, borda, botão, card).
 */
@Environment(EnvType.CLIENT)
object ClaimStyleKit {

    // ── Raw color helper ──
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    /**
     * Subtracts amt from each RGB channel, clamping at 0 and keeping alpha as is. For example,
     * darken(TYPE_TOWN, 150) turns (80, 160, 255) into (0, 10, 105).
     */
    fun darken(color: Int, amt: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) - amt).coerceAtLeast(0)
        val g = (((color ushr 8) and 0xFF) - amt).coerceAtLeast(0)
        val b = ((color and 0xFF) - amt).coerceAtLeast(0)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Mirror of darken, clamping at 255. For example, lighten(CARD_HOVER, 15) gives (45, 55, 45),
     * which is the highlight line drawn on hovered buttons.
     */
    fun lighten(color: Int, amt: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) + amt).coerceAtMost(255)
        val g = (((color ushr 8) and 0xFF) + amt).coerceAtMost(255)
        val b = ((color and 0xFF) + amt).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ── Backgrounds ──
    val PANEL_BG        = c(14, 18, 14, 252)
    val PANEL_DARK      = c(8, 12, 8, 255)
    val HEADER_BG       = c(20, 30, 22, 255)
    val SECTION_BG      = c(18, 24, 18, 255)
    val CARD_BG         = c(22, 28, 22, 255)
    val CARD_HOVER      = c(30, 40, 30, 255)
    val CARD_SEL        = c(26, 44, 26, 255)

    // ── Borders ──
    val BORDER          = c(55, 90, 55, 255)
    val BORDER_BRIGHT   = c(90, 200, 90, 255)
    val BORDER_DIM      = c(28, 42, 28, 255)

    // ── Accents ──
    val ACCENT_GREEN    = c(90, 240, 90, 255)
    val ACCENT_LIME     = c(160, 255, 90, 255)
    val ACCENT_YELLOW   = c(255, 230, 80, 255)
    val ACCENT_RED      = c(240, 65, 65, 255)
    val ACCENT_ORANGE   = c(255, 170, 60, 255)
    val ACCENT_CYAN     = c(80, 220, 255, 255)

    // ── Text ──
    val TEXT_PRIMARY    = c(240, 250, 240, 255)
    val TEXT_SECONDARY  = c(190, 215, 190, 255)
    val TEXT_DIM        = c(110, 145, 110, 255)
    val TEXT_GOLD       = c(255, 215, 80, 255)

    // ── Type colors ──
    val TYPE_BASIC          = c(80, 180, 100, 255)
    val TYPE_TOWN           = c(80, 160, 255, 255)
    val TYPE_ADMIN          = c(240, 65, 65, 255)
    val TYPE_SUBDIVISION    = c(255, 170, 60, 255)

    // ── Map ──
    val MAP_BG      = c(8, 10, 8, 255)
    val MAP_GRID    = c(35, 50, 35, 255)
    /**
     * Chunk fills use low alpha (45 to 110) so the map grid shows through them, while the matching
     * borders are nearly opaque.
     */
    val CHUNK_OWN_FILL      = c(80, 180, 100, 55)
    val CHUNK_OWN_BORDER    = c(80, 180, 100, 200)
    val CHUNK_OTHER_FILL    = c(210, 80, 50, 45)
    val CHUNK_OTHER_BORDER  = c(220, 140, 50, 180)
    val CHUNK_ADMIN_FILL    = c(180, 40, 180, 50)
    val CHUNK_ADMIN_BORDER  = c(200, 80, 200, 200)
    val CHUNK_HOVER         = c(255, 255, 255, 55)
    val CHUNK_SEL_FILL      = c(80, 190, 255, 110)
    val CHUNK_SEL_BORDER    = c(80, 220, 255, 230)

    // ── Popup ──
    val POPUP_BG        = c(22, 28, 22, 248)
    val POPUP_BORDER    = c(90, 230, 90, 255)

    // ── Tabs ──
    val TAB_ACTIVE  = c(40, 80, 40, 255)
    val TAB_HOVER   = c(30, 50, 30, 255)
    val TAB_IDLE    = c(20, 30, 20, 200)

    // ── Drawing helpers ──

    fun drawDimBg(ctx: class_332, w: Int, h: Int) {
        // Alpha 100 of 255 darkens whatever lies behind the screen without hiding it.
        ctx.method_25294(0, 0, w, h, c(0, 0, 0, 100))
    }

    /**
     * Layers are drawn in order and each covers the one before it. The background comes first,
     * then the bright left edge, then the dim right and bottom edges, which overwrite the
     * background's outer pixels.
     */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        // Left border bright
        ctx.method_25294(x, y, x + 2, y + h, BORDER_BRIGHT)
        // Right + bottom border dim
        ctx.method_25294(x + w - 2, y, x + w, y + h, BORDER_DIM)
        ctx.method_25294(x, y + h - 2, x + w, y + h, BORDER_DIM)
        // Gradient top strip
        val sw = w - 4
        // One-pixel columns span the width between the 2-pixel side borders. p runs from 0 toward
        // 1, so the color moves from (40, 120, 40) toward (90, 200, 90). When w is 4 or less the
        // range is empty and nothing divides by sw.
        for (i in 0 until sw) {
            val p = i.toFloat() / sw
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2,
                c((40 + p * 50).toInt(), (120 + p * 80).toInt(), (40 + p * 50).toInt(), 200))
        }
        // Inner shadow
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 70))
    }

    /**
     * Four 1-pixel strips that lie inside the w×h box. The corner pixels are painted twice.
     */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean, selected: Boolean) {
        // Selection outranks hover for both the fill and the border color.
        val bg = when { selected -> CARD_SEL; hovered -> CARD_HOVER; else -> CARD_BG }
        ctx.method_25294(x, y, x + w, y + h, bg)
        val bc = when { selected -> BORDER_BRIGHT; hovered -> BORDER; else -> BORDER_DIM }
        drawBorder(ctx, x, y, w, h, bc)
        // A 2-pixel green stripe on the left edge, kept inside the top and bottom border rows.
        if (selected) ctx.method_25294(x, y + 1, x + 2, y + h - 1, ACCENT_GREEN)
    }

    fun drawSmallButton(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int,
        accent: Int = BORDER_BRIGHT
    ): Boolean {
        // The half-open ranges exclude x + w and y + h, which matches the pixels the rectangles
        // cover.
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) CARD_HOVER else CARD_BG
        // The fill is inset by 1 so it stays inside the border that drawBorder paints on the outer
        // pixels.
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        drawBorder(ctx, x, y, w, h, if (hov) accent else BORDER_DIM)
        // Top highlight line
        if (hov) ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))
        // The label is centered on x + w / 2. The vertical offset assumes 8-pixel text, so h = 14
        // places it at y + 3.
        ctx.method_27534(tr, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2,
            if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    fun drawSectionHeader(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, label: String) {
        ctx.method_25294(x, y, x + w, y + 12, SECTION_BG)
        ctx.method_25294(x, y + 11, x + w, y + 12, BORDER)
        ctx.method_51433(tr, label, x + 4, y + 2, TEXT_DIM, false)
    }

    fun drawTypeChip(ctx: class_332, tr: class_327, x: Int, y: Int, type: String) {
        val col = typeColor(type)
        // Only the first letter is capitalized, so "SUBDIVISION" becomes "Subdivision".
        val lbl = type.lowercase().replaceFirstChar { it.uppercase() }
        // Adds 4 pixels of padding on each side of the measured text width.
        val tw = tr.method_1727(lbl) + 8
        // The fill is the type color darkened by 150. For example, TYPE_ADMIN (240, 65, 65)
        // becomes (90, 0, 0).
        ctx.method_25294(x, y, x + tw, y + 11, darken(col, 150))
        drawBorder(ctx, x, y, tw, 11, col)
        ctx.method_51433(tr, lbl, x + 4, y + 2, col, false)
    }

    /**
     * Matching ignores case, and any unknown or empty type falls back to TYPE_BASIC.
     */
    fun typeColor(type: String): Int = when (type.uppercase()) {
        "ADMIN"        -> TYPE_ADMIN
        "TOWN"         -> TYPE_TOWN
        "SUBDIVISION"  -> TYPE_SUBDIVISION
        else           -> TYPE_BASIC
    }

    fun drawProgressBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Float, color: Int) {
        ctx.method_25294(x, y, x + w, y + h, SECTION_BG)
        drawBorder(ctx, x, y, w, h, BORDER_DIM)
        // The fraction is clamped to 0..1 and scaled to the inner width. For example, w = 102 with
        // 0.5 gives 50 filled pixels, and 0 draws no fill.
        val filled = ((w - 2) * fraction.coerceIn(0f, 1f)).toInt()
        if (filled > 0) ctx.method_25294(x + 1, y + 1, x + 1 + filled, y + h - 1, color)
    }

    fun playClick() {
        // Builds a new sound instance with 1.0f as its second argument on each call and hands it
        // to the client's sound chain.
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )
    }

    /**
     * Groups digits with the default locale's separator and then swaps commas for dots. Where the
     * locale groups with commas, 1234567 becomes "1.234.567".
     */
    fun fmtNum(n: Long): String = "%,d".format(n).replace(",", ".")
    /**
     * Widens to Long so that both overloads share one format path.
     */
    fun fmtNum(n: Int): String = fmtNum(n.toLong())
}
