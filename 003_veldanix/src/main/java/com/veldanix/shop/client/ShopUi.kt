/*
 * Client-only, stateless toolkit of textures, ARGB colours and immediate-mode drawing helpers for
 * a shop-style GUI: panels, title plates, cards, buttons, scrollbars and tooltips. All text goes
 * through one path: maiusculo upper-cases it and maps accented letters to supported glyphs, texto
 * wraps the result in the custom font, and drawTexto draws it with a one-pixel drop shadow.
 * Composite pieces are built from smaller ones: drawCard nine-slices a texture and adds drawBorda
 * on hover, and drawActionButton adds a truncated centred label to drawCard. Callers pass the draw
 * context and text renderer on every call, during rendering.
 */
package com.veldanix.shop.client

import java.text.Normalizer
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

@Environment(EnvType.CLIENT)
object ShopUi {

    // ─── Texturas ──────────────────────────────────────────────────
    val FUNDO = class_2960.method_60655("lean-gts", "textures/gui/shop/fundo.png")
    val PLACA = class_2960.method_60655("lean-gts", "textures/gui/shop/placa_vazia.png")
    val RETANGULO = class_2960.method_60655("lean-gts", "textures/gui/shop/retangulo.png")
    val DECO_MINUN = class_2960.method_60655("lean-gts", "textures/gui/shop/deco_minun.png")
    val DECO_PLUSLE = class_2960.method_60655("lean-gts", "textures/gui/shop/deco_plusle.png")
    val BADGE_MOEDA = class_2960.method_60655("lean-gts", "textures/gui/shop/badge_moeda.png")

    /**
     * Pixel sizes of the two decoration textures and a ceiling value; drawDecos itself uses
     * literal 35, 30 and 42.
     */
    const val DECO_MINUN_W = 35
    const val DECO_MINUN_H = 42
    const val DECO_PLUSLE_W = 30
    const val DECO_PLUSLE_H = 42
    const val DECO_TETO = 38

    // ─── Fonte ─────────────────────────────────────────────────────
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "shop")

    // ─── Cores da paleta (ARGB) ────────────────────────────────────
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    // Superfícies
    val PALCO = c(14, 21, 16)
    /**
     * The palette is built with c, which packs each channel into one byte of an ARGB int, alpha
     * defaulting to 255; for example, c(46, 204, 113) gives 0xFF2ECC71.
     */
    val TRILHO = c(22, 28, 20)
    val FIO_PRETO = c(43, 43, 43)
    val SOMBRA = c(16, 16, 24)
    val VERDE_ESCURO = c(20, 70, 40)
    val HOVER_AZUL = c(52, 185, 255)
    val DIVISOR = c(58, 68, 54)
    val TOOLTIP_BG = c(10, 18, 12, 252)

    // Acentos
    val VERDE = c(46, 204, 113)
    /**
     * VERDE_CLARO is drawn as a one-pixel highlight on top of the VERDE scrollbar thumb.
     */
    val VERDE_CLARO = c(142, 240, 184)
    val DOURADO = c(255, 210, 74)
    val VERMELHO = c(255, 43, 43)
    val CIANO = c(80, 200, 220)

    // Texto
    val TEXT_PRIMARY = c(252, 252, 252)
    val TEXT_SECONDARY = c(196, 200, 212)
    val TEXT_DIM = c(154, 158, 172)
    val TEXT_MUTED = c(96, 100, 112)

    /**
     * Adds amount to each colour channel and clamps at 255, keeping alpha; for example,
     * lighten(VERDE, 60) gives r=106, g=264→255, b=173.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = ((color ushr 16) and 0xFF) + amount
        val g = ((color ushr 8) and 0xFF) + amount
        val b = (color and 0xFF) + amount
        return (a shl 24) or (r.coerceAtMost(255) shl 16) or (g.coerceAtMost(255) shl 8) or b.coerceAtMost(255)
    }

    /**
     * Mirror of lighten: subtracts from each channel and clamps at 0, so darken(VERMELHO, 60)
     * gives r=195, g=0, b=0.
     */
    fun darken(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        val r = ((color ushr 16) and 0xFF) - amount
        val g = ((color ushr 8) and 0xFF) - amount
        val b = (color and 0xFF) - amount
        return (a shl 24) or (r.coerceAtLeast(0) shl 16) or (g.coerceAtLeast(0) shl 8) or b.coerceAtLeast(0)
    }

    /**
     * Replaces only the top byte; withAlpha(VERDE, 128) gives 0x802ECC71.
     */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)

    // ─── Texto fixo em CAIXA ALTA ──────────────────────────────────
    private val SUPORTADOS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$".toSet()

    /**
     * Each call upper-cases the string again, so callers may pass raw text; kit is just another
     * name for the same call.
     */
    fun texto(s: String): class_2561 = class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }
    fun kit(s: String): class_2561 = texto(s)

    /** Passa pra caixa alta e troca acentos fora do set pela letra base, quando ela é suportada. */
    fun maiusculo(s: String): String {
        // Iterates the upper-cased string, not the input, so one char can become several: "ß"
        // becomes "SS" and both S are kept.
        val sb = StringBuilder()
        for (ch in s.uppercase(Locale.ROOT)) {
            when {
                ch in SUPORTADOS -> sb.append(ch)
                else -> {
                    // tenta decompor acento (È → E, Ü → U, etc.)
                    val nfd = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                    // NFD splits a letter from its combining marks; removing \p{M} leaves the
                    // base, so "È" gives 'E' and "Ñ" gives 'N'. A char with no supported base,
                    // such as '€', is appended unchanged.
                    val base = nfd.replace("\\p{M}".toRegex(), "").firstOrNull()
                    sb.append(if (base != null && base in SUPORTADOS) base else ch)
                }
            }
        }
        return sb.toString()
    }

    // ─── Primitivas ────────────────────────────────────────────────

    /** Texto com sombra. */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        // The shadow is drawn first at (x+1, y+1) so the main text drawn second lands over it.
        val t = texto(s)
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    /** Texto centrado em cx. */
    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        // Integer division centres to the left by up to half a pixel when the width is odd.
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /** Corta texto pra caber em maxWidth, adicionando ".." se cortar. */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // At 6 px or less nothing is returned; otherwise characters are dropped one by one until
        // the text plus ".." fits, stopping at one character even if that still overflows.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        return if (t == text) text else "$t.."
    }

    // ─── Nine-slice via PNG (fundo.png / retangulo.png) ────────────
    // Costura os cantos e estica bordas e centro.

    fun drawNineSlice(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int,
        corner: Int,
    ) {
        // Middle sizes of destination and texture; when w or h is smaller than 2*corner these go
        // to zero or below, the stretched parts are skipped, and the corners overlap.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner

        // 4 cantos
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, 0, corner, corner, 0, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        drawNineSlicePart(
            ctx, tex, x, y, texW, texH,
            w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner
        )

        // 2 bordas horizontais (stretch)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, 0, mw, corner, corner, 0, tmw, corner)
        drawNineSlicePart(
            ctx, tex, x, y, texW, texH,
            corner, h - corner, mw, corner, corner, texH - corner, tmw, corner
        )

        // 2 bordas verticais (stretch)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, corner, corner, mh, 0, corner, corner, tmh)
        drawNineSlicePart(
            ctx, tex, x, y, texW, texH,
            w - corner, corner, corner, mh, texW - corner, corner, corner, tmh
        )

        // Centro
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    private fun drawNineSlicePart(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int,
        u: Int, v: Int, uw: Int, vh: Int,
    ) {
        // Skips zero or negative regions so the draw call never receives an empty or inverted
        // rectangle.
        if (dw <= 0 || dh <= 0) return
        // Maps the texture region (u, v, uw, vh) onto the destination (dw, dh), so a region
        // smaller than the destination is stretched.
        ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
    }

    // ─── Componentes ───────────────────────────────────────────────

    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // fundo.png tem 420x300 com corner=20
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /**
     * The plate is only as wide as the text plus 36 px of padding, with a minimum of 100; a 40 px
     * title gives w=100 and x=cx-50.
     */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        // The 134x20 plate texture is drawn as three pieces: 8 px end caps copied as they are and
        // the 118 px middle stretched to w-16.
        val cnr = 8
        val texW = 134
        val texH = 20
        // Esquerda
        ctx.method_25293(PLACA, x, y, cnr, texH, 0.0f, 0.0f, cnr, texH, texW, texH)
        // Direita
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, texH, (texW - cnr).toFloat(), 0.0f, cnr, texH, texW, texH)
        // Centro (esticado)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, texH, cnr.toFloat(), 0.0f, texW - 2 * cnr, texH, texW, texH)
        // The text sits 7 px below the plate top and is shadowed in dark green instead of the
        // default shadow colour.
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, VERDE_ESCURO)
    }

    /** Decos Pokémon acima do painel. */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Both sprites start 34 px above guiTop, so their bottom 8 px overlap the panel; Minun is
        // 56 px in from the left and Plusle's right edge is 56 px in from the right.
        ctx.method_25290(DECO_MINUN, guiLeft + 56, guiTop - 42 + 8, 0.0f, 0.0f, 35, 42, 35, 42)
        ctx.method_25290(DECO_PLUSLE, guiLeft + guiW - 56 - 30, guiTop - 42 + 8, 0.0f, 0.0f, 30, 42, 30, 42)
    }

    /** Ícone da moedinha. */
    fun drawMoeda(ctx: class_332, x: Int, y: Int, tam: Int = 16) {
        // Texture size equals draw size, so the whole badge is scaled to tam x tam.
        ctx.method_25290(BADGE_MOEDA, x, y, 0.0f, 0.0f, tam, tam, tam, tam)
    }

    /** Borda 1px. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Draws four 1 px strips along the edges of the box, inclusive of x and y and exclusive of
        // x+w and y+h; the corner pixels are filled twice.
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Card com retangulo.png nine-slice (107x20, corner=4) + borda hover. */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        // The 107x20 texture has 4 px corners; the optional accent is a 2 px strip inset 2 px,
        // covering rows y+2 and y+3.
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) {
            ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        }
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card palco interior (fill escuro dentro da moldura). */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // The dark fill is inset 4 px; with an accent it starts one row lower so the strip stays
        // visible.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão de ação com retangulo.png + faixa accent no topo. */
    fun drawActionButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, mx: Int, my: Int, accent: Int = VERDE): Boolean {
        // Half-open hit test: x+w and y+h are outside. The result is returned so the caller can
        // handle the click.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        // The label is truncated to the width minus 8 px and drawn in the accent colour; for h=20
        // it lands at y+7.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    /** Scrollbar. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, thumbFrac: Float, thumbPosFrac: Float) {
        // Tracks of 16 px or less are not drawn; the track is 4 px wide with a 2 px inner groove.
        if (h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The thumb length is h*thumbFrac with the fraction clamped to at least 0.05, and the
        // result is at least 18 px; h=100 and 0.25 give 25 px.
        val thumbH = maxOf(18, (h * thumbFrac.coerceIn(0.05f, 1f)).toInt().coerceAtMost(h))
        // The thumb travels over h-thumbH, so h=100, thumbH=25 and a position of 0.5 give
        // thumbY=y+37.
        val thumbY = y + ((h - thumbH) * thumbPosFrac.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, VERDE)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, VERDE_CLARO)
    }

    /** Lupa pixel art. */
    fun drawLupa(ctx: class_332, x: Int, y: Int, cor: Int = TEXT_MUTED) {
        // A 6x6 bitmap: each '#' becomes one 1x1 fill at (x+column, y+row).
        val m = arrayOf(
            ".###..",
            "#...#.",
            "#...#.",
            "#...#.",
            ".###..",
            "....##",
        )
        for (r in m.indices) for (cIdx in m[r].indices) if (m[r][cIdx] == '#') {
            ctx.method_25294(x + cIdx, y + r, x + cIdx + 1, y + r + 1, cor)
        }
    }

    /** Painel de tooltip com sombra e borda dupla. */
    fun drawTooltipPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A translucent black margin 3 px wide on every side acts as the shadow, with the opaque
        // background drawn over it.
        ctx.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, c(0, 0, 0, 120))
        ctx.method_25294(x, y, x + w, y + h, TOOLTIP_BG)
        drawBorda(ctx, x, y, w, h, VERDE)
        // The second border is inset 1 px, giving a green outer line and a dark inner line.
        drawBorda(ctx, x + 1, y + 1, w - 2, h - 2, FIO_PRETO)
    }

    fun playClick() {
        // Builds a sound instance from a fixed sound event and 1.0f and passes it to the client's
        // sound manager; it does not need a draw context.
        val cliente = class_310.method_1551()
        cliente.method_1483().method_4873(
            class_1109.method_47978(
                class_3417.field_15015,
                1.0f
            )
        )
    }
}
