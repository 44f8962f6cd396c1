/*
 * Holds the shared drawing kit for the inspect screens: texture ids, ARGB colour constants, text
 * helpers and panel, card, button, tag and bar painters. All text goes through texto, which
 * uppercases it, maps unsupported characters onto the custom font's character set and applies
 * FONTE. Text width is measured on that same converted text, so centring and truncation match what
 * is drawn. The card helpers build on drawNineSlice and drawBorda. The button helper returns its
 * hover state, so the caller decides what a click does.
 */
package com.veldanix.pokemoninspect.client

import java.text.Normalizer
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
object PokemonInspectUi {

    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/pokemoninspect/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/pokemoninspect/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/pokemoninspect/retangulo.png")
    val DECO_ROTOM: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/pokemoninspect/deco_rotom.png")
    val DECO_MAGNEZONE: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/pokemoninspect/deco_magnezone.png")

    /**
     * Each width and height equals its texture's own size, because drawDecos draws the whole image
     * at 1:1 scale.
     */
    const val DECO_ROTOM_W = 52
    const val DECO_ROTOM_H = 42
    const val DECO_MAGNEZONE_W = 56
    const val DECO_MAGNEZONE_H = 41
    const val DECO_TETO = 38

    val FONTE: class_2960 = class_2960.method_60655(
        "lean-gts",
        "pokemoninspect"
    )

    /**
     * Packs the channels into one ARGB int, masking each to 8 bits, so c(255, 0, 0) gives
     * 0xFFFF0000, and an out-of-range 256 wraps to 0.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    val PALCO = c(22, 14, 16)
    val TRILHO = c(32, 22, 24)
    val FIO_PRETO = c(43, 43, 43)
    val SOMBRA = c(16, 16, 24)

    val POKEDEX_ESCURO = c(122, 22, 22)
    val HOVER_AZUL = c(52, 185, 255)
    val DIVISOR = c(74, 38, 40)
    val POKEDEX = c(232, 56, 56)
    val POKEDEX_CLARO = c(255, 154, 154)
    val TELA = c(60, 200, 224)
    val TELA_CLARA = c(160, 236, 248)
    val DOURADO = c(255, 210, 74)
    val ESMERALDA = c(46, 204, 113)
    val VERMELHO = c(255, 43, 43)
    val ROSA = c(255, 130, 190)
    val ROXO = c(200, 110, 232)

    val TEXT_PRIMARY = c(252, 252, 252)
    val TEXT_SECONDARY = c(196, 200, 212)
    val TEXT_DIM = c(154, 158, 172)
    val TEXT_MUTED = c(96, 100, 112)

    val STAT_HP = c(255, 96, 110)
    val STAT_ATK = c(255, 165, 70)
    val STAT_DEF = c(255, 220, 85)
    val STAT_SPA = c(95, 160, 255)
    val STAT_SPD = c(105, 220, 125)
    val STAT_SPE = c(255, 125, 190)

    /**
     * Removes each '§' together with the one character after it, then any run from '<' to the next
     * '>'.
     */
    fun limpo(s: String): String =
        s.replace(Regex("§."), "").replace(Regex("<[^>]*>"), "")

    /**
     * Holds the characters the custom font can draw. maiusculo checks against it after
     * uppercasing, so only uppercase letters are listed.
     */
    private val SUPORTADOS: Set<Char> = (
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" +
                    ".:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ" +
                    ",;'\"()+=%&*<>_[]|~@#\$"
            ).toSet()

    /**
     * Gives fixed replacements for symbols the accent-stripping step in maiusculo cannot reduce; a
     * value may be longer than one character, as with "MAX".
     */
    private val SUBSTITUICOES: Map<Char, String> = mapOf(
        '\u2192' to "A",
        '\u2190' to "A",
        '\u2728' to "*",
        '\u2605' to "*",
        '\u2014' to "-",
        '\u2013' to "-",
        '\u00D7' to "X",
        '\u2022' to ".",
        '\u221E' to "MAX",
        '\u00B4' to "'",
        '`' to "'"
    )

    fun texto(s: String): class_2561 {
        // The text is converted before the font style is applied, so every caller gets the same
        // glyph set.
        return class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }
    }

    fun kit(s: String): class_2561 = texto(s)

    /**
     * Uppercases the whole string first, then handles each character: it is kept if supported,
     * replaced through SUBSTITUICOES, or else decomposed with NFD and its combining marks dropped.
     * For example, 'ñ' becomes 'Ñ', which decomposes to 'N' plus a tilde, and 'N' is appended. If
     * the stripped base is still unsupported, the original character is kept.
     */
    fun maiusculo(s: String): String {
        val out = StringBuilder()
        for (ch in s.uppercase()) {
            when {
                ch in SUPORTADOS -> out.append(ch)
                SUBSTITUICOES.containsKey(ch) -> out.append(SUBSTITUICOES[ch])
                else -> {
                    val semAcento = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                        .replace(Regex("\\p{M}"), "")
                        .firstOrNull() ?: ch
                    out.append(if (semAcento in SUPORTADOS) semAcento else ch)
                }
            }
        }
        return out.toString()
    }

    /**
     * Draws the text twice: first in the shadow colour offset by one pixel down and right, then in
     * the main colour, with the built-in shadow flag off.
     */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    /**
     * Shifts left by half the measured width of the converted text, so the text is centred on cx.
     */
    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /**
     * Widths of 6 or less return an empty string. Otherwise characters are dropped one at a time
     * until text plus ".." fits, stopping at one character. A single-character text that is too
     * wide comes back unchanged.
     */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        while (t.length > 1 && larguraTexto(tr, t + "..") > maxWidth) t = t.dropLast(1)
        return if (t == text) text else t + ".."
    }

    /**
     * The four corners are copied 1:1. The edges and centre stretch the texture's middle region
     * (texW - 2*corner by texH - 2*corner) over the target's middle. When w or h is at most
     * 2*corner, part skips the stretched pieces and only the corners are drawn.
     */
    fun drawNineSlice(ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int, texW: Int, texH: Int, corner: Int) {
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner

        fun part(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            if (dw <= 0 || dh <= 0) return
            ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }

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

    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Passes 420x300 as the texture size so the texture coordinates line up with the panel
        // texture, using 20-pixel corners.
        drawNineSlice(ctx, FUNDO, x, y, w, h, texW = 420, texH = 300, corner = 20)
    }

    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // The plaque is the text width plus 18 pixels padding on each side, but never narrower
        // than 100 pixels.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2

        val cnr = 8
        // Slices the 134x20 plaque texture by columns only: an 8-pixel left cap, an 8-pixel right
        // cap, and the 118-pixel middle stretched to w - 16. The height stays a fixed 20.
        ctx.method_25293(PLACA, x, y, cnr, 20, 0.0f, 0.0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0.0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0.0f, 134 - 2 * cnr, 20, 134, 20)

        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, POKEDEX_ESCURO)
    }

    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Each decoration sits 56 pixels in from its side of the GUI and reaches above guiTop by
        // its height minus 8, so its bottom 8 pixels overlap the panel.
        ctx.method_25290(DECO_ROTOM, guiLeft + 56, guiTop - DECO_ROTOM_H + 8, 0f, 0f, DECO_ROTOM_W, DECO_ROTOM_H, DECO_ROTOM_W, DECO_ROTOM_H)

        ctx.method_25290(DECO_MAGNEZONE, guiLeft + guiW - 56 - DECO_MAGNEZONE_W, guiTop - DECO_MAGNEZONE_H + 8, 0f, 0f, DECO_MAGNEZONE_W, DECO_MAGNEZONE_H, DECO_MAGNEZONE_W, DECO_MAGNEZONE_H)
    }

    /**
     * Draws four 1-pixel lines inside the rectangle, and nothing when it has no area.
     */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, texW = 107, texH = 20, corner = 4)
        // The accent is a 2-pixel stripe from y+2 to y+4, inset 2 pixels from the sides.
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // With an accent the dark fill starts at y+5, below the stripe, so the stripe stays
        // visible.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    fun drawActionButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, mx: Int, my: Int, accent: Int = POKEDEX): Boolean {
        // The ranges are half-open, so a mouse on x + w or y + h counts as outside.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        // The label is truncated to w - 8 and drawn in the accent colour. The offset (h - 8) / 2 +
        // 1 centres 8-pixel-high text vertically.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Returns early, drawing nothing, when the pill is 8 pixels or less in either direction.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, accent = color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /**
     * Returns the drawn width (label width + 10) so callers can place the next tag after it.
     */
    fun drawTag(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, cor: Int): Int {
        val w = larguraTexto(tr, label) + 10
        drawCard(ctx, x, y, w, 13, accent = cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 4, cor)
        return w
    }

    fun drawBarra(ctx: class_332, x: Int, y: Int, w: Int, frac: Float, cor: Int) {
        ctx.method_25294(x, y, x + w, y + 7, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 6, TRILHO)
        // Fills at most w - 4 pixels. For example, w = 54 and frac = 0.5 give 25. The fraction is
        // clamped, so values outside 0..1 never overflow the track.
        val fill = ((w - 4) * frac.coerceIn(0f, 1f)).toInt()
        if (fill > 0) ctx.method_25294(x + 2, y + 2, x + 2 + fill, y + 5, cor)
    }

    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )
    }
}
