/*
 * Draws the ranked overview screen on a fixed 664×424 virtual canvas that CanvasTransform scales
 * to the window, and reads everything it shows from RankedClientData. Each render recomputes the
 * transform, converts the mouse to canvas coordinates, and draws the header, rank card, stats
 * grid, rank ladder and footer between tf.begin and tf.end. While the header is drawn, the tab
 * rectangles are stored in tabRects. The click handler later hit-tests those together with the
 * fixed queue and close rectangles. Clicks either send requests through RankedNetworking or switch
 * to the leaderboard or history screen.
 */
package com.veldanix.ranked.client

import com.veldanix.breed.client.CanvasTransform
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max

@Environment(EnvType.CLIENT)
class RankedScreen : class_437(RankedUi.kit("Ranqueada")) {

    // Canvas fixo — escala por tamanho da janela
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    // ---- painel principal ----
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * Card layout in canvas units: with guiLeft 12 and guiTop 34 the rank card starts at (27, 98),
     * and the stats column starts at x 257 with width 640 - 30 - 222 - 8 = 380.
     */
    private val cardX = guiLeft + 15
    private val cardY = guiTop + 64
    private val cardW = 222
    private val cardH = 257
    private val statsX = cardX + cardW + 8
    private val statsW = guiW - 30 - cardW - 8

    /**
     * Hover state is cleared at the start of every render and set again by drawHeader and
     * drawFooter, so it only reflects the last drawn frame.
     */
    private var hoveredTab = -1
    private var queueHovered = false
    private var closeHovered = false

    fun refreshData() {}

    // sem o fundo padrão da tela
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25426() {
        super.method_25426()
        // Computing the transform here as well as in render gives clicks valid canvas coordinates
        // even before the first frame.
        tf.compute(field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame so a window resize takes effect at once; the click handler reuses
        // this last transform to map mouse positions.
        tf.compute(field_22789, field_22790)
        val lx = tf.localX(mouseX.toDouble()).toInt()
        val ly = tf.localY(mouseY.toDouble()).toInt()

        hoveredTab = -1
        queueHovered = false
        closeHovered = false

        // The background and superclass drawing happen outside tf.begin/tf.end, in window
        // coordinates; everything after begin is drawn in canvas units.
        method_25420(ctx, mouseX, mouseY, delta)

        super.method_25394(ctx, mouseX, mouseY, delta)

        tf.begin(ctx)

        RankedUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        RankedUi.drawDecos(ctx, guiLeft, guiTop, guiW)

        // placa do título arremata a moldura superior
        RankedUi.drawPlaca(ctx, field_22793, "RANQUEADA", guiLeft + guiW / 2, guiTop - 7)

        drawHeader(ctx, lx, ly)
        drawRankCard(ctx, lx, ly)
        drawStatsPanel(ctx, lx, ly)
        drawRanksPanel(ctx)
        drawFooter(ctx, lx, ly)

        tf.end(ctx)
    }

    /** Cabeçalho: temporada + chips de ELO e tier + abas ([1] e [2] navegam) */
    private fun drawHeader(ctx: class_332, lx: Int, ly: Int) {
        val f: class_327 = field_22793
        val d = RankedClientData

        // temporada à esquerda
        RankedUi.drawTexto(ctx, f, d.seasonName, guiLeft + 15, guiTop + 22, RankedUi.TEXT_DIM)

        // chips de ELO e tier, à direita
        val chipY = guiTop + 16
        val eloLabel = "${d.elo} ELO"
        // Chips are at least 92 wide, e.g. a 60-pixel label gives max(92, 76) = 92, placing the
        // ELO chip at x 12 + 640 - 15 - 92 = 545; the tier chip is then laid out 6 pixels to its
        // left.
        val chipW = max(92, RankedUi.larguraTexto(f, eloLabel) + 16)
        val chipX = guiLeft + guiW - 15 - chipW
        RankedUi.drawPill(ctx, f, chipX, chipY, chipW, 16, eloLabel, RankedUi.DOURADO)

        val tierCor = RankedStyleKit.rankColor(d.tierKey)
        // A blank key or "unranked" shows SEM RANK; any other key is shown with underscores turned
        // into spaces, e.g. "gold_2" becomes "gold 2".
        val tierNome = if (d.tierKey == "unranked" || d.tierKey.isBlank()) "SEM RANK"
        else d.tierKey.replace("_", " ")
        val chip2W = max(92, RankedUi.larguraTexto(f, tierNome) + 16)
        RankedUi.drawPill(ctx, f, chipX - chip2W - 6, chipY, chip2W, 16, tierNome, tierCor)

        // abas — a aba 0 é a ativa; as demais abrem outras telas
        var tx = guiLeft + 15
        for (i in TAB_NAMES.indices) {
            val w = RankedUi.larguraTexto(f, TAB_NAMES[i]) + 16
            val ativa = i == 0
            // The active tab gets -1,-1 as mouse coordinates, so it never reports hover, and it is
            // then overdrawn with a blue border and light label.
            val hover = RankedUi.drawActionButton(
                ctx, f, tx, guiTop + 40, w, 16, TAB_NAMES[i],
                if (ativa) -1 else lx, if (ativa) -1 else ly,
                if (ativa) RankedUi.AZUL else RankedUi.TEXT_MUTED
            )
            if (ativa) {
                RankedUi.drawBorda(ctx, tx, guiTop + 40, w, 16, RankedUi.HOVER_AZUL)
                RankedUi.drawTextoCentrado(ctx, f, TAB_NAMES[i], tx + w / 2, guiTop + 45, RankedUi.AZUL_CLARO)
            }
            // These rectangles are what method_25402 hit-tests, so a tab only becomes clickable
            // once it has been drawn at least once.
            tabRects[i] = intArrayOf(tx, guiTop + 40, w, 16)
            if (hover) hoveredTab = i
            tx += w + 6
        }
    }

    /**
     * Sized to match the three entries of TAB_NAMES; before the first render every rect has zero
     * size, so no click can match.
     */
    private val tabRects = Array(3) { intArrayOf(0, 0, 0, 0) }

    /** Card 1: troféu, tag de ranque, ELO, progresso e winrate */
    private fun drawRankCard(ctx: class_332, lx: Int, ly: Int) {
        val f: class_327 = field_22793
        val d = RankedClientData
        val tierCor = RankedStyleKit.rankColor(d.tierKey)

        RankedUi.drawCardPalco(ctx, cardX, cardY, cardW, cardH, false, RankedUi.DOURADO)
        val cx = cardX + cardW / 2

        RankedStyleKit.drawTrophy(ctx, cx - 12, cardY + 14, 24)

        // se a tag passar da largura do card, reduz a altura proporcionalmente
        val rankTag = d.rankBadgeKey()
        // The tag is normally 20 high; if that is wider than cardW - 24 = 198, the width measured
        // at height 9 is scaled linearly, e.g. width 135 at height 9 gives 198 * 9 / 135 = 13.2,
        // truncated to 13, never below 8.
        var rankTagH = 20
        var rankTagW = RankedStyleKit.rankTagWidth(rankTag, rankTagH)
        val maxTagW = cardW - 24
        if (rankTagW > maxTagW) {
            rankTagW = maxTagW
            rankTagH = (maxTagW * 9.0f / RankedStyleKit.rankTagWidth(rankTag, 9)).toInt().coerceAtLeast(8)
        }
        // clipa no card: tags longas poderiam vazar pela borda
        tf.scissor(ctx, cardX + 1, cardY + 5, cardX + cardW - 1, cardY + cardH - 1)
        RankedStyleKit.drawRankBadge(ctx, rankTag, cx - rankTagW / 2, cardY + 46, rankTagH)
        // Paired with the tf.scissor call above, so the clip applies only to the badge.
        ctx.method_44380()

        RankedUi.drawTextoCentrado(ctx, f, "${d.elo} ELO", cx, cardY + 78, RankedUi.DOURADO)
        // A position of zero or less hides the server-rank line.
        if (d.rankPosition > 0) {
            RankedUi.drawTextoCentrado(
                ctx, f, "#${d.rankPosition} NO SERVIDOR", cx, cardY + 94, RankedUi.DOURADO
            )
        }

        // progresso até o próximo ranque — a barra usa a cor do PRÓPRIO tier
        if (d.nextRankName.isNotBlank()) {
            RankedUi.drawTextoCentrado(
                ctx, f, "${d.elo}/${d.nextRankMinElo}", cx, cardY + 130, RankedUi.TEXT_DIM
            )
            RankedUi.drawProgressBar(
                ctx, cardX + 14, cardY + 144, cardW - 28, 8, d.eloProgress(), tierCor
            )
            RankedUi.drawTextoCentrado(
                ctx, f, RankedUi.truncateKit(f, "Próximo: " + d.nextRankName, cardW - 20),
                cx, cardY + 160, RankedUi.TEXT_DIM
            )
        } else {
            RankedUi.drawTextoCentrado(ctx, f, "RANK MÁXIMO", cx, cardY + 130, RankedUi.DOURADO)
            RankedUi.drawProgressBar(
                ctx, cardX + 14, cardY + 144, cardW - 28, 8, 1f, tierCor
            )
        }

        // rodapé do palco: V D E e winrate
        RankedUi.drawTextoCentrado(
            ctx, f, "${d.wins}V ${d.losses}D ${d.draws}E", cx, cardY + cardH - 40, RankedUi.TEXT_DIM
        )
        val wr = d.winRate()
        // Winrate colour bands: 60 or more is emerald, 45 to 59 gold, below 45 red, e.g. 52 is
        // gold; the same bands are repeated in drawStatsPanel.
        val wrCor = when {
            wr >= 60 -> RankedUi.ESMERALDA
            wr >= 45 -> RankedUi.DOURADO
            else -> RankedUi.VERMELHO
        }
        RankedUi.drawTextoCentrado(ctx, f, "WINRATE: $wr%", cx, cardY + cardH - 24, wrCor)
    }

    /** Card 2 (topo): grade de estatísticas */
    private fun drawStatsPanel(ctx: class_332, lx: Int, ly: Int) {
        val f: class_327 = field_22793
        val d = RankedClientData
        RankedUi.drawCardPalco(ctx, statsX, cardY, statsW, 122, false, RankedUi.CIANO)
        RankedUi.drawTexto(ctx, f, "ESTATÍSTICAS", statsX + 10, cardY + 10, RankedUi.CIANO)

        // With statsX 257 and statsW 380 the columns start at 269 and 453, and values sit offVal =
        // 92 further right, at 361 and 545.
        val col1 = statsX + 12
        val col2 = statsX + statsW / 2 + 6
        val offVal = 92

        val wr = d.winRate()
        val wrCor = when {
            wr >= 60 -> RankedUi.ESMERALDA
            wr >= 45 -> RankedUi.DOURADO
            else -> RankedUi.VERMELHO
        }

        // Tripla (label, valor, cor): pares Vitórias/Derrotas, Empates/Winrate, seqs.
        val linhas = listOf(
            arrayOf<Any>(
                "Vitórias", d.wins.toString(), RankedUi.ESMERALDA,
                "Derrotas", d.losses.toString(), RankedUi.VERMELHO
            ),
            arrayOf<Any>(
                "Empates", d.draws.toString(), RankedUi.TEXT_PRIMARY,
                "Winrate", "$wr%", wrCor
            ),
            arrayOf<Any>(
                "Sequência V", d.winStreak.toString(),
                if (d.winStreak > 0) RankedUi.ESMERALDA else RankedUi.TEXT_DIM,
                "Sequência D", d.lossStreak.toString(),
                if (d.lossStreak > 0) RankedUi.VERMELHO else RankedUi.TEXT_DIM
            )
        )

        // Three rows at cardY + 32, 48 and 64, leaving room for the total line at cardY + 100
        // inside the 122-high card.
        var linhaY = cardY + 32
        for (linha in linhas) {
            RankedUi.drawTexto(ctx, f, linha[0] as String, col1, linhaY, RankedUi.TEXT_DIM)
            RankedUi.drawTexto(ctx, f, linha[1] as String, col1 + offVal, linhaY, linha[2] as Int)
            RankedUi.drawTexto(ctx, f, linha[3] as String, col2, linhaY, RankedUi.TEXT_DIM)
            RankedUi.drawTexto(ctx, f, linha[4] as String, col2 + offVal, linhaY, linha[5] as Int)
            linhaY += 16
        }

        val total = d.wins + d.losses + d.draws
        RankedUi.drawTexto(ctx, f, "TOTAL DE PARTIDAS", statsX + 10, cardY + 100, RankedUi.TEXT_DIM)
        // The total is right-aligned 10 units from the card edge by subtracting its measured
        // width.
        RankedUi.drawTexto(
            ctx, f, total.toString(),
            statsX + statsW - 10 - RankedUi.larguraTexto(f, total.toString()),
            cardY + 100, RankedUi.TEXT_PRIMARY
        )
    }

    /** Card 2 (base): escada de ranks — o tier atual em destaque, os demais com a própria cor esmaecida */
    private fun drawRanksPanel(ctx: class_332) {
        val f: class_327 = field_22793
        val d = RankedClientData
        // The ladder fills the rest of the 257-high column under the stats card: ranksY 228,
        // height 127.
        val ranksY = cardY + 130
        val ranksH = cardH - 130
        RankedUi.drawCardPalco(ctx, statsX, ranksY, statsW, ranksH, false, RankedUi.AZUL)
        RankedUi.drawTexto(ctx, f, "RANKS", statsX + 10, ranksY + 10, RankedUi.AZUL_CLARO)

        val todos = d.allRanks
        if (todos.isEmpty()) return

        // groupBy keeps tiers in order of first appearance in allRanks, and each tier's subranks
        // in list order.
        val porTier = todos.groupBy { it.tierKey }.entries.toList()
        val linhaH = 12
        // With height 127, (127 - 26) / 12 = 8 rows fit; fewer tiers lower the limit, and more
        // tiers are dropped after the eighth.
        val maxLinhas = ((ranksH - 26) / linhaH).coerceAtMost(porTier.size)
        var y = ranksY + 24
        tf.scissor(ctx, statsX + 1, ranksY + 5, statsX + statsW - 1, ranksY + ranksH - 1)
        for (i in porTier.indices) {
            if (i >= maxLinhas) break
            val (tierKey, subranks) = porTier[i]
            val atual = tierKey == d.tierKey
            val cor = RankedStyleKit.rankColor(tierKey)
            // When the first subrank has a division, the last word of its name is removed, e.g.
            // "Ouro III" becomes "Ouro"; if that leaves nothing, the full name is used instead.
            val tierNome = subranks.first().name.split(" ").dropLast(if (subranks.first().division > 0) 1 else 0).joinToString(" ")
            val nome = tierNome.ifBlank { subranks.first().name }
            // The range shown runs from the first subrank's minElo to the last subrank's minElo,
            // in list order.
            val faixa = "${subranks.first().minElo} - ${subranks.last().minElo}"

            // atual: faixa da própria cor do tier do jogador
            if (atual) {
                // The player's tier gets a translucent band of its own colour (alpha 45) plus a
                // 2-unit solid bar at the left edge.
                ctx.method_25294(statsX + 6, y - 2, statsX + statsW - 6, y + 10,
                    RankedUi.withAlpha(cor, 45))
                ctx.method_25294(statsX + 6, y - 2, statsX + 8, y + 10, cor)
            }
            RankedUi.drawTexto(ctx, f, nome, statsX + 12, y, if (atual) cor else dim(cor))
            RankedUi.drawTexto(
                ctx, f, faixa, statsX + statsW - 12 - RankedUi.larguraTexto(f, faixa), y,
                RankedUi.TEXT_DIM
            )
            y += linhaH
        }
        ctx.method_44380()
    }

    /** Rodapé: status da fila + os dois botões (entrar/sair + fechar) */
    private fun drawFooter(ctx: class_332, lx: Int, ly: Int) {
        val f: class_327 = field_22793
        val d = RankedClientData
        // footerY is 374, below the cards, which end at 355.
        val footerY = guiTop + 340

        val (status, corStatus) = when {
            d.inMatch -> "EM PARTIDA" to RankedUi.LARANJA
            d.inQueue -> "NA FILA..." to RankedUi.ESMERALDA
            else -> "FORA DA FILA" to RankedUi.TEXT_DIM
        }
        RankedUi.drawTexto(ctx, f, status, guiLeft + 15, footerY + 6, corStatus)

        // botões centrados
        val botoesW = 170 + 6 + 84
        // The two buttons plus the gap total 260, so the first starts at 12 + (640 - 260) / 2 =
        // 202 and the close button at 378; queueRect and closeRect repeat these numbers and must
        // be kept in step.
        var bx = guiLeft + (guiW - botoesW) / 2

        // During a match the button is drawn with -1,-1 and the flag is forced false, so it never
        // shows hover.
        queueHovered = if (d.inMatch) {
            RankedUi.drawActionButton(
                ctx, f, bx, footerY, 170, 20,
                "Em Partida...", -1, -1, RankedUi.TEXT_MUTED
            )
            false
        } else if (d.inQueue) {
            RankedUi.drawActionButton(
                ctx, f, bx, footerY, 170, 20,
                "Sair da Fila", lx, ly, RankedUi.VERMELHO
            )
        } else {
            RankedUi.drawActionButton(
                ctx, f, bx, footerY, 170, 20,
                "Entrar na Fila", lx, ly, RankedUi.ESMERALDA
            )
        }
        bx += 170 + 6

        closeHovered = RankedUi.drawActionButton(
            ctx, f, bx, footerY, 84, 20, "Fechar", lx, ly, RankedUi.TEXT_DIM
        )
    }

    override fun method_25421(): Boolean = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; all other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        val lx = tf.localX(mouseX).toInt()
        val ly = tf.localY(mouseY).toInt()

        // navegação entre as telas do grupo
        for (i in 1 until 3) {
            if (dentro(tabRects[i], lx, ly)) {
                RankedUi.playClick()
                RankedClientData.selectedTab = i
                when (i) {
                    1 -> {
                        RankedNetworking.requestLeaderboard()
                        field_22787?.method_1507(RankedLeaderboardScreen())
                    }
                    2 -> {
                        RankedNetworking.requestHistory()
                        field_22787?.method_1507(RankedHistoryScreen())
                    }
                }
                return true
            }
        }

        // Entrar/sair da fila
        if (dentro(queueRect, lx, ly) && !RankedClientData.inMatch) {
            RankedUi.playClick()
            if (RankedClientData.inQueue) RankedNetworking.leaveQueue()
            else RankedNetworking.joinQueue()
            return true
        }

        // Fechar
        if (dentro(closeRect, lx, ly)) {
            RankedUi.playClick()
            method_25419()
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Fixed copies of the footer layout (x 202 and 378, y 374); unlike the tabs, these do not
     * depend on a render having happened.
     */
    private val queueRect = intArrayOf(guiLeft + (guiW - 260) / 2, guiTop + 340, 170, 20)
    private val closeRect = intArrayOf(guiLeft + (guiW - 260) / 2 + 176, guiTop + 340, 84, 20)

    /**
     * Half-open test: the right and bottom edges, r[0] + r[2] and r[1] + r[3], are outside.
     */
    private fun dentro(r: IntArray, mx: Int, my: Int): Boolean =
        mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3]

    /** Versão 2/3 da cor */
    private fun dim(color: Int): Int =
        RankedUi.c(((color shr 16) and 0xFF) * 2 / 3, ((color shr 8) and 0xFF) * 2 / 3, (color and 0xFF) * 2 / 3)

    companion object {
        // canvas virtual
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380

        private val TAB_NAMES = arrayOf("Visão Geral", "Classificação", "Histórico")
    }
}
