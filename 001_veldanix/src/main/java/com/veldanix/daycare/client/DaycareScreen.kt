/*
 * Draws the daycare screen and turns pointer input into deposit, withdraw and retrieve requests
 * through DaycareNetworking. Each frame recomputes the canvas fit, converts the pointer to canvas
 * coordinates and draws in a fixed order: panel, active tab, footer, confirm modal, toast, then
 * tooltip. The hit tests ativoEm, partyEm and mochilaEm use the same geometry helpers as the
 * drawing code, so layout changes must go through those helpers to keep clicks aligned with what
 * is drawn. List contents are read from DaycareClientData on every frame and are never cached
 * here. A press on a list arms a pending id, and that id only fires on release if the pointer has
 * not dragged and still rests on the same entry.
 */
package com.veldanix.daycare.client

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.breed.client.LongPress
import com.veldanix.daycare.common.payload.DaycareMonEntry
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf

/**
 * Tela única do daycare, desenhada com o kit [DaycareUi].
 *
 * Três abas:
 *  - DASHBOARD -> resumo do treino (XP/s, custo, passe livre), atalhos e a lista de quem está treinando.
 *  - DEPOSITAR -> party em grade; escolher um abre a confirmação de depósito.
 *  - MOCHILA -> resgate paginado dos Pokémon que saíram do treino.
 *
 * Os dados vêm do [DaycareClientData], sincronizado pelo server via [DaycareNetworking].
 *
 * Todo o conteúdo é desenhado dentro de um canvas de referência 664x424 encaixado na janela
 * (ver [CanvasTransform]).
 */
@Environment(EnvType.CLIENT)
class DaycareScreen : class_437(DaycareUi.texto("Daycare")) {

    /**
     * Selects which draw method, footer branch and click branch run. Each hit helper returns null
     * outside its own tab.
     */
    @Environment(EnvType.CLIENT)
    private enum class Aba { DASHBOARD, DEPOSITAR, MOCHILA }

    // Canvas de referência: tudo é desenhado nesse tamanho e encaixado na janela.
    private val tf = CanvasTransform(664, 424)

    // Painel conceitual (em coordenadas de canvas) — cartão principal centralizado.
    private val guiLeft = 12
    /**
     * The panel spans canvas x 12..652 and y 38..418. Every offset below is relative to guiLeft
     * and guiTop, so moving the panel moves drawing and hit tests together.
     */
    private val guiTop = 38
    private val guiW = 640
    private val guiH = 380

    /**
     * The tab starts on DASHBOARD for each new screen instance, and only clicks in method_25402
     * change it.
     */
    private var aba = Aba.DASHBOARD

    /** Scroll da lista "treinando agora" no painel. */
    private var scrollAtivos = 0
    /** Scroll da mochila (em linhas). */
    private var scrollMochila = 0

    // Arrastar (deslize) pra rolar listas.
    private var dragging = false
    /**
     * Set once the pointer drifts more than 4 canvas units vertically from dragStartY. A drag that
     * has moved never triggers the pending action.
     */
    private var dragMoved = false
    /**
     * Stored in canvas units (already passed through tf.localY), not screen pixels.
     */
    private var dragStartY = 0.0
    /**
     * Drag distance in canvas units that has not yet become a whole scroll step. It is zeroed on
     * press and on release.
     */
    private var dragRemainder = 0.0
    /**
     * Id of the list entry under the press. It is null when the press lands in a gap, in which
     * case the gesture can only scroll.
     */
    private var pendingId: UUID? = null
    /**
     * Picks the scroll stride in method_25403 (90 for kind 3, 42 otherwise) and which request the
     * release sends.
     */
    private var pendingKind = 0  // 0 nada, 1 ativo, 3 bag
    // Long-press: segurar mostra a dica em vez de agir ao soltar.
    private val toque = LongPress()
    /**
     * Cleared at the start of each frame and refilled by whichever hovered element calls dica
     * last, so at most one tip is drawn per frame.
     */
    private var tooltip: List<String>? = null
    private var tooltipX = 0
    private var tooltipY = 0

    /** Pokémon aguardando confirmação de depósito (modal); null = nada. */
    private var confirmando: DaycareMonEntry? = null

    /** Toast transitório de feedback. */
    private var toastMsg = ""
    private var toastOk = false
    /**
     * Counted down once per method_25393 call. The toast is drawn only while this is above zero.
     */
    private var toastTicks = 0

    /**
     * One FloatingState per Pokémon id, created on the first draw and reused on later frames.
     * Entries are never removed here.
     */
    private val estados = HashMap<UUID, FloatingState>()

    @Environment(EnvType.CLIENT)
    companion object {
        // Canvas de referência e painel conceitual.
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 38
        private const val PANEL_W = 640
        private const val PANEL_H = 380
        // A row height of 38 inside a stride of 42 leaves a 4-unit gap between active rows. Hits
        // in that gap match nothing.
        private const val ROW_H = 38
        private const val ROW_STRIDE = 42
        // Grade de depósito: 3 colunas x 2 linhas.
        private const val CARD_W = 199
        // Two rows of 118 with a 6-unit gap occupy y 82..324, which ends just above the note card
        // at y 328.
        private const val CARD_H = 118
        // BAG_H + 6 = 90 is both the bag row pitch and the drag distance that scrolls the bag by
        // one row.
        private const val BAG_H = 84
        // scrollMochila counts rows of this many cells, so one scroll step moves six entries.
        private const val BAG_COLS = 6
        // A single no-rotation quaternion, shared by every model draw instead of allocating one
        // per frame.
        private val IDENTITY_ROTATION = Quaternionf()
    }

    /**
     * Computes the canvas fit before anything is drawn or clicked and requests a server snapshot.
     * Until that snapshot arrives, the lists show whatever DaycareClientData already holds.
     */
    override fun method_25426() {
        super.method_25426()
        // Calcula o encaixe do canvas na janela atual.
        tf.compute(this.field_22789, this.field_22790)
        DaycareNetworking.requestSync()
    }

    override fun method_25421(): Boolean = false

    // Sem fundo padrão: o kit usa painéis opacos + scrim no modal.
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = Unit

    /** Chamado pelo Networking quando chega um snapshot novo. */
    fun refreshData() {
        // A new snapshot can shrink the lists. For example, active dropping from 5 to 2 entries
        // lowers maxScrollAtivos from 3 to 0, so a scroll of 3 is pulled back to 0.
        scrollAtivos = scrollAtivos.coerceIn(0, maxScrollAtivos())
        scrollMochila = scrollMochila.coerceIn(0, maxScrollMochila())
        // Se o pokémon que estávamos confirmando sumiu (depositou/saiu), fecha o modal.
        confirmando?.let { alvo ->
            if (DaycareClientData.party.none { it.id == alvo.id }) confirmando = null
        }
    }

    /** Chamado pelo Networking com o resultado de uma ação. */
    fun handleActionResult(success: Boolean, message: String) {
        // Server messages stay up for 90 ticks, longer than the 70 used by local toasts. Any open
        // modal is closed, and a resync makes the lists reflect the action.
        toastMsg = DaycareUi.limpo(message)
        toastOk = success
        toastTicks = 90
        confirmando = null
        DaycareNetworking.requestSync()
    }

    /**
     * Draw order decides what overlaps what, so the modal, toast and tooltip must stay after the
     * tab content.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recalcula caso a janela tenha sido redimensionada.
        tf.compute(this.field_22789, this.field_22790)
        // Mouse em coordenadas de canvas.
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Hover handlers called during this frame set the tooltip again, so a tip disappears as
        // soon as nothing is hovered.
        tooltip = null

        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        // ---- Tudo daqui pra baixo é desenhado NO canvas ----
        tf.begin(context)
        DaycareUi.drawMainPanel(context, guiLeft, guiTop, guiW, guiH)
        DaycareUi.drawDecos(context, guiLeft, guiTop, guiW)

        // Placa centrada no topo com o título da aba.
        DaycareUi.drawPlaca(context, field_22793, tituloDaAba(), guiLeft + guiW / 2, guiTop - 7)

        // Only the active tab's content is drawn. The other tabs' hit helpers return null, so
        // their hovers cannot fire.
        when (aba) {
            Aba.DASHBOARD -> drawDashboard(context, mx, my, delta)
            Aba.DEPOSITAR -> drawDepositar(context, mx, my, delta)
            Aba.MOCHILA -> drawMochila(context, mx, my, delta)
        }

        drawFooter(context, mx, my)

        // Drawn after the tab and footer so the scrim sits over them.
        if (confirmando != null) drawConfirm(context, mx, my, delta)
        if (toastTicks > 0) drawToast(context)

        // Receives the canvas size rather than the window size, because everything between begin
        // and end is drawn in canvas space.
        tooltip?.let { DaycareUi.drawTooltipKit(context, field_22793, it, tooltipX, tooltipY, CANVAS_W, CANVAS_H) }

        // Must pair with tf.begin on every frame. The tab methods only return early from inside
        // themselves, so the pair stays balanced.
        tf.end(context)
    }

    override fun method_25393() {
        super.method_25393()
        // At 90 ticks a server toast lasts about 4.5 seconds and a local one about 3.5.
        if (toastTicks > 0) toastTicks--
    }

    // ---------------------------------------------------------------- layout

    private fun tituloDaAba() = when (aba) {
        Aba.DASHBOARD -> "Daycare"
        Aba.DEPOSITAR -> "Depositar"
        Aba.MOCHILA -> "Mochila"
    }

    // ---------------------------------------------------------------- aba painel

    private fun listaY() = guiTop + 178                    // logo abaixo do painel + ações
    private fun listaH() = 142
    /**
     * With listaH 142: (142 - 26) / 42 = 2 rows visible. The maxOf keeps at least one row if the
     * height shrinks.
     */
    private fun ativosVisiveis(): Int = maxOf(1, (listaH() - 26) / ROW_STRIDE)
    /**
     * Scroll is counted in rows. Five active entries with 2 visible give a maximum scroll of 3.
     */
    private fun maxScrollAtivos(): Int = maxOf(0, DaycareClientData.active.size - ativosVisiveis())
    /**
     * listaY is 216, so row 0 starts at y 240 and row 1 at 282. ativoEm uses this same function
     * for hit testing.
     */
    private fun ativoY(i: Int) = listaY() + 24 + i * ROW_STRIDE

    /**
     * Draws the stats card, the two navigation cards and the clipped, scrollable active list. Its
     * tip regions feed the single per-frame tooltip.
     */
    private fun drawDashboard(context: class_332, mx: Int, my: Int, delta: Float) {
        val d = DaycareClientData

        // Subtítulo da aba, em tom secundário abaixo da placa.
        DaycareUi.drawTexto(context, field_22793, "Treino passivo - seu Pokémon ganha XP sozinho",
            guiLeft + 15, guiTop + 20, DaycareUi.TEXT_DIM)

        // Chip de slots ocupados, à direita.
        val chip = "${d.active.size}/${d.maxSlots} slots"
        // The chip is right-aligned: its x is panel right minus 15 minus the measured chip width.
        val cw = DaycareUi.larguraChip(field_22793, chip)
        DaycareUi.drawChip(context, field_22793, guiLeft + guiW - 15 - cw, guiTop + 16, cw, 16, chip,
            DaycareUi.VIOLETA)

        // Painel com o XP/s, custo e passe livre atuais.
        val sx = guiLeft + 15
        val sy = guiTop + 40
        val sw = guiW - 30
        DaycareUi.drawCardPalco(context, sx, sy, sw, 62, accent = DaycareUi.INDIGO)
        DaycareUi.drawTexto(context, field_22793, "Seu treino agora", sx + 12, sy + 10, DaycareUi.INDIGO)
        DaycareUi.drawLinha(context, sx + 12, sy + 24, sw - 24)
        var px = sx + 12
        // The Int that drawPar returns, plus an 18-unit gap, advances px. Label/value pairs
        // therefore flow left to right without fixed columns.
        px += DaycareUi.drawPar(context, field_22793, px, sy + 34, "XP por segundo", fmtDec(d.xpPerSecond), DaycareUi.MENTA) + 18
        px += DaycareUi.drawPar(context, field_22793, px, sy + 34, "Custo", fmt(d.cost), DaycareUi.AMBAR) + 18
        DaycareUi.drawPar(context, field_22793, px, sy + 34, "Passe livre",
            if (d.freePass) d.freePassTime else "não",
            if (d.freePass) DaycareUi.CIANO else DaycareUi.TEXT_DIM)
        // The hover area matches the stats card's 62-unit height drawn above.
        if (mx >= sx && mx < sx + sw && my >= sy && my < sy + 62)
            dica(mx, my, listOf(
                "SEU TREINO AGORA",
                "O XP/s já inclui permissão e booster.",
                "Com o passe livre o depósito não cobra.",
            ))

        // Ações principais: cards grandes lado a lado (menta e âmbar).
        val dy = guiTop + 108
        // dw = (640 - 36) / 2 = 302, so the cards span x 27..329 and 335..637. method_25402
        // recomputes the same numbers, so both places must change together.
        val dw = (guiW - 30 - 6) / 2
        // The subtitle reflects temSlotLivre, but the click handler opens the deposit tab either
        // way.
        destino(context, guiLeft + 15, dy, dw, 64, mx, my, DaycareUi.MENTA,
            "Depositar Pokémon",
            if (d.temSlotLivre()) "Escolha um da sua party" else "Sem slot livre",
            listOf("DEPOSITAR", "O Pokémon sai da party e treina sozinho.", "Nível ${d.maxLevel} não entra."))
        destino(context, guiLeft + 15 + dw + 6, dy, dw, 64, mx, my, DaycareUi.AMBAR,
            "Mochila Daycare",
            if (d.bag.isEmpty()) "Vazia" else "${d.bag.size} para resgatar",
            listOf("MOCHILA", "Quem sai do treino espera aqui.", "Nada se perde se a party estiver cheia."))

        // Lista "treinando agora".
        val x = guiLeft + 15; val y = listaY(); val w = guiW - 30
        DaycareUi.drawCardPalco(context, x, y, w, listaH(), accent = DaycareUi.CIANO)
        DaycareUi.drawTexto(context, field_22793, "Treinando agora", x + 10, y + 9, DaycareUi.CIANO)
        val direita = if (d.active.isEmpty()) "nenhum" else "toque para retirar"
        DaycareUi.drawTexto(context, field_22793, direita,
            x + w - 10 - DaycareUi.larguraTexto(field_22793, direita), y + 9, DaycareUi.TEXT_DIM)

        // An empty list returns early, skipping the clip, the rows and the scrollbar.
        if (d.active.isEmpty()) {
            DaycareUi.drawTextoCentrado(context, field_22793, "Nenhum Pokémon treinando",
                x + w / 2, y + listaH() / 2 - 4, DaycareUi.TEXT_DIM)
            return
        }
        // Clips the rows to x 33..631 and y 238..352, inside the list card.
        tf.scissor(context, x + 6, y + 22, x + w - 6, y + listaH() - 6)
        for (i in 0 until ativosVisiveis()) {
            // The break stops the loop when fewer entries remain than rows are visible.
            val mon = d.active.getOrNull(scrollAtivos + i) ?: break
            linhaAtivo(context, mon, x + 8, ativoY(i), w - 16, mx, my, delta)
        }
        context.method_44380()
        // Reuses ativosVisiveis and maxScrollAtivos, so the thumb stays consistent with the scroll
        // clamp.
        DaycareUi.drawScrollbar(context, x + w - 8, y + 24, listaH() - 32, ativosVisiveis(), d.active.size,
            scrollAtivos, maxScrollAtivos(), DaycareUi.CIANO)
    }

    /** Card de ação do painel: título e subtítulo, com dica no hover. */
    private fun destino(context: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int,
                        accent: Int, titulo: String, sub: String, dica: List<String>) {
        // Half-open bounds, the same test that dentro uses for clicks.
        val hover = mx >= x && mx < x + w && my >= y && my < y + h
        DaycareUi.drawCard(context, x, y, w, h, hover, accent)
        DaycareUi.drawTexto(context, field_22793, DaycareUi.truncateKit(field_22793, titulo, w - 24), x + 12, y + 16, accent)
        DaycareUi.drawTexto(context, field_22793, DaycareUi.truncateKit(field_22793, sub, w - 24), x + 12, y + 32, DaycareUi.TEXT_DIM)
        if (hover) dica(mx, my, dica)
    }

    /**
     * Draws one active row. The row's hover is tested through ativoEm, so the whole row counts,
     * not only the button.
     */
    private fun linhaAtivo(context: class_332, mon: DaycareMonEntry, x: Int, y: Int, w: Int, mx: Int, my: Int, delta: Float) {
        val hover = ativoEm(mx, my)?.id == mon.id
        DaycareUi.drawCard(context, x, y, w, ROW_H, hover, DaycareUi.CIANO)
        // The restaurar rectangle must equal the list clip set in drawDashboard. After each model
        // draw the list clip is reapplied to these bounds.
        val lx = guiLeft + 15; val lw = guiW - 30
        drawMon(context, mon.species, mon.aspects, mon.id, x + 6, y + 2, 32, 34, delta,
            restaurar = intArrayOf(lx + 6, listaY() + 22, lx + lw - 6, listaY() + listaH() - 6))

        DaycareUi.drawTexto(context, field_22793, mon.name, x + 44, y + 8, DaycareUi.TEXT_PRIMARY)
        val tagX = x + 44 + DaycareUi.larguraTexto(field_22793, mon.name) + 8
        DaycareUi.drawTag(context, field_22793, tagX, y + 7, "Lv ${mon.level}", DaycareUi.INDIGO)

        // Barra de progresso de XP no meio da linha.
        val bw = 210; val bx = x + w - 12 - 96 - 12 - bw
        // With x 35 and w 594 the bar starts at 35 + 594 - 12 - 96 - 12 - 210 = 299, which leaves
        // room for the 96-wide button at x 521.
        DaycareUi.drawProgresso(context, bx, y + 10, bw, 9, mon.xpFrac, DaycareUi.MENTA)
        // A maxed entry shows a label instead of its pending XP.
        val xpTxt = if (mon.maxed) "Nível máximo" else "XP pendente +${fmt(mon.pendingXp.toLong())}"
        DaycareUi.drawTexto(context, field_22793, xpTxt, bx, y + 23, DaycareUi.TEXT_DIM)

        // The button is only drawn. A release anywhere on the row goes through armaLista and
        // method_25406, which send withdraw.
        DaycareUi.drawBotao(context, field_22793, x + w - 12 - 96, y + 9, 96, 20, "Retirar", mx, my, DaycareUi.VERMELHO)
        if (hover) {
            dica(mx, my, listOf(
                mon.name, "Nível ${mon.level}",
                if (mon.maxed) "Já está no nível máximo." else "XP guardado: +${fmt(mon.pendingXp.toLong())}",
                "Toque para retirar para a mochila",
            ))
        }
    }

    // ---------------------------------------------------------------- aba depositar

    private fun cardX(i: Int) = guiLeft + 15 + (i % 3) * (CARD_W + 6)
    /**
     * Index i maps to column i % 3 and row i / 3, giving x 27, 232 or 437 and y 82 or 206.
     */
    private fun cardY(i: Int) = guiTop + 44 + (i / 3) * (CARD_H + 6)

    /**
     * Draws up to six party cards with their deposit state. The same conditions are checked again
     * on click.
     */
    private fun drawDepositar(context: class_332, mx: Int, my: Int, delta: Float) {
        val d = DaycareClientData

        DaycareUi.drawTexto(context, field_22793, "Escolha o Pokémon da party que vai treinar",
            guiLeft + 15, guiTop + 20, DaycareUi.TEXT_DIM)

        // Chip do custo atual.
        val custo = if (d.freePass) "Grátis (passe livre)" else "Custo: ${fmt(d.cost)}"
        val cw = DaycareUi.larguraChip(field_22793, custo)
        DaycareUi.drawChip(context, field_22793, guiLeft + guiW - 15 - cw, guiTop + 16, cw, 16, custo, DaycareUi.AMBAR)

        // Only the first six party entries get cards, and partyEm applies the same cutoff.
        d.party.forEachIndexed { i, mon ->
            if (i >= 6) return@forEachIndexed
            val x = cardX(i); val y = cardY(i)
            val hover = partyEm(mx, my)?.id == mon.id
            // Both conditions must hold. The click handler repeats this check before opening the
            // modal.
            val podeDepositar = !mon.maxed && d.temSlotLivre()
            val accent = if (mon.maxed) DaycareUi.VERMELHO else DaycareUi.MENTA
            DaycareUi.drawCard(context, x, y, CARD_W, CARD_H, hover, accent)

            // Sprite grande do Pokémon.
            drawMon(context, mon.species, mon.aspects, mon.id, x + 8, y + 10, CARD_W - 16, CARD_H - 56, delta)

            // Nome + nível.
            DaycareUi.drawTextoCentrado(context, field_22793, DaycareUi.truncateKit(field_22793, mon.name, CARD_W - 16),
                x + CARD_W / 2, y + 80, DaycareUi.TEXT_PRIMARY)
            DaycareUi.drawTextoCentrado(context, field_22793, "Nível ${mon.level}",
                x + CARD_W / 2, y + 94, DaycareUi.TEXT_DIM)

            // Rodapé do card: o que vai acontecer se clicar — sem precisar do hover.
            val estado = when {
                // Checked in order, so a maxed Pokémon shows "Max level" even when no slot is
                // free.
                mon.maxed -> "Max level"
                !d.temSlotLivre() -> "Sem slot"
                else -> "Depositar"
            }
            // The footer is greyed whenever depositing is impossible, whatever the accent.
            DaycareUi.drawTextoCentrado(context, field_22793, estado, x + CARD_W / 2, y + CARD_H - 15,
                if (podeDepositar) accent else DaycareUi.CINZA)

            // The last line is empty when depositing is impossible and is filtered out, leaving
            // three lines.
            if (hover) {
                dica(mx, my, listOf(
                    mon.name, "Nível ${mon.level}",
                    when {
                        mon.maxed -> "Nível ${d.maxLevel} não entra no daycare."
                        !d.temSlotLivre() -> "Seus ${d.maxSlots} slot(s) já estão ocupados."
                        // Reached only when the Pokémon can be deposited.
                        d.freePass -> "Passe livre ativo: sai de graça."
                        else -> "Custo: ${fmt(d.cost)}"
                    },
                    if (podeDepositar) "Toque para depositar" else "",
                ).filter { it.isNotEmpty() })
            }
        }
        // The message sits over the empty grid, since no cards were drawn.
        if (d.party.isEmpty()) {
            DaycareUi.drawTextoCentrado(context, field_22793, "Sua party está vazia",
                guiLeft + guiW / 2, guiTop + 150, DaycareUi.TEXT_DIM)
        }

        // Nota explicativa no rodapé (dentro do painel conceitual, acima do botão Voltar).
        val ny = guiTop + 290
        // ny = 38 + 290 = 328, just below the second card row, which ends at 324.
        DaycareUi.drawCardPalco(context, guiLeft + 15, ny, guiW - 30, 44, accent = DaycareUi.INDIGO)
        DaycareUi.drawTexto(context, field_22793, "O Pokémon sai da party e treina sozinho até você retirar.",
            guiLeft + 27, ny + 11, DaycareUi.TEXT_PRIMARY)
        DaycareUi.drawTexto(context, field_22793, "Nível ${d.maxLevel} não entra - ao retirar ele vai para a mochila.",
            guiLeft + 27, ny + 25, DaycareUi.TEXT_DIM)
    }

    // ---------------------------------------------------------------- aba mochila (paginada)

    private fun bagX() = guiLeft + 15
    /**
     * The bag card spans y 78..360 in canvas space.
     */
    private fun bagY() = guiTop + 40
    private fun bagW() = guiW - 30
    private fun bagH() = 282                          // reaproveita o espaço livre da aba
    /**
     * (610 - 16 - 30) / 6 = 94 units per cell, with five 6-unit gaps between six cells.
     */
    private fun bagCellW(): Int = ((bagW() - 16) - 6 * (BAG_COLS - 1)) / BAG_COLS
    /** Quantas linhas de 6 cabem por página. */
    private fun bagRows(): Int = maxOf(1, ((bagH() - 20) / (BAG_H + 6)))
    /**
     * Rows are rounded up. Thirteen entries make 3 rows; with 2 rows visible per view, the maximum
     * scroll is 1.
     */
    private fun maxScrollMochila(): Int {
        val total = (DaycareClientData.bag.size + BAG_COLS - 1) / BAG_COLS
        return maxOf(0, total - bagRows())
    }

    /**
     * Cell i sits at column i % 6, row i / 6, relative to the visible page. Column 5 starts at x
     * 535 and ends at 629.
     */
    private fun bagCellPos(i: Int): Pair<Int, Int> {
        val col = i % BAG_COLS; val row = i / BAG_COLS
        return Pair(bagX() + 8 + col * (bagCellW() + 6), bagY() + 10 + row * (BAG_H + 6))
    }

    /**
     * Draws one view of the bag grid starting at row scrollMochila, clipped to the card, with a
     * scrollbar.
     */
    private fun drawMochila(context: class_332, mx: Int, my: Int, delta: Float) {
        val d = DaycareClientData

        DaycareUi.drawTexto(context, field_22793, "O que saiu do treino espera aqui - nada se perde",
            guiLeft + 15, guiTop + 20, DaycareUi.TEXT_DIM)
        val cab = "${d.bag.size} Pokémon"
        val cw = DaycareUi.larguraChip(field_22793, cab)
        DaycareUi.drawChip(context, field_22793, guiLeft + guiW - 15 - cw, guiTop + 16, cw, 16, cab, DaycareUi.AMBAR)

        DaycareUi.drawCardPalco(context, bagX(), bagY(), bagW(), bagH(), accent = DaycareUi.AMBAR)
        if (d.bag.isEmpty()) {
            DaycareUi.drawTextoCentrado(context, field_22793, "Mochila vazia", bagX() + bagW() / 2, bagY() + bagH() / 2 - 4, DaycareUi.TEXT_DIM)
            return
        }
        val cw2 = bagCellW()
        tf.scissor(context, bagX() + 6, bagY() + 6, bagX() + bagW() - 6, bagY() + bagH() - 6)
        // A scroll of 1 starts the view at entry 6.
        val inicio = scrollMochila * BAG_COLS
        var i = 0
        // At most bagRows * 6 = 12 cells are drawn. The getOrNull break ends the loop earlier on
        // the last partial view.
        while (i < bagRows() * BAG_COLS) {
            val mon = d.bag.getOrNull(inicio + i) ?: break
            val (x, y) = bagCellPos(i)
            val hover = mochilaEm(mx, my)?.id == mon.id
            DaycareUi.drawCard(context, x, y, cw2, BAG_H, hover, DaycareUi.AMBAR)
            // The restaurar rectangle must equal the clip set at the start of the grid so that
            // later cells stay clipped.
            drawMon(context, mon.species, mon.aspects, mon.id, x + 4, y + 8, cw2 - 8, BAG_H - 40, delta,
                restaurar = intArrayOf(bagX() + 6, bagY() + 6, bagX() + bagW() - 6, bagY() + bagH() - 6))
            DaycareUi.drawTextoCentrado(context, field_22793, DaycareUi.truncateKit(field_22793, mon.name, cw2 - 8),
                x + cw2 / 2, y + 58, DaycareUi.TEXT_PRIMARY)
            DaycareUi.drawTextoCentrado(context, field_22793, "Lv ${mon.level}",
                x + cw2 / 2, y + 70, DaycareUi.CIANO)
            if (hover) dica(mx, my, listOf(
                mon.name, "Nível ${mon.level}", "Vai para a party; sem espaço, vai para o PC.", "Toque para resgatar"))
            i++
        }
        context.method_44380()
        // Same round-up as maxScrollMochila: 13 entries make 3 rows.
        val totalLinhas = (d.bag.size + BAG_COLS - 1) / BAG_COLS
        DaycareUi.drawScrollbar(context, bagX() + bagW() - 8, bagY() + 8, bagH() - 16, bagRows(),
            totalLinhas, scrollMochila, maxScrollMochila(), DaycareUi.AMBAR)
    }

    // ---------------------------------------------------------------- confirmação de depósito

    private fun confirmRect(): IntArray {
        // A 340x150 box centred in the panel: x = 12 + 150 = 162, y = 38 + 115 = 153.
        val cw = 340; val ch = 150
        return intArrayOf(guiLeft + (guiW - cw) / 2, guiTop + (guiH - ch) / 2, cw, ch)
    }

    /**
     * Draws the deposit confirmation over everything except the toast and tooltip. Its button
     * rectangles must match the checks in method_25402.
     */
    private fun drawConfirm(context: class_332, mx: Int, my: Int, delta: Float) {
        // Guards against the modal being cleared between the caller's check and this draw.
        val mon = confirmando ?: return
        // Scrim acima do resto da tela (z 300), cobrindo o canvas inteiro.
        val pose = context.method_51448(); pose.method_22903(); pose.method_46416(0f, 0f, 300f)
        // The scrim covers the full canvas, not only the panel.
        context.method_25294(0, 0, CANVAS_W, CANVAS_H, DaycareUi.c(0, 0, 0, 160))
        val r = confirmRect()
        DaycareUi.drawCardPalco(context, r[0], r[1], r[2], r[3], accent = DaycareUi.AMBAR)
        DaycareUi.drawTextoCentrado(context, field_22793, "Confirmar depósito?", r[0] + r[2] / 2, r[1] + 16, DaycareUi.AMBAR)
        DaycareUi.drawLinha(context, r[0] + 14, r[1] + 32, r[2] - 28)
        DaycareUi.drawTextoCentrado(context, field_22793, "${mon.name} - Nível ${mon.level}", r[0] + r[2] / 2, r[1] + 44, DaycareUi.TEXT_PRIMARY)
        DaycareUi.drawTextoCentrado(context, field_22793, "Custo: ${fmt(DaycareClientData.cost)}", r[0] + r[2] / 2, r[1] + 60, DaycareUi.AMBAR)
        DaycareUi.drawTextoCentrado(context, field_22793, "Ele sai da party até você retirar", r[0] + r[2] / 2, r[1] + 76, DaycareUi.TEXT_DIM)
        // Confirm sits at x 182 and Cancel at x 352, both at y 265. method_25402 tests these exact
        // rectangles.
        DaycareUi.drawBotao(context, field_22793, r[0] + 20, r[1] + r[3] - 38, 130, 22, "Confirmar", mx, my, DaycareUi.ESMERALDA)
        DaycareUi.drawBotao(context, field_22793, r[0] + r[2] - 20 - 130, r[1] + r[3] - 38, 130, 22, "Cancelar", mx, my, DaycareUi.VERMELHO)
        // Restores the pose pushed at the start of the method, so later drawing is not lifted.
        pose.method_22909()
    }

    // ---------------------------------------------------------------- rodapé / toast

    private fun drawFooter(context: class_332, mx: Int, my: Int) {
        // fy = 378. method_25402 computes the same value for the footer hit tests.
        val fy = guiTop + guiH - 40  // dentro do rodapé fixo do painel
        when (aba) {
            Aba.DASHBOARD -> {
                DaycareUi.drawTexto(context, field_22793, "Nível máximo do treino: ${DaycareClientData.maxLevel}",
                    guiLeft + 15, fy + 6, DaycareUi.TEXT_DIM)
                DaycareUi.drawBotao(context, field_22793, guiLeft + guiW - 15 - 76, fy, 76, 20, "Fechar", mx, my, DaycareUi.CINZA)
            }
            Aba.DEPOSITAR -> {
                DaycareUi.drawTexto(context, field_22793, "Seu saldo: ${fmt(DaycareClientData.balance)}",
                    guiLeft + 15, fy + 6, DaycareUi.TEXT_DIM)
                DaycareUi.drawBotao(context, field_22793, guiLeft + guiW - 15 - 84, fy, 84, 20, "Voltar", mx, my, DaycareUi.CINZA)
            }
            Aba.MOCHILA -> {
                // Disabled at the first view; the click handler checks the same bound.
                DaycareUi.drawBotao(context, field_22793, guiLeft + 15, fy, 30, 20, "<", mx, my, DaycareUi.CINZA, habilitado = scrollMochila > 0)
                // Scroll counts rows, not full views. With 13 entries the label goes 1/2 to 2/2,
                // and view 2 shows entries 6 to 12.
                val pag = "Página ${scrollMochila + 1}/${maxScrollMochila() + 1}"
                DaycareUi.drawBotao(context, field_22793, guiLeft + 51, fy, 112, 20, pag, mx, my, DaycareUi.AMBAR, habilitado = false)
                DaycareUi.drawBotao(context, field_22793, guiLeft + 169, fy, 30, 20, ">", mx, my, DaycareUi.CINZA, habilitado = scrollMochila < maxScrollMochila())
                DaycareUi.drawBotao(context, field_22793, guiLeft + guiW - 15 - 84, fy, 84, 20, "Voltar", mx, my, DaycareUi.CINZA)
            }
        }
    }

    /**
     * Draws the toast centred just above the footer, raised above the modal.
     */
    private fun drawToast(context: class_332) {
        val cor = if (toastOk) DaycareUi.ESMERALDA else DaycareUi.VERMELHO
        val msg = DaycareUi.truncateKit(field_22793, toastMsg, guiW - 80)
        // The message is truncated to 560 units and the box is capped at 600 units, so long
        // messages cannot overflow the panel.
        val w = (DaycareUi.larguraTexto(field_22793, msg) + 24).coerceAtMost(guiW - 40)
        val x = guiLeft + (guiW - w) / 2
        // y = 352, which overlaps the bottom of lists but not the footer at 378.
        val y = guiTop + guiH - 66  // logo acima do rodapé, dentro do painel
        // Acima de todo o resto, inclusive do modal.
        val pose = context.method_51448(); pose.method_22903(); pose.method_46416(0f, 0f, 380f)
        DaycareUi.drawCard(context, x, y, w, 18, accent = cor)
        DaycareUi.drawTextoCentrado(context, field_22793, msg, x + w / 2, y + 6, cor)
        pose.method_22909()
    }

    // ---------------------------------------------------------------- hits (todos em espaço de canvas)

    private fun ativoEm(mx: Int, my: Int): DaycareMonEntry? {
        // Mirrors the row geometry in drawDashboard and is used for hover, press and release. Rows
        // past the end of the list are not tested.
        if (aba != Aba.DASHBOARD) return null
        val lx = guiLeft + 15; val lw = guiW - 30
        // The x range matches the row cards drawn at x + 8 with width w - 16.
        if (mx !in (lx + 8)..(lx + lw - 8)) return null
        for (i in 0 until ativosVisiveis()) {
            val mon = DaycareClientData.active.getOrNull(scrollAtivos + i) ?: break
            val y = ativoY(i)
            // Half-open ranges, so a point in the 4-unit gap between rows matches no entry.
            if (my in y until y + ROW_H) return mon
        }
        return null
    }

    /**
     * Returns the party card under the point. Entries from index 6 on have no card and never
     * match.
     */
    private fun partyEm(mx: Int, my: Int): DaycareMonEntry? {
        if (aba != Aba.DEPOSITAR) return null
        for ((i, mon) in DaycareClientData.party.withIndex()) {
            if (i >= 6) continue
            val x = cardX(i); val y = cardY(i)
            if (mx in x until x + CARD_W && my in y until y + CARD_H) return mon
        }
        return null
    }

    /**
     * Walks the same visible cells as drawMochila, so a hit always corresponds to a drawn cell.
     */
    private fun mochilaEm(mx: Int, my: Int): DaycareMonEntry? {
        if (aba != Aba.MOCHILA) return null
        val cw = bagCellW()
        val inicio = scrollMochila * BAG_COLS
        var i = 0
        while (i < bagRows() * BAG_COLS) {
            val mon = DaycareClientData.bag.getOrNull(inicio + i) ?: break
            val (x, y) = bagCellPos(i)
            if (mx in x until x + cw && my in y until y + BAG_H) return mon
            i++
        }
        return null
    }

    /**
     * Converts the click to canvas space, then routes it: the modal first, then the footer and the
     * tab's own regions, and finally the superclass.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Clique chega em coordenada da TELA; o kit clica em coordenada de CANVAS.
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // Modal de confirmação captura tudo.
        if (confirmando != null) {
            // While the modal is open every click returns true, so nothing behind it reacts.
            val r = confirmRect()
            if (dentro(mx, my, r[0] + 20, r[1] + r[3] - 38, 130, 22)) {
                // The entry is captured before confirmando is cleared, so the deposit still has
                // its id.
                val mon = confirmando
                DaycareUi.playClick(); confirmando = null
                mon?.let { DaycareNetworking.deposit(it.id) }
                return true
            }
            if (dentro(mx, my, r[0] + r[2] - 20 - 130, r[1] + r[3] - 38, 130, 22)) {
                DaycareUi.playClick(); confirmando = null
                return true
            }
            return true
        }

        val fy = guiTop + guiH - 40  // rodapé dentro do painel
        when (aba) {
            Aba.DASHBOARD -> {
                // Same rectangle as the "Fechar" button drawn in drawFooter.
                if (dentro(mx, my, guiLeft + guiW - 15 - 76, fy, 76, 20)) {
                    DaycareUi.playClick(); method_25419(); return true
                }
                // Ações grandes: depositar (menta) / mochila (âmbar).
                val dy = guiTop + 108
                val dw = (guiW - 30 - 6) / 2
                if (dentro(mx, my, guiLeft + 15, dy, dw, 64)) {
                    DaycareUi.playClick(); aba = Aba.DEPOSITAR; return true
                }
                if (dentro(mx, my, guiLeft + 15 + dw + 6, dy, dw, 64)) {
                    // Scroll resets to the first view each time the bag is opened from the
                    // dashboard.
                    DaycareUi.playClick(); aba = Aba.MOCHILA; scrollMochila = 0; return true
                }
                // The press area starts at listaY + 22 = 238 and is 120 tall, below the list
                // header.
                if (armaLista(mx, my, mouseY, guiLeft + 15, listaY() + 22, guiW - 30, listaH() - 22, 1)) return true
            }
            Aba.DEPOSITAR -> {
                if (dentro(mx, my, guiLeft + guiW - 15 - 84, fy, 84, 20)) {
                    DaycareUi.playClick(); aba = Aba.DASHBOARD; return true
                }
                // Clique no card abre o modal de confirmação (sem drag).
                partyEm(mx, my)?.let { mon ->
                    DaycareUi.playClick()
                    // Repeats the checks from drawDepositar. A refused card gives a local toast
                    // instead of the modal.
                    if (!mon.maxed && DaycareClientData.temSlotLivre()) confirmando = mon
                    else toast(if (mon.maxed) "Nível máximo não entra." else "Sem slot livre.", false)
                    return true
                }
            }
            Aba.MOCHILA -> {
                if (dentro(mx, my, guiLeft + guiW - 15 - 84, fy, 84, 20)) {
                    DaycareUi.playClick(); aba = Aba.DASHBOARD; return true
                }
                // Setas de paginação + arrasto do grid.
                if (dentro(mx, my, guiLeft + 15, fy, 30, 20)) {
                    // Returns true even when the arrow is disabled, so the click is not passed on.
                    if (scrollMochila > 0) { DaycareUi.playClick(); scrollMochila-- }; return true
                }
                if (dentro(mx, my, guiLeft + 169, fy, 30, 20)) {
                    if (scrollMochila < maxScrollMochila()) { DaycareUi.playClick(); scrollMochila++ }; return true
                }
                // The whole bag card arms a drag, even over empty cells.
                if (armaLista(mx, my, mouseY, bagX(), bagY(), bagW(), bagH(), 3)) return true
            }
        }
        // Reached for clicks that hit nothing on the current tab.
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Prepara um deslize. Se o ponto clicado acerta um item da lista, arma resgate/retirada no soltar. */
    private fun armaLista(mx: Int, my: Int, mouseY: Double, x: Int, y: Int, w: Int, h: Int, kind: Int): Boolean {
        // A press outside the area returns false so that method_25402 can fall through.
        if (mx !in x until x + w || my !in y until y + h) return false
        dragging = true; dragMoved = false
        toque.press(mx, my)
        dragStartY = tf.localY(mouseY); dragRemainder = 0.0
        pendingKind = kind
        // The entry under the press is remembered. method_25406 acts only if the release finds
        // this same id.
        pendingId = when (kind) {
            1 -> ativoEm(mx, my)?.id
            3 -> mochilaEm(mx, my)?.id
            else -> null
        }
        return true
    }

    /**
     * While a button-0 drag is armed, vertical movement becomes whole-row scroll steps. Leftover
     * distance is carried across calls.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0 && dragging) {
            toque.moveu(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())
            // Moving more than 4 canvas units cancels the pending action, even if the pointer
            // returns.
            if (Math.abs(tf.localY(mouseY) - dragStartY) > 4) dragMoved = true
            // dragY is divided by tf.scale to get canvas units. Dragging down scrolls toward the
            // start of the list.
            dragRemainder += dragY / tf.scale   // scroll = arrasto (drag natural), na escala do canvas
            val stride = when (pendingKind) { 3 -> (BAG_H + 6).toDouble(); else -> ROW_STRIDE.toDouble() }
            // In the bag (stride 90), a drag of 200 canvas units downward gives two scrollBy(-1)
            // calls and leaves a remainder of 20.
            while (dragRemainder >= stride) { scrollBy(-1); dragRemainder -= stride }
            while (dragRemainder <= -stride) { scrollBy(1); dragRemainder += stride }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    /**
     * Ends an armed drag and, for a still tap on the same entry, sends withdraw (kind 1) or
     * retrieve (kind 3).
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragging) {
            val mx = tf.localX(mouseX).toInt()
            val my = tf.localY(mouseY).toInt()
            val alvo = pendingId; val kind = pendingKind; val moved = dragMoved
            // All drag state is cleared before the early returns, so a long-press also ends the
            // drag.
            dragging = false; dragMoved = false; pendingId = null; pendingKind = 0; dragRemainder = 0.0
            // When toque.consumiu() is true, the release stops here without sending any request.
            if (toque.consumiu()) return true   // long-press = dica, não ação
            if (!moved && alvo != null) {
                when (kind) {
                    // The entry under the release must have the pressed id, so a list change in
                    // between sends nothing.
                    1 -> ativoEm(mx, my)?.takeIf { it.id == alvo }?.let { DaycareUi.playClick(); DaycareNetworking.withdraw(it.id) }
                    3 -> mochilaEm(mx, my)?.takeIf { it.id == alvo }?.let { DaycareUi.playClick(); DaycareNetworking.retrieve(it.id) }
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * A positive vertical value scrolls one row toward the start. Any non-zero wheel input is
     * consumed.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (vertical != 0.0) { scrollBy(if (vertical > 0) -1 else 1); return true }
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    /**
     * Clamped to each list's maximum. The deposit tab has no scroll, so it is a no-op there.
     */
    private fun scrollBy(delta: Int) {
        when (aba) {
            Aba.DASHBOARD -> scrollAtivos = (scrollAtivos + delta).coerceIn(0, maxScrollAtivos())
            Aba.MOCHILA -> scrollMochila = (scrollMochila + delta).coerceIn(0, maxScrollMochila())
            else -> Unit
        }
    }

    // ---------------------------------------------------------------- utilitários

    /** Ponto dentro de um retângulo do canvas (XYWH em coordenadas de canvas). */
    private fun dentro(mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h

    /**
     * The tip is offset 8 units right and down from the pointer in canvas space.
     */
    private fun dica(mx: Int, my: Int, linhas: List<String>) {
        tooltip = linhas; tooltipX = mx + 8; tooltipY = my + 8
    }

    /**
     * 70 ticks for local refusals, shorter than the 90 used for server results.
     */
    private fun toast(msg: String, ok: Boolean) {
        toastMsg = msg; toastOk = ok; toastTicks = 70  // ~3.5s
    }

    /** Desenha o modelo animado do Pokémon recortado na área dada; `restaurar` reativa o recorte anterior. */
    private fun drawMon(context: class_332, species: String, aspects: List<String>, id: UUID,
                        x: Int, y: Int, w: Int, h: Int, delta: Float, restaurar: IntArray? = null) {
        // A species string that cannot be parsed draws nothing. No clip or pose is touched in that
        // case.
        val ident = runCatching { class_2960.method_60654(species) }.getOrNull() ?: return
        // currentAspects is overwritten on each draw, so aspect changes from a new snapshot show
        // up immediately.
        val state = estados.getOrPut(id) { FloatingState() }
        state.currentAspects = aspects.toSet()
        // With restaurar set, the caller's clip is released first so that the model gets its own
        // box clip.
        if (restaurar != null) context.method_44380()
        tf.scissor(context, x, y, x + w, y + h)
        context.method_51448().method_22903()
        // The model is anchored at the box's horizontal centre and top edge.
        context.method_51448().method_22904((x + w / 2).toDouble(), y.toDouble(), 200.0)
        val matrices = context.method_51448()
        // The scale is 42 * h / 100: an active row (h 34) gives about 14.3, a deposit card (h 62)
        // about 26.0, and a bag cell (h 44) about 18.5.
        drawProfilePokemon(ident, matrices, IDENTITY_ROTATION, PoseType.PROFILE, state, delta,
            42f * h / 100f, true, true)
        context.method_51448().method_22909()
        context.method_44380()
        // Reapplies the caller's clip so the following list items stay clipped.
        if (restaurar != null) tf.scissor(context, restaurar[0], restaurar[1], restaurar[2], restaurar[3])
    }

    /**
     * Inserts a dot before each group of three digits counted from the right. For 1234567, dots
     * follow indices 0 and 3, giving "1.234.567".
     */
    private fun fmt(n: Long): String {
        val s = n.toString(); val sb = StringBuilder()
        for (i in s.indices) { sb.append(s[i]); if ((s.length - i) % 3 == 1 && i != s.length - 1) sb.append('.') }
        return sb.toString()
    }

    /**
     * Values of 10 and above are truncated to a whole number and grouped, so 12.7 gives "12".
     * Values below 10 get two decimals with a dot, so 3.456 gives "3.46".
     */
    private fun fmtDec(v: Double): String = if (v >= 10) fmt(v.toLong()) else String.format(Locale.US, "%.2f", v)
}
