package com.veldanix.claim.client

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
 * Kit de UI da tela de claim — paleta da borda pixelada do `fundo.png`
 * (palco, trilho, fio escuro, verdes musgo), texturas NineSlice,
 * fabricas de widget ([drawCard]/[drawActionButton]/[drawPill]/[drawScrollbar]),
 * helpers de texto com a fonte custom [FONTE] e as decos do cabecalho
 * ([drawDecos]).
 */
@Environment(EnvType.CLIENT)
object ClaimUi {
    // ——— Texturas NineSlice ———
    val FUNDO = class_2960.method_60655("lean-gts", "textures/gui/claim/fundo.png")
    val PLACA = class_2960.method_60655("lean-gts", "textures/gui/claim/placa_vazia.png")
    val RETANGULO = class_2960.method_60655("lean-gts", "textures/gui/claim/retangulo.png")

    // Decos sobre a borda do fundo nas laterais do cabecalho.
    val DECO_TORTERRA = class_2960.method_60655("lean-gts", "textures/gui/claim/deco_torterra.png")
    val DECO_SNORLAX = class_2960.method_60655("lean-gts", "textures/gui/claim/deco_snorlax.png")
    const val DECO_TORTERRA_W = 41
    const val DECO_TORTERRA_H = 44
    const val DECO_SNORLAX_W = 40
    const val DECO_SNORLAX_H = 44
    const val DECO_TETO = 38

    // A fonte custom do resource pack (assets/lean-gts/font/claim.json).
    // So cobre os caracteres de [SUPORTADOS]; use SEMPRE as funcoes
    // abaixo (texto/maiusculo/truncate...) para desenhar texto nestas telas.
    val FONTE = class_2960.method_60655("lean-gts", "claim")

    // ——— Paleta ———
    val PALCO = c(16, 20, 14)
    val TRILHO = c(26, 36, 22)
    val FIO_PRETO = c(43, 43, 43)
    val SOMBRA = c(16, 16, 24)
    val GRAMA_ESCURA = c(46, 90, 20)
    val HOVER_AZUL = c(52, 185, 255)
    val DIVISOR = c(46, 70, 42)

    val GRAMA = c(110, 200, 60)
    val GRAMA_CLARA = c(180, 232, 138)
    val AGUA = c(60, 200, 200)
    val AGUA_CLARA = c(154, 232, 228)
    val DOURADO = c(255, 210, 74)
    val ESMERALDA = c(46, 204, 113)
    val VERMELHO = c(255, 43, 43)
    val AMARELO = c(240, 200, 60)
    val LARANJA = c(240, 138, 60)
    val ROXO = c(200, 110, 232)

    val TEXT_PRIMARY = c(252, 252, 252)
    val TEXT_SECONDARY = c(196, 200, 212)
    val TEXT_DIM = c(154, 158, 172)
    val TEXT_MUTED = c(96, 100, 112)

    // ——— Mapa (paleta escura e pixelada) ———
    val MAPA_GRADE = c(35, 53, 35)
    val MAPA_CARREGANDO = c(18, 30, 24)
    val CHUNK_SUA_FILL = c(80, 180, 100, 55)
    val CHUNK_SUA_BORDA = c(80, 180, 100, 200)
    val CHUNK_CLAN_FILL = c(20, 120, 150, 90)
    val CHUNK_CLAN_BORDA = c(60, 200, 200, 230)
    val CHUNK_OUTRO_CLAN_FILL = c(170, 110, 30, 90)
    val CHUNK_OUTRO_CLAN_BORDA = c(240, 200, 60, 230)
    val CHUNK_OUTRA_FILL = c(210, 80, 50, 45)
    val CHUNK_OUTRA_BORDA = c(220, 140, 50, 180)
    val CHUNK_ADMIN_FILL = c(180, 40, 180, 50)
    val CHUNK_ADMIN_BORDA = c(200, 80, 200, 200)
    val CHUNK_SEL_FILL = c(80, 190, 255, 110)
    val CHUNK_SEL_BORDA = c(80, 220, 255, 230)
    val CHUNK_HOVER = c(255, 255, 255, 55)
    val CHUNK_EDIT_FILL = c(70, 210, 120, 80)

    // Subdivisões — uma cor só (rosa), pra diferenciar do claim principal e do "outro clan".
    val CHUNK_SUBDIV_FILL = c(240, 100, 180, 70)
    val CHUNK_SUBDIV_BORDA = c(255, 130, 200, 230)
    val ROSA = c(240, 100, 180)

    /**
     * Packs ARGB as 0xAARRGGBB; each channel is masked to 8 bits, so 256 wraps to 0. Example:
     * c(16, 20, 14) gives 0xFF10140E, and alpha defaults to fully opaque.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

    /**
     * Case-insensitive; any unknown type falls back to GRAMA.
     */
    fun typeColor(type: String): Int = when (type.uppercase()) {
        "SUBDIVISION" -> LARANJA
        "TOWN" -> AGUA
        "ADMIN" -> VERMELHO
        else -> GRAMA
    }

    /**
     * Removes '§' plus the character after it, then any <...> tag.
     */
    fun limpo(s: String): String = s.replace(Regex("§."), "").replace(Regex("<[^>]*>"), "")

    // ——— Texto (SEMPRE com a fonte custom) ———
    fun texto(s: String): class_2561 = class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }
    fun kit(s: String): class_2561 = texto(s)

    /**
     * Higieniza pro charset da [FONTE]: maiusculo, troca simbolos conhecidos e
     * transforma precompostos em base sem acento; se nada couber, mantem o
     * caractere original.
     */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        for (ch in s.uppercase()) {
            // Order matters. Supported glyphs pass first, so 'Ã' stays accented rather than being
            // stripped to 'A'. The explicit map comes next and may expand one character into
            // several, as '∞' does to "MAX".
            if (ch in SUPORTADOS) { sb.append(ch); continue }
            val troca = SUBSTITUICOES[ch]
            if (troca != null) { sb.append(troca); continue }
            val semAcento = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}"), "").firstOrNull() ?: ch
            sb.append(if (semAcento in SUPORTADOS) semAcento else ch)
        }
        return sb.toString()
    }

    private val SUPORTADOS: Set<Char> = buildSet {
        ('A'..'Z').forEach { add(it) }
        ('0'..'9').forEach { add(it) }
        addAll(".:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$".toList())
    }
    private val SUBSTITUICOES = mapOf(
        '→' to "A", '←' to "A", '↔' to "A", '➜' to "A", '➔' to "A",
        '—' to "-", '–' to "-", '×' to "X", '•' to ".", '★' to "*",
        '∞' to "MAX", '´' to "'", '`' to "'",
    )

    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        // The shadow is drawn first, offset by 1,1, so the main text lands on top of it.
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    /**
     * Measures the sanitized custom-font text, so widths match what drawTexto renders.
     */
    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // Widths of 6 or less always give an empty string.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        // Drops one character at a time until the text plus ".." fits. The loop stops at one
        // character, so the result can still be wider than maxWidth.
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        // A one-character text that is too wide comes back unchanged, with no "..".
        return if (t == text) text else "$t.."
    }

    // ——— Texturas / nine-slice ———
    fun drawNineSlice(ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int, texW: Int, texH: Int, corner: Int) {
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner
        fun p(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            // When w or h is smaller than 2 * corner, the middle pieces get a size of zero or less
            // and are skipped. Only the corners are drawn, and they overlap.
            if (dw <= 0 || dh <= 0) return
            ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }
        p(0, 0, corner, corner, 0, 0, corner, corner)
        p(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        p(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        p(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        p(corner, 0, mw, corner, corner, 0, tmw, corner)
        p(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        p(0, corner, corner, mh, 0, corner, corner, tmh)
        p(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        p(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    /** Fundo da tela: moldura 9-slice do fundo.png. */
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Texture is 420x300 with 20px corners, so the 380x260 centre region is stretched to fill
        // the panel.
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /**
     * Placa de rotulo (placa_vazia 20px de altura) com titulo centrado.
     */
    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val t = maiusculo(titulo)
        // Adds 36px of padding around the text, with a minimum width of 100. Example: text 40px
        // wide gives max(76, 100) = 100.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val c = 8
        // Fixed 8px end caps from the 134x20 texture. Only the middle 118px strip is stretched to
        // w - 16.
        ctx.method_25293(PLACA, x, y, c, 20, 0f, 0f, c, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - c, y, c, 20, (134 - c).toFloat(), 0f, c, 20, 134, 20)
        ctx.method_25293(PLACA, x + c, y, w - 2 * c, 20, c.toFloat(), 0f, 134 - 2 * c, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, GRAMA_ESCURA)
    }

    /** Torterra (esq) e Snorlax (dir) sobre a borda do cabecalho. */
    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Each deco is inset 56px from its side. It rises H - 8 px above guiTop, so its bottom 8px
        // overlap the header border.
        ctx.method_25290(DECO_TORTERRA, guiLeft + 56, guiTop - DECO_TORTERRA_H + 8, 0f, 0f,
            DECO_TORTERRA_W, DECO_TORTERRA_H, DECO_TORTERRA_W, DECO_TORTERRA_H)
        ctx.method_25290(DECO_SNORLAX, guiLeft + guiW - 56 - DECO_SNORLAX_W, guiTop - DECO_SNORLAX_H + 8, 0f, 0f,
            DECO_SNORLAX_W, DECO_SNORLAX_H, DECO_SNORLAX_W, DECO_SNORLAX_H)
    }

    // ——— Widgets ———
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Cartao (retangulo.png): faixa colorida no topo (se [accent]) + borda azul no hover. */
    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Cartao com corpo escuro por baixo (linhas), mais legivel que o retangulo.png vazado. */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        val topo = if (accent != null) y + 5 else y + 4
        // The dark body is drawn over the card interior and starts below the accent stripe. The
        // hover border is then drawn again so the body does not cover it.
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botao: cartao + rotulo centrado na cor [accent]. Retorna se o mouse esta em cima. */
    fun drawActionButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, mx: Int, my: Int, accent: Int = GRAMA): Boolean {
        // Half-open ranges, so the pixel columns at x + w and rows at y + h do not count as hover.
        val hovered = mx in x until x + w && my in y until y + h
        drawCard(ctx, x, y, w, h, hovered, accent)
        // Vertical offset example: h = 20 puts the label at y + 7.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    /** Pill colorida (stats/tipo) — cartao fechado com a propria cor. */
    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Cards of 8px or less in either dimension are not drawn at all.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, false, color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /**
     * Tag de 13px de altura: cartao com faixa na cor [cor] e rotulo na mesma cor.
     * Retorna a largura desenhada.
     */
    fun drawTag(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, cor: Int): Int {
        // The label is not truncated; the tag grows to the text width plus 10.
        val w = larguraTexto(tr, label) + 10
        drawCard(ctx, x, y, w, 13, false, cor)
        drawTextoCentrado(ctx, tr, label, x + w / 2, y + 4, cor)
        return w
    }

    /** Scrollbar: trilho escuro + thumb verde com brilho. Nao desenha se a altura for <= 16. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, thumbFrac: Float, thumbPosFrac: Float) {
        if (h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        // The fraction is clamped to 0.05..1 and the thumb is at least 18px tall. Example: h =
        // 100, thumbFrac 0.3 gives a 30px thumb, and thumbPosFrac 0.5 puts it at y + 35.
        val thumbH = maxOf(18, (h * thumbFrac.coerceIn(0.05f, 1f)).toInt().coerceAtMost(h))
        val thumbY = y + ((h - thumbH) * thumbPosFrac.coerceIn(0f, 1f)).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, GRAMA)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, GRAMA_CLARA)
    }

    /**
     * Grouping uses the default locale; commas become dots. Example: 1234567 gives "1.234.567"
     * where the locale groups with commas.
     */
    fun fmtNum(n: Long): String = "%,d".format(n).replace(",", ".")

    fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
