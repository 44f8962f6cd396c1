package com.veldanix.clan.client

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

/**
 * Nineslice + textos na fonte própria.
 *
 * Os painéis vêm de texturas 9-slice e os textos usam a fonte `lean-gts:clan`.
 */
@Environment(EnvType.CLIENT)
object ClanUi {

    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/clan/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/clan/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/clan/retangulo.png")
    val DECO_FALINKS: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/clan/deco_falinks.png")
    val DECO_KINGAMBIT: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/clan/deco_kingambit.png")

    /**
     * These sizes are passed as both the drawn size and the texture size, so they must match the
     * PNG dimensions.
     */
    const val DECO_FALINKS_W  = 61
    const val DECO_FALINKS_H  = 40
    const val DECO_KINGAMBIT_W = 32
    const val DECO_KINGAMBIT_H = 46
    const val DECO_TETO = 38

    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "clan")

    // Paleta.
    val PALCO          = c(20, 16, 26, 255)
    val TRILHO         = c(29, 24, 36, 255)
    val FIO_PRETO      = c(43, 43, 43, 255)
    val SOMBRA         = c(16, 16, 24, 255)
    val ROXO_ESCURO    = c(58, 26, 102, 255)
    val HOVER_AZUL     = c(52, 185, 255, 255)
    val DIVISOR        = c(70, 46, 102, 255)
    val ROXO           = c(168, 92, 240, 255)
    val ROXO_CLARO     = c(207, 166, 255, 255)
    val DOURADO        = c(255, 210, 74, 255)
    val CIANO          = c(80, 200, 220, 255)
    val ESMERALDA      = c(46, 204, 113, 255)
    val VERMELHO       = c(255, 43, 43, 255)
    val PRATA          = c(200, 210, 220, 255)
    val BRONZE         = c(200, 140, 60, 255)
    val TEXT_PRIMARY   = c(252, 252, 252, 255)
    val TEXT_SECONDARY = c(196, 200, 212, 255)
    val TEXT_DIM       = c(154, 158, 172, 255)
    val TEXT_MUTED     = c(96, 100, 112, 255)

    // Caracteres que existem no sheet da fonte. Os outros perdem o acento, quando isso os torna suportados.
    private val SUPORTADOS: Set<Char> = (
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
        "0123456789" +
        ".:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ" +
        ",;'\"()+=%&*<>_[]|~@#$"
    ).toSet()

    // ----------------------------------------------------------------
    // Cores
    // ----------------------------------------------------------------

    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    /**
     * Alpha is kept and each channel is clamped at 255. Example: lighten(ROXO, 100) gives (255,
     * 192, 255).
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = color ushr 24 and 0xFF
        val r = minOf(255, (color ushr 16 and 0xFF) + amount)
        val g = minOf(255, (color ushr 8 and 0xFF) + amount)
        val b = minOf(255, (color and 0xFF) + amount)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Only the low 8 bits of alpha are used, so 256 becomes 0.
     */
    fun withAlpha(color: Int, alpha: Int): Int =
        (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)

    // ----------------------------------------------------------------
    // Textos na fonte lean-gts:clan
    // ----------------------------------------------------------------

    fun texto(s: String): class_2561 =
        class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    fun kit(s: String): class_2561 = texto(s)

    // ----------------------------------------------------------------
    // Normalização de texto
    // ----------------------------------------------------------------

    /** Passa para maiúsculas e remove acentos que não existem no sheet. */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // uppercase() runs before the lookup, so lowercase input matches the uppercase set. It can
        // also change length, for example 'ß' becomes "SS".
        for (ch in s.uppercase()) {
            when {
                ch in SUPORTADOS -> sb.append(ch)
                else -> {
                    // NFD splits a letter from its accents and \p{M} removes them, leaving the
                    // base letter (Ñ becomes N). A char that is still unsupported is kept as it
                    // was.
                    val semAcento = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                        .replace(Regex("\\p{M}"), "")
                        .firstOrNull() ?: ch
                    if (semAcento in SUPORTADOS) sb.append(semAcento) else sb.append(ch)
                }
            }
        }
        return sb.toString()
    }

    /**
     * Tira markup que não tem glifo na fonte:
     * - <...> some inteiro.
     * - § some junto com o caractere seguinte. § não está no sheet.
     */
    fun limpo(s: String): String =
        s.replace(Regex("<[^>]+>"), "").replace(Regex("§."), "")

    /** Desenha na fonte própria com sombra. */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow goes first at +1,+1 so the main text covers it.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        // Integer halving shifts odd widths half a pixel to the left.
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    // ----------------------------------------------------------------
    // 9-slice
    // ----------------------------------------------------------------

    /** Desenha uma textura em forma de nove quadros. É isso que permite esticar botões sem a borda ficar distorcida. */
    fun drawNineSlice(ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int,
                      texW: Int, texH: Int, corner: Int) {
        // mw/mh go to zero or below when w or h is under 2*corner. Those edge and center parts are
        // then skipped while the corners still draw and overlap. Example: FUNDO (420x300, corner
        // 20) at 300x200 stretches a 380x260 center into 260x160.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner

        // Quatro cantos sem repetir.
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, 0, corner, corner, 0, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)

        // Bordas.
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, 0, mw, corner, corner, 0, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, corner, corner, mh, 0, corner, corner, tmh)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)

        // Centro.
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    private fun drawNineSlicePart(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int,
        u: Int, v: Int, uw: Int, vh: Int
    ) {
        // Skips parts with no area, which happens when the box is smaller than two corners.
        if (dw <= 0 || dh <= 0) return
        ctx.method_25293(
            tex,
            x + dx, y + dy, dw, dh,
            u.toFloat(), v.toFloat(),
            uw, vh, texW, texH
        )
    }

    // ----------------------------------------------------------------
    // Componentes
    // ----------------------------------------------------------------

    /** Caixa principal do portal do Clan. */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) = drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)

    /** Placa com o título da tela (placa_vazia.png). */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // 36px of padding around the title, with a 100px minimum. Example: a 50px title gives 100
        // and an 80px title gives 116.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        // Horizontal 3-slice of the 134x20 plate. The 8px ends are copied as is and the 118px
        // middle is stretched to w - 16.
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0f, 134 - 2 * cnr, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, ROXO_ESCURO)
    }

    /**
     * Desenha a arte decorativa nos cantos de cima da GUI. Falinks na esquerda, Kingambit na direita.
     */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Each art's bottom edge ends 8px below guiTop, so it overlaps the GUI top. Each sits 56px
        // in from its own side.
        ctx.method_25290(
            DECO_FALINKS,
            guiLeft + 56, guiTop - DECO_FALINKS_H + 8,
            0f, 0f, DECO_FALINKS_W, DECO_FALINKS_H, DECO_FALINKS_W, DECO_FALINKS_H
        )
        ctx.method_25290(
            DECO_KINGAMBIT,
            guiLeft + guiW - 56 - DECO_KINGAMBIT_W, guiTop - DECO_KINGAMBIT_H + 8,
            0f, 0f, DECO_KINGAMBIT_W, DECO_KINGAMBIT_H, DECO_KINGAMBIT_W, DECO_KINGAMBIT_H
        )
    }

    /** Borda de 1px (usada para hover). */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Four 1px strips drawn with exclusive end coordinates. With w or h of 1 the strips
        // overlap.
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Card leve (retangulo.png). Hover vira borda azul clara em volta do formato do cartão. `accent` aplica uma faixa fininha de cor no topo.
     */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        // 107x20 and the 4px corner must match retangulo.png.
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        // The accent band is 2px tall, inset 2px on each side.
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /**
     * Card com palco interno.
     * Desenho: moldura do card + retângulo PALCO por dentro, abaixo da faixa de acento quando houver.
     */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // The palco starts one row lower when there is an accent so the band stays visible.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /**
     * Botão desenhado como card, com o rótulo na cor do acento. Retorna o hover.
     */
    fun drawActionButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                         label: String, mx: Int, my: Int, accent: Int = ROXO): Boolean {
        // until makes the right and bottom edges exclusive, matching the drawn area.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        val txt = truncateKit(tr, label, w - 8)
        // Centers vertically as if the text were 8px tall, then moves it down 1px.
        drawTextoCentrado(ctx, tr, txt, x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // At 6px or less the label is dropped entirely.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // Drops one char at a time until text plus ".." fits. At least one char always stays, so a
        // very narrow maxWidth can still return something wider than it.
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        // If the loop dropped nothing (a one-char text that is too wide), the text comes back
        // without "..".
        return if (t == text) text else "$t.."
    }

    /**
     * Chip pequeno (retangulo.png) com o texto centrado.
     */
    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Pills of 8px or less in either direction are not drawn.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, false, color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /**
     * Scrollbar: um fio preto, o polegar roxo por cima. Posição/tamanho do polegar vêm da escala visível sobre o total.
     */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int, maxOffset: Int) {
        // Nothing is drawn when all content fits (total ≤ visible) or the track is 16px or
        // shorter.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // Thumb height is visible/total of the track, capped at h and then raised to at least 18.
        // Example: h=100, visible=20, total=200 gives 10, which becomes 18.
        val thumbH = maxOf(18, (h * visible / total.coerceAtLeast(visible)).coerceAtMost(h))
        // offset is divided by maxOffset raised to at least 1, so a zero maxOffset puts the thumb
        // at the top. Example: h=100, thumbH=18, offset 5 of 10 gives thumbY = y + 41; offset
        // equal to maxOffset lands the thumb at the bottom.
        val thumbY = y + ((h - thumbH) * (offset.toFloat() / maxOffset.coerceAtLeast(1))).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, ROXO)
        // Um brilho de 1px no topo do polegar.
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, ROXO_CLARO)
    }

    /**
     * Coroa 5x4 em pixels. `cor` padrão: DOURADO.
     */
    fun drawCoroa(ctx: class_332, x: Int, y: Int, cor: Int = DOURADO) {
        val m = arrayOf("#.#.#", "#####", "#####", ".###.")
        // Each '#' becomes a 1x1 fill. The row index is y and the column index is x.
        for (r in m.indices) for (cIdx in m[r].indices) if (m[r][cIdx] == '#') ctx.method_25294(x + cIdx, y + r, x + cIdx + 1, y + r + 1, cor)
    }

    /**
     * Estrela 5x5 em pixels. `cor` padrão: ROXO_CLARO.
     */
    fun drawEstrela(ctx: class_332, x: Int, y: Int, cor: Int = ROXO_CLARO) {
        val m = arrayOf("..#..", ".###.", "#####", ".###.", "#.#.#")
        for (r in m.indices) for (cIdx in m[r].indices) if (m[r][cIdx] == '#') ctx.method_25294(x + cIdx, y + r, x + cIdx + 1, y + r + 1, cor)
    }

    // ----------------------------------------------------------------
    // Sons
    // ----------------------------------------------------------------

    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
