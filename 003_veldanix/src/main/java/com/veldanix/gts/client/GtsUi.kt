package com.veldanix.gts.client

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
object GtsUi {

    /* --- Texturas --------------------------------------------------------- */

    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/gts/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/gts/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/gts/retangulo.png")
    val DECO_PORYGON: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/gts/deco_porygon.png")
    val DECO_PORYGONZ: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/gts/deco_porygonz.png")

    /** Tamanho de desenho das decorações (igual ao tamanho dos PNGs). */
    const val DECO_PORYGON_W = 36
    const val DECO_PORYGON_H = 40
    const val DECO_PORYGONZ_W = 31
    const val DECO_PORYGONZ_H = 44

    const val DECO_TETO = 38

    /** Fonte usada pelo menu. */
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "gts")

    /* --- Paleta ----------------------------------------------------------- */

    fun c(r: Int, g: Int, b: Int, a: Int = 0xFF): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    /**
     * c() packs the channels as ARGB with alpha in the top byte. With the default alpha, c(0x0E,
     * 0x10, 0x1A) is 0xFF0E101A.
     */
    val PALCO = c(0x0E, 0x10, 0x1A)          // #0E101A — cards
    val TRILHO = c(0x1A, 0x1E, 0x30)         // #1A1E30 — scrollbar
    val FIO_PRETO = c(0x2B, 0x2B, 0x2B)
    val SOMBRA = c(0x10, 0x10, 0x18)
    val INDIGO_ESCURO = c(0x2A, 0x32, 0x7A)  // #2A327A — sombra das letras
    val HOVER_AZUL = c(0x34, 0xB9, 0xFF)     // #34B9FF — acento de hover/seleção
    val DIVISOR = c(0x2A, 0x30, 0x52)
    val INDIGO = c(0x5A, 0x6E, 0xE8)
    val INDIGO_CLARO = c(0xA0, 0xB0, 0xFF)
    val ELETRICO = c(0x3C, 0xD8, 0xE8)
    val ELETRICO_CLARO = c(0xA0, 0xF0, 0xF8)
    val DOURADO = c(0xFF, 0xD2, 0x4A)
    val ESMERALDA = c(0x2E, 0xCC, 0x71)
    val VERMELHO = c(0xFF, 0x2B, 0x2B)

    /**
     * Rótulo curto e cor do BADGE de tipo, num só formato para a listagem
     * inteira concordar.
     */
    fun tipoBadge(type: com.veldanix.gts.common.AuctionType): Pair<String, Int> =
        when (type) {
            // Any type other than these two falls through to "Compra".
            com.veldanix.gts.common.AuctionType.BID_AUCTION -> "Lance" to ELETRICO
            com.veldanix.gts.common.AuctionType.TRADE -> "Troca" to INDIGO_CLARO
            else -> "Compra" to ESMERALDA
        }
    val TEXT_PRIMARY = c(0xFC, 0xFC, 0xFC)
    val TEXT_SECONDARY = c(0xC4, 0xC8, 0xD4)
    val TEXT_DIM = c(0x9A, 0x9E, 0xAC)
    val TEXT_MUTED = c(0x60, 0x64, 0x70)

    /* --- Fonte -----------------------------------------------------------
     *
     * SUPORTADOS são os caracteres que a fonte 'gts' desenha. Os demais são
     * traduzidos para um equivalente visual (SUBSTITUICOES) ou, em
     * [maiusculo], trocados pela letra base sem acento quando ela é suportada.
     */

    private val SUPORTADOS: Set<Char> =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$"
            .toSet()

    private val SUBSTITUICOES: Map<Char, String> = mapOf(
        '→' to "A", '←' to "A", '↔' to "A", '✨' to "*", '★' to "*", '☆' to "*",
        '—' to "-", '–' to "-", '×' to "X", '✖' to "X", '•' to ".", '∞' to "MAX",
        '▲' to "^", '▼' to "V", '◀' to "<", '▶' to ">", '´' to "'", '`' to "'",
    )

    /** Converte para CAIXA ALTA preservando acentos/ç/símbolos que a fonte tem. */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // The text is uppercased before any lookup, so SUPORTADOS only has to list capitals.
        // Substitutions are appended as they are, and their output is not checked against the font
        // again.
        for (ce in s.uppercase()) {
            when {
                ce in SUPORTADOS -> sb.append(ce)
                ce in SUBSTITUICOES -> sb.append(SUBSTITUICOES.getValue(ce))
                else -> {
                    // Caractere fora da fonte: tenta a letra base sem a marca de acento.
                    val base = Normalizer.normalize(ce.toString(), Normalizer.Form.NFD)
                        .replace(Regex("\\p{M}"), "")
                        .firstOrNull()
                    // A character that is neither supported nor substituted has its accent
                    // stripped through NFD, so 'Ñ' becomes 'N'. If even the base letter is not
                    // supported, the original character is kept unchanged.
                    if (base != null && base in SUPORTADOS) sb.append(base) else sb.append(ce)
                }
            }
        }
        return sb.toString()
    }

    /** Remove códigos de cor '§' e tags '<...>'. */
    fun limpo(s: String): String =
        s.replace(Regex("§."), "").replace(Regex("<[^>]*>"), "")

    /** Texto já com a fonte 'gts' aplicada e em caixa alta. */
    fun texto(s: String): class_2561 =
        class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    fun kit(s: String): class_2561 = texto(s)

    /* --- Primitivos ------------------------------------------------------- */

    /** Sombra de 1px para TODO texto sobre o fundo.png. */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow is drawn first, offset by 1 px, so the main text lands on top of it.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    /**
     * Width is measured on the uppercased text in the 'gts' font, so it matches what drawTexto
     * draws.
     */
    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        // Integer division means odd widths round to the left by half a pixel.
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // Widths of 6 or less return an empty string, so nothing is drawn.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // The text is cut one character at a time until it fits along with "..". The loop stops at
        // one character, so for very narrow widths the result can still be wider than maxWidth.
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        return if (t == text) text else "$t.."
    }

    /* --- Nine-slice ------------------------------------------------------- */

    /**
     * Desenha uma textura nine-slice em [x,y] tamanho [w]x[h] (mínimo 2*[corner]
     * em cada eixo), 'corner' px dos 4 cantos nunca distorcidos.
     */
    fun drawNineSlice(
        ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // When w or h is below 2*corner, the middle sizes turn negative and part() skips those
        // pieces, while the corners overlap. For example, a 420x300 texture with corner 20 drawn
        // at 500x320 stretches a 380x260 middle into 460x280.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner

        fun part(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            // This skips edge and middle pieces that have zero or negative size.
            if (dw <= 0 || dh <= 0) return
            ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }

        // Cantos
        part(0, 0, corner, corner, 0, 0, corner, corner)
        part(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        part(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        part(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // Bordas (estiram só no eixo longo)
        part(corner, 0, mw, corner, corner, 0, tmw, corner)
        part(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        part(0, corner, corner, mh, 0, corner, corner, tmh)
        part(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // Miolo
        part(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    /** Painel principal do palco (fundo.png, 420x300, corner 20). */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /** Placa para o título de seções, larga o bastante para o texto + margem
     *  (mínimo 100). 134x20, corner 8.
     */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // The width is the label plus 36 px of margin, and never less than 100. For example, a
        // label 80 px wide gives a plate 116 px wide.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        // Faixa = borda esquerda | miolo (esticado) | borda direita.
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        // Only the horizontal axis is sliced. The 8 px ends are copied 1:1, and the 118 px middle
        // is stretched to w - 16.
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0f, 134 - 2 * cnr, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, INDIGO_ESCURO)
    }

    /** As decorações Pokémon sobre o topo do painel, 1:1 (Porygon e Porygon-Z). */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Both sprites stick 8 px down into the top of the panel and sit 56 px in from their side.
        ctx.method_25290(
            DECO_PORYGON,
            guiLeft + 56, guiTop - DECO_PORYGON_H + 8,
            0f, 0f, DECO_PORYGON_W, DECO_PORYGON_H, DECO_PORYGON_W, DECO_PORYGON_H,
        )
        ctx.method_25290(
            DECO_PORYGONZ,
            guiLeft + guiW - 56 - DECO_PORYGONZ_W, guiTop - DECO_PORYGONZ_H + 8,
            0f, 0f, DECO_PORYGONZ_W, DECO_PORYGONZ_H, DECO_PORYGONZ_W, DECO_PORYGONZ_H,
        )
    }

    /* --- Componentes -----------------------------------------------------
     *
     * Toda peça interativa (card, botão, dropdown) é RETANGULO.png em
     * nine-slice, com cantos nunca distorcidos. Hover/seleção desenha uma
     * BORDA FINA por cima, nunca um preenchimento que achate a textura. */

    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // This draws four 1 px rectangles inside the box, so the outline never grows past w by h.
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Retângulo padrão (qualquer card/itemzinho) — RETANGULO.png nine-slice
     * (corner 4) + faixa de acento no topo quando [accent] não é nulo + aro
     * de hover.
     */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) {
            // The 2 px accent stripe sits inside the 4 px corner area, starting 2 px in from the
            // top.
            ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent) // faixa de acento
        }
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card em modo PALCO: a MESMA peça, só com o interior do palco POR CIMA
     *  do miolo da textura — a faixa de acento fica VISÍVEL. */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // Interior do palco começa LOGO abaixo da faixa de acento.
        val topo = if (accent != null) y + 5 else y + 4
        // With an accent, the fill starts at y+5, leaving 1 px below the stripe. Without one, it
        // starts at the corner line, y+4.
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão de ação (retângulo padrão + rótulo). Retorna se está sob o mouse. */
    fun drawActionButton(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int, label: String, mx: Int, my: Int,
        accent: Int = INDIGO,
    ): Boolean {
        // The ranges are half-open, so the hover area exactly matches the w by h pixels that are
        // drawn.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        // For h=20 the label goes at y+7. The label is trimmed to w - 8 so that 4 px stays free on
        // each side.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    /** 'Pílula' de filtro/aba: acento e texto na cor dada. */
    fun drawPill(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int, text: String, color: Int,
    ) {
        // Pills 8 px or smaller in either axis draw nothing at all.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, false, color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /** Badge de tipo do card (Compra/Lance/Troca) — mesma peça, cor do tipo. */
    fun drawBadgeTipo(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, type: com.veldanix.gts.common.AuctionType,
    ) {
        val (label, cor) = tipoBadge(type)
        drawCard(ctx, x, y, w, 13, false, cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 4, cor)
    }

    /** Botão-dropdown de altura fixa (16), com seta à direita. */
    fun drawDropdownButton(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, label: String, mx: Int, my: Int, aberto: Boolean, cor: Int,
    ): Boolean {
        // The height is fixed at 16, and the same value is used for hover and drawing.
        val hovered = mx in x until (x + w) && my in y until (y + 16)
        drawCard(ctx, x, y, w, 16, hovered || aberto, cor)
        // The w - 22 budget keeps the label clear of the 5 px arrow drawn at x + w - 11.
        drawTexto(ctx, tr, truncateKit(tr, label, w - 22), x + 7, y + 5, cor)
        // A seta aponta para cima quando aberto.
        drawSeta(ctx, x + w - 11, y + 6, cor, aberto)
        return hovered
    }

    // Setas desenhadas como blocos, sem depender de glifo da fonte (que
    // substitui ▲/▼ por '^'/'V'). Baixa por default; com cima=true, sobe.
    fun drawSeta(ctx: class_332, x: Int, y: Int, cor: Int, cima: Boolean = false) {
        // The arrow is 5x3 pixels. The pattern rows are flipped for up versus down.
        val m = if (cima) arrayOf("..#..", ".###.", "#####") else arrayOf("#####", ".###.", "..#..")
        for (r in m.indices) for (i in m[r].indices)
            if (m[r][i] == '#') ctx.method_25294(x + i, y + r, x + i + 1, y + r + 1, cor)
    }

    /** Lupa (lente + cabo) de 6x6 em blocos. */
    fun drawLupa(ctx: class_332, x: Int, y: Int, cor: Int = TEXT_MUTED) {
        val m = arrayOf(
            ".###..",
            "#...#.",
            "#...#.",
            "#...#.",
            ".###..",
            "....##",
        )
        for (r in m.indices) for (c in m[r].indices)
            if (m[r][c] == '#') ctx.method_25294(x + c, y + r, x + c + 1, y + r + 1, cor)
    }

    /**
     * Scrollbar do painel central: fio preto, trilho escuro, cursor elétrico.
     *
     * @param thumbFrac fração do conteúdo visível [0..1] (tamanho do cursor)
     * @param thumbPosFrac posição do cursor [0..1] (topo..base)
     */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, thumbFrac: Float, thumbPosFrac: Float) {
        // Bars 16 px tall or shorter are not drawn.
        if (h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The thumb is at least 18 px tall, and thumbFrac is clamped to at least 0.05. For
        // example, h=200 and frac=0.3 give a 60 px thumb.
        val thumbH = maxOf(18, minOf((h * thumbFrac.coerceIn(0.05f, 1f)).toInt(), h))
        // The thumb moves only within h - thumbH. With h=200, thumbH=60 and pos 0.5, it sits at
        // y+70.
        val thumbY = y + ((h - thumbH) * thumbPosFrac.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, ELETRICO)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, ELETRICO_CLARO)
    }

    /** Som de clique de UI. */
    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
