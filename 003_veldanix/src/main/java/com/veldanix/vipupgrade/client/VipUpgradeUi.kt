package com.veldanix.vipupgrade.client

import com.veldanix.vipupgrade.common.payloads.VipType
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
 * Identidade visual das telas de upgrade de VIP:
 *  - painéis e cards desenhados em 9-slice,
 *  - paleta de fogo com azul para destaque (hover),
 *  - fonte customizada (`lean-gts:vipupgrade`), que só cobre maiúsculas e
 *    alguns acentos; todo texto passa por [maiusculo] antes de ser desenhado.
 */
@Environment(EnvType.CLIENT)
object VipUpgradeUi {

    // ----- texturas -----
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/vipupgrade/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/vipupgrade/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/vipupgrade/retangulo.png")

    // ----- decorações: Charizard X e Charizard Y -----
    val DECO_X: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/vipupgrade/deco_charizard_x.png")
    val DECO_Y: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/vipupgrade/deco_charizard_y.png")
    const val DECO_X_W = 47
    const val DECO_X_H = 44
    const val DECO_Y_W = 49
    const val DECO_Y_H = 44
    const val DECO_TETO = 38

    // ----- fonte customizada (id do provider/font) -----
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "vipupgrade")

    // ----- paleta -----
    val PALCO = c(22, 17, 12)
    val TRILHO = c(36, 28, 18)
    val FIO_PRETO = c(43, 43, 43)
    val SOMBRA = c(16, 16, 24)

    // fogo / hover
    val FOGO_ESCURO = c(122, 62, 14)
    val HOVER_AZUL = c(52, 185, 255)        // azul no hover
    val DIVISOR = c(74, 54, 24)

    // laranja "fogo"
    val FOGO = c(240, 130, 40)
    val FOGO_CLARO = c(255, 192, 110)

    // azul do Charizard X
    val AZUL_X = c(60, 180, 232)
    val AZUL_X_CLARO = c(154, 224, 255)

    // acentos de status/tipo
    val DOURADO = c(255, 210, 74)
    val ESMERALDA = c(46, 204, 113)
    val VERMELHO = c(255, 43, 43)
    val AZUL_MENSAL = c(80, 160, 240)
    val LARANJA_TRI = c(245, 160, 60)
    val ROXO_PERM = c(190, 120, 255)

    val TEXT_PRIMARY = c(252, 252, 252)
    val TEXT_SECONDARY = c(196, 200, 212)
    val TEXT_DIM = c(154, 158, 172)
    val TEXT_MUTED = c(96, 100, 112)

    /** Cor ARGB; alpha padrão cheio (opaco). */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        ((a and 0xff) shl 24) or ((r and 0xff) shl 16) or ((g and 0xff) shl 8) or (b and 0xff)

    fun typeLabel(type: VipType) = when (type) {
        VipType.MENSAL -> "Mensal"
        VipType.TRIMESTRAL -> "Trimestral"
        VipType.PERMANENTE -> "Permanente"
    }

    fun typeColor(type: VipType) = when (type) {
        VipType.MENSAL -> AZUL_MENSAL
        VipType.TRIMESTRAL -> LARANJA_TRI
        VipType.PERMANENTE -> ROXO_PERM
    }

    /**
     * Removes a § and the char after it, plus anything inside angle brackets: "§aVIP <b>X" becomes
     * "VIP X".
     */
    fun limpo(s: String): String =
        s.replace(Regex("§."), "").replace(Regex("<[^>]*>"), "")

    /** Texto na fonte customizada, já passado por [maiusculo]. */
    fun texto(s: String): class_2561 {
        return class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }
    }

    fun kit(s: String): class_2561 = texto(s)

    /** Caracteres que a fonte customizada suporta. */
    private val SUPORTADOS: Set<Char> =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$".toSet()

    /**
     * Converte para maiúsculas. Caracteres fora de [SUPORTADOS] perdem o
     * diacrítico (decomposição NFD) quando a letra base é suportada; senão
     * ficam como estão.
     */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        // Uppercases with Locale.ROOT so the result does not depend on the user's locale, such as
        // the Turkish dotted I. The loop walks the uppercased string, which can be longer than the
        // input ("ß" becomes "SS"). An unsupported char such as 'Ñ' decomposes to N plus a
        // combining mark; the mark is dropped and 'N' is kept. If the base letter is also
        // unsupported, the original char is kept.
        for (ch in s.uppercase(Locale.ROOT)) {
            sb.append(
                if (ch in SUPORTADOS) ch
                else Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                    .replace(Regex("\\p{M}"), "")
                    .firstOrNull()?.takeIf { it in SUPORTADOS } ?: ch
            )
        }
        return sb.toString()
    }

    /** texto com sombra deslocada 1px (legibilidade). */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow is drawn first so the main text is painted over it.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val w = larguraTexto(tr, s)
        drawTexto(ctx, tr, s, cx - w / 2, y, cor, sombra)
    }

    /** Trunca com ".." até caber em [maxWidth]. */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // At 6 px or less even ".." alone does not fit, so nothing is shown.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // Drops one char at a time until the text plus ".." fits, but always keeps at least one
        // char. A very narrow width can therefore still return something wider than maxWidth.
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        // t equals text only when the loop never ran, i.e. a one-char text. In that case it is
        // returned as is, without "..".
        return if (t == text) text else "$t.."
    }

    // ===== 9-slice (estica sem distorcer) =====
    fun drawNineSlice(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // The middle spans go negative when w or h is smaller than 2*corner. drawNineSlicePart
        // then skips those parts, leaving only the corners, which overlap.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner
        // cantos (1:1)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, 0, corner, corner, 0, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        // bordas (esticam 1 eixo)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, 0, mw, corner, corner, 0, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, 0, corner, corner, mh, 0, corner, corner, tmh)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        // centro (estica 2 eixos)
        drawNineSlicePart(ctx, tex, x, y, texW, texH, corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    /** Corpo do painel: textura de fundo (420x300) esticada em 9-slice. */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /** Placa de título (texto auto-centrado), 9-slice horizontal. */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // 36 px of padding leaves 18 px on each side of the title. Short titles are widened to a
        // 100 px plate.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        // 134x20: cantos 8px esquerda/direita, centro esticado
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0f, 134 - 2 * cnr, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, FOGO_ESCURO)
    }

    /**
     * Decorações do Charizard saindo por cima do topo do painel:
     * DECO_X à esquerda e DECO_Y à direita, ambas a [margem] das bordas.
     */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // The decorations start DECO_X_H above the panel and overlap its top edge by 8 px. DECO_Y
        // uses the same top, which works because both are 44 px tall.
        val topo = guiTop - DECO_X_H + 8
        val margem = 56
        ctx.method_25290(DECO_X, guiLeft + margem, topo, 0f, 0f, DECO_X_W, DECO_X_H, DECO_X_W, DECO_X_H)
        ctx.method_25290(DECO_Y, guiLeft + guiW - margem - DECO_Y_W, topo, 0f, 0f, DECO_Y_W, DECO_Y_H, DECO_Y_W, DECO_Y_H)
    }

    /** Borda fina de 1px na cor dada. */
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /**
     * Card retangular (107x20 9-slice) com tarja opcional e borda azul no hover.
     */
    fun drawCard(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        hover: Boolean = false, accent: Int? = null,
    ) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card com o interior preenchido pela cor escura de palco. */
    fun drawCardPalco(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        hover: Boolean = false, accent: Int? = null,
    ) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // With an accent the band covers rows y+2..y+3, so the fill starts one row lower than
        // without it.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    fun drawActionButton(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int = FOGO,
    ): Boolean {
        // Half-open hit test, so the right and bottom edges match the filled rectangle's exclusive
        // bounds.
        val hovered = x <= mx && mx < x + w && y <= my && my < y + h
        drawCard(ctx, x, y, w, h, hovered, accent)
        // Vertical centering assumes 8 px tall text: for h=20 the text is drawn at y+7.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    fun drawPill(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int, text: String, color: Int,
    ) {
        // A card needs more than 8 px per side, since its 4 px slices plus the accent band need
        // that room.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, accent = color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    fun drawTypeTag(ctx: class_332, tr: class_327, x: Int, y: Int, type: VipType): Int {
        val label = typeLabel(type)
        val cor = typeColor(type)
        val w = larguraTexto(tr, label) + 10
        drawCard(ctx, x, y, w, 13, accent = cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 4, cor)
        return w
    }

    /** Indicador de 3 passos (acesos até o atual); retorna a largura do trilho. */
    fun drawPassos(ctx: class_332, x: Int, y: Int, atual: Int): Int {
        for (i in 0 until 3) {
            // atual counts from 1: atual=2 lights the first two steps, and 0 lights none. Three 12
            // px blocks spaced 16 px apart give the width 2*16+12 = 44 returned below.
            val cor = if ((i + 1) <= atual) FOGO else c(58, 48, 40)
            ctx.method_25294(x + i * 16, y, x + i * 16 + 12, y + 4, cor)
        }
        return 44
    }

    /** Seta em pixel-art apontando para a direita, 2px por célula. */
    fun drawSeta(ctx: class_332, x: Int, y: Int, cor: Int = FOGO_CLARO) {
        val m = arrayOf(
            "....#....",
            "....##...",
            "....###..",
            "#########",
            "#########",
            "....###..",
            "....##...",
            "....#....",
        )
        for (r in m.indices) for (cIdx in m[r].indices)
            // Each '#' fills a 2x2 px cell, so the 9x8 pattern covers 18x16 px.
            if (m[r][cIdx] == '#') ctx.method_25294(x + cIdx * 2, y + r * 2, x + cIdx * 2 + 2, y + r * 2 + 2, cor)
    }

    /**
     * Barra de rolagem vertical (contorno escuro 1px + polegar laranja com topo
     * claro). [thumbFrac] = fração visível (altura/conteúdo), [thumbPosFrac] =
     * posição 0..1.
     */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, thumbFrac: Float, thumbPosFrac: Float) {
        if (h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The visible fraction is clamped to 0.05..1 and the thumb is at least 18 px tall. With
        // h=100: frac 0.3 gives 30 px, and frac 0.1 gives 10, raised to 18.
        val thumbH = maxOf(18, (h * thumbFrac.coerceIn(0.05f, 1f)).toInt().coerceAtMost(h))
        // The thumb moves over the free space h - thumbH. With h=100, thumbH=30 and pos 0.5, the
        // thumb top is at y+35.
        val thumbY = y + ((h - thumbH) * thumbPosFrac.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, FOGO)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, FOGO_CLARO)
    }

    fun formatRemaining(seconds: Long, permanent: Boolean): String {
        if (permanent) return "Permanente"
        if (seconds <= 0) return "Expirado"
        // Example: 90061 s gives 1d 1h 1m, shown as "1d 1h restantes". Minutes are dropped once
        // days > 0, and under 60 s shows "0m restantes".
        val days = seconds / 86_400
        val hours = (seconds % 86_400) / 3_600
        val mins = (seconds % 3_600) / 60
        return when {
            days > 0 -> "${days}d ${hours}h restantes"
            hours > 0 -> "${hours}h ${mins}m restantes"
            else -> "${mins}m restantes"
        }
    }

    fun playClick() {
        val sm = class_310.method_1551().method_1483()
        sm.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    private fun drawNineSlicePart(
        ctx: class_332, tex: class_2960,
        x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int,
        u: Int, v: Int, uw: Int, vh: Int,
    ) {
        if (dw <= 0 || dh <= 0) return
        ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
    }
}
