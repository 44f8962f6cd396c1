package com.veldanix.ranked.client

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
 * Toolkit visual da GUI de Ranked: texturas, paleta de cores, texto na fonte custom da GTS
 * (sempre em MAIÚSCULAS) e componentes desenhados em 9-slice.
 */
@Environment(EnvType.CLIENT)
object RankedUi {

    // ── Texturas ────────────────────────────────────────────────────────────
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/ranked/fundo.png")             // main panel (420x300, 9-slice)
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/ranked/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/ranked/retangulo.png") // cards/pills (107x20, 9-slice)
    // Decorações que saem pra fora do topo do main panel.
    val DECO_CHARIZARD: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/ranked/deco_charizard.png")
    val DECO_GARCHOMP: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/ranked/deco_garchomp.png")
    const val DECO_CHARIZARD_W = 44; const val DECO_CHARIZARD_H = 48
    const val DECO_GARCHOMP_W = 44; const val DECO_GARCHOMP_H = 46
    /** Quanto as decorações saem pra fora do topo do main panel. */
    const val DECO_TETO = 38
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "ranked")

    // ── Cores (formato 0xAARRGGBB, opacas) ──────────────────────────────────
    // Palco / painéis
    val PALCO = c(16, 20, 30, 0xFF)          // miolo escuro azulado dos cards de palco
    val TRILHO = c(26, 30, 40, 0xFF)         // trilho das barras (levemente mais claro que o palco)
    val FIO_PRETO = c(43, 43, 43, 0xFF)      // contorno escuro
    val SOMBRA = c(16, 16, 24, 0xFF)         // sombra do texto
    // Azuis / dourados
    val AZUL_ESCURO = c(30, 48, 110, 0xFF)
    val HOVER_AZUL = c(52, 185, 255, 0xFF)   // borda azul-clara de hover
    val DIVISOR = c(58, 68, 102, 0xFF)
    val AZUL = c(77, 124, 255, 0xFF)
    val AZUL_CLARO = c(143, 178, 255, 0xFF)
    val DOURADO = c(255, 210, 74, 0xFF)
    val DOURADO_ESCURO = c(184, 138, 32, 0xFF)
    val CIANO = c(80, 200, 220, 0xFF)
    val ESMERALDA = c(46, 204, 113, 0xFF)
    val VERMELHO = c(255, 43, 43, 0xFF)
    val LARANJA = c(255, 160, 60, 0xFF)
    val LILAS = c(198, 133, 255, 0xFF)
    val PRATA = c(200, 210, 220, 0xFF)
    val BRONZE = c(200, 140, 60, 0xFF)
    // Texto
    val TEXT_PRIMARY = c(252, 252, 252, 0xFF)
    val TEXT_SECONDARY = c(196, 200, 212, 0xFF)
    val TEXT_DIM = c(154, 158, 172, 0xFF)
    val TEXT_MUTED = c(96, 100, 112, 0xFF)

    /**
     * Each channel is masked to 8 bits before shifting, so an out-of-range value wraps instead of
     * spilling into the next channel.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 0xFF): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)
    /** Clareia uma cor somando [amount] a cada canal (máx. 255), mantendo o alpha. */
    fun lighten(color: Int, amount: Int): Int {
        // ushr keeps the alpha's top bit from sign-extending into the result.
        val a = color ushr 24 and 0xFF
        val r = (color ushr 16 and 0xFF) + amount
        val g = (color ushr 8 and 0xFF) + amount
        val b = (color and 0xFF) + amount
        // Channels are clamped only at 255. Example: lighten(DOURADO, 60) turns (255,210,74) into
        // (255,255,134).
        return (a shl 24) or (r.coerceAtMost(255) shl 16) or (g.coerceAtMost(255) shl 8) or b.coerceAtMost(255)
    }
    /** Troca o alpha de uma cor. */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha and 0xFF shl 24)

    // ── Texto ───────────────────────────────────────────────────────────────
    /** Texto em maiúsculas na fonte customizada [FONTE]. */
    fun texto(s: String): class_2561 =
        class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }
    /** Mesmo que [texto]. */
    fun kit(s: String): class_2561 = texto(s)
    /** Chars que a fonte custom tem: A-Z, 0-9, pontuação e os acentos ÇÁÀÂÃÉÊÍÓÔÕÚ. Um char fora
     *  do set tenta perder o acento; se ainda assim não estiver no set, fica como está. */
    private val SUPORTADOS = (('A'..'Z').toSet() + ('0'..'9').toSet() +
        ".:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$").toSet()
    fun maiusculo(s: String): String = buildString {
        // Locale.ROOT keeps uppercasing independent of the device locale, so the Turkish
        // dotted/dotless i rules don't apply.
        for (ch in s.uppercase(Locale.ROOT)) {
            if (ch in SUPORTADOS) append(ch)
            else {
                // Tenta tirar o acento (pra cair na letra "canônica" que existe no set) antes de desistir.
                val semAcento = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                    .replace(Regex("\\p{M}"), "").firstOrNull() ?: ch
                // A char that is still unsupported is kept as is rather than dropped.
                append(if (semAcento in SUPORTADOS) semAcento else ch)
            }
        }
    }

    /** Texto com sombra 1px, na tipografia da GTS. */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow is drawn first, 1px down-right, so the main text covers it. The last argument
        // turns off the font renderer's own shadow.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }
    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))
    /** Texto centrado em [cx]. */
    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) =
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)

    /** Trunca [text] pra caber em [maxWidth] px (só adiciona ".." no fim se cortou). */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // At 6px or less not even a character plus ".." is expected to fit, so nothing is drawn.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // Drops one character at a time until the text plus ".." fits. It stops at one character,
        // so a lone char plus ".." can still be wider than maxWidth.
        while (t.length > 1 && larguraTexto(tr, t + "..") > maxWidth) t = t.dropLast(1)
        // t equals text only when the loop never ran, meaning a one-character text that is too
        // wide. It is returned as is, without "..".
        return if (t == text) text else "$t.."
    }

    // ── 9-slice ─────────────────────────────────────────────────────────────
    /** Desenha uma textura 9-slice ([tex], lienzo `texW`x`texH`) esticada pra `w`x`h` na tela,
     *  bordo fixo de [corner] px de cada lado. */
    fun drawNineSlice(
        ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int
    ) {
        // mw/mh go negative when w or h is below 2*corner. parte then skips the edges and centre,
        // so only the corners are drawn.
        val mw = w - 2 * corner; val mh = h - 2 * corner
        val tmw = texW - 2 * corner; val tmh = texH - 2 * corner
        fun parte(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            // Each piece copies a uw x vh region of the texture stretched to dw x dh. Empty or
            // negative pieces are skipped.
            if (dw > 0 && dh > 0) ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }
        // cantos (não esticam)
        parte(0, 0, corner, corner, 0, 0, corner, corner)
        parte(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        parte(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        parte(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // bordas (esticam num eixo só)
        parte(corner, 0, mw, corner, corner, 0, tmw, corner)
        parte(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        parte(0, corner, corner, mh, 0, corner, corner, tmh)
        parte(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // centro (estica nos dois eixos)
        parte(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    // ── Componentes ─────────────────────────────────────────────────────────
    /** Painel principal: `fundo.png` (420x300) em 9-slice com canto de 20px. */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) =
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)

    /** Placa de título (`placa_vazia.png`, 134x20), centrada em [cx]; a largura acompanha o texto
     *  (mínimo 100px). */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // The plate adds 36px of padding around the text, with a 100px minimum. A 50px title gives
        // 100 and an 80px one gives 116.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val h = 20
        // Cantos fixos + centro esticado na horizontal.
        val cnr = 8; val texW = 134; val texH = 20; val tmw = texW - 2 * cnr
        ctx.method_25293(PLACA, x, y, cnr, h, 0f, 0f, cnr, h, texW, texH)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, h, (texW - cnr).toFloat(), 0f, cnr, h, texW, texH)
        // Only the 118px middle of the texture stretches to w - 16. The 8px ends stay fixed.
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, h, cnr.toFloat(), 0f, tmw, h, texW, texH)
        // (20 - 8) / 2 + 1 = 7 centres an 8px line of text inside the 20px plate.
        drawTextoCentrado(ctx, tr, t, cx, y + (h - 8) / 2 + 1, TEXT_PRIMARY, AZUL_ESCURO)
    }

    /** Decorações fixas acima do topo do main panel: Charizard à esquerda, Garchomp à direita,
     *  ambos 56px pra dentro das bordas laterais. [guiLeft]/[guiTop]/[guiW] = posição e largura
     *  do painel principal. */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // The y offset leaves the bottom 8px of each decoration overlapping the panel's top edge.
        ctx.method_25290(DECO_CHARIZARD, guiLeft + 56, guiTop - DECO_CHARIZARD_H + 8, 0f, 0f, DECO_CHARIZARD_W, DECO_CHARIZARD_H, DECO_CHARIZARD_W, DECO_CHARIZARD_H)
        ctx.method_25290(DECO_GARCHOMP, guiLeft + guiW - 56 - DECO_GARCHOMP_W, guiTop - DECO_GARCHOMP_H + 8, 0f, 0f, DECO_GARCHOMP_W, DECO_GARCHOMP_H, DECO_GARCHOMP_W, DECO_GARCHOMP_H)
    }

    /** Contorno de 1px. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Card/pill: `retangulo.png` em 9-slice. [accent] = linha colorida no topo (null = card
     *  neutro); [hover] = contorno azul-claro. */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        // The accent strip is 2px tall, inset 2px from the sides and top.
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card com o interior preenchido em [PALCO] (abaixo da linha de [accent], se houver). */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // With an accent the fill starts 1px below the strip (y+5). Otherwise it starts just
        // inside the 4px border.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão de ação/toggle: card + label centrado na cor [accent]. Retorna `true` se o mouse
     *  está em cima (caller desenha tooltip se quiser). */
    fun drawActionButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int = AZUL
    ): Boolean {
        // Inclusive ranges end at x+w-1 and y+h-1, so the pixel just past the card is not a hover.
        val hovered = mx in x..(x + w - 1) && my in y..(y + h - 1)
        drawCard(ctx, x, y, w, h, hover = hovered, accent = accent)
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    /** Mini pill (tags de stats): borda + texto sobre `retangulo.png`. */
    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Pills 8px or smaller on either side are not drawn at all.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, hover = false, accent = color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /** Barra de progresso `fração` 0..1: contorno escuro + trilho + preenchimento em [color]
     *  (brilho no topo quando h >= 5). */
    fun drawProgressBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Float, color: Int = DOURADO) {
        ctx.method_25294(x, y, x + w, y + h, FIO_PRETO)
        if (h > 2) ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        // Fill is measured on the inner width, with fraction clamped to 0..1. Example: w=102 and
        // 0.5 fill 50px.
        val fill = ((w - 2) * fraction.coerceIn(0f, 1f)).toInt()
        if (fill > 0) {
            ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, color)
            // The 1px highlight needs at least 5px of height, so the coloured body stays visible
            // beneath it.
            if (h >= 5) ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + 2, lighten(color, 60))   // brilho topo
        }
    }

    /** Scrollbar fina (4px, thumb dourado no trilho). Não desenha se `total` cabe. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int, maxOffset: Int) {
        // Nothing is drawn when the content already fits or the track is too short.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // Thumb height is proportional to visible/total, at least 18px and at most h. Example:
        // h=100, visible=50, total=200 gives 25.
        val thumbH = maxOf(18, (h * visible / total.coerceAtLeast(visible)).coerceAtMost(h))
        val travel = h - thumbH
        // maxOf(1, maxOffset) avoids dividing by zero. Example: travel 75, offset 30, maxOffset 60
        // puts the thumb 37px below the track top.
        val thumbY = y + (travel * (offset.toFloat() / maxOf(1, maxOffset))).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, DOURADO)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, lighten(DOURADO, 60))
    }

    /** Troféu em pixel-art (11x10), escalado por [escala]: '#' dourado, 'd' dourado escuro. */
    fun drawTrofeu(ctx: class_332, x: Int, y: Int, escala: Int = 2) {
        val m = arrayOf(
            "##.#####.##",
            "#..#####..#",
            "##.#####.##",
            "...#####...",
            "...#####...",
            "....###....",
            ".....#.....",
            "....d#d....",
            "...ddddd...",
            "..ddddddd..",
        )
        for (r in m.indices) for (cIdx in m[r].indices) {
            // Any other char, such as '.', is transparent, and `continue` skips to the next cell.
            val cor = when (m[r][cIdx]) { '#' -> DOURADO; 'd' -> DOURADO_ESCURO; else -> continue }
            // Each character is an escala x escala block. The default 2 gives a 22x20 trophy.
            ctx.method_25294(x + cIdx * escala, y + r * escala, x + (cIdx + 1) * escala, y + (r + 1) * escala, cor)
        }
    }

    /** Toca o som padrão de clique de botão. */
    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1f)
        )
    }
}
