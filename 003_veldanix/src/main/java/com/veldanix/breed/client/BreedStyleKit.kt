/*
 * Bundles the look of a client-side GUI: packed ARGB colour constants, texture identifiers and
 * stateless helpers that paint onto a draw context. Colours are built by c and shifted by lighten
 * and darken. Every string goes through maiusculo and texto, so it is uppercased and styled with
 * FONTE. larguraTexto measures through the same path, so centred and right-aligned text matches
 * what is drawn. Most panels, slots, buttons and badges reduce to drawCard, which nine-slices
 * RETANGULO and can add an accent strip and a hover outline. Interactive helpers take the mouse
 * position and return whether it lies inside, so callers decide on clicks themselves.
 */
package com.veldanix.breed.client

import java.text.Normalizer
import kotlin.math.max
import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3417

@Environment(EnvType.CLIENT)
object BreedStyleKit {
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/breed/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/breed/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/breed/retangulo.png")
    val DECO_CHANSEY: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/breed/deco_chansey.png")
    val DECO_DITTO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/breed/deco_ditto.png")

    const val DECO_CHANSEY_W = 51
    const val DECO_CHANSEY_H = 44
    const val DECO_DITTO_W = 36
    const val DECO_DITTO_H = 29
    const val DECO_TETO = 38

    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "breed")

    /**
     * Colours are packed as 0xAARRGGBB by c. For example, c(255, 92, 177, 170) gives 0xAAFF5CB1,
     * so BORDER_SOFT is ACCENT_PINK's colour with a lower alpha.
     */
    val SCREEN_DIM = c(0, 0, 0, 125)
    val PALCO = c(24, 19, 24, 255)
    val TRILHO = c(29, 31, 36, 255)
    val FIO_PRETO = c(43, 43, 43, 255)
    val SOMBRA = c(16, 16, 24, 255)
    val TOOLTIP_BG = c(20, 15, 20, 252)

    val BORDER_DIM = FIO_PRETO
    val BORDER = c(110, 30, 70, 255)
    val BORDER_HOT = c(255, 158, 212, 255)
    val BORDER_SOFT = c(255, 92, 177, 170)
    val HOVER_AZUL = c(52, 185, 255, 255)

    val VINHO_ROSA = BORDER
    val ACCENT_PINK = c(255, 92, 177, 255)
    val ACCENT_MAGENTA = c(255, 65, 164, 255)
    val ACCENT_LILAC = c(198, 133, 255, 255)
    val ACCENT_GREEN = c(46, 204, 113, 255)
    val ACCENT_YELLOW = c(230, 184, 0, 255)
    val ACCENT_RED = c(255, 43, 43, 255)
    val ACCENT_BLUE = c(80, 200, 220, 255)

    val TEXT_PRIMARY = c(252, 252, 252, 255)
    val TEXT_SECONDARY = c(196, 200, 212, 255)
    val TEXT_DIM = c(154, 158, 172, 255)
    val TEXT_MUTED = c(96, 100, 112, 255)

    /**
     * Characters the custom font can draw. It holds no lowercase letters, so maiusculo uppercases
     * everything before it checks against this set.
     */
    private val SUPORTADOS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$".toSet()

    /**
     * Each channel is masked to 8 bits before shifting, so out-of-range inputs wrap within their
     * own byte instead of spilling into the neighbouring channel.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    /**
     * Alpha is read with ushr so it stays unsigned and passes through unchanged. Each colour
     * channel is raised and capped at 255. For example, lighten(ACCENT_GREEN, 60) turns (46, 204,
     * 113) into (106, 255, 173).
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = color ushr 24
        val r = min(255, (color ushr 16 and 0xFF) + amount)
        val g = min(255, (color ushr 8 and 0xFF) + amount)
        val b = min(255, (color and 0xFF) + amount)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Mirror of lighten: alpha is kept and each channel is lowered with a floor of 0.
     */
    fun darken(color: Int, amount: Int): Int {
        val a = color ushr 24
        val r = max(0, (color ushr 16 and 0xFF) - amount)
        val g = max(0, (color ushr 8 and 0xFF) - amount)
        val b = max(0, (color and 0xFF) - amount)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Uppercases through maiusculo and styles the component with FONTE. Every drawn or measured
     * string in this object comes from here.
     */
    fun texto(s: String): class_2561 = class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    // Uppercases the text; characters missing from the custom font fall back to their unaccented form when supported.
    fun maiusculo(s: String): String = buildString {
        for (c in s.uppercase()) {
            if (c in SUPORTADOS) {
                append(c)
                continue
            }
            // NFD splits a letter from its combining marks, and \p{M} removes those marks. For
            // example, Ñ becomes N, which is supported. Ç is already in the set, so it never
            // reaches this step.
            val semAcento = Normalizer.normalize(c.toString(), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}"), "")
                .firstOrNull() ?: c
            append(if (semAcento in SUPORTADOS) semAcento else c)
        }
    }

    /**
     * The shadow copy is drawn first, one pixel down and right, so the main text is painted over
     * it. Reversing the two calls would cover the text with its shadow.
     */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val comp = texto(s)
        ctx.method_51439(tr, comp, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, comp, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    /**
     * Subtracts half the measured width from cx. Integer division shifts odd widths half a pixel
     * to the left.
     */
    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    // Draws the texture stretched to w x h, keeping the corners of size `corner` unscaled.
    fun drawNineSlice(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int, texW: Int, texH: Int, corner: Int
    ) {
        // mw and mh are the destination middle sizes, and tmw and tmh are the source middle sizes.
        // With w=100, h=30, a 107x20 texture and corner=4, a 99x12 source middle is stretched to
        // 92x22.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner

        fun part(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            // Skips empty pieces. When w or h is at most 2*corner, the middle strips vanish
            // instead of being drawn with zero or negative size.
            if (dw <= 0 || dh <= 0) return
            ctx.method_25293(tex,
                x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }

        // The four corners are copied 1:1, the four edges stretch along one axis, and the centre
        // stretches along both.
        part(0, 0, corner, corner, 0, 0, corner, corner)
        part(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        part(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        part(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        part(corner, 0, mw, corner, corner, 0, tmw, corner)
        part(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        part(0, corner, corner, mh, 0, corner, corner, tmh)
        part(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        part(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        // Two-pixel accent strip inset by 2 along the top, from y+2 to y+4.
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawPinkBorder(ctx, x, y, w, h, HOVER_AZUL)
    }

    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // The stage fill starts one row lower when an accent strip exists, so it does not paint
        // over the strip.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawPinkBorder(ctx, x, y, w, h, HOVER_AZUL)
    }

    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // The plaque is the text width plus 36 pixels of padding, and never narrower than 100.
        val w = max(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        fun part(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            ctx.method_25293(PLACA,
                x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, 134, 20)
        }
        // Three-slice draw of the 134x20 plaque texture. The fixed 8-pixel caps are kept, and the
        // 118-pixel middle stretches to w-16. The height is always 20.
        part(0, 0, cnr, 20, 0, 0, cnr, 20)
        part(w - cnr, 0, cnr, 20, 134 - cnr, 0, cnr, 20)
        part(cnr, 0, w - 2 * cnr, 20, cnr, 0, 134 - 2 * cnr, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, VINHO_ROSA)
    }

    /**
     * Places the two decorations 56 pixels in from the left and right edges of the panel. Each is
     * raised by its own height minus 8, so its bottom 8 pixels overlap the panel's top edge.
     */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        val margem = 56
        ctx.method_25290(DECO_CHANSEY,
            guiLeft + margem, guiTop - DECO_CHANSEY_H + 8,
            0f, 0f, DECO_CHANSEY_W, DECO_CHANSEY_H, DECO_CHANSEY_W, DECO_CHANSEY_H)
        ctx.method_25290(DECO_DITTO,
            guiLeft + guiW - margem - DECO_DITTO_W, guiTop - DECO_DITTO_H + 8,
            0f, 0f, DECO_DITTO_W, DECO_DITTO_H, DECO_DITTO_W, DECO_DITTO_H)
    }

    fun drawCoracao(ctx: class_332, x: Int, y: Int, cor: Int = ACCENT_PINK, escala: Int = 1) {
        // 7x6 mask where each '#' becomes an escala-sized square. With escala=2 the heart covers
        // 14x12 pixels.
        val m = arrayOf(
            ".##.##.",
            "#######",
            "#######",
            ".#####.",
            "..###..",
            "...#...",
        )
        for (r in m.indices) {
            for (cIdx in m[r].indices) {
                if (m[r][cIdx] == '#') {
                    val px = x + cIdx * escala
                    val py = y + r * escala
                    ctx.method_25294(px, py, px + escala, py + escala, cor)
                }
            }
        }
    }

    fun drawDimBackground(ctx: class_332, w: Int, h: Int) {}

    /**
     * The 420x300 FUNDO texture is nine-sliced with 20-pixel corners, so the frame keeps its
     * border at any panel size.
     */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    fun drawHeaderBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {}

    fun drawFooterBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {}

    fun drawInnerPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean = false) {
        drawCardPalco(ctx, x, y, w, h, hovered, ACCENT_PINK)
    }

    fun drawSidebarPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawCardPalco(ctx, x, y, w, h, accent = ACCENT_LILAC)
    }

    fun drawSidebarHeader(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, title: String) {
        drawTexto(ctx, tr, title, x + 8, y + 6, ACCENT_PINK)
        ctx.method_25294(x + 4, y + 19, x + w - 4, y + 20, BORDER)
    }

    fun drawSidebarSection(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawCard(ctx, x, y, w, h)
    }

    /**
     * Four one-pixel edges fill the rectangle's outermost rows and columns. Non-positive sizes
     * draw nothing, which lets drawTooltipPanel pass w-2 and h-2 safely.
     */
    fun drawPinkBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int = BORDER) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawTitle(ctx: class_332, tr: class_327, text: String, x: Int, y: Int, scale: Float = 2.0f) {
        drawTexto(ctx, tr, text, x, y, TEXT_DIM)
    }

    fun drawStatBox(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, value: String, valueColor: Int
    ) {
        drawCard(ctx, x, y, w, h)
        // (h - 8) / 2 + 1 places the text baseline row. For h=20 it lands at y+7. The label sits
        // on the left.
        drawTexto(ctx, tr, label, x + 8, y + (h - 8) / 2 + 1, TEXT_DIM)
        // The value's room is the box width minus the label width minus 20 pixels of padding. The
        // value is then right-aligned 8 pixels from the right edge.
        val limitado = BreedUi.truncateKit(tr, value, w - larguraTexto(tr, label) - 20)
        drawTexto(ctx, tr, limitado, x + w - larguraTexto(tr, limitado) - 8, y + (h - 8) / 2 + 1, valueColor)
    }

    fun drawSlot(
        ctx: class_332, x: Int, y: Int, size: Int,
        hovered: Boolean, selected: Boolean, occupied: Boolean
    ) {
        drawCard(
            ctx, x, y, size, size, hovered || selected,
            accent = if (selected) ACCENT_YELLOW else if (occupied) ACCENT_PINK else null
        )
    }

    fun drawActionButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int = ACCENT_PINK
    ): Boolean {
        // Half-open ranges put x+w and y+h outside. The returned flag lets the caller treat a
        // click as a button press.
        val hovered = mx in x until x + w && my in y until y + h
        drawCard(ctx, x, y, w, h, hovered, accent)
        drawTextoCentrado(ctx, tr, BreedUi.truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    fun drawSearchBox(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        text: String, placeholder: String, focused: Boolean, mx: Int, my: Int
    ): Boolean {
        val hovered = mx in x until x + w && my in y until y + h
        drawCard(ctx, x, y, w, h, focused || hovered)
        // Blank text, including whitespace only, shows the placeholder in a muted colour.
        val shown = if (text.isBlank()) placeholder else text
        val color = if (text.isBlank()) TEXT_MUTED else TEXT_PRIMARY
        drawTexto(ctx, tr, BreedUi.truncateKit(tr, shown, w - 18), x + 7, y + (h - 8) / 2 + 1, color)
        if (focused) {
            val curX = x + 9 + larguraTexto(tr, BreedUi.truncateKit(tr, shown, w - 18))
            // The caret is two pixels wide, right after the visible text. Both of its edges are
            // clamped so it stays inside the box's right padding when the text fills the width.
            ctx.method_25294(curX.coerceAtMost(x + w - 6), y + 4, (curX + 2).coerceAtMost(x + w - 4), y + h - 4, TEXT_PRIMARY)
        }
        return hovered
    }

    fun drawBadge(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, accent: Int): Int {
        // Width is the label plus 12 pixels. It is returned so a caller can place the next badge
        // beside this one.
        val w = larguraTexto(tr, label) + 12
        drawCard(ctx, x, y, w, 14, accent = accent)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 4, accent)
        return w
    }

    fun drawDangerButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int
    ): Boolean = drawActionButton(ctx, tr, x, y, w, h, label, mx, my, ACCENT_RED)

    fun drawTooltipPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A translucent halo 3 pixels wide is drawn under the background. Then a pink outer border
        // and a dark inner border, inset by 1, frame the panel.
        ctx.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, c(0, 0, 0, 120))
        ctx.method_25294(x, y, x + w, y + h, TOOLTIP_BG)
        drawPinkBorder(ctx, x, y, w, h, ACCENT_PINK)
        drawPinkBorder(ctx, x + 1, y + 1, w - 2, h - 2, FIO_PRETO)
    }

    fun drawProgressBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Float, color: Int = ACCENT_GREEN) {
        ctx.method_25294(x, y, x + w, y + h, FIO_PRETO)
        if (h > 2) ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        // The fraction is clamped to 0..1 and applied to the inner width. For w=50 and fraction
        // 0.5, fill = 48 * 0.5 = 24 pixels.
        val fill = ((w - 2) * fraction.coerceIn(0f, 1f)).toInt()
        if (fill > 0) {
            ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, color)
            // A one-pixel lighter highlight row is added only when the bar is at least 5 pixels
            // tall.
            if (h >= 5) ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + 2, lighten(color, 60))
        }
    }

    fun drawSectionDivider(ctx: class_332, x: Int, y: Int, w: Int, heart: Boolean = false, tr: class_327? = null) {
        val cx = x + w / 2
        // With a heart, the line leaves a 24-pixel gap from cx-12 to cx+12. The 7x6 heart at cx-3,
        // y-3 sits centred in that gap and straddles the line.
        ctx.method_25294(x, y, if (heart) cx - 12 else x + w, y + 1, BORDER)
        if (heart) {
            ctx.method_25294(cx + 12, y, x + w, y + 1, BORDER)
            drawCoracao(ctx, cx - 3, y - 3, ACCENT_PINK, escala = 1)
        }
    }

    fun drawItemAccentBox(ctx: class_332, x: Int, y: Int, size: Int, hovered: Boolean = false) {
        drawCard(ctx, x, y, size, size, hovered)
    }

    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int) {
        // Nothing is drawn when all content fits or the track is 16 pixels or shorter.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The thumb is proportional to visible/total but at least 18 pixels. For h=100, visible=5
        // and total=20, thumbH = 25.
        val thumbH = max(18, (h * visible / total.coerceAtLeast(visible)).coerceAtMost(h))
        val maxOffset = (total - visible).coerceAtLeast(1)
        // The offset is mapped linearly onto the free track. Continuing that example with offset
        // 15 and maxOffset 15, thumbY = y + 75, which puts the thumb at the bottom.
        val thumbY = y + ((h - thumbH) * (offset.toFloat() / maxOffset.toFloat())).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, ACCENT_PINK)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, BORDER_HOT)
    }

    fun playClick() {
        // Takes the sound manager from the client instance and plays class_3417.field_15015 with
        // 1.0f.
        val soundManager = class_310.method_1551().method_1483()
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
