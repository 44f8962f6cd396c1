/*
 * Supplies the ARGB palette and stateless drawing helpers that the breed screens call while
 * rendering, building every panel, slot, button, bar and divider from layered rectangle fills on
 * the passed draw context. Colours are packed once by c into shared constants, and lighten and
 * darken derive hover shades from them. Most shapes paint a background first and then a one-pixel
 * outline through drawPinkBorder, so later calls overlay earlier ones. The button and search-box
 * helpers return their own hit-test result, so a screen can draw and detect hover in one pass.
 * Nothing is stored between calls.
 */
package com.veldanix.breed.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * Shared drawing primitives and palette for the breed screens.
 */
@Environment(EnvType.CLIENT)
object BreedStyleKit {
    /**
     * Packs four 0–255 channels into one ARGB int, alpha in the top byte. Kotlin infix calls run
     * left to right, so each term is (channel and 0xFF) shl n, which masks out-of-range input
     * before shifting. For example, c(7, 9, 18, 248) gives 0xF8070912, and leaving alpha out makes
     * the colour opaque.
     */
    fun c(red: Int, green: Int, blue: Int, alpha: Int = 0xFF): Int {
        return (alpha and 0xFF shl 24) or
            (red and 0xFF shl 16) or
            (green and 0xFF shl 8) or
            (blue and 0xFF)
    }

    /**
     * Constants are built once when the object is first used; a fourth argument below 255 makes a
     * colour translucent over whatever is drawn before it.
     */
    val MAIN_BG: Int = c(7, 9, 18, 248)
    val PANEL_BG: Int = c(10, 12, 24, 246)
    val PANEL_DEEP: Int = c(4, 7, 15)
    val HEADER_BG: Int = c(18, 12, 30)
    val FOOTER_BG: Int = c(12, 8, 20, 238)
    val INNER_BG: Int = c(13, 15, 29, 235)
    val SLOT_BG: Int = c(156, 72, 111, 198)
    val SLOT_BG_IDLE: Int = c(140, 61, 101, 174)
    val SLOT_HOVER: Int = c(188, 91, 137, 220)
    val SLOT_SELECTED: Int = c(207, 92, 151, 236)
    val TOOLTIP_BG: Int = c(8, 9, 20, 252)
    val BORDER: Int = c(166, 57, 111)
    val BORDER_HOT: Int = c(255, 93, 174)
    val BORDER_DIM: Int = c(65, 31, 56)
    val BORDER_SOFT: Int = c(228, 94, 156, 170)
    val ACCENT_PINK: Int = c(255, 92, 177)
    val ACCENT_MAGENTA: Int = c(255, 65, 164)
    val ACCENT_LILAC: Int = c(198, 133, 255)
    val ACCENT_GREEN: Int = c(88, 244, 86)
    val ACCENT_YELLOW: Int = c(255, 230, 67)
    val ACCENT_RED: Int = c(255, 73, 86)
    val ACCENT_BLUE: Int = c(80, 155, 255)
    val TEXT_PRIMARY: Int = c(238, 236, 244)
    val TEXT_SECONDARY: Int = c(205, 190, 213)
    val TEXT_DIM: Int = c(128, 113, 140)
    val TEXT_MUTED: Int = c(94, 78, 108)
    val SCREEN_DIM: Int = c(0, 0, 0, 125)

    /**
     * Adds amount to each colour channel, caps each at 255 and keeps alpha unchanged. For example,
     * lighten(INNER_BG, 10) turns channels (13, 15, 29) into (23, 25, 39) at alpha 235.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = color ushr 24 and 0xFF
        val r = minOf((color ushr 16 and 0xFF) + amount, 255)
        val g = minOf((color ushr 8 and 0xFF) + amount, 255)
        val b = minOf((color and 0xFF) + amount, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Mirror of lighten: subtracts amount from each channel and floors it at 0, keeping alpha.
     */
    fun darken(color: Int, amount: Int): Int {
        val a = color ushr 24 and 0xFF
        val r = maxOf((color ushr 16 and 0xFF) - amount, 0)
        val g = maxOf((color ushr 8 and 0xFF) - amount, 0)
        val b = maxOf((color and 0xFF) - amount, 0)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun drawDimBackground(ctx: class_332, w: Int, h: Int) {
        ctx.method_25294(0, 0, w, h, SCREEN_DIM)
    }

    /**
     * Paints, in this order, a translucent 2-pixel halo, the body, a bright left edge and dim
     * right and bottom edges. The outline is then drawn over those edges, and a gradient top strip
     * covers the outline's top row between the side edges.
     */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, c(0, 0, 0, 120))
        ctx.method_25294(x, y, x + w, y + h, MAIN_BG)
        ctx.method_25294(x, y, x + 2, y + h, BORDER_HOT)
        ctx.method_25294(x + w - 2, y, x + w, y + h, BORDER_DIM)
        ctx.method_25294(x, y + h - 2, x + w, y + h, BORDER_DIM)
        drawPinkBorder(ctx, x, y, w, h, BORDER)
        // One 1-pixel column per step across the inner width, floored at 1 so a narrow panel still
        // gets a column. At p = 0.5 the colour is (135, 53, 122), moving from (90, 34, 86) towards
        // (180, 72, 158).
        val steps = maxOf(w - 4, 1)
        for (i in 0 until steps) {
            val p = i.toFloat() / steps.toFloat()
            ctx.method_25294(
                x + 2 + i,
                y,
                x + 3 + i,
                y + 2,
                c(
                    (90 + p * 90).toInt(),
                    (34 + p * 38).toInt(),
                    (86 + p * 72).toInt(),
                    205,
                ),
            )
        }
        // A faint dark line directly under the gradient strip.
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(0, 0, 0, 70))
    }

    fun drawHeaderBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, HEADER_BG)
        ctx.method_25294(x, y + h - 1, x + w, y + h, BORDER_HOT)
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, c(255, 92, 177, 60))
    }

    fun drawFooterBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, FOOTER_BG)
        ctx.method_25294(x, y, x + w, y + 1, BORDER_DIM)
    }

    fun drawInnerPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean = false) {
        // Hover swaps in a background lightened by 10, the hot border and a stronger top highlight
        // (alpha 70 instead of 42).
        ctx.method_25294(x, y, x + w, y + h, if (hovered) lighten(INNER_BG, 10) else INNER_BG)
        drawPinkBorder(ctx, x, y, w, h, if (hovered) BORDER_HOT else BORDER)
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, c(255, 111, 188, if (hovered) 70 else 42))
    }

    fun drawSidebarPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, PANEL_BG)
        drawPinkBorder(ctx, x, y, w, h, BORDER)
        // The side accents are inset one pixel vertically so the outline's top and bottom rows
        // stay visible.
        ctx.method_25294(x, y + 1, x + 2, y + h - 1, BORDER_HOT)
        ctx.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, BORDER_DIM)
    }

    /**
     * Fixed 20-pixel band whose bottom row is the border line; the title sits 8 pixels in and 6
     * down.
     */
    fun drawSidebarHeader(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, title: String) {
        ctx.method_25294(x, y, x + w, y + 20, c(19, 13, 32, 230))
        ctx.method_25294(x, y + 19, x + w, y + 20, BORDER)
        ctx.method_27535(tr, class_2561.method_43470(title), x + 8, y + 6, ACCENT_PINK)
    }

    fun drawSidebarSection(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        ctx.method_25294(x, y, x + w, y + h, c(6, 8, 17, 182))
        drawPinkBorder(ctx, x, y, w, h, BORDER)
    }

    fun drawPinkBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int = BORDER) {
        // Width or height of zero or less draws nothing. Callers that shrink a box by 4, such as
        // the inner slot and tooltip borders, depend on this for small sizes.
        if (w <= 0 || h <= 0) return
        // Four 1-pixel edges inside the box; the corners are painted twice.
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawTitle(ctx: class_332, tr: class_327, text: String, x: Int, y: Int, scale: Float = 2f) {
        // Scaling is pushed and popped around the text so later draws stay unscaled. Coordinates
        // are divided by scale so the text lands at (x, y) on screen: x = 40 at scale 2 becomes
        // 20. Odd positions round down, so x = 41 also lands at 40.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        ctx.method_27535(tr, class_2561.method_43470(text), (x / scale).toInt(), (y / scale).toInt(), ACCENT_PINK)
        ctx.method_51448().method_22909()
    }

    fun drawStatBox(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        label: String,
        value: String,
        valueColor: Int,
    ) {
        ctx.method_25294(x, y, x + w, y + h, c(8, 9, 18, 218))
        drawPinkBorder(ctx, x, y, w, h, BORDER)
        // (h - 8) / 2 vertically centres an 8-pixel text line in the box.
        ctx.method_27535(tr, class_2561.method_43470(label), x + 8, y + (h - 8) / 2, TEXT_SECONDARY)
        // The value may use the width left after the label and 18 pixels of padding and gap. With
        // w = 120 and a 40-pixel label, that is 62 pixels. It is then right-aligned 8 pixels from
        // the edge.
        val clipped = BreedUi.truncate(tr, value, w - tr.method_1727(label) - 18)
        ctx.method_27535(tr, class_2561.method_43470(clipped), x + w - tr.method_1727(clipped) - 8, y + (h - 8) / 2, valueColor)
    }

    fun drawSlot(
        ctx: class_332,
        x: Int,
        y: Int,
        size: Int,
        hovered: Boolean,
        selected: Boolean,
        occupied: Boolean,
    ) {
        // Priority is selected, then hovered, then occupied, then idle, so a selected slot under
        // the cursor still shows the selected colour.
        val bg = when {
            selected -> SLOT_SELECTED
            hovered -> SLOT_HOVER
            occupied -> SLOT_BG
            else -> SLOT_BG_IDLE
        }
        ctx.method_25294(x, y, x + size, y + size, bg)
        drawPinkBorder(ctx, x, y, size, size, if (selected || hovered) BORDER_HOT else BORDER_DIM)
        // Inner outline inset by 2; drawPinkBorder skips it when size is 4 or less.
        drawPinkBorder(ctx, x + 2, y + 2, size - 4, size - 4, c(255, 161, 201, if (selected) 155 else 88))
        // Faint dots every 8 pixels along x, each rising by half its x offset. For size 18 the
        // dots sit at x offsets 0, 8 and 16 and y offsets 18, 14 and 10.
        for (i in 0 until size step 8) {
            ctx.method_25294(x + i, y + size - (i / 2), x + i + 1, y + size - (i / 2) + 1, c(255, 152, 194, 35))
        }
        if (selected) {
            ctx.method_25294(x + 3, y + 3, x + size - 3, y + 5, c(255, 255, 255, 68))
        }
    }

    fun drawActionButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        label: String,
        mx: Int,
        my: Int,
        accent: Int = ACCENT_PINK,
    ): Boolean {
        // Half-open ranges, so the right and bottom edge pixels do not count as inside.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        val bg = if (hovered) c(57, 24, 48, 238) else c(24, 16, 32, 226)
        // The fill is inset one pixel so the outline drawn next frames it without overlap.
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        drawPinkBorder(ctx, x, y, w, h, if (hovered) accent else BORDER)
        if (hovered) {
            ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, c(255, 128, 196, 105))
        }
        // The label is truncated to w - 8 and drawn centred on x + w / 2.
        ctx.method_27534(tr, class_2561.method_43470(BreedUi.truncate(tr, label, w - 8)), x + w / 2, y + (h - 8) / 2, if (hovered) accent else TEXT_PRIMARY)
        return hovered
    }

    fun drawSearchBox(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        text: String,
        placeholder: String,
        focused: Boolean,
        mx: Int,
        my: Int,
    ): Boolean {
        val hovered = mx in x until (x + w) && my in y until (y + h)
        ctx.method_25294(x, y, x + w, y + h, if (focused) c(31, 17, 39, 238) else c(8, 9, 18, 222))
        drawPinkBorder(ctx, x, y, w, h, if (focused || hovered) BORDER_HOT else BORDER)
        // Blank includes whitespace-only text, which shows the muted placeholder instead.
        val shown = if (text.isBlank()) placeholder else text
        val color = if (text.isBlank()) TEXT_MUTED else TEXT_PRIMARY
        // The truncation budget of w - 18 leaves room for the left padding and the focus bar near
        // the right edge.
        ctx.method_27535(tr, class_2561.method_43470(BreedUi.truncate(tr, shown, w - 18)), x + 7, y + (h - 8) / 2, color)
        if (focused) {
            // The focus bar sits at a fixed spot 8 pixels from the right edge, not after the text.
            ctx.method_25294(x + w - 8, y + 5, x + w - 7, y + h - 5, ACCENT_PINK)
        }
        return hovered
    }

    /**
     * Sizes itself to the label plus 12 pixels of padding at a fixed height of 14 and returns that
     * width, so callers can place the next badge beside it.
     */
    fun drawBadge(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, accent: Int): Int {
        val w = tr.method_1727(label) + 12
        ctx.method_25294(x, y, x + w, y + 14, c(13, 9, 20, 230))
        drawPinkBorder(ctx, x, y, w, 14, accent)
        ctx.method_27534(tr, class_2561.method_43470(label), x + w / 2, y + 3, accent)
        return w
    }

    fun drawDangerButton(
        ctx: class_332,
        tr: class_327,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        label: String,
        mx: Int,
        my: Int,
    ): Boolean {
        val hovered = mx in x until (x + w) && my in y until (y + h)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, if (hovered) c(80, 18, 28, 238) else c(26, 10, 18, 228))
        drawPinkBorder(ctx, x, y, w, h, if (hovered) ACCENT_RED else c(132, 45, 64))
        // Text sits at a fixed y + 8 whatever h is. The label starts at x + 42, right of the
        // marker, and is truncated to w - 50 to keep 8 pixels clear of the right edge.
        ctx.method_27535(tr, class_2561.method_43470("[x]"), x + 10, y + 8, ACCENT_RED)
        ctx.method_27535(tr, class_2561.method_43470(BreedUi.truncate(tr, label, w - 50)), x + 42, y + 8, if (hovered) ACCENT_RED else c(255, 118, 127))
        return hovered
    }

    fun drawTooltipPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A 3-pixel translucent shadow around the panel, then a bright outer border and a dark
        // inner border inset by 2.
        ctx.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, c(0, 0, 0, 120))
        ctx.method_25294(x, y, x + w, y + h, TOOLTIP_BG)
        drawPinkBorder(ctx, x, y, w, h, BORDER_HOT)
        drawPinkBorder(ctx, x + 2, y + 2, w - 4, h - 4, c(68, 31, 72))
    }

    fun drawProgressBar(
        ctx: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        fraction: Float,
        color: Int = ACCENT_GREEN,
    ) {
        ctx.method_25294(x, y, x + w, y + h, c(5, 8, 14, 230))
        drawPinkBorder(ctx, x, y, w, h, BORDER_DIM)
        // Fraction is clamped to 0..1 and the fill spans the width inside the 1-pixel border,
        // truncated. With w = 102 and 0.5, fill is 50; nothing is drawn at 0.
        val fill = ((w - 2) * fraction.coerceIn(0f, 1f)).toInt()
        if (fill > 0) ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, color)
    }

    fun drawSectionDivider(ctx: class_332, x: Int, y: Int, w: Int, heart: Boolean = false, tr: class_327? = null) {
        val cx = x + w / 2
        // With heart set, the line leaves a 40-pixel gap around the centre; the glyph goes in that
        // gap only when a text renderer is passed.
        ctx.method_25294(x, y, if (heart) cx - 20 else x + w, y + 1, BORDER)
        if (heart) {
            ctx.method_25294(cx + 20, y, x + w, y + 1, BORDER)
            if (tr != null) ctx.method_27534(tr, class_2561.method_43470("<3"), cx, y - 5, ACCENT_PINK)
        }
    }

    fun drawItemAccentBox(ctx: class_332, x: Int, y: Int, size: Int, hovered: Boolean = false) {
        ctx.method_25294(x, y, x + size, y + size, if (hovered) c(45, 21, 42, 230) else c(19, 14, 28, 220))
        drawPinkBorder(ctx, x, y, size, size, if (hovered) BORDER_HOT else BORDER)
    }

    fun drawScrollbar(
        ctx: class_332,
        x: Int,
        y: Int,
        h: Int,
        visible: Int,
        total: Int,
        offset: Int,
    ) {
        // Draws nothing when all content fits or the track is 16 pixels or shorter.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 2, y + h, c(41, 25, 48, 190))
        // The thumb is proportional to visible / total and clamped between 18 and h. With h = 100,
        // visible = 5 and total = 20, it is 25 pixels. Its top then moves over the remaining 75
        // pixels as offset goes from 0 to total - visible, here 15.
        val thumbH = maxOf(18, minOf(h * visible / maxOf(total, visible), h))
        val maxOffset = maxOf(total - visible, 1)
        val thumbY = y + ((h - thumbH) * (offset.toFloat() / maxOffset.toFloat())).toInt()
        ctx.method_25294(x, thumbY, x + 2, thumbY + thumbH, BORDER_HOT)
    }

    /**
     * Takes the client singleton and passes its sound system a sound instance built from
     * field_15015 and 1f. It reads no screen state, so any click handler can call it directly.
     */
    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(
                class_3417.field_15015,
                1f,
            ),
        )
    }
}
