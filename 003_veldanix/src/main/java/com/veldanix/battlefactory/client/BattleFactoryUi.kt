/*
 * Shared client-side drawing kit for the Battle Factory screens: texture identifiers, an ARGB
 * palette and stateless helpers that draw text, frames, cards, bars, pixel-art icons and species
 * models into the caller's draw context. Every text helper runs the string through maiusculo and
 * applies FONTE before measuring or drawing, so measured widths match what is drawn. Frames are
 * built in layers: drawNineSlice paints stretched textures, drawCard wraps it with an accent strip
 * and hover border, and buttons, pills and palco cards add content on top. renderModel is the only
 * helper that writes to a caller object, setting the passed FloatingState's aspects, and it pushes
 * and pops its own matrix and clipping around the draw.
 */
package com.veldanix.battlefactory.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.veldanix.breed.client.CanvasTransform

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
 * Design system visual da Battle Factory (client):
 *  - fundo.png 420x300 em 9-slice; placa_vazia.png 134x20 (titulos); retangulo.png 107x20 (botoes/cards);
 *  - badges e decos laterais do topo;
 *  - fonte "battlefactory" em maiusculas para todo texto da casca.
 */
@Environment(EnvType.CLIENT)
object BattleFactoryUi {

    // ===== Assets =====
    val FUNDO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/fundo.png")
    val PLACA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/placa_vazia.png")
    val RETANGULO: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/retangulo.png")
    val DECO_METAGROSS: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/deco_metagross.png")
    val DECO_MAGNEZONE: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/deco_magnezone.png")
    val BADGE_ENGRENAGEM: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/badge_engrenagem.png")
    val BADGE_VIDA: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/badge_vida.png")
    val BADGE_TORRE: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/badge_torre.png")
    val BADGE_SETAS: class_2960 = class_2960.method_60655("lean-gts", "textures/gui/battlefactory/badge_setas.png")
    /**
     * These two badges live under textures/ui/ranked/badge rather than the battlefactory folder
     * used by the other assets.
     */
    val BADGE_BP: class_2960 = class_2960.method_60655("lean-gts", "textures/ui/ranked/badge/battle_points.png")
    val BADGE_TROFEU: class_2960 = class_2960.method_60655("lean-gts", "textures/ui/ranked/badge/trophy.png")
    // Tamanhos das decos laterais do topo.
    const val DECO_METAGROSS_W = 62; const val DECO_METAGROSS_H = 41
    const val DECO_MAGNEZONE_W = 56; const val DECO_MAGNEZONE_H = 41
    const val DECO_TETO = 38

    // Fonte customizada usada em todo texto da casca.
    val FONTE: class_2960 = class_2960.method_60655("lean-gts", "battlefactory")

    // ===== Paleta =====
    val PALCO: Int = c(0x0c, 0x14, 0x17)        // corpo escuro do card palco
    val TRILHO: Int = c(0x16, 0x1c, 0x20)        // trilho das barras de progresso e scroll
    val FIO_PRETO: Int = c(0x2B, 0x2B, 0x2B)     // contorno escuro de 1px
    val SOMBRA: Int = c(0x10, 0x10, 0x18)
    val ACO_ESCURO: Int = c(0x0F, 0x3E, 0x49)    // sombra do titulo da placa
    val HOVER_AZUL: Int = c(0x34, 0xB9, 0xFF)    // borda de hover
    val DIVISOR: Int = c(0x2E, 0x52, 0x5C)
    /**
     * The only palette entry with an explicit alpha (0xFC, nearly opaque); every other entry takes
     * the default 255.
     */
    val TOOLTIP_BG: Int = c(0x0A, 0x10, 0x13, 0xFC)
    // Acento padrão (botões, scroll, borda do tooltip).
    val ACO: Int = c(0x46, 0xC8, 0xD8)
    val ACO_CLARO: Int = c(0x9E, 0xE8, 0xF2)
    val LARANJA: Int = c(0xFF, 0x8C, 0x28)
    val LARANJA_CLARO: Int = c(0xFF, 0xC0, 0x7A)
    // Cor padrão da estrela.
    val DOURADO: Int = c(0xFF, 0xD2, 0x4A)
    val ESMERALDA: Int = c(0x2E, 0xCC, 0x71)
    val VERDE_LIMPO: Int = c(0x58, 0xC8, 0x8A)
    val VERMELHO: Int = c(0xFF, 0x2B, 0x2B)
    val ROXO: Int = c(0xC6, 0x85, 0xFF)
    val PRATA: Int = c(0xC8, 0xD2, 0xDC)
    val BRONZE: Int = c(0xC8, 0x8C, 0x3C)
    val TEXT_PRIMARY: Int = c(0xFC, 0xFC, 0xFC)
    val TEXT_SECONDARY: Int = c(0xC4, 0xC8, 0xD4)
    val TEXT_DIM: Int = c(0x9A, 0x9E, 0xAC)
    val TEXT_MUTED: Int = c(0x60, 0x64, 0x70)

    /**
     * Kotlin's infix and/shl share one precedence and group left to right, so each channel is
     * masked to 0..255 before shifting; c(0x46, 0xC8, 0xD8) packs to 0xFF46C8D8.
     */
    fun c(r: Int, g: Int, b: Int, a: Int = 255): Int =
        (a and 255 shl 24) or (r and 255 shl 16) or (g and 255 shl 8) or (b and 255)

    /**
     * Adds amount to each RGB channel, caps each at 255 and keeps alpha; lighten(ESMERALDA, 60)
     * gives 0x2E+60=0x6A, 0xCC+60 capped to 0xFF, 0x71+60=0xAD, so 0xFF6AFFAD.
     */
    fun lighten(color: Int, amount: Int): Int {
        val a = color ushr 24 and 255
        val r = ((color ushr 16 and 255) + amount).coerceAtMost(255)
        val g = ((color ushr 8 and 255) + amount).coerceAtMost(255)
        val b = ((color and 255) + amount).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Keeps the RGB bits and replaces only the top byte, with alpha masked to 0..255.
     */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha and 255 shl 24)

    // ===== Texto (fonte "battlefactory", sempre em maiúsculas) =====
    // Caracteres que a fonte da casca desenha; os demais passam por maiusculo().
    private val SUPORTADOS: Set<Char> = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#$".toSet()

    /**
     * Every measuring and drawing helper goes through here, so uppercasing and the custom font are
     * applied the same way for width and for drawing.
     */
    fun texto(s: String): class_2561 =
        class_2561.method_43470(maiusculo(s)).method_27694 { it.method_27704(FONTE) }

    /**
     * Plain alias of texto; both produce identical components.
     */
    fun kit(s: String): class_2561 = texto(s)

    /**
     * Uppercases with Locale.ROOT so casing does not depend on the player's locale, and keeps
     * supported characters as they are. Others are folded to their base letter: "ñ" becomes "Ñ",
     * which is not in SUPORTADOS, so NFD gives "N" plus a mark and "N" is kept. "ß" uppercases to
     * "SS" before the loop.
     */
    fun maiusculo(s: String): String {
        val sb = StringBuilder()
        for (ch in s.uppercase(Locale.ROOT)) {
            if (ch in SUPORTADOS) {
                sb.append(ch)
            } else {
                // Sem suporte direto: tenta a letra-base (NFD sem acentos); se ela
                // também não for suportada, mantém o char original.
                val base = Normalizer.normalize(ch.toString(), Normalizer.Form.NFD)
                    .replace(Regex("\\p{M}"), "").firstOrNull() ?: ch
                // When even the base letter is unsupported, for example a symbol with no marks,
                // the original uppercased character is kept unchanged.
                sb.append(if (base in SUPORTADOS) base else ch)
            }
        }
        return sb.toString()
    }

    /**
     * The shadow copy is drawn first, one pixel right and down, so the main text then paints over
     * it.
     */
    fun drawTexto(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        val t = texto(s)
        ctx.method_51439(tr, t, x + 1, y + 1, sombra, false)
        ctx.method_51439(tr, t, x, y, cor, false)
    }

    /**
     * Measures the font-styled uppercase component, the same one drawTexto renders.
     */
    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(s))

    /**
     * Integer halving: a 37-pixel-wide label centered on cx=100 starts at x=82.
     */
    fun drawTextoCentrado(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = SOMBRA) {
        drawTexto(ctx, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /** Trunca com ".." até caber em [maxWidth]. */
    fun truncateKit(tr: class_327, text: String, maxWidth: Int): String {
        // Widths of 6 or less yield an empty string. Otherwise characters are dropped one at a
        // time until text plus ".." fits. A one-character text that is too wide is returned
        // unchanged, and "X.." can still exceed maxWidth when nothing shorter fits.
        if (maxWidth <= 6) return ""
        if (larguraTexto(tr, text) <= maxWidth) return text
        var t = text
        while (t.length > 1 && larguraTexto(tr, "$t..") > maxWidth) t = t.dropLast(1)
        return if (t == text) text else "$t.."
    }

    // ===== 9-slice (texturas com patches centrais esticáveis + cantos fixos) =====
    fun drawNineSlice(
        ctx: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int,
        texW: Int, texH: Int, corner: Int,
    ) {
        // Pieces with zero or negative size are skipped, so a target smaller than two corners just
        // loses its middle strips.
        fun parte(dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int) {
            if (dw <= 0 || dh <= 0) return
            ctx.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
        }

        // mw/mh are the destination middle sizes and tmw/tmh the source middle sizes; each edge
        // and the center stretch source into destination. For FUNDO (420x300, corner 20) drawn at
        // 300x200, the center maps 380x260 texels onto 260x160 pixels.
        val mw = w - 2 * corner
        val mh = h - 2 * corner
        val tmw = texW - 2 * corner
        val tmh = texH - 2 * corner
        // Four fixed corners first, then the four stretched edges, then the center; the pieces do
        // not overlap when w and h are at least 2*corner.
        parte(0, 0, corner, corner, 0, 0, corner, corner)
        parte(w - corner, 0, corner, corner, texW - corner, 0, corner, corner)
        parte(0, h - corner, corner, corner, 0, texH - corner, corner, corner)
        parte(w - corner, h - corner, corner, corner, texW - corner, texH - corner, corner, corner)
        parte(corner, 0, mw, corner, corner, 0, tmw, corner)
        parte(corner, h - corner, mw, corner, corner, texH - corner, tmw, corner)
        parte(0, corner, corner, mh, 0, corner, corner, tmh)
        parte(w - corner, corner, corner, mh, texW - corner, corner, corner, tmh)
        parte(corner, corner, mw, mh, corner, corner, tmw, tmh)
    }

    // ===== Molduras =====
    fun drawMainPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // The main background texture is 420x300 with 20-pixel fixed corners.
        drawNineSlice(ctx, FUNDO, x, y, w, h, 420, 300, 20)
    }

    fun drawPlaca(ctx: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        // Placa vazia 134x20 esticada em 3 partes horizontais; titulo com sombra ACO_ESCURO.
        val t = maiusculo(titulo)
        // Width is text width plus 36, never below 100, centered on cx; an 80-pixel title gives
        // w=116, x=cx-58. The 8-pixel end caps come from the texture's edges, and the 118-texel
        // middle stretches to w-16.
        val w = maxOf(larguraTexto(tr, t) + 36, 100)
        val x = cx - w / 2
        val cnr = 8
        ctx.method_25293(PLACA, x, y, cnr, 20, 0f, 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + w - cnr, y, cnr, 20, (134 - cnr).toFloat(), 0f, cnr, 20, 134, 20)
        ctx.method_25293(PLACA, x + cnr, y, w - 2 * cnr, 20, cnr.toFloat(), 0f, 134 - 2 * cnr, 20, 134, 20)
        drawTextoCentrado(ctx, tr, t, cx, y + 7, TEXT_PRIMARY, ACO_ESCURO)
    }

    fun drawDecos(ctx: class_332, guiLeft: Int, guiTop: Int, guiW: Int) {
        // Metagross à esquerda e Magnezone à direita, apoiados no topo do painel.
        ctx.method_25290(DECO_METAGROSS, guiLeft + 56, guiTop - DECO_METAGROSS_H + 8, 0f, 0f, DECO_METAGROSS_W, DECO_METAGROSS_H, DECO_METAGROSS_W, DECO_METAGROSS_H)
        ctx.method_25290(DECO_MAGNEZONE, guiLeft + guiW - 56 - DECO_MAGNEZONE_W, guiTop - DECO_MAGNEZONE_H + 8, 0f, 0f, DECO_MAGNEZONE_W, DECO_MAGNEZONE_H, DECO_MAGNEZONE_W, DECO_MAGNEZONE_H)
    }

    fun drawBadge(ctx: class_332, tex: class_2960, x: Int, y: Int, tam: Int) {
        // Passing tam as both the drawn size and the texture size makes the whole image fill a
        // tam-by-tam square.
        ctx.method_25290(tex, x, y, 0f, 0f, tam, tam, tam, tam)
    }

    /**
     * The 16x11 source is drawn at 16*escala by 11*escala; escala 2 gives 32x22.
     */
    fun drawSetas(ctx: class_332, x: Int, y: Int, escala: Int = 1) {
        // badge_setas.png (16x11) ampliada pela escala.
        ctx.method_25293(BADGE_SETAS, x, y, 16 * escala, 11 * escala, 0f, 0f, 16, 11, 16, 11)
    }

    // ===== Painéis de conteúdo =====
    fun drawBorda(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Four 1-pixel rectangles along the top, bottom, left and right edges; corner pixels are
        // painted twice, and empty sizes draw nothing.
        if (w <= 0 || h <= 0) return
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun drawCard(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        // RETANGULO is 107x20 with 4-pixel corners; the optional accent is a 2-pixel strip at
        // y+2..y+4, and the hover border is drawn last so it sits over the frame.
        drawNineSlice(ctx, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) ctx.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Card "palco": moldura clara + corpo escuro. */
    fun drawCardPalco(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawCard(ctx, x, y, w, h, hover, accent)
        // With an accent the dark body starts at y+5, leaving the strip at y+2..y+4 visible;
        // otherwise it starts at y+4. The body is inset 4 pixels on the other sides as well.
        val topo = if (accent != null) y + 5 else y + 4
        ctx.method_25294(x + 4, topo, x + w - 4, y + h - 4, PALCO)
        if (hover) drawBorda(ctx, x, y, w, h, HOVER_AZUL)
    }

    /** Botão-cartão. Retorna se o mouse está sobre ele. */
    fun drawActionButton(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mx: Int, my: Int, accent: Int = ACO,
    ): Boolean {
        // Half-open test, so x+w and y+h are already outside; returning the result lets the caller
        // handle clicks against exactly the drawn rectangle.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        drawCard(ctx, x, y, w, h, hovered, accent)
        // Label gets w-8 pixels and a vertical offset of (h-8)/2+1; for h=20 that is y+7.
        drawTextoCentrado(ctx, tr, truncateKit(tr, label, w - 8), x + w / 2, y + (h - 8) / 2 + 1, accent)
        return hovered
    }

    fun drawPill(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, text: String, color: Int) {
        // Pills 8 pixels or smaller in either dimension are skipped; the pill color serves as both
        // accent strip and text color.
        if (w <= 8 || h <= 8) return
        drawCard(ctx, x, y, w, h, false, color)
        drawTextoCentrado(ctx, tr, truncateKit(tr, text, w - 6), x + w / 2, y + (h - 8) / 2 + 1, color)
    }

    /** Pill com badge à esquerda + label centrado no espaço restante. */
    fun drawPillBadge(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        text: String, color: Int, badge: class_2960,
    ) {
        drawCard(ctx, x, y, w, h, false, color)
        // The badge is h-6 square at x+5, y+5. With w=100 and h=20 the badge is 14, restante is
        // 81, the text is centered at x+59 and truncated to 75 pixels.
        val tam = h - 6
        drawBadge(ctx, badge, x + 5, y + 5, tam)
        val restante = w - 5 - tam
        drawTextoCentrado(
            ctx, tr, truncateKit(tr, text, restante - 6),
            x + 5 + tam + restante / 2, y + (h - 8) / 2 + 1, color,
        )
    }

    /** Barra de progresso: contorno + trilho + preenchimento + realce 1px. */
    fun drawProgressBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Float, color: Int = ESMERALDA) {
        // Layers are dark outline, 1-pixel-inset track, fill, then a lighter top row. Fill is
        // (w-2)*fraction clamped to 0..1 and truncated: w=52 at 0.5 fills 25 pixels. The highlight
        // needs h of at least 5.
        ctx.method_25294(x, y, x + w, y + h, FIO_PRETO)
        if (h > 2) ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        val fill = ((w - 2) * fraction.coerceIn(0f, 1f)).toInt()
        if (fill > 0) {
            ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, color)
            if (h >= 5) ctx.method_25294(x + 1, y + 1, x + 1 + fill, y + 2, lighten(color, 60))
        }
    }

    /** Scrollbar vertical de 4px. */
    fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, visible: Int, total: Int, offset: Int, maxOffset: Int) {
        // Hidden when everything fits or the track is 16 pixels or shorter. Thumb height is
        // h*visible/total, capped at h and at least 18; h=100, visible 5, total 20 gives 25. With
        // offset 3 of maxOffset 15 it sits 75*0.2=15 pixels down, and maxOf(maxOffset, 1) keeps
        // the division off zero.
        if (total <= visible || h <= 16) return
        ctx.method_25294(x, y, x + 4, y + h, FIO_PRETO)
        ctx.method_25294(x + 1, y + 1, x + 3, y + h - 1, TRILHO)
        val thumbH = maxOf(18, (h * visible / total.coerceAtLeast(visible)).coerceAtMost(h))
        val thumbY = y + ((h - thumbH) * (offset.toFloat() / maxOf(maxOffset, 1))).toInt()
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + thumbH, ACO)
        ctx.method_25294(x + 1, thumbY, x + 3, thumbY + 1, ACO_CLARO)
    }

    /** Estrela em pixel-art 7x6. */
    fun drawEstrela(ctx: class_332, x: Int, y: Int, cor: Int = DOURADO, escala: Int = 1) {
        // Row r, column c2 of each "#" becomes an escala-by-escala square, so the 7x6 grid covers
        // 14x12 at escala 2.
        val m = arrayOf("...#...", "..###..", "#######", ".#####.", "..###..", ".#...#.")
        m.forEachIndexed { r, l ->
            l.forEachIndexed { c2, ch ->
                if (ch == '#') ctx.method_25294(
                    x + c2 * escala, y + r * escala, x + (c2 + 1) * escala, y + (r + 1) * escala, cor,
                )
            }
        }
    }

    /** Check em pixel-art 6x5. */
    fun drawCheck(ctx: class_332, x: Int, y: Int, cor: Int = ESMERALDA) {
        // Same grid approach at a fixed scale of 1: one pixel per "#".
        val m = arrayOf(".....#", "....##", "#..##.", "####..", ".##...")
        m.forEachIndexed { r, l -> l.forEachIndexed { c2, ch -> if (ch == '#') ctx.method_25294(x + c2, y + r, x + c2 + 1, y + r + 1, cor) } }
    }

    /** Triângulo-play em pixel-art 5x5. */
    fun drawPlay(ctx: class_332, x: Int, y: Int, cor: Int = ACO) {
        // One pixel per "#", forming a right-pointing 5x5 triangle.
        val m = arrayOf("#....", "###..", "#####", "###..", "#....")
        m.forEachIndexed { r, l -> l.forEachIndexed { c2, ch -> if (ch == '#') ctx.method_25294(x + c2, y + r, x + c2 + 1, y + r + 1, cor) } }
    }

    /** Painel de tooltip: sombra translúcida + fundo + borda dupla. */
    fun drawTooltipPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A black shadow at alpha 120 extends 3 pixels past each side, then the background, then
        // an ACO outer border with a FIO_PRETO border one pixel inside it.
        ctx.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, c(0, 0, 0, 120))
        ctx.method_25294(x, y, x + w, y + h, TOOLTIP_BG)
        drawBorda(ctx, x, y, w, h, ACO)
        drawBorda(ctx, x + 1, y + 1, w - 2, h - 2, FIO_PRETO)
    }

    // ===== Modelo 3D =====
    /**
     * Desenha o modelo da espécie via Cobblemon drawProfile, recortado ao slot com scissor.
     * Espécie desconhecida ou erro: mostra a inicial do nome no centro do slot.
     */
    fun renderModel(
        ctx: class_332, tr: class_327, tf: CanvasTransform,
        speciesName: String, shiny: Boolean, gender: String,
        state: FloatingState,
        x: Int, y: Int, w: Int, h: Int, scale: Float,
    ) {
        try {
            // An unknown species draws its first character centered in the slot and returns before
            // any clipping or matrix push; an empty name draws nothing.
            val species = PokemonSpecies.getByName(speciesName) ?: run {
                drawTextoCentrado(ctx, tr, speciesName.take(1), x + w / 2, y + h / 2 - 4, TEXT_DIM)
                return
            }
            // shiny/sexo viram aspectos do estado para escolher a variante do modelo.
            val aspects = mutableSetOf<String>()
            // Aspects are rebuilt on every call and replace the state's set, so shiny and female
            // variants are chosen per draw.
            if (shiny) aspects.add("shiny")
            if (gender == "FEMALE") aspects.add("female")
            state.currentAspects = aspects
            // The finally block pops the pushed matrix and ends the clipping even if drawProfile
            // throws, so neither leaks into later drawing.
            tf.scissor(ctx, x, y, x + w, y + h)
            ctx.method_51448().method_22903()
            try {
                // Origin moves to the slot's horizontal center, 2 pixels above its top, with a z
                // offset of 100.
                ctx.method_51448().method_22904((x + w / 2).toDouble(), (y - 2).toDouble(), 100.0)
                val speciesIdentifier = species.resourceIdentifier
                val matrix = ctx.method_51448()
                drawProfile(speciesIdentifier, matrix, state, 0f, scale)
            } finally {
                ctx.method_51448().method_22909()
                ctx.method_44380()
            }
        } catch (e: Exception) {
            // Any exception in lookup or drawing falls back to the same initial; the inner finally
            // has already restored the matrix and clipping by then.
            drawTextoCentrado(ctx, tr, speciesName.take(1), x + w / 2, y + h / 2 - 4, TEXT_DIM)
        }
    }

    // ===== Som =====
    fun playClick() {
        // Plays one sound through the client's sound manager with a 1f argument; nothing is
        // stored, so every call plays again.
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1f)
        )
    }
}
