package com.veldanix.breed.client

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import java.util.Optional

/** Tooltip desenhado por cima do resto da tela. */
@Environment(EnvType.CLIENT)
object KitTooltip {
    private const val ALTURA_LINHA = 11
    private const val PAD = 7
    /** z aplicado enquanto a caixa e o conteúdo são desenhados. */
    private const val Z = 500f

    /** Um trecho do tooltip com a sua cor (ARGB opaco). */
    @Environment(EnvType.CLIENT)
    data class Seg(val texto: String, val cor: Int)

    /**
     * Quebra a linha em trechos com a cor do seu style, em ordem. Trechos sem cor ficam brancos.
     */
    fun segmentos(t: class_2561): List<Seg> {
        val out = ArrayList<Seg>()
        t.method_27658({ style, texto ->
            val cor = style.method_10973()?.method_27716() ?: 0xFFFFFF
            // Alpha is forced to 0xFF and only the RGB bits are kept, so 0x55FF55 becomes
            // 0xFF55FF55.
            out.add(Seg(texto, 0xFF000000.toInt() or (cor and 0xFFFFFF)))
            // An empty result lets the walk continue through every segment.
            Optional.empty<Unit>()
        }, class_2583.field_24360)
        return out
    }

    /** Desenha os modelos já enfileirados antes de pintar por cima deles. */
    fun flushModelos() {
        class_310.method_1551().method_22940().method_23000().method_22993()
    }

    /**
     * flush → desenha o pendente → sem depth test → push → +Z → **corpo** → pop → desenha o pendente.
     * Caixa e conteúdo vão no mesmo corpo para compartilharem o mesmo Z alto.
     */
    fun comCaixaPorCima(ctx: class_332, corpo: () -> Unit) {
        flushModelos()
        ctx.method_51452()
        RenderSystem.disableDepthTest()
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, Z)
        corpo()
        ctx.method_51448().method_22909()
        ctx.method_51452()
        RenderSystem.enableDepthTest()
    }

    /** Canto do tooltip ao lado do cursor, virado para o outro lado se não couber, e mantido dentro da tela. */
    fun posiciona(mx: Int, my: Int, w: Int, h: Int, canvasW: Int, canvasH: Int): Pair<Int, Int> {
        val m = 4; val off = 10
        // Example: with canvasW 320, w 100 and mx 250, 250 + 10 + 100 + 4 = 364 exceeds 320, so
        // the box flips to the left at x = 140.
        var x = if (mx + off + w + m <= canvasW) mx + off else (mx - off - w).coerceAtLeast(m)
        var y = if (my + off + h + m <= canvasH) my + off else (my - off - h).coerceAtLeast(m)
        // maxOf keeps the range non-empty. A box wider than the canvas is pinned at x = 4 instead
        // of coerceIn throwing.
        x = x.coerceIn(m, maxOf(m, canvasW - w - m))
        y = y.coerceIn(m, maxOf(m, canvasH - h - m))
        return x to y
    }

    /** Versão com lambdas: quem chama decide como medir, escrever e desenhar a caixa. */
    fun draw(ctx: class_332, linhasText: List<class_2561>, mx: Int, my: Int, canvasW: Int, canvasH: Int,
             medir: (String) -> Int, escrever: (String, Int, Int, Int) -> Unit, caixa: (Int, Int, Int, Int) -> Unit) {
        if (linhasText.isEmpty()) return
        val linhas = linhasText.map { segmentos(it) }
        // Width is the widest line's summed segment widths plus padding on both sides. Segments of
        // 30 and 42 give 72 + 14 = 86.
        val w = (linhas.maxOfOrNull { seg -> seg.sumOf { medir(it.texto) } } ?: 0) + PAD * 2
        val h = linhas.size * ALTURA_LINHA + 10
        val (x, y) = posiciona(mx, my, w, h, canvasW, canvasH)
        comCaixaPorCima(ctx) {
            caixa(x, y, w, h)
            linhas.forEachIndexed { i, seg ->
                var cx = x + PAD
                for (s in seg) {
                    // Empty segments are neither drawn nor advance the pen.
                    if (s.texto.isEmpty()) continue
                    escrever(s.texto, cx, y + PAD + i * ALTURA_LINHA, s.cor)
                    cx += medir(s.texto)
                }
            }
        }
    }

    /** Versão simples, tipografia vanilla 2D. Borda + faixa de realce no topo. */
    fun drawSimples(ctx: class_332, tr: class_327, linhas: List<class_2561>, mx: Int, my: Int, canvasW: Int, canvasH: Int, accent: Int) {
        if (linhas.isEmpty()) return
        // The box is at least 40 wide. The 12 is 6 of margin on each side, matching x + 6 below.
        val w = maxOf(40, linhas.maxOf { tr.method_27525(it) } + 12)
        val lineH = 10
        val h = linhas.size * lineH + 8
        val (x, y) = posiciona(mx, my, w, h, canvasW, canvasH)
        comCaixaPorCima(ctx) {
            ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF10101A.toInt()) // sombra
            ctx.method_25294(x, y, x + w, y + h, 0xFF1B1B26.toInt())                  // fundo
            // Depth test is off, so draw order decides what shows. The 2-pixel strip covers the
            // background's top edge.
            ctx.method_25294(x, y, x + w, y + 2, accent)                              // faixa de cor no topo
            linhas.forEachIndexed { i, line -> ctx.method_51439(tr, line, x + 6, y + 6 + i * 10, 0xFFFFFFFF.toInt(), false) }
        }
    }
}
