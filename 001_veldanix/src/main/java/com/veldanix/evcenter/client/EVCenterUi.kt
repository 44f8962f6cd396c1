package com.veldanix.evcenter.client

import com.mojang.blaze3d.systems.RenderSystem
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

/**
 * Toolkit visual do EV Center: NineSlices, cards, botões, chips, progresso e tooltip.
 */
@Environment(EnvType.CLIENT)
object EVCenterUi {

    // texturas dos NineSlices
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/evcenter/fundo.png")      // 420x300, corner 20
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/evcenter/placa_vazia.png") // 134x20, corner 8
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/evcenter/retangulo.png")

    // decorações de canto acima do frame
    val DECO_MACHAMP: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/evcenter/deco_machamp.png")
    val DECO_HITMONCHAN: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/evcenter/deco_hitmonchan.png")
    const val DECO_MACHAMP_W = 42
    const val DECO_MACHAMP_H = 46
    const val DECO_HITMONCHAN_W = 25
    const val DECO_HITMONCHAN_H = 46

    // fonte usada em todos os textos do toolkit
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "evcenter")

    // paleta
    val MAGENTA = c(0xE8, 0x43, 0x93)
    val ROSA = c(0xFD, 0x79, 0xA8)
    val ACO = c(0x8A, 0x99, 0xB0)
    val MENTA = c(0x78, 0xFF, 0xD6)
    val AMBAR = c(0xFF, 0xAA, 0x00)
    val AGUA = c(0x74, 0xB9, 0xFF)
    val ESMERALDA = c(0x2E, 0xCC, 0x71)
    val VERMELHO = c(0xFF, 0x5B, 0x3B)
    val DOURADO = c(0xFF, 0xC4, 0x2E)
    val CINZA = c(0x60, 0x64, 0x70) // botão desabilitado
    val PALCO = c(0x1A, 0x11, 0x18)
    val TRILHO = c(0x24, 0x18, 0x20)
    val FIO_PRETO = c(0x2B, 0x2B, 0x2B) // contorno escuro das barras
    val SOMBRA = c(0x10, 0x10, 0x18) // sombra padrão do texto
    val DIVISOR = c(0x50, 0x28, 0x40) // divisores
    val HOVER_AZUL = c(0x34, 0xB9, 0xFF) // contorno de hover

    // sombra do título da placa
    val PLACA_SOMBRA = c(0x70, 0x14, 0x44)

    /**
     * Index order 0..5 is shared with NOMES_STAT and NOMES_CURTOS, so the three arrays must stay
     * aligned.
     */
    private val CORES_STAT = intArrayOf(
        c(0xFF, 0x55, 0x55), // HP
        c(0xF0, 0x80, 0x30), // Attack
        c(0xF8, 0xD0, 0x30), // Defence
        c(0x68, 0x90, 0xF0), // Special Attack
        c(0x78, 0xC8, 0x50), // Special Defence
        c(0xF8, 0x58, 0x88), // Speed
    )
    private val NOMES_STAT = arrayOf("HP", "Ataque", "Defesa", "Atq. Especial", "Def. Especial", "Velocidade")
    private val NOMES_CURTOS = arrayOf("HP", "ATK", "DEF", "SPA", "SPD", "SPE")

    val TEXT_PRIMARY = c(0xFC, 0xFC, 0xFC)
    val TEXT_SECONDARY = c(0xC4, 0xC8, 0xD4)
    val TEXT_DIM = c(0x9A, 0x9E, 0xAC)

    // caracteres aceitos por maiusculo(); o resto cai fora ou perde o acento
    private val SUPORTADOS: Set<Char> =
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ" +
            ",;'\"()+=%&*<>_[]|~@#\$").toSet()

    // ---------- helpers de cor ----------

    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xFF) shl 24) or ((r and 0xFF) shl 16) or ((g and 0xFF) shl 8) or (b and 0xFF)

    /**
     * Indexes outside 0..5 fall back to TEXT_PRIMARY or "???" instead of throwing.
     */
    fun corDoStat(i: Int): Int = if (i in CORES_STAT.indices) CORES_STAT[i] else TEXT_PRIMARY
    fun nomeDoStat(i: Int): String = if (i in NOMES_STAT.indices) NOMES_STAT[i] else "???"
    fun nomeCurtoDoStat(i: Int): String = if (i in NOMES_CURTOS.indices) NOMES_CURTOS[i] else "???"

    /**
     * Toda string das telas passa aqui: maiúsculo + caracteres fora de SUPORTADOS derrubados.
     * Acentos não suportados caem fora pela decomposição NFD.
     */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // Uppercasing runs on the whole string first, so one char can become several, and
        // lowercase letters reach SUPORTADOS as capitals.
        for (ch in s.uppercase()) {
            if (ch in SUPORTADOS) sb.append(ch)
            else {
                // A char not in the set is split by NFD and its combining marks removed; "Ñ"
                // becomes "N" and is kept.
                val semAcento =
                    java.text.Normalizer.normalize(ch.toString(), java.text.Normalizer.Form.NFD)
                        .replace(Regex("\\p{M}"), "")
                // Only the base char is tried, and it is dropped if it is still unsupported, so
                // such chars vanish with no placeholder.
                semAcento.firstOrNull()?.takeIf { it in SUPORTADOS }?.let { sb.append(it) }
            }
        }
        return sb.toString()
    }

    /** Remove tags <...> e códigos de formatação (§x / &x) e apara as pontas. */
    fun limpo(s: String): String =
        s.replace(Regex("<[^>]+>"), "")
            .replace(Regex("[§&][0-9a-fk-orA-FK-OR]"), "")
            .trim()

    /** Texto em maiúsculo na fonte FONTE. */
    fun texto(s: String): class_2561 =
        class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val txt = texto(s)
        // The shadow is drawn first, 1px down and right, so the main text lands on top of it.
        ctx.method_51439(tr, txt, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, txt, x, y, cor, false)
    }

    /** Largura medida já com maiusculo() e a fonte FONTE. */
    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    // ---------- 9-slice ----------

    /** 9-slice clássico: quinas 1:1, bordas e miolo esticados. */
    fun drawNineSlice(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // With w below 2 * corner these go to zero or negative, and drawNineSlicePart skips those
        // pieces.
        val mw = w - 2 * corner        // largura do miolo
        val mh = h - 2 * corner        // altura do miolo
        val tmw = texW - 2 * corner    // largura do miolo na textura
        val tmh = texH - 2 * corner    // altura do miolo na textura

        // quinas (1:1)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, 0, corner, corner, 0, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // bordas (esticadas)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, 0, mw, corner, corner, 0, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, corner, corner, mh, 0, corner, corner, tmh)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // miolo
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    private fun drawNineSlicePart(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int,
        u: Int, v: Int, uw: Int, vh: Int,
    ) {
        // Empty or negative pieces are skipped, so a panel smaller than its corners draws only
        // what fits.
        if (dw <= 0 || dh <= 0) return
        ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
    }

    /** Painel principal (fundo.png em 9-slice). */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // These sizes must match fundo.png (420x300, corner 20); a 200-wide panel stretches the
        // 380px texture middle into 160px.
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    // ---------- placa de título ----------

    /** Placa-faixa (134x20, corner 8) centralizada em cx, com título sombreado central. */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // Pads the text by 36 with a floor of 100; text 40 wide gives 100, text 80 wide gives 116.
        val w = max(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        // 9-slice só na horizontal: pontas fixas e meio esticado
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        // Only the middle strip (134 - 16 = 118 px) is stretched; the 8px ends keep their size.
        ctx.method_25293(PLACA, x + cnr, y, w - cnr * 2, 20, cnr.toFloat(), 0f, 134 - cnr * 2, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, PLACA_SOMBRA)
    }

    // ---------- decorações de canto do frame ----------

    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // acima do frame, a 56px de cada lateral
        ctx.method_25290(DECO_MACHAMP, guiLeft + 56, guiTop - DECO_MACHAMP_H + 8,
            0f, 0f, DECO_MACHAMP_W, DECO_MACHAMP_H, DECO_MACHAMP_W, DECO_MACHAMP_H)
        // Mirrors the left decoration, 56px in from the right edge; the +8 overlaps both
        // decorations 8px onto the frame.
        ctx.method_25290(DECO_HITMONCHAN, guiLeft + guiW - 56 - DECO_HITMONCHAN_W, guiTop - DECO_HITMONCHAN_H + 8,
            0f, 0f, DECO_HITMONCHAN_W, DECO_HITMONCHAN_H, DECO_HITMONCHAN_W, DECO_HITMONCHAN_H)
    }

    // ---------- molduras e cards ----------

    /** Moldura de 1px na cor dada. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, cor: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, cor)
        ctx.method_25294(x, y + h - 1, x + w, y + h, cor)
        ctx.method_25294(x, y, x + 1, y + h, cor)
        ctx.method_25294(x + w - 1, y, x + w, y + h, cor)
    }

    /**
     * Card 9-slice (retangulo.png 107x20, corner 4) com listra de acento opcional no topo
     * e contorno de hover.
     */
    fun drawCard(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        hover: Boolean = false, accent: Int? = null,
    ) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        // The accent stripe is 2px tall, inset 2px from the top and sides.
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card com o interior preenchido na cor PALCO. */
    fun drawCardPalco(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        hover: Boolean = false, accent: Int? = null,
    ) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // The PALCO fill starts under the stripe when there is one, otherwise at the 4px inner
        // edge.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL) // hover redesenhado por cima do palco
    }

    // ---------- botões ----------

    /** Botão card clicável. Retorna se o mouse está em cima. */
    fun drawBotao(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int,
        accent: Int, habilitado: Boolean = true,
    ): Boolean {
        // The hit test is half-open, so the pixel at x + w is outside; a disabled button never
        // reports hover.
        val hov = habilitado && x <= mx && mx < x + w && y <= my && my < y + h
        val cor = if (habilitado) accent else CINZA
        drawCard(ctx, x, y, w, h, hov, cor)
        // The vertical offset assumes 8px-tall text; the label is cut to leave 4px padding on each
        // side.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, cor)
        return hov
    }

    /**
     * Cuts the text one char at a time and adds ".." until it fits; widths of 6 or less give an
     * empty string.
     */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var cut = text
        // The loop stops at one char, and a one-char text that is still too wide comes back
        // unchanged.
        while (cut.length > 1 && larguraTexto(tr, "$cut..") > maxWidth) cut = cut.dropLast(1)
        return if (cut == text) text else "$cut.."
    }

    /** Chip com listra e texto na cor dada. */
    fun drawChip(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, cor: Int) {
        drawCard(ctx, x, y, w, h, false, cor)
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 6), x + w / 2, y + (h - 8) / 2 + 1, cor)
    }

    /**
     * Adds 16 of padding, while drawChip truncates to w - 6, so a label sized here is never cut.
     */
    fun larguraChip(tr: class_327, label: String): Int = larguraTexto(tr, label) + 16

    /** Rótulo-tag. Retorna a largura. */
    fun drawTag(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, cor: Int): Int {
        // Tags are always 13px tall with the text 3px down, and the width is the text plus 10.
        val w = larguraTexto(tr, label) + 10
        drawCard(ctx, x, y, w, 13, false, cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 3, cor)
        return w
    }

    // ---------- linhas, barras e divisores ----------

    /** Par "rótulo: valor". Retorna o avanço total. */
    fun drawPar(ctx: class_332, tr: class_327, x: Int, y: Int, rotulo: String, valor: String, cor: Int): Int {
        val r = "$rotulo:"
        drawTexto(ctx, tr, r, x, y, TEXT_DIM)
        // The value starts 5px after the label; the returned advance has no trailing gap.
        val dx = larguraTexto(tr, r) + 5
        drawTexto(ctx, tr, valor, x + dx, y, cor)
        return dx + larguraTexto(tr, valor)
    }

    /** Barra de progresso; frac é limitado a 0..1. */
    fun drawProgresso(ctx: class_332, x: Int, y: Int, w: Int, h: Int, frac: Float, cor: Int) {
        ctx.method_25294(x, y, x + w, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        // The fill sits inside a 2px inset; with w = 100 and frac = 0.5 it is 48px wide.
        val fw = ((w - 4) * frac.coerceIn(0f, 1f)).toInt()
        if (fw > 0) {
            ctx.method_25294(x + 2, y + 2, x + 2 + fw, y + h - 2, cor)
            // brilho no topo da barra preenchida
            val r = (cor ushr 16 and 0xFF).let { min(255, it + 45) }
            val g = (cor ushr 8 and 0xFF).let { min(255, it + 45) }
            val b = (cor and 0xFF).let { min(255, it + 45) }
            ctx.method_25294(x + 2, y + 2, x + 2 + fw, y + 3, c(r, g, b))
        }
    }

    /** Divisor de 1px. */
    fun drawLinha(ctx: class_332, x: Int, y: Int, w: Int, cor: Int = DIVISOR) {
        ctx.method_25294(x, y, x + w, y + 1, cor)
    }

    /** Scrollbar vertical de 4px (frame escuro + trilho + polegar mínimo de 18). */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int, maxOffset: Int, cor: Int) {
        // Nothing is drawn when everything fits or the track is 16px or less.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The thumb is proportional with an 18px minimum; h = 100, visible = 20, total = 100 gives
        // 20.
        val thumbH = max(18, (h * visible / max(total, visible)).coerceAtMost(h))
        // max(maxOffset, 1) avoids a division by zero when there is no scroll range.
        val pct = offset.toFloat() / max(maxOffset, 1)
        val thumbY = y + ((h - thumbH) * pct).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, cor)
    }

    // ---------- tooltip unificado ----------

    /**
     * Tooltip estilo card: primeira linha na cor de acento, demais em TEXT_SECONDARY,
     * mantido dentro do canvas e desenhado por cima do resto.
     */
    fun drawTooltipKit(
        ctx: class_332, tr: class_327, linhas: List<String>,
        mx: Int, my: Int, canvasW: Int, canvasH: Int, accent: Int = MAGENTA,
    ) {
        if (linhas.isEmpty()) return
        val larguraMax = linhas.maxOf { larguraTexto(tr, it) }
        val w = larguraMax + 14
        // Each line takes 11px, plus 10 of padding; 3 lines give a 43px tall box.
        val h = linhas.size * 11 + 10
        // The box is kept 4px inside the canvas; if it is wider than the canvas, the 4px left
        // margin wins.
        val x = min(mx, canvasW - w - 4).coerceAtLeast(4)
        val y = min(my, canvasH - h - 4).coerceAtLeast(4)
        ctx.method_51452()
        // Depth testing is off while the tooltip draws and is turned back on only after the matrix
        // is popped.
        RenderSystem.disableDepthTest()
        ctx.method_51448().method_22903()
        // This push must stay paired with the pop below, or the z offset leaks into later draws.
        ctx.method_51448().method_46416(0f, 0f, 500f) // por cima do resto da tela
        drawCardPalco(ctx, x, y, w, h, accent = accent)
        linhas.forEachIndexed { i, texto ->
            val cor = if (i == 0) accent else TEXT_SECONDARY
            drawTexto(ctx, tr, texto, x + 7, y + 7 + i * 11, cor)
        }
        ctx.method_51448().method_22909()
        ctx.method_51452()
        RenderSystem.enableDepthTest()
    }

    // ---------- áudio ----------

    fun playClick() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1f)
        )
    }
}
