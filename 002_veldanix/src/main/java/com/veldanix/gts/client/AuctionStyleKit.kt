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
 * Unified style kit for all Auction House screens.
 * Centralizes colors, reusable draw helpers and consistent visual language.
 */
@Environment(EnvType.CLIENT)
object AuctionStyleKit {

    // ─── Color palette ────────────────────────────────────────────────────────
    fun c(r: Int, g: Int, b: Int, a: Int): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    /**
     * Alpha is kept and each colour channel is lowered by amount, stopping at 0. For example,
     * darken(c(16, 20, 32, 255), 12) gives (4, 8, 20, 255).
     */
    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) - amount).coerceAtLeast(0)
        val g = (((color ushr 8)  and 0xFF) - amount).coerceAtLeast(0)
        val b = ((color and 0xFF) - amount).coerceAtLeast(0)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Alpha is kept and each colour channel is raised by amount, capped at 255. For example,
     * lighten(c(250, 10, 10, 255), 15) gives (255, 25, 25, 255).
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255)
        val g = (((color ushr 8)  and 0xFF) + amount).coerceAtMost(255)
        val b = ((color and 0xFF) + amount).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // Panel backgrounds — cool slate, almost opaque.
    val PANEL_BG: Int = c(10, 12, 18, 252)
    val PANEL_BG_DARK: Int = c(6, 8, 14, 255)
    val CARD_BG: Int = c(20, 24, 36, 255)
    val CARD_HOVER_BG: Int = c(28, 34, 50, 255)
    val CARD_BORDER: Int = c(40, 50, 70, 255)
    val CARD_HOVER_BORDER: Int = c(80, 200, 220, 255)

    // Accent palette — cool futuristic tech palette (cyan + electric blue + signal).
    val ACCENT_GOLD: Int = c(255, 200, 80, 255)      // Gold accent
    /**
     * This has the same value as ACCENT_CYAN and CARD_HOVER_BORDER, but the constants are
     * separate, so editing one leaves the others unchanged.
     */
    val ACCENT_AMBER: Int = c(80, 200, 220, 255)     // Cyan primary accent
    val ACCENT_WARM: Int = c(60, 180, 255, 255)      // Electric blue secondary accent
    val ACCENT_GREEN: Int = c(80, 255, 150, 255)     // Signal green
    val ACCENT_RED: Int = c(255, 80, 100, 255)       // Hot red
    val ACCENT_CYAN: Int = c(80, 200, 220, 255)      // Cool cyan
    val ACCENT_PURPLE: Int = c(160, 100, 255, 255)   // Neon purple tint

    // Text — cold white and bluish grays for better futuristic readability.
    val TEXT_PRIMARY: Int = c(220, 230, 245, 255)
    val TEXT_SECONDARY: Int = c(150, 160, 185, 255)
    val TEXT_DIM: Int = c(90, 100, 125, 255)
    val TEXT_GOLD: Int = c(255, 210, 80, 255)

    // Borders — dark slate frame with a subtle blue highlight.
    val BORDER_DARK: Int = c(25, 30, 50, 255)
    val BORDER_HIGHLIGHT: Int = c(60, 100, 180, 200)

    // Overlay
    val LOCKED_OVERLAY: Int = c(0, 0, 0, 160)

    // Dropdowns
    val DROPDOWN_BG: Int = c(12, 14, 22, 250)
    val DROPDOWN_BORDER: Int = c(40, 55, 90, 255)
    val DROPDOWN_HOVER: Int = c(24, 32, 52, 255)

    // ─── Drawing helpers ──────────────────────────────────────────────────────

    /** Draw a dark translucent backdrop over the whole screen (subtle, not washed out). */
    fun drawDimBackground(ctx: class_332, width: Int, height: Int) {
        ctx.method_25294(0, 0, width, height, c(0, 0, 0, 90))
    }

    /**
     * Draw a polished panel background with:
     * - Main body fill
     * - Top accent stripe (2px gradient line)
     * - Left highlight edge
     * - Right and bottom dark border (2px)
     * - Subtle inner top/left shadow
     */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, headerH: Int = 38, footerH: Int = 24) {
        // Main fill
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        
        // Top accent glow stripe (2px gradient)
        val glowWidth = w - 4
        // The stripe is one column per pixel, from x + 2 up to x + w - 2, so it fits exactly
        // between the left highlight and the right border. If w is 4 or less, no stripe is drawn.
        for (i in 0 until glowWidth) {
            // The ratio never reaches 1, so the last column falls just short of the end colour.
            // With w = 104 the last ratio is 0.99, which gives r = 99.
            val ratio = i.toFloat() / glowWidth.toFloat()
            val glowAlpha = 200
            // Blue to cyan gradient (cool tech style)
            val r = (40f + (60f * ratio)).toInt()           // 40 -> 100
            val g = (80f + (100f * ratio)).toInt()          // 80 -> 180
            val b = (180f + (40f * ratio)).toInt()          // 180 -> 220
            val glowColor = c(r, g, b, glowAlpha)
            
            ctx.method_25294(x + 2 + i, y, x + 3 + i, y + 2, glowColor)
        }
        
        // Left edge highlight
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HIGHLIGHT)
        
        // Outer border (dark slate), right and bottom
        ctx.method_25294(x + w - 2, y, x + w, y + h, c(25, 30, 50, 255))
        // This uses the same colour as BORDER_DARK. It is drawn after the left highlight, so it
        // paints over the bottom-left corner of that highlight.
        ctx.method_25294(x, y + h - 2, x + w, y + h, c(25, 30, 50, 255))
        
        // Inner top and left shadow
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 80))
        ctx.method_25294(x + 2, y + 2, x + 3, y + h - 2, c(0, 0, 0, 80))
        
        // Subtle header/footer dividers
        if (headerH > 0) ctx.method_25294(x + 3, y + headerH - 1, x + w - 3, y + headerH, BORDER_DARK)
        // Both dividers are skipped when their height is zero or negative. The footer divider sits
        // one row above y + h - footerH.
        if (footerH > 0) ctx.method_25294(x + 3, y + h - footerH - 1, x + w - 3, y + h - footerH, BORDER_DARK)
    }

    /** Draw a header bar with gradient. */
    fun drawHeaderGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 36) {
        // Alpha rises from 200 but never reaches 255. With 36 rows the last row gets 200 + 53 =
        // 253. If rows is zero or less, nothing is drawn, so there is no division by zero.
        for (i in 0 until rows) {
            val t = i.toFloat() / rows
            val alpha = 200 + (t * 55).toInt()
            ctx.method_25294(x + 2, y + i, x + w - 2, y + i + 1, c(12, 16, 28, alpha))
        }
    }

    /** Draw a footer bar with gradient. */
    fun drawFooterGradient(ctx: class_332, x: Int, y: Int, w: Int, rows: Int = 22) {
        // With the default 22 rows, the last row's alpha is 200 + 52 = 252.
        for (i in 0 until rows) {
            val t = i.toFloat() / rows
            val alpha = 200 + (t * 55).toInt()
            ctx.method_25294(x + 2, y + i, x + w - 2, y + i + 1, c(8, 10, 18, alpha))
        }
    }

    /** Draw a 1px border rectangle. */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Top
        ctx.method_25294(x, y, x + w, y + 1, color)
        // Bottom
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        // Left
        ctx.method_25294(x, y, x + 1, y + h, color)
        // Right
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Draw a styled small button (header/nav buttons).
     * Returns true if hovered.
     */
    fun drawSmallButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                        text: String, mx: Int, my: Int): Boolean {
        // The ranges are half-open, so the pixel columns x + w and y + h count as outside the
        // button.
        val hov = mx in x until (x + w) && my in y until (y + h)

        val bg = if (hov) c(28, 34, 50, 255) else c(16, 20, 32, 255)
        // Base
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Subtle inner gradient bottom for depth
        if (hov) {
            ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1,
                darken(bg, 12))
        }

        // Border
        val borderColor = if (hov) ACCENT_CYAN else BORDER_DARK
        // The four edges are inset by one pixel, so the four corner pixels are never painted.
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, borderColor)
        // The bottom and right edges are darkened by 20 per channel, and the top and left edges
        // are not.
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, darken(borderColor, 20))
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, borderColor)
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, darken(borderColor, 20))

        // Top highlight
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 15))

        // The text is placed as if it were 8 pixels tall. For example, h = 20 places it 6 pixels
        // below y, and x + w / 2 is the horizontal midpoint.
        ctx.method_27534(tr, class_2561.method_43470(text),
            x + w / 2, y + (h - 8) / 2, if (hov) TEXT_PRIMARY else TEXT_SECONDARY)
        return hov
    }

    /**
     * Draw an accent button with configurable accent color.
     */
    fun drawAccentButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                         text: String, mx: Int, my: Int, accent: Int): Boolean {
        val hov = mx in x until (x + w) && my in y until (y + h)

        val bg = if (hov) c(24, 30, 48, 255) else c(14, 18, 30, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Unlike the small button, the darker bottom two rows are drawn whether or not the button
        // is hovered.
        ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bg, 18))

        // Accent borders
        drawBorder(ctx, x, y, w, h, accent)

        // Top highlight
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, lighten(bg, 25))

        ctx.method_27534(tr, class_2561.method_43470(text),
            x + w / 2, y + (h - 8) / 2, if (hov) lighten(accent, 30) else accent)
        return hov
    }

    /** Play the standard UI click sound. */
    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
