/*
 * Draws the client-side look of the VIP upgrade screens through a class_332 context. It holds a
 * fixed palette packed as ARGB ints, helpers that shift those colors, and routines for panels,
 * headers, cards, buttons, type tags, a scrollbar and a balance chip. The composite routines reuse
 * drawBorder and the shared color constants, so a palette change reaches every widget drawn with
 * them. drawCloseButton and drawButton take the mouse position and return whether it lies over
 * them. The object holds no mutable state; formatRemaining and playClick add duration text and a
 * click sound.
 */
package com.veldanix.vipupgrade.client

import com.veldanix.vipupgrade.common.payloads.VipType
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

@Environment(EnvType.CLIENT)
object VipUpgradeStyleKit {

    /**
     * Packs channels as alpha, red, green, blue from the high byte down, masking each to 8 bits so
     * out-of-range input wraps instead of spilling into a neighbour; c(13, 16, 24, 252) gives
     * 0xFC0D1018.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 0xFF shl 24) or
        ((r and 0xFF) shl 16) or
        ((g and 0xFF) shl 8) or
        (b and 0xFF)

    /**
     * Subtracts amount from red, green and blue, clamping each at 0, and keeps alpha; darkening
     * GOLD (224, 179, 68) by 70 gives (154, 109, 0).
     */
    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) - amount).coerceAtLeast(0)
        val g = (((color ushr 8) and 0xFF) - amount).coerceAtLeast(0)
        val b = ((color and 0xFF) - amount).coerceAtLeast(0)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Mirror of darken that clamps each channel at 255; lightening PANEL_INNER (18, 22, 32) by 18
     * gives (36, 40, 50), the hovered button fill.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255)
        val g = (((color ushr 8) and 0xFF) + amount).coerceAtMost(255)
        val b = ((color and 0xFF) + amount).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Only PANEL_BG sets its own alpha (252); every other constant takes the opaque default of
     * 255.
     */
    val PANEL_BG = c(13, 16, 24, 252)
    val PANEL_INNER = c(18, 22, 32)
    val SECTION_BG = c(22, 27, 39)
    val CARD_BG = c(25, 31, 45)
    val CARD_HOVER_BG = c(34, 42, 59)
    val GOLD = c(224, 179, 68)
    val GOLD_DIM = c(117, 93, 43)
    val GOLD_BRIGHT = c(255, 218, 112)
    val TEXT_PRIMARY = c(241, 244, 250)
    val TEXT_SECONDARY = c(169, 181, 202)
    val TEXT_DIM = c(103, 114, 134)
    val GREEN = c(90, 220, 120)
    val RED = c(235, 80, 90)
    val BLUE = c(80, 160, 240)
    val ORANGE = c(245, 160, 60)
    val PURPLE = c(190, 120, 255)

    fun typeColor(type: VipType): Int = when (type) {
        VipType.MENSAL -> BLUE
        VipType.TRIMESTRAL -> ORANGE
        VipType.PERMANENTE -> PURPLE
    }

    fun typeLabel(type: VipType): String = when (type) {
        VipType.MENSAL -> "MENSAL"
        VipType.TRIMESTRAL -> "TRIMESTRAL"
        VipType.PERMANENTE -> "PERMANENTE"
    }

    fun drawDimBackground(ctx: class_332, w: Int, h: Int) {
        ctx.method_25296(0, 0, w, h, c(5, 7, 12, 185), c(10, 8, 16, 215))
    }

    /**
     * The four calls each cover a one-pixel strip along one edge, so the outline stays inside the
     * w by h box and the corners are drawn twice.
     */
    fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Drop shadow, body, outer border, gold top accent and inner border.
        ctx.method_25294(x + 5, y + 6, x + w + 5, y + h + 6, c(0, 0, 0, 95))
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        drawBorder(ctx, x, y, w, h, c(70, 78, 98))
        // The 3-pixel gold accent sits inside the outer border, and the inner border starts just
        // below it at y + 4 with height h - 6, so it ends 2 pixels above the bottom edge.
        ctx.method_25296(x + 1, y + 1, x + w - 1, y + 4, GOLD_BRIGHT, GOLD_DIM)
        drawBorder(ctx, x + 2, y + 4, w - 4, h - 6, c(29, 35, 49))
    }

    fun drawSectionBox(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, SECTION_BG)
        drawBorder(ctx, x, y, w, h, c(51, 60, 78))
    }

    fun drawHeader(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        title: String,
        subtitle: String,
        step: Int,
    ) {
        // Header gradient, title, subtitle, then the three step indicators.
        ctx.method_25296(x + 2, y + 4, x + w - 2, y + 56, c(31, 29, 36), PANEL_INNER)
        ctx.method_51439(tr, class_2561.method_43470(title), x + 14, y + 12, GOLD_BRIGHT, true)
        ctx.method_51439(tr, class_2561.method_43470(subtitle), x + 14, y + 28, TEXT_SECONDARY, false)

        for (i in 1..3) {
            // Dots start 76 pixels from the right edge, 17 apart; with step = 2 the first two are
            // gold and the third stays grey, and a step above 3 fills all three.
            val dotX = x + w - 76 + (i - 1) * 17
            ctx.method_25294(dotX, y + 39, dotX + 10, y + 42, if (i <= step) GOLD else c(56, 64, 80))
        }
        ctx.method_51439(tr, class_2561.method_43470("$step/3"), x + w - 43, y + 15, TEXT_DIM, false)
        ctx.method_25294(x + 2, y + 55, x + w - 2, y + 56, c(46, 54, 72))
    }

    fun drawCloseButton(ctx: class_332, tr: class_327, x: Int, y: Int, mx: Int, my: Int): Boolean {
        // Inclusive range x..x + 15 matches the 16-pixel square drawn below.
        val hovered = mx in x..(x + 15) && my in y..(y + 15)
        ctx.method_25294(x, y, x + 16, y + 16, if (hovered) c(142, 48, 60) else c(47, 53, 68))
        drawBorder(ctx, x, y, 16, 16, if (hovered) RED else c(76, 84, 102))
        ctx.method_27534(tr, class_2561.method_43470("x"), x + 8, y + 4, TEXT_PRIMARY)
        return hovered
    }

    fun drawBalance(ctx: class_332, tr: class_327, right: Int, y: Int, balance: Long, tokenName: String) {
        val text = "$balance $tokenName"
        // The chip is right-aligned at right and grows leftward with the text width plus 18 pixels
        // for the padding and the 4-pixel square drawn before the text.
        val w = tr.method_1727(text) + 18
        ctx.method_25294(right - w, y, right, y + 18, c(29, 35, 48))
        drawBorder(ctx, right - w, y, w, 18, GOLD_DIM)
        ctx.method_25294(right - w + 5, y + 6, right - w + 9, y + 10, GOLD_BRIGHT)
        ctx.method_51439(tr, class_2561.method_43470(text), right - w + 13, y + 5, GOLD_BRIGHT, false)
    }

    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean, enabled: Boolean = true) {
        val bg = when {
            !enabled -> c(20, 24, 34)
            hovered -> CARD_HOVER_BG
            else -> CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)
        ctx.method_25294(x, y, x + 3, y + h, if (hovered && enabled) GOLD else c(58, 67, 85))
        drawBorder(ctx, x, y, w, h, if (hovered && enabled) c(138, 112, 59) else c(51, 60, 78))
    }

    fun drawButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        text: String,
        mx: Int,
        my: Int,
        accent: Int,
        enabled: Boolean = true,
    ): Boolean {
        // A disabled button never reports hover, so it neither highlights nor returns true.
        val hovered = enabled && mx in x..(x + w - 1) && my in y..(y + h - 1)
        val bg = when {
            !enabled -> c(24, 28, 38)
            hovered -> lighten(PANEL_INNER, 18)
            else -> PANEL_INNER
        }
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        // Disabled buttons keep their accent hue on the border but 70 darker per channel.
        drawBorder(ctx, x, y, w, h, if (enabled) accent else darken(accent, 70))
        val textColor = when {
            !enabled -> TEXT_DIM
            hovered -> lighten(accent, 30)
            else -> accent
        }
        // Text is centred horizontally on x + w / 2 and offset (h - 8) / 2 from the top; for h =
        // 20 it is drawn at y + 6.
        ctx.method_27534(tr, class_2561.method_43470(text), x + w / 2, y + (h - 8) / 2, textColor)
        return hovered
    }

    fun drawTypeTag(ctx: class_332, tr: class_327, x: Int, y: Int, type: VipType): Int {
        val label = typeLabel(type)
        val color = typeColor(type)
        // The returned width is the label width plus 8 pixels, 4 on each side of the text.
        val w = tr.method_1727(label) + 8
        ctx.method_25294(x, y, x + w, y + 11, darken(color, 105))
        drawBorder(ctx, x, y, w, 11, color)
        ctx.method_51439(tr, class_2561.method_43470(label), x + 4, y + 2, color, false)
        return w
    }

    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, scroll: Int, maxScroll: Int) {
        // Returns early when there is nothing to scroll, which also keeps the division by
        // maxScroll below from seeing zero.
        if (maxScroll <= 0) return
        ctx.method_25294(x, y, x + 3, y + h, c(35, 41, 55))
        // The thumb shrinks as content grows but never below 18 pixels; h = 100 and maxScroll =
        // 300 give 10000 / 400 = 25, and scroll = 150 then places it at y + 75 * 150 / 300 = y +
        // 37.
        val thumbH = (h * h / (h + maxScroll)).coerceAtLeast(18)
        val thumbY = y + ((h - thumbH) * scroll / maxScroll)
        ctx.method_25294(x, thumbY, x + 3, thumbY + thumbH, GOLD_DIM)
    }

    fun formatRemaining(seconds: Long, permanent: Boolean): String {
        // The permanent flag wins over any seconds value, even zero or negative.
        if (permanent) return "Permanente"
        if (seconds <= 0) return "Expirado"
        // 90061 seconds gives 1 day, 1 hour and 1 minute, shown as "1d 1h restantes"; minutes
        // appear only when there are no whole days, and under 60 seconds reads "0m restantes".
        val days = seconds / 86400
        val hours = (seconds % 86400) / 3600
        val mins = (seconds % 3600) / 60
        return when {
            days > 0 -> "${days}d ${hours}h restantes"
            hours > 0 -> "${hours}h ${mins}m restantes"
            else -> "${mins}m restantes"
        }
    }

    /**
     * Plays class_3417.field_15015 through the client instance returned by
     * class_310.method_1551(), passing 1.0f to class_1109.method_47978.
     */
    fun playClick() {
        val mc = class_310.method_1551()
        mc.method_1483().method_4873(
            class_1109.method_47978(
                class_3417.field_15015,
                1.0f,
            )
        )
    }
}
