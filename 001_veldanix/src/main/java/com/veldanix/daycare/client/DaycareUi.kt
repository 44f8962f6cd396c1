package com.veldanix.daycare.client

import com.mojang.blaze3d.systems.RenderSystem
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
 * Kit visual da Daycare: texturas 9-slice, texto na fonte própria e a paleta de cores.
 */
@Environment(EnvType.CLIENT)
object DaycareUi {
    // Texturas desenhadas em 9-slice.
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/daycare/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/daycare/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/daycare/retangulo.png")
    // Decos da tampa: canto esquerdo = Musharna, canto direito = Chansey.
    val DECO_MUSHARNA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/daycare/deco_musharna.png")
    val DECO_CHANSEY: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/daycare/deco_chansey.png")
    const val DECO_MUSHARNA_W = 48
    const val DECO_MUSHARNA_H = 46
    const val DECO_CHANSEY_W = 51
    const val DECO_CHANSEY_H = 44

    // Fonte bitmap própria da Daycare.
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "daycare")

    // Paleta
    val VIOLETA = 0xFFB062F0.toInt()
    val INDIGO = 0xFF7C8EDC.toInt()
    val MENTA = 0xFF78FFD6.toInt()
    val AMBAR = 0xFFFFAA00.toInt()
    val CIANO = 0xFF55FFFF.toInt()
    val ESMERALDA = 0xFF2ECC71.toInt()
    val VERMELHO = 0xFFFF5B3B.toInt()
    val DOURADO = 0xFFFFC42E.toInt()
    val CINZA = 0xFF606470.toInt()
    val PALCO = 0xFF14111E.toInt()
    val TRILHO = 0xFF1E182C.toInt()
    val FIO_PRETO = 0xFF2B2B2B.toInt()
    val SOMBRA = 0xFF101018.toInt()
    val DIVISOR = 0xFF3A2C5A.toInt()
    val HOVER_AZUL = 0xFF34B9FF.toInt()
    // Sombra de placa = violeta escuro.
    val PLACA_SOMBRA = 0xFF4A1870.toInt()
    val TEXT_PRIMARY = 0xFFFCFCFC.toInt()
    val TEXT_SECONDARY = 0xFFC4C8D4.toInt()
    val TEXT_DIM = 0xFF9A9EAC.toInt()

    /**
     * Each channel is masked to 8 bits, so out-of-range values wrap instead of spilling into a
     * neighbour. Example: c(255, 0, 0) = 0xFFFF0000.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    // Glifos que a fonte da Daycare renderiza.
    private val SUPORTADOS: Set<Char> =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$".toSet()

    /** Mantém SÓ o que a fonte renderiza, em maiúsculas; letra acentuada sem glifo próprio perde o acento. */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // Uppercasing comes first because the glyph set has no lowercase letters. It can also
        // lengthen the string, for example "ß" becomes "SS".
        for (ch in s.uppercase()) {
            if (ch in SUPORTADOS) {
                sb.append(ch)
                continue
            }
            // Tenta tirar o acento (NFD -> base + marcas) e usa a base se a fonte tiver o glifo.
            val norm = java.text.Normalizer.normalize(ch.toString(), java.text.Normalizer.Form.NFD)
            val base = norm.replace("\\p{M}".toRegex(), "").firstOrNull()
            if (base != null && base in SUPORTADOS) sb.append(base)
            // senão o caractere é descartado
        }
        return sb.toString()
    }

    /** Remove tags `<...>` e códigos de cor/formatação (§/&) de um nome bruto e apara as pontas. */
    fun limpo(s: String): String {
        // Tags are stripped before colour codes. An empty "<>" does not match and stays.
        val semTags = s.replace(Regex("<[^>]+>"), "")
        // Any § or & followed by a colour digit/letter or a format letter k-o or r is removed,
        // even inside ordinary text.
        val semCodigos = semTags.replace(Regex("[§&][0-9a-fk-orA-FK-OR]"), "")
        return semCodigos.trim()
    }

    /**
     * The same filtered text is used for both drawing and width measurement, so centring and
     * truncation agree with what is shown.
     */
    fun texto(s: String): class_2561 = class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow is drawn first, 1px down-right, so the main text lands on top of it.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /** Trunca um texto numa largura em px, anexando ".." — evita labels vazarem da caixa. */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // Widths of 6px or less always yield an empty string.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var out = text
        // Characters are dropped from the end until text plus ".." fits. The loop stops at one
        // character, so a very narrow width can still overflow.
        while (out.length > 1 && larguraTexto(tr, out + "..") > maxWidth) out = out.dropLast(1)
        // out equals text only when nothing was dropped, as with a one-character text. It is then
        // returned without "..".
        return if (out == text) text else "$out.."
    }

    /** Desenha 4 cantos + bordas esticadas + miolo (9-slice) de uma textura dividida em `corner` px. */
    fun drawNineSlice(
        ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // If w or h is under 2*corner these go zero or negative. Those parts are skipped, but all
        // four corners are still drawn and overlap.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner
        // cantos
        drawNineSliceParte(ctx, tex, x, y, texW, texH, 0, 0, corner, corner, 0, 0, corner, corner)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, 0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // bordas esticadas (horizontais / verticais)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, corner, 0, mw, corner, corner, 0, tmw, corner)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, 0, corner, corner, mh, 0, corner, corner, tmh)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // miolo (interior do 9-patch)
        drawNineSliceParte(ctx, tex, x, y, texW, texH, corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    /** Atalho 9-slice do FUNDO (420x300, canto 20). */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // texW and texH must match the real texture size, or the UVs sample the wrong area.
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /** Placa de título 9-patch HORIZONTAL (PLACA, 134x20): canto 8 nas pontas, miolo esticado.
     *  Centralizada em `cx`, com largura mínima de 100. Texto em branco com sombra roxa escura. */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val txt = maiusculo(titulo)
        // The title gets 18px of padding on each side, with a 100px minimum. Example: text 40px
        // wide gives 100, text 80px wide gives 116.
        val pw = (larguraTexto(tr, txt) + 36).coerceAtLeast(100)
        val ph = 20
        val px = cx - pw / 2
        val cnr = 8
        val texW = 134
        val texH = 20
        val mw = texW - 2 * cnr
        // esq / dir / miolo
        ctx.method_25293(PLACA, px, y, cnr, ph, 0f, 0f, cnr, ph, texW, texH)
        ctx.method_25293(PLACA, px + pw - cnr, y, cnr, ph, (texW - cnr).toFloat(), 0f, cnr, ph, texW, texH)
        ctx.method_25293(PLACA, px + cnr, y, pw - 2 * cnr, ph, cnr.toFloat(), 0f, mw, ph, texW, texH)
        // Text is treated as 8px tall and centred in the 20px plate, so it starts at y + 7.
        drawTextoCentrado(ctx, tr, txt, cx, y + (ph - 8) / 2 + 1, TEXT_PRIMARY, PLACA_SOMBRA)
    }

    /** Desenha as decos da tampa, apoiadas sobre a borda superior do painel. */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        ctx.method_25290(
            DECO_MUSHARNA, guiLeft + 56, guiTop - DECO_MUSHARNA_H + 8, 0f, 0f,
            DECO_MUSHARNA_W, DECO_MUSHARNA_H, DECO_MUSHARNA_W, DECO_MUSHARNA_H,
        )
        ctx.method_25290(
            DECO_CHANSEY, guiLeft + guiW - 56 - DECO_CHANSEY_W, guiTop - DECO_CHANSEY_H + 8, 0f, 0f,
            DECO_CHANSEY_W, DECO_CHANSEY_H, DECO_CHANSEY_W, DECO_CHANSEY_H,
        )
    }

    /** Desenha uma parte do 9-slice; partes sem área são ignoradas. */
    private fun drawNineSliceParte(
        ctx: class_332, tex: class_2960, x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int,
    ) {
        if (dw <= 0 || dh <= 0) return
        ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
    }

    /** Moldura PLANA de 1px, sem 9-slice; nada é desenhado se não houver área. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, cor: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, cor)
        ctx.method_25294(x, y + h - 1, x + w, y + h, cor)
        // The side edges run the full height, so the corner pixels are painted twice.
        ctx.method_25294(x, y, x + 1, y + h, cor)
        ctx.method_25294(x + w - 1, y, x + w, y + h, cor)
    }

    /** Card — 9-slice RETANGULO (107x20, canto 4). `accent` pinta a faixa do topo. */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card com miolo PALCO (deixa a faixa accent no topo). */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // The accent strip covers y+2 to y+4, so the fill starts at y+5 to leave it visible.
        // Without an accent the fill starts at y+4.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão: card com a cor da ação, rótulo centrado. Devolve se há hover. */
    fun drawBotao(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int, habilitado: Boolean = true,
    ): Boolean {
        // The ranges are half-open, so the pixel at x+w or y+h is outside. A disabled button never
        // reports hover.
        val hov = habilitado && mx in x until (x + w) && my in y until (y + h)
        val cor = if (habilitado) accent else CINZA
        drawCard(ctx, x, y, w, h, hov, cor)
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, cor)
        return hov
    }

    /** Chip compacto: card com faixa na cor `cor` e rótulo centrado. */
    fun drawChip(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, cor: Int) {
        drawCard(ctx, x, y, w, h, false, cor)
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 6), x + w / 2, y + (h - 8) / 2 + 1, cor)
    }

    /** Largura de chip que se ajusta ao rótulo. */
    fun larguraChip(tr: class_327, label: String): Int = larguraTexto(tr, label) + 16

    /** Etiqueta curta de altura 13 com largura ajustada ao rótulo. Devolve a largura total. */
    fun drawTag(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, cor: Int): Int {
        val w = larguraTexto(tr, label) + 10
        drawCard(ctx, x, y, w, 13, false, cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 3, cor)
        return w
    }

    /** Par `ROTULO: VALOR` compacto.
     *  Devolve a largura consumida para o caller empilhar o próximo par na mesma linha. */
    fun drawPar(ctx: class_332, tr: class_327, x: Int, y: Int, rotulo: String, valor: String, cor: Int): Int {
        val r = "$rotulo:"
        drawTexto(ctx, tr, r, x, y, TEXT_DIM)
        // There is a 5px gap after the colon. The returned width covers the label, gap and value.
        val dx = larguraTexto(tr, r) + 5
        drawTexto(ctx, tr, valor, x + dx, y, cor)
        return dx + larguraTexto(tr, valor)
    }

    /** Barra de progresso: borda preta + trilho + preenchimento. */
    fun drawProgresso(ctx: class_332, x: Int, y: Int, w: Int, h: Int, frac: Float, cor: Int) {
        ctx.method_25294(x, y, x + w, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        // The fill spans w - 4, inside the 1px black frame and the 1px track on each side. frac is
        // clamped to 0..1. Example: w=54, frac=0.5 fills 25px.
        val fw = ((w - 4) * frac.coerceIn(0f, 1f)).toInt()
        if (fw > 0) {
            ctx.method_25294(x + 2, y + 2, x + 2 + fw, y + h - 2, cor)
            // Brilho sutil no topo sem perder a cor.
            val r = minOf(255, (cor ushr 16 and 0xFF) + 45)
            val g = minOf(255, (cor ushr 8 and 0xFF) + 45)
            val b = minOf(255, (cor and 0xFF) + 45)
            ctx.method_25294(x + 2, y + 2, x + 2 + fw, y + 3, c(r, g, b))
        }
    }

    fun drawLinha(ctx: class_332, x: Int, y: Int, w: Int, cor: Int = DIVISOR) =
        ctx.method_25294(x, y, x + w, y + 1, cor)

    /** Barra de rolagem: trilho estreito + thumb proporcional (mínimo 18px); só aparece se o conteúdo excede a área. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int, maxOffset: Int, cor: Int) {
        // Nothing is drawn when everything fits or the track is 16px or shorter.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // Thumb height scales with the visible share of the content, is capped at the track
        // height, then raised to at least 18px. Example: h=100, visible=50, total=200 gives
        // 100*50/200 = 25.
        val thumbH = ((h * visible / maxOf(total, visible)).coerceAtMost(h)).coerceAtLeast(18)
        // maxOf(maxOffset, 1) avoids dividing by zero when nothing can scroll. Example: h=100,
        // thumbH=25, offset=30, maxOffset=150 puts the thumb 0.2 * 75 = 15px down.
        val thumbY = y + ((h - thumbH) * (offset.toFloat() / maxOf(maxOffset, 1))).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, cor)
    }

    /** Tooltip em card PALCO, com a primeira linha na cor `accent`, desenhado por cima do resto (z 500). */
    fun drawTooltipKit(ctx: class_332, tr: class_327, linhas: List<String>, mx: Int, my: Int, canvasW: Int, canvasH: Int,
                       accent: Int = VIOLETA) {
        if (linhas.isEmpty()) return
        val l0 = linhas.maxOf { larguraTexto(tr, it) }
        // There is 7px padding on each side, matching the text drawn at x + 7. Lines are 11px
        // apart.
        val w = l0 + 14
        val h = linhas.size * 11 + 10
        // The tooltip keeps a 4px margin from the canvas edge. If it is wider than the canvas,
        // coerceAtLeast(4) wins and it overflows to the right.
        val x = minOf(mx, canvasW - w - 4).coerceAtLeast(4)
        val y = minOf(my, canvasH - h - 4).coerceAtLeast(4)
        ctx.method_51452()
        RenderSystem.disableDepthTest()
        ctx.method_51448().method_22903()
        // The 500 z offset applies only between the push above and the matching pop below.
        ctx.method_51448().method_46416(0f, 0f, 500f)
        drawCardPalco(ctx, x, y, w, h, false, accent)
        linhas.forEachIndexed { i, l -> drawTexto(ctx, tr, l, x + 7, y + 7 + i * 11, if (i == 0) accent else TEXT_SECONDARY) }
        ctx.method_51448().method_22909()
        // The same call as before the push runs again before depth testing is re-enabled,
        // bracketing the tooltip draws.
        ctx.method_51452()
        RenderSystem.enableDepthTest()
    }

    /** Toca o som de clique de botão da UI. */
    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
