package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * Reusable styling primitives for the Auction House UI.
 * Cyan accents, solid dark panel backgrounds.
 */
@Environment(EnvType.CLIENT)
object AuctionStyleKit {

    /**
     * Packs ARGB, and each channel is masked to 8 bits, so out-of-range values wrap instead of
     * clamping: 256 becomes 0. For example, c(255, 0, 0, 255) is 0xFFFF0000.
     */
    fun c(r: Int, g: Int, b: Int, a: Int): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    /**
     * Alpha is kept and each channel floors at 0, e.g. darken(CARD_BG, 12) gives (8, 12, 24). Only
     * the lower bound is clamped, so amount should not be negative.
     */
    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = ((color ushr 16) and 0xFF).let { (it - amount).coerceAtLeast(0) }
        val g = ((color ushr 8) and 0xFF).let { (it - amount).coerceAtLeast(0) }
        val b = (color and 0xFF).let { (it - amount).coerceAtLeast(0) }
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Alpha is kept and each channel caps at 255, e.g. lightening (16, 20, 32) by 15 gives (31,
     * 35, 47). Only the upper bound is clamped, so amount should not be negative.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255)
        val g = (((color ushr 8) and 0xFF) + amount).let { it.coerceAtMost(255) }
        val b = ((color and 0xFF) + amount).let { it.coerceAtMost(255) }
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ── Color palette (auction house blue/dark theme) ──
    val PANEL_BG = c(10, 12, 18, 252)
    val PANEL_BG_DARK = c(6, 8, 14, 255)
    val CARD_BG = c(20, 24, 36, 255)
    val CARD_HOVER_BG = c(28, 34, 50, 255)
    val CARD_BORDER = c(40, 50, 70, 255)
    val CARD_HOVER_BORDER = c(80, 200, 220, 255)
    val ACCENT_GOLD = c(255, 200, 80, 255)
    val ACCENT_AMBER = c(80, 200, 220, 255)
    val ACCENT_WARM = c(60, 180, 255, 255)
    val ACCENT_GREEN = c(80, 255, 150, 255)
    val ACCENT_RED = c(255, 80, 100, 255)
    val ACCENT_CYAN = c(80, 200, 220, 255)
    val ACCENT_PURPLE = c(160, 100, 255, 255)
    val TEXT_PRIMARY = c(220, 230, 245, 255)
    val TEXT_SECONDARY = c(150, 160, 185, 255)
    val TEXT_DIM = c(90, 100, 125, 255)
    val TEXT_GOLD = c(255, 210, 80, 255)
    val BORDER_DARK = c(25, 30, 50, 255)
    val BORDER_HIGHLIGHT = c(60, 100, 180, 200)
    val LOCKED_OVERLAY = c(0, 0, 0, 160)
    val DROPDOWN_BG = c(12, 14, 22, 250)
    val DROPDOWN_BORDER = c(40, 55, 90, 255)
    val DROPDOWN_HOVER = c(24, 32, 52, 255)

    /** Dark overlay for full-screen background */
    fun drawDimBackground(ctx: class_332, width: Int, height: Int) {
        ctx.method_25294(0, 0, width, height, c(0, 0, 0, 90))
    }

    /**
     * Draw an auction-house panel: solid body, gradient accent line on top,
     * border, and optional header/footer separator lines.
     */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, headerH: Int = 38, footerH: Int = 24) {
        // Panel body
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)

        // Gradient accent line along the top (2px)
        for (i in 0 until (w - 4)) {
            // p runs from 0 to just below 1, fading from (40, 80, 180) toward (100, 180, 220).
            // With w of 4 or less the loop never runs, so this never divides by zero.
            val p = i.toFloat() / (w - 4).toFloat()
            val r = (40 + (p * 60f)).toInt()
            val g = (80 + (p * 100f)).toInt()
            val b = (180 + (p * 40f)).toInt()
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2, c(r, g, b, 200))
        }

        // Border: highlighted left edge, dark right and bottom edges
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        ctx.method_25294(x + w - 2, y, x + w, y + h, c(25, 30, 50, 255))
        ctx.method_25294(x, y + h - 2, x + w, y + h, c(25, 30, 50, 255))

        // Inner shadow
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))

        // Header separation line
        if (headerH > 0) {
            // The line sits on the last header row, y + headerH - 1, and a zero or negative height
            // skips it.
            ctx.method_25294(x + 3, y + headerH - 1, x + w - 3, y + headerH, BORDER_DARK)
        }
        // Footer separation line
        if (footerH > 0) {
            ctx.method_25294(x + 3, y + h - footerH - 1, x + w - 3, y + h - footerH, BORDER_DARK)
        }
    }

    /** Draw a header gradient (top of panel) */
    fun drawHeaderGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 36) {
        for (row in 0 until rows) {
            val p = row.toFloat() / rows
            // Alpha rises from 200 at row 0. With 36 rows the last row gets 200 + 53 = 253, never
            // 255.
            ctx.method_25294(x + 2, y + row, x + w - 2, y + row + 1, c(12, 16, 28, 200 + (p * 55).toInt()))
        }
    }

    /** Draw a footer gradient (bottom of panel) */
    fun drawFooterGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 22) {
        for (row in 0 until rows) {
            val p = row.toFloat() / rows
            ctx.method_25294(x + 2, y + row, x + w - 2, y + row + 1, c(8, 10, 18, 200 + (p * 55).toInt()))
        }
    }

    /** Draw a 1px border around a rectangle using a solid color. */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Corners are painted twice, so a translucent color looks darker there.
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Draw a small button with solid background and a border that turns cyan on hover.
     */
    fun drawSmallButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        text: String, mx: Int, my: Int
    ): Boolean {
        // These half-open ranges match the fill's exclusive right and bottom edges. The returned
        // flag lets the caller treat a click as hitting this button.
        val hov = mx in x until x + w && my in y until y + h
        val bg = if (hov) CARD_HOVER_BG else c(16, 20, 32, 255)

        // Solid background
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Bottom shade
        if (hov) ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 12))

        // Border (cyan when hovered)
        val bc = if (hov) ACCENT_CYAN else BORDER_DARK
        // Edges are inset by one pixel, which leaves the corners unpainted. Bottom and right are
        // darkened to form a bevel.
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, bc)       // top
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(bc, 20))  // bottom
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, bc)       // left
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(bc, 20))  // right

        // Inner glow
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))

        // Text
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2,
            if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    /** Play the standard UI click sound. */
    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )
    }

    /**
     * Draw an accent button with solid background
     * and accent border glow.
     */
    fun drawAccentButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        text: String, mx: Int, my: Int, accent: Int
    ): Boolean {
        val hov = mx in x until x + w && my in y until y + h
        // Unlike drawSmallButton, the bottom shade below is drawn whether or not the button is
        // hovered.
        val bg = if (hov) c(24, 30, 48, 255) else c(14, 18, 30, 255)

        // Solid background
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Bottom shade
        ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 18))

        // Bright accent border
        drawBorder(ctx, x, y, w, h, accent)
        // Inner glow line
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 25))
        // With h = 20 the text starts at y + 6. On hover the accent is lightened by 30, so
        // ACCENT_GREEN becomes (110, 255, 180).
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2,
            if (hov) lighten(accent, 30) else accent)
        return hov
    }
}
