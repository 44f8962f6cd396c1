package com.veldanix.mercado.client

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

/**
 * Identidade visual do mercado: texturas, paleta, fonte e rotinas de desenho da GUI.
 * A fonte [FONTE] desenha o texto em maiúsculo; acentos sem suporte viram os equivalentes
 * sem acento ([maiusculo]).
 */
@Environment(EnvType.CLIENT)
object MercadoUi {
    // Texturas.
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/mercado/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/mercado/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/mercado/retangulo.png")
    val DECO_DELIBIRD: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/mercado/deco_delibird.png")
    val DECO_MEOWTH: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/mercado/deco_meowth.png")

    const val DECO_DELIBIRD_W = 40
    const val DECO_DELIBIRD_H = 44
    const val DECO_MEOWTH_W = 35
    const val DECO_MEOWTH_H = 42

    const val DECO_TETO = 38

    /** Fonte customizada do mercado. */
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "mercado")

    // Paleta.
    val PALCO: Int = c(24, 20, 14)
    val TRILHO: Int = c(36, 30, 20)

    val FIO_PRETO: Int = c(43, 43, 43)
    val SOMBRA: Int = c(16, 16, 24)

    /** Sombra do título da placa. */
    val AMBAR_ESCURO: Int = c(110, 66, 14)

    /** Realce de hover dos cards. */
    val HOVER_AZUL: Int = c(52, 185, 255)
    val DIVISOR: Int = c(74, 58, 30)

    val AMBAR: Int = c(232, 154, 46)
    val AMBAR_CLARO: Int = c(255, 200, 120)
    val LIMA: Int = c(154, 216, 60)
    val LIMA_CLARO: Int = c(200, 240, 138)
    val DOURADO: Int = c(255, 210, 74)
    val CIANO: Int = c(80, 200, 220)
    val ESMERALDA: Int = c(46, 204, 113)
    val VERMELHO: Int = c(255, 43, 43)

    val TEXT_PRIMARY: Int = c(252, 252, 252)
    val TEXT_SECONDARY: Int = c(196, 200, 212)
    val TEXT_DIM: Int = c(154, 158, 172)
    val TEXT_MUTED: Int = c(96, 100, 112)

    /**
     * Each channel is masked to its low 8 bits, so an out-of-range value wraps instead of bleeding
     * into the next channel. For example, c(232, 154, 46) = 0xFFE89A2E.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 0xFF): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    /** Aclara cada canal RGB de uma cor ARGB em [amount], mantendo o alfa. */
    fun lighten(color: Int, amount: Int): Int {
        val a = (color ushr 24) and 0xFF
        // Each channel is clamped at 255: lighten(AMBAR, 40) gives r 255, g 194, b 86.
        val r = (((color ushr 16) and 0xFF) + amount).coerceAtMost(255)
        val g = (((color ushr 8) and 0xFF) + amount).coerceAtMost(255)
        val b = ((color and 0xFF) + amount).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Texto em maiúsculo com a fonte do mercado. Acentos sem suporte viram os equivalentes sem acento. */
    fun texto(s: String): class_2561 = class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    fun kit(s: String): class_2561 = texto(s)

    /** Caracteres suportados pela fonte [FONTE]. */
    private val SUPORTADOS: Set<Char> =
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ" +
            ",;'\"()+=%&*<>_[]|~@#${'$'}").toSet()

    /**
     * Converte para maiúsculo; caracteres sem suporte perdem as marcas diacríticas (ã->A, é->E etc.)
     * quando isso os torna suportados, senão ficam como estão.
     */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // Locale.ROOT keeps the uppercasing the same on every system locale, so a Turkish locale
        // cannot turn 'i' into a dotted capital.
        for (ch in s.uppercase(Locale.ROOT)) {
            if (ch in SUPORTADOS) {
                sb.append(ch)
                continue
            }
            // NFD splits a letter from its accents, and the marks are then removed: 'Ñ' becomes
            // "N" plus a combining tilde, leaving 'N', which is supported. Only the first
            // remaining char is kept.
            val dec = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                .replace("\\p{M}".toRegex(), "")
                .firstOrNull()
            // If the base letter is still unsupported, the uppercased original char is written
            // unchanged.
            if (dec != null && dec in SUPORTADOS) sb.append(dec) else sb.append(ch)
        }
        return sb.toString()
    }

    /** Texto com sombra de 1px na fonte do mercado. */
    fun drawTexto(
        ctx: class_332, tr: class_327, s: String, x: Int, y: Int,
        cor: Int, sombra: Int = SOMBRA,
    ) {
        val t = texto(s)
        // The shadow is drawn first, 1 px down and right, so the main text covers it. false
        // disables the font's own built-in shadow.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(
        ctx: class_332, tr: class_327, s: String, cx: Int, y: Int,
        cor: Int, sombra: Int = SOMBRA,
    ) {
        // Integer halving means text with an odd width sits half a pixel left of centre.
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /** Trunca com ".." para caber em [maxWidth] pixels (mede na fonte do mercado). */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // At 6 px or less nothing is drawn, because even the ".." suffix would hardly fit.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // Chars are dropped from the end until text plus ".." fits. The loop stops at one char, so
        // a very narrow width can still overflow.
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        // A single-char text that is too wide is returned as is, without "..".
        return if (t == text) text else "$t.."
    }

    /**
     * Textura nine-slice: borda de [corner] px fixa + centro esticável. [texW]/[texH] = tamanho do PNG.
     */
    fun drawNineSlice(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // The centre size is the target minus both corners. The texture's centre is stretched to
        // fill it: a 107x20 card texture with corner 4 has a 99x12 centre, drawn 52x22 in a 60x30
        // card.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner
        // Parts with zero or negative size are skipped, so boxes smaller than 2*corner draw only
        // overlapping corners.
        fun part(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            if (dw > 0 && dh > 0) ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }
        // cantos
        part(0, 0, corner, corner, 0, 0, corner, corner)
        part(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        part(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        part(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // tiras
        part(corner, 0, mw, corner, corner, 0, tmw, corner)
        part(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        part(0, corner, corner, mh, 0, corner, corner, tmh)
        part(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // centro
        part(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    /** Janela principal (nine-slice 420x300, borda 20). */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) =
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)

    /** Placa com o título (textura 134x20). */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // Text width plus 18 px per side, never under 100 px. For 80 px of text, w = 116 and the
        // 118 px texture middle is squeezed to 100.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        // Nine-slice horizontal na textura 134x20 (canto 8, altura fixa).
        val cnr = 8
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0f, 134 - 2 * cnr, 20, 134, 20)
        // The y+7 offset centres the 8 px glyphs in the 20 px sign.
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, sombra = AMBAR_ESCURO)
    }

    /** Delibird e Meowth apoiados no topo da janela. */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // The +8 lowers each sprite so its bottom 8 px overlap the top edge of the window.
        ctx.method_25290(
            DECO_DELIBIRD,
            guiLeft + 56, guiTop - DECO_DELIBIRD_H + 8,
            0f, 0f, DECO_DELIBIRD_W, DECO_DELIBIRD_H, DECO_DELIBIRD_W, DECO_DELIBIRD_H,
        )
        ctx.method_25290(
            DECO_MEOWTH,
            guiLeft + guiW - 56 - DECO_MEOWTH_W, guiTop - DECO_MEOWTH_H + 8,
            0f, 0f, DECO_MEOWTH_W, DECO_MEOWTH_H, DECO_MEOWTH_W, DECO_MEOWTH_H,
        )
    }

    /** Moldura de 1px. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Card em nine-slice da textura [RETANGULO]; com [accent], desenha uma faixa colorida no topo.
     * Hover acende a borda em azul.
     */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        // Nine-slice com borda de 4px: cobre cards de qualquer largura e altura.
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        accent?.let { ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, it) }
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** [drawCard] com o fundo escuro [PALCO] preenchendo o interior. */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // With an accent, the strip fills rows y+2 and y+3, so the dark fill starts one row lower
        // than without it.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão em card (âmbar por padrão). Retorna se o mouse está sobre ele. */
    fun drawActionButton(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int = AMBAR,
    ): Boolean {
        // Half-open ranges match the fill's exclusive right and bottom edges, so a pixel just
        // outside the button is not counted as a hover.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        // The label gets 4 px of margin on each side. (h - 8) / 2 + 1 centres an 8 px line: h = 20
        // gives y + 7.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    /** Etiqueta colorida com texto centralizado. */
    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, false, color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /** Barra de rolagem: trilho escuro com manopla lima. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, thumbFrac: Float, thumbPosFrac: Float) {
        if (h <= 16) return
        // The 4 px track is a 1 px dark outline around a 2 px inner channel, and the thumb is
        // drawn inside that channel.
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The thumb is never shorter than 18 px. With h = 100 and thumbFrac 0.3, thumbH = 30. A
        // thumbPosFrac of 0.5 then puts it at y + 35.
        val thumbH = maxOf(18, (h * thumbFrac.coerceIn(0.05f, 1f)).toInt().coerceAtMost(h))
        val thumbY = y + ((h - thumbH) * thumbPosFrac.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, LIMA)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, LIMA_CLARO)
    }

    /** Lupa desenhada pixel a pixel (cor muted por padrão). */
    fun drawLupa(ctx: class_332, x: Int, y: Int, cor: Int = TEXT_MUTED) {
        val m = arrayOf(
            ".###..",
            "#...#.",
            "#...#.",
            "#...#.",
            ".###..",
            "....##",
        )
        // Each '#' in the 6x6 pattern is filled as one pixel at x + column, y + row.
        for (r in m.indices) for (cIdx in m[r].indices) {
            if (m[r][cIdx] == '#') ctx.method_25294(x + cIdx, y + r, x + cIdx + 1, y + r + 1, cor)
        }
    }

    /** Toca o som de clique de botão da interface. */
    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1f))
    }
}
