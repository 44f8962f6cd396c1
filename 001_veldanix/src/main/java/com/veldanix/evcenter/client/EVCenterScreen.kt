/*
 * Draws and drives the training center screen on a fixed 664x424 canvas that the transform scales
 * into the window, and maps every mouse coordinate back into canvas units before hit-testing. The
 * aba field holds the state. The dashboard leads to the party pick list, then to a stat choice and
 * an amount, which sends a start request. The reset list opens a confirmation overlay, and the
 * backpack view lists finished mons. Each frame clears the tooltip, then draws the current tab,
 * the footer, the overlay, the toast and finally the tooltip gathered during drawing. Data comes
 * from EVCenterClientData and is refreshed by sync requests, while server outcomes arrive through
 * refreshData and handleActionResult.
 */
package com.veldanix.evcenter.client

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.breed.client.LongPress
import com.veldanix.evcenter.common.payload.EvMonEntry
import com.veldanix.evcenter.common.payload.EvTrainingEntry
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf

/**
 * Interface do Centro de Treino.
 *
 * Todo o desenho passa por [CanvasTransform]: a tela é renderizada num canvas
 * fixo (664x424) e o mouse é convertido para as coordenadas do canvas.
 *
 * Estrutura:
 *  - Dashboard: EV/s, custos, 3 destinos e painel dos treinos ativos
 *  - Treinar: cards dos Pokémon da party
 *  - Stats: um card por stat
 *  - Quantidade: botões -/+ e atalhos
 *  - Resetar: mesma lista, com confirmação
 *  - Mochila: Pokémon cujo treino terminou, com paginação
 */
@Environment(EnvType.CLIENT)
class EVCenterScreen : class_437(EVCenterUi.texto("Centro de Treino")) {

    /**
     * Maps between window and canvas units. compute must run before localX/localY are used, so
     * both the setup method and every draw call run it again with the current screen size fields.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /**
     * The panel rectangle in canvas units. All layout below is offset from guiLeft/guiTop, so
     * moving the panel moves every drawn element and its matching hit box together.
     */
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /**
     * Current tab. Drawing, footer buttons and every hit-test helper branch on it. Helpers such as
     * ativoEm, partyEm and mochilaEm return nothing outside their own tab, so hovers never carry
     * across tabs.
     */
    private var aba = Aba.DASHBOARD
    /**
     * Index of the first visible active-training row, kept within 0..maxScrollAtivos by scrollBy
     * and refreshData.
     */
    private var scrollAtivos = 0
    /**
     * Counts rows of BAG_COLS cells, so the first shown backpack entry is scrollMochila * 3.
     */
    private var scrollMochila = 0      // índice da primeira linha visível

    /**
     * Only the id is kept, and the entry is looked up afresh in the party on each read. A mon that
     * leaves the party therefore makes selecionado null instead of holding an old snapshot.
     */
    private var selecionadoId: UUID? = null
    /**
     * Stat index 0..5 chosen on the stats tab, read by the amount tab and sent with the start
     * request.
     */
    private var statIdx = 0
    /**
     * Amount to train. It starts at the smallest preset, 4, and is clamped to 1..treinavel
     * whenever the stat or the data changes.
     */
    private var quantidade = PRESETS[0]

    // Drag-scroll das listas; arrastar além do limite cancela o clique
    private var dragging = false
    /**
     * Set once the pointer travels more than 4 canvas units vertically from the press. A moved
     * gesture never triggers the row action on release.
     */
    private var dragMoved = false
    /**
     * Press position in canvas units, the reference point for the 4-unit threshold.
     */
    private var dragStartY = 0.0
    /**
     * Accumulated drag distance in canvas units that has not yet been turned into whole-row scroll
     * steps.
     */
    private var dragRemainder = 0.0
    /**
     * Id of the row under the initial press. The release acts only if that same id is still under
     * the pointer.
     */
    private var pendingId: UUID? = null
    private var pendingKind = 0        // 1 = ativos, 3 = mochila

    // toque longo nas listas
    private val toque = LongPress()

    // dica montada por quem desenha, mostrada no fim
    private var tooltip: List<String>? = null
    /**
     * Top-left of the tooltip, placed 8 units right of and below the pointer by dica.
     */
    private var tooltipX = 0
    private var tooltipY = 0

    /**
     * Mon awaiting reset confirmation. While it is non-null the overlay is drawn and swallows
     * every left click.
     */
    private var confirmandoReset: EvMonEntry? = null
    /**
     * Toast text, colour flag and remaining lifetime in ticks. The tick method counts the lifetime
     * down, and the toast is drawn while it is above zero.
     */
    private var toastMsg = ""
    private var toastOk = false
    private var toastTicks = 0

    // estados de animação, um por Pokémon renderizado
    private val estados = HashMap<UUID, FloatingState>()

    /**
     * Recomputed on each read by id lookup in the current party list, so it is null both when
     * nothing is chosen and when the chosen mon is gone.
     */
    private val selecionado: EvMonEntry?
        get() = EVCenterClientData.party.firstOrNull { it.id == selecionadoId }

    override fun method_25421(): Boolean = false

    /**
     * Recomputes the canvas mapping for the current window size and asks the server for fresh data
     * whenever the screen is set up.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        EVCenterNetworking.requestSync()
    }

    // sem fundo padrão
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /** ajusta a tela aos dados atuais */
    fun refreshData() {
        // Data may shrink after a sync, so both scroll offsets are pulled back into range. For
        // example, with 2 visible rows and the active list dropping from 5 to 3 entries, an offset
        // of 3 becomes 1.
        scrollAtivos = scrollAtivos.coerceIn(0, maxScrollAtivos())
        scrollMochila = scrollMochila.coerceIn(0, maxScrollMochila())
        // Only the stats and amount tabs depend on a selected party member. If that member
        // vanished while on those tabs, the screen falls back to the party list with an error
        // toast.
        if (selecionadoId != null && selecionado == null && (aba == Aba.STATS || aba == Aba.QUANTIDADE)) {
            aba = Aba.PARTY
            selecionadoId = null
            toast("O Pokémon saiu da party.", false)
        }
        // Drops the pending reset if its target no longer appears in the party, which also closes
        // the overlay.
        confirmandoReset?.let { alvo ->
            if (EVCenterClientData.party.none { it.id == alvo.id }) confirmandoReset = null
        }
        // Keeps the chosen amount within what the stat can still take, never below 1. For example,
        // quantidade 100 with treinavel 30 becomes 30, and treinavel 0 gives 1.
        selecionado?.let {
            quantidade = quantidade.coerceIn(1, maxOf(1, EVCenterClientData.treinavel(it, statIdx)))
        }
    }

    /**
     * Handles a server outcome. It shows the cleaned message for 90 ticks, longer than the 70 of
     * local toasts, and closes any reset overlay. On success in the stats or amount flow it
     * returns to the dashboard. It always requests a fresh sync afterwards.
     */
    fun handleActionResult(success: Boolean, message: String) {
        toastMsg = EVCenterUi.limpo(message)
        toastOk = success
        toastTicks = 90
        confirmandoReset = null
        if (success && (aba == Aba.QUANTIDADE || aba == Aba.STATS)) {
            aba = Aba.DASHBOARD
            selecionadoId = null
        }
        EVCenterNetworking.requestSync()
    }

    /**
     * Per-frame drawing. The mouse is converted to canvas units once here and passed down. The
     * tooltip is cleared first, so only elements hovered in this frame can set it.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt(); val my = tf.localY(mouseY.toDouble()).toInt()
        tooltip = null
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        // Everything between begin and end is drawn in canvas space. The layers go tab content,
        // footer, reset overlay, toast, then tooltip, so the tooltip lands on top of everything.
        tf.begin(ctx)
        EVCenterUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        EVCenterUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        // The title plate sits 7 units above the panel top, centred horizontally on the panel.
        EVCenterUi.drawPlaca(ctx, field_22793, tituloDaAba(), guiLeft + guiW / 2, guiTop - 7)

        when (aba) {
            Aba.DASHBOARD -> drawDashboard(ctx, mx, my, delta)
            Aba.PARTY -> drawParty(ctx, mx, my, delta, resetar = false)
            Aba.STATS -> drawStats(ctx, mx, my, delta)
            Aba.QUANTIDADE -> drawQuantidade(ctx, mx, my)
            Aba.RESETAR -> drawParty(ctx, mx, my, delta, resetar = true)
            Aba.MOCHILA -> drawMochila(ctx, mx, my, delta)
        }

        drawFooter(ctx, mx, my)
        if (confirmandoReset != null) drawConfirmReset(ctx, mx, my)
        if (toastTicks > 0) drawToast(ctx)
        tooltip?.let { EVCenterUi.drawTooltipKit(ctx, field_22793, it, tooltipX, tooltipY, CANVAS_W, CANVAS_H) }
        tf.end(ctx)
    }

    /**
     * Counts the toast lifetime down by one each tick.
     */
    override fun method_25393() {
        super.method_25393()
        if (toastTicks > 0) toastTicks--
    }

    private fun tituloDaAba() = when (aba) {
        Aba.DASHBOARD -> "Centro de Treino"
        Aba.PARTY -> "Treinar"
        Aba.STATS -> "Treinar"
        Aba.QUANTIDADE -> "Quantidade"
        Aba.RESETAR -> "Resetar EVs"
        Aba.MOCHILA -> "Mochila EV"
    }

    // ════════════════════════════════════════════════════════════════════════
    // ABA: DASHBOARD
    // ════════════════════════════════════════════════════════════════════════

    private fun listaY() = guiTop + 170
    private fun listaH() = 150
    /**
     * Rows that fit after subtracting the 26-unit header: (150 - 26) / 44 = 2 rows, never fewer
     * than 1.
     */
    private fun ativosVisiveis() = maxOf(1, (listaH() - 26) / ROW_STRIDE)
    /**
     * Largest first-row index. For example, 5 active trainings with 2 visible rows gives 3, and
     * fewer trainings than rows gives 0.
     */
    private fun maxScrollAtivos() = maxOf(0, EVCenterClientData.active.size - ativosVisiveis())
    /**
     * Row i starts at 38 + 170 + 24 + 44i, so row 0 is at 232 and row 1 at 276. Each row is 40
     * tall with a 4-unit gap below it.
     */
    private fun ativoY(i: Int) = listaY() + 24 + i * ROW_STRIDE

    /**
     * Dashboard: a stats strip, three large destination cards and the scrollable list of active
     * trainings.
     */
    private fun drawDashboard(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val d = EVCenterClientData

        EVCenterUi.drawTexto(ctx, field_22793, "Treino de EV passivo - escolha o stat e o alvo",
            guiLeft + 15, guiTop + 20, EVCenterUi.TEXT_DIM)
        // Slot counter chip, right-aligned 15 units inside the panel edge. Its width is measured
        // from the text, so it grows with the numbers.
        val chip = "${d.active.size}/${d.maxSlots} treinos"
        EVCenterUi.drawChip(ctx, field_22793, guiLeft + guiW - 15 - EVCenterUi.larguraChip(field_22793, chip),
            guiTop + 16, EVCenterUi.larguraChip(field_22793, chip), 16, chip, EVCenterUi.MAGENTA)

        // ── faixa de estatísticas ──────────────────────────────────────────
        val sx = guiLeft + 15
        val sy = guiTop + 40
        val sw = guiW - 30
        EVCenterUi.drawCardPalco(ctx, sx, sy, sw, 56, false, EVCenterUi.ACO)

        // drawPar returns the width it used, so each pair is placed 18 units after the previous
        // one on the same row.
        var px = sx + 12
        px += EVCenterUi.drawPar(ctx, field_22793, px, sy + 12, "EV por segundo",
            fmtDec(d.evPerSecond), EVCenterUi.MENTA) + 18
        px += EVCenterUi.drawPar(ctx, field_22793, px, sy + 12, "Teto por stat",
            d.maxPerStat.toString(), EVCenterUi.TEXT_PRIMARY) + 18
        EVCenterUi.drawPar(ctx, field_22793, px, sy + 12, "Teto total",
            d.maxTotal.toString(), EVCenterUi.TEXT_PRIMARY)

        px = sx + 12
        px += EVCenterUi.drawPar(ctx, field_22793, px, sy + 30, "Custo do treino",
            fmt(d.costTrain), EVCenterUi.AMBAR) + 18
        px += EVCenterUi.drawPar(ctx, field_22793, px, sy + 30, "Custo do reset",
            fmt(d.costReset), EVCenterUi.AGUA) + 18
        EVCenterUi.drawPar(ctx, field_22793, px, sy + 30, "Item de poder", "dobra o ganho", EVCenterUi.DOURADO)

        // Hovering anywhere over the 56-tall strip sets the explanatory tooltip.
        if (dentro(mx, my, sx, sy, sw, 56)) {
            dica(mx, my, listOf("SEU TREINO AGORA",
                "O EV/s já inclui permissão e booster.",
                "Segurar o Power do stat treinado dobra o ganho."))
        }

        // ── 3 grandes destinos ─────────────────────────────────────────────
        val dy = guiTop + 102
        // Three equal cards with two 6-unit gaps in 610 units: (640 - 30 - 12) / 3 = 199 wide,
        // placed at x 27, 232 and 437, y 140. The press handler repeats this same arithmetic for
        // its hit boxes, so both must change together.
        val dw = (guiW - 30 - 12) / 3
        destino(ctx, guiLeft + 15, dy, dw, 62, mx, my, EVCenterUi.MENTA,
            "Treinar",
            if (d.temSlotLivre()) "Escolha um da party" else "Sem slot livre",
            listOf("TREINAR", "Escolha o Pokémon, o stat e o alvo.", "Ele sai da party até terminar."))

        destino(ctx, guiLeft + 15 + dw + 6, dy, dw, 62, mx, my, EVCenterUi.AMBAR,
            "Mochila EV",
            if (d.bag.isEmpty()) "Vazia" else "${d.bag.size} prontos",
            listOf("MOCHILA EV", "Quem terminou o treino espera aqui.", "Nada se perde se a party estiver cheia."))

        destino(ctx, guiLeft + 15 + 2 * (dw + 6), dy, dw, 62, mx, my, EVCenterUi.AGUA,
            "Resetar EVs",
            "Zera um Pokémon",
            listOf("RESETAR EVS", "Apaga os 6 stats de uma vez.",
                if (d.costReset <= 0) "Grátis para você." else "Custo: ${fmt(d.costReset)}"))

        // ── painel de treinos ativos ───────────────────────────────────────
        val lx = guiLeft + 15
        val ly = listaY()
        val lw = guiW - 30
        EVCenterUi.drawCardPalco(ctx, lx, ly, lw, listaH(), false, EVCenterUi.MAGENTA)
        EVCenterUi.drawTexto(ctx, field_22793, "Treinando agora", lx + 10, ly + 9, EVCenterUi.MAGENTA)
        val dir = if (d.active.isEmpty()) "nenhum" else "toque para retirar"
        EVCenterUi.drawTexto(ctx, field_22793, dir,
            lx + lw - 10 - EVCenterUi.larguraTexto(field_22793, dir), ly + 9, EVCenterUi.TEXT_DIM)

        // With no active entries the list shows a placeholder and returns before the clip and the
        // scrollbar are set up.
        if (d.active.isEmpty()) {
            EVCenterUi.drawTextoCentrado(ctx, field_22793, "Nenhum Pokémon treinando",
                lx + lw / 2, ly + listaH() / 2 - 4, EVCenterUi.TEXT_DIM)
            return
        }

        // Clips the rows to the list interior below the header; the clip is closed again right
        // after the loop.
        tf.scissor(ctx, lx + 6, ly + 22, lx + lw - 6, ly + listaH() - 6)
        val visiveis = ativosVisiveis()
        for (i in 0 until visiveis) {
            // Stops at the end of the list, so the last scroll position may show fewer rows than
            // fit.
            val e = d.active.getOrNull(scrollAtivos + i) ?: break
            linhaAtivo(ctx, e, lx + 8, ativoY(i), lw - 16, mx, my, delta)
        }
        ctx.method_44380()

        // The scrollbar receives the visible count, total and offset so it can size and place its
        // thumb.
        EVCenterUi.drawScrollbar(ctx, lx + lw - 8, ly + 24, listaH() - 32,
            visiveis, d.active.size, scrollAtivos, maxScrollAtivos(), EVCenterUi.MAGENTA)
    }

    /**
     * Draws one destination card with its title and subtitle truncated to the card width minus 24.
     * Hovering the card sets its tooltip. Clicks on these cards are tested separately in the press
     * handler.
     */
    private fun destino(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int,
                        accent: Int, titulo: String, sub: String, dica: List<String>) {
        val hover = dentro(mx, my, x, y, w, h)
        EVCenterUi.drawCard(ctx, x, y, w, h, hover, accent)
        EVCenterUi.drawTexto(ctx, field_22793, EVCenterUi.truncateKit(field_22793, titulo, w - 24),
            x + 12, y + 16, accent)
        EVCenterUi.drawTexto(ctx, field_22793, EVCenterUi.truncateKit(field_22793, sub, w - 24),
            x + 12, y + 32, EVCenterUi.TEXT_DIM)
        if (hover) dica(mx, my, dica)
    }

    /**
     * Draws one active-training row. Hover is decided through ativoEm rather than the row box, so
     * it matches exactly the row a click would hit.
     */
    private fun linhaAtivo(ctx: class_332, e: EvTrainingEntry, x: Int, y: Int, w: Int,
                           mx: Int, my: Int, delta: Float) {
        // The entry's stat name is turned into an index, which picks the row's colour and label.
        val idx = EVCenterClientData.indiceDoStat(e.stat)
        val cor = EVCenterUi.corDoStat(idx)
        val hover = ativoEm(mx, my)?.id == e.id
        // Finished trainings switch to the emerald accent whatever the stat.
        EVCenterUi.drawCard(ctx, x, y, w, ROW_H, hover, if (e.complete) EVCenterUi.ESMERALDA else cor)

        // sprite, recortado à área da lista
        val lx = guiLeft + 15
        val lw = guiW - 30
        drawMon(ctx, e.species, e.aspects, e.id, x + 6, y + 2, 34, ROW_H - 4, delta,
            intArrayOf(lx + 6, listaY() + 22, lx + lw - 6, listaY() + listaH() - 6))

        EVCenterUi.drawTexto(ctx, field_22793, e.name, x + 46, y + 8, EVCenterUi.TEXT_PRIMARY)
        EVCenterUi.drawTag(ctx, field_22793, x + 46 + EVCenterUi.larguraTexto(field_22793, e.name) + 8, y + 7,
            EVCenterUi.nomeDoStat(idx), cor)

        // The progress bar is 190 wide and ends 12 units left of the 96-wide button. With a row
        // width of 594 at x 35, the bar starts at x 319 and the button at x 521.
        val bw = 190
        val bx = x + w - 12 - 96 - 12 - bw
        // A zero target gives an empty bar instead of dividing by zero.
        val frac = if (e.target > 0) e.current.toFloat() / e.target else 0f
        EVCenterUi.drawProgresso(ctx, bx, y + 9, bw, 10, frac, cor)
        EVCenterUi.drawTexto(ctx, field_22793, "${e.current} / ${e.target} EVs", bx, y + 24, EVCenterUi.TEXT_DIM)
        val estado = if (e.complete) "Treino completo" else "Faltam ${tempo(e.secondsLeft)}"
        EVCenterUi.drawTexto(ctx, field_22793, estado,
            bx + bw - EVCenterUi.larguraTexto(field_22793, estado), y + 24,
            if (e.complete) EVCenterUi.ESMERALDA else EVCenterUi.TEXT_DIM)

        // retirar / resgatar
        EVCenterUi.drawBotao(ctx, field_22793, x + w - 12 - 96, y + 10, 96, 20,
            if (e.complete) "Resgatar" else "Retirar", mx, my,
            if (e.complete) EVCenterUi.ESMERALDA else EVCenterUi.VERMELHO)

        // The tooltip's last line follows the same complete flag as the button label.
        if (hover) dica(mx, my, listOf(
            e.name,
            "Treinando ${EVCenterUi.nomeDoStat(idx)}",
            "${e.current} de ${e.target} EVs",
            if (e.complete) "Pronto — toque para mandar à mochila"
            else "Faltam ${tempo(e.secondsLeft)} — retirar agora mantém o ganho",
        ))
    }

    // ════════════════════════════════════════════════════════════════════════
    // ABA: TREINAR / RESETAR (pick list)
    // ════════════════════════════════════════════════════════════════════════

    private fun cardX(i: Int) = guiLeft + 15 + (i % 3) * (CARD_W + 6)
    /**
     * Party cards sit in a 3-column grid with 6-unit gaps. Index i goes to column i % 3 and row i
     * / 3, so card 4 lands at x 232, y 210.
     */
    private fun cardY(i: Int) = guiTop + 44 + (i / 3) * (CARD_H + 6)

    /**
     * Shared by the training and reset pick lists. resetar switches the accent, cost chip, labels
     * and which cards are greyed out.
     */
    private fun drawParty(ctx: class_332, mx: Int, my: Int, delta: Float, resetar: Boolean) {
        val d = EVCenterClientData
        val accent = if (resetar) EVCenterUi.AGUA else EVCenterUi.MENTA

        EVCenterUi.drawTexto(ctx, field_22793,
            if (resetar) "Escolha o Pokémon que vai zerar os EVs"
            else "Escolha o Pokémon da party que vai treinar",
            guiLeft + 15, guiTop + 20, EVCenterUi.TEXT_DIM)
        val custo = if (resetar) d.costReset else d.costTrain
        val chip = if (custo <= 0) "Grátis" else "Custo: ${fmt(custo)}"
        EVCenterUi.drawChip(ctx, field_22793, guiLeft + guiW - 15 - EVCenterUi.larguraChip(field_22793, chip),
            guiTop + 16, EVCenterUi.larguraChip(field_22793, chip), 16, chip,
            if (resetar) EVCenterUi.AGUA else EVCenterUi.AMBAR)

        // Only the first six party entries get a card. partyEm uses the same limit, so drawn cards
        // and hit boxes match.
        d.party.forEachIndexed { i, mon ->
            if (i >= 6) return@forEachIndexed
            val x = cardX(i); val y = cardY(i)
            val hover = partyEm(mx, my)?.id == mon.id
            val zerado = mon.totalEvs == 0
            val cheio = mon.totalEvs >= d.maxTotal
            // A card is greyed out when its action cannot apply: a mon with no EVs when resetting,
            // or a mon at the total cap when training. The press handler applies the same tests.
            val travado = if (resetar) zerado else cheio

            EVCenterUi.drawCard(ctx, x, y, CARD_W, CARD_H, hover,
                if (travado) EVCenterUi.CINZA else accent)

            drawMon(ctx, mon.species, mon.aspects, mon.id, x + 8, y + 10, CARD_W - 16, 54, delta)

            EVCenterUi.drawTextoCentrado(ctx, field_22793, EVCenterUi.truncateKit(field_22793, mon.name, CARD_W - 16),
                x + CARD_W / 2, y + 70, EVCenterUi.TEXT_PRIMARY)
            EVCenterUi.drawProgresso(ctx, x + 12, y + 84, CARD_W - 24, 8,
                mon.totalEvs.toFloat() / d.maxTotal, if (travado) EVCenterUi.CINZA else accent)
            EVCenterUi.drawTextoCentrado(ctx, field_22793, "${mon.totalEvs} / ${d.maxTotal} EVs",
                x + CARD_W / 2, y + 96, EVCenterUi.TEXT_DIM)

            EVCenterUi.drawTextoCentrado(ctx, field_22793,
                when {
                    resetar && zerado -> "Já está zerado"
                    resetar -> "Resetar"
                    cheio -> "EVs no máximo"
                    else -> "Treinar"
                },
                x + CARD_W / 2, y + CARD_H - 14, if (travado) EVCenterUi.CINZA else accent)

            // The tooltip lists level, total and only the stats above zero, then a hint that
            // matches the card state.
            if (hover) {
                val linhas = mutableListOf(mon.name, "Nível ${mon.level}", "${mon.totalEvs} de ${d.maxTotal} EVs")
                for (s in 0 until 6) {
                    val v = mon.evs.getOrElse(s) { 0 }
                    if (v > 0) linhas.add("${EVCenterUi.nomeCurtoDoStat(s)}: $v")
                }
                linhas.add(when {
                    resetar && zerado -> "Não há nada para zerar."
                    resetar -> if (d.costReset <= 0) "Toque para zerar (grátis para você)"
                               else "Toque para zerar (custa ${fmt(d.costReset)})"
                    cheio -> "Já bateu o teto de ${d.maxTotal}."
                    else -> "Toque para escolher o stat"
                })
                dica(mx, my, linhas)
            }
        }

        if (d.party.isEmpty()) {
            EVCenterUi.drawTextoCentrado(ctx, field_22793, "Sua party está vazia",
                guiLeft + guiW / 2, guiTop + 150, EVCenterUi.TEXT_DIM)
        }

        // Reset mode adds a red warning strip at y 336, below the grid.
        if (resetar) {
            val ny = guiTop + 298
            EVCenterUi.drawCardPalco(ctx, guiLeft + 15, ny, guiW - 30, 38, false, EVCenterUi.VERMELHO)
            EVCenterUi.drawTexto(ctx, field_22793, "O reset apaga todos os 6 stats de uma vez.",
                guiLeft + 27, ny + 9, EVCenterUi.TEXT_PRIMARY)
            EVCenterUi.drawTexto(ctx, field_22793, "Não tem como desfazer - o treino começa do zero.",
                guiLeft + 27, ny + 22, EVCenterUi.VERMELHO)
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // ABA: STATS
    // ════════════════════════════════════════════════════════════════════════

    private fun statX() = guiLeft + 15 + 196 + 8
    /**
     * Stat cards fill the right column at x = 12 + 15 + 196 + 8 = 231, with width 640 - 30 - 196 -
     * 8 = 406, beside the 196-wide mon card.
     */
    private fun statW() = guiW - 30 - 196 - 8
    /**
     * Cards are 44 tall on a 47 stride, so row i spans 78 + 47i to 122 + 47i. The 3-unit gaps
     * between cards belong to no stat.
     */
    private fun statY(i: Int) = guiTop + 40 + i * STAT_STRIDE

    /**
     * Draws the stats tab for the selected mon. If that mon vanished between syncs, nothing is
     * drawn for the tab body.
     */
    private fun drawStats(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val d = EVCenterClientData
        val mon = selecionado ?: return

        EVCenterUi.drawTexto(ctx, field_22793, "Qual stat do ${mon.name} vai subir?",
            guiLeft + 15, guiTop + 20, EVCenterUi.TEXT_DIM)
        val chip = "EVs totais: ${mon.totalEvs}/${d.maxTotal}"
        EVCenterUi.drawChip(ctx, field_22793, guiLeft + guiW - 15 - EVCenterUi.larguraChip(field_22793, chip),
            guiTop + 16, EVCenterUi.larguraChip(field_22793, chip), 16, chip, EVCenterUi.MAGENTA)

        // coluna esquerda: o Pokémon
        val mx0 = guiLeft + 15
        val my0 = guiTop + 40
        val mw = 196
        val mh = 282
        EVCenterUi.drawCardPalco(ctx, mx0, my0, mw, mh, false, EVCenterUi.MENTA)
        drawMon(ctx, mon.species, mon.aspects, mon.id, mx0 + 12, my0 + 20, mw - 24, 140, delta)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, mon.name, mx0 + mw / 2, my0 + 168, EVCenterUi.MENTA)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "Nível ${mon.level}", mx0 + mw / 2, my0 + 182, EVCenterUi.TEXT_DIM)
        EVCenterUi.drawLinha(ctx, mx0 + 14, my0 + 198, mw - 28)
        EVCenterUi.drawTexto(ctx, field_22793, "Espaço restante", mx0 + 14, my0 + 208, EVCenterUi.TEXT_DIM)
        // Remaining room under the total cap, never shown as negative.
        val resto = (d.maxTotal - mon.totalEvs).coerceAtLeast(0).toString() + " EVs"
        EVCenterUi.drawTexto(ctx, field_22793, resto,
            mx0 + mw - 14 - EVCenterUi.larguraTexto(field_22793, resto), my0 + 208, EVCenterUi.ESMERALDA)
        EVCenterUi.drawProgresso(ctx, mx0 + 14, my0 + 224, mw - 28, 10,
            mon.totalEvs.toFloat() / d.maxTotal, EVCenterUi.MAGENTA)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "${mon.totalEvs} / ${d.maxTotal} no total",
            mx0 + mw / 2, my0 + 240, EVCenterUi.TEXT_DIM)

        // coluna direita: um card por stat
        for (i in 0 until 6) {
            val cor = EVCenterUi.corDoStat(i)
            val atual = mon.evs.getOrElse(i) { 0 }
            // treinavel gives how far this stat can still rise. Zero or less means the card is
            // greyed and refuses clicks.
            val teto = d.treinavel(mon, i)
            val cheio = teto <= 0
            val x = statX()
            val y = statY(i)
            val w = statW()
            val hover = statEm(mx, my) == i

            EVCenterUi.drawCard(ctx, x, y, w, STAT_H, hover, if (cheio) EVCenterUi.CINZA else cor)

            EVCenterUi.drawTexto(ctx, field_22793, EVCenterUi.nomeDoStat(i), x + 12, y + 9,
                if (cheio) EVCenterUi.CINZA else cor)
            val valor = "$atual/${d.maxPerStat}"
            EVCenterUi.drawTexto(ctx, field_22793, valor,
                x + w - 12 - EVCenterUi.larguraTexto(field_22793, valor), y + 9,
                if (cheio) EVCenterUi.CINZA else EVCenterUi.TEXT_PRIMARY)

            // The bar fill is the current value over the per-stat cap.
            val npc = d.maxPerStat.toFloat()
            EVCenterUi.drawProgresso(ctx, x + 12, y + 23, w - 24 - 90, 9,
                atual / npc, if (cheio) EVCenterUi.CINZA else cor)
            val estado = if (cheio) "No máximo" else "Até +$teto"
            EVCenterUi.drawTexto(ctx, field_22793, estado,
                x + w - 12 - EVCenterUi.larguraTexto(field_22793, estado), y + 23,
                if (cheio) EVCenterUi.CINZA else EVCenterUi.ESMERALDA)

            // The filter drops the empty fourth line when the stat is full.
            if (hover) dica(mx, my, listOf(
                EVCenterUi.nomeDoStat(i), "Agora: $atual de ${d.maxPerStat}",
                if (cheio) "Sem espaço: stat ou total no teto." else "Dá para somar até +$teto",
                if (cheio) "" else "Toque para escolher a quantidade",
            ).filter { it.isNotEmpty() })
        }
    }

    /**
     * Returns the stat card index under the pointer. It returns -1 outside the stats tab, outside
     * the card column, or in the gaps between cards.
     */
    private fun statEm(mx: Int, my: Int): Int {
        if (aba != Aba.STATS) return -1
        val x0 = statX()
        if (mx < x0 || mx >= statX() + statW()) return -1
        for (i in 0 until 6) {
            val y = statY(i)
            if (my in y until y + STAT_H) return i
        }
        return -1
    }

    // ════════════════════════════════════════════════════════════════════════
    // ABA: QUANTIDADE
    // ════════════════════════════════════════════════════════════════════════

    private fun passoRect(i: Int): IntArray {
        // Six 84-wide step buttons with five 6-unit gaps span 534 units, centred in the panel. The
        // first starts at 12 + (640 - 534) / 2 = 65, and button i at 65 + 90i, all at y 206.
        val bw = 84
        val x = guiLeft + (guiW - (bw * 6 + 30)) / 2 + i * (bw + 6)
        return intArrayOf(x, guiTop + 168, bw, 26)
    }

    private fun presetRect(i: Int): IntArray {
        // Five preset cards with four 6-unit gaps across 610 units, each (640 - 54) / 5 = 117
        // wide. Card i sits at x 27 + 123i, y 260.
        val pw = (guiW - 30 - 24) / 5
        return intArrayOf(guiLeft + 15 + i * (pw + 6), guiTop + 222, pw, 44)
    }

    /**
     * Amount tab: a summary card, step buttons, presets and a notice, all for the selected mon and
     * statIdx.
     */
    private fun drawQuantidade(ctx: class_332, mx: Int, my: Int) {
        val d = EVCenterClientData
        val mon = selecionado ?: return
        val cor = EVCenterUi.corDoStat(statIdx)
        val atual = mon.evs.getOrElse(statIdx) { 0 }
        val teto = d.treinavel(mon, statIdx)

        EVCenterUi.drawTexto(ctx, field_22793,
            "Quanto de ${EVCenterUi.nomeDoStat(statIdx)} você quer subir?",
            guiLeft + 15, guiTop + 20, EVCenterUi.TEXT_DIM)
        val chip = "Atual: $atual/${d.maxPerStat}"
        EVCenterUi.drawChip(ctx, field_22793, guiLeft + guiW - 15 - EVCenterUi.larguraChip(field_22793, chip),
            guiTop + 16, EVCenterUi.larguraChip(field_22793, chip), 16, chip, cor)

        // resumo da operação
        val ax = guiLeft + 15
        val ay = guiTop + 40
        val aw = guiW - 30
        EVCenterUi.drawCardPalco(ctx, ax, ay, aw, 118, false, cor)
        EVCenterUi.drawTexto(ctx, field_22793, "Treinando ${EVCenterUi.nomeDoStat(statIdx)}",
            ax + 12, ay + 10, cor)
        EVCenterUi.drawLinha(ctx, ax + 12, ay + 24, aw - 24)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "+$quantidade EVs", ax + aw / 2, ay + 36, cor)

        // The projected value is capped at the per-stat maximum. For example, 240 now plus 36
        // shows 252 when the cap is 252.
        val depois = (atual + quantidade).coerceAtMost(d.maxPerStat)
        EVCenterUi.drawProgresso(ctx, ax + 12, ay + 52, aw - 24, 12,
            depois.toFloat() / d.maxPerStat, cor)
        EVCenterUi.drawTexto(ctx, field_22793, "Agora: $atual", ax + 12, ay + 70, EVCenterUi.TEXT_DIM)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "Depois do treino: $depois", ax + aw / 2, ay + 70, EVCenterUi.TEXT_PRIMARY)
        val tetoTxt = "Teto: ${d.maxPerStat}"
        EVCenterUi.drawTexto(ctx, field_22793, tetoTxt,
            ax + aw - 12 - EVCenterUi.larguraTexto(field_22793, tetoTxt), ay + 70, EVCenterUi.TEXT_DIM)

        // Estimated time is the amount divided by the EV/s rate, truncated to whole seconds. For
        // example, 100 EVs at 0.5 per second gives 200 seconds, shown as 3m 20s. A zero rate shows
        // the ready text.
        val segundos = if (d.evPerSecond > 0) (quantidade / d.evPerSecond).toLong() else 0L
        EVCenterUi.drawTexto(ctx, field_22793, "Tempo estimado", ax + 12, ay + 90, EVCenterUi.TEXT_DIM)
        EVCenterUi.drawTexto(ctx, field_22793, tempo(segundos),
            ax + 12 + EVCenterUi.larguraTexto(field_22793, "Tempo estimado") + 8, ay + 90, EVCenterUi.MENTA)
        val custo = "Custo: ${fmt(d.costTrain)}"
        EVCenterUi.drawTexto(ctx, field_22793, custo,
            ax + aw - 12 - EVCenterUi.larguraTexto(field_22793, custo), ay + 90, EVCenterUi.AMBAR)

        // compositor: 6 botões de ajuste
        PASSOS.forEachIndexed { i, passo ->
            val r = passoRect(i)
            val cor = if (passo < 0) EVCenterUi.VERMELHO else EVCenterUi.ESMERALDA
            // A step button is shown enabled while moving in its direction is still possible:
            // decreasing needs more than 1, and increasing needs room below teto. The press
            // handler clamps whatever this flag says.
            val podia = if (passo < 0) quantidade > 1 else quantidade < teto
            EVCenterUi.drawBotao(ctx, field_22793, r[0], r[1], r[2], r[3],
                if (passo > 0) "+$passo" else passo.toString(), mx, my, cor, podia)
        }

        // presets
        EVCenterUi.drawTexto(ctx, field_22793, "Atalhos", guiLeft + 15, guiTop + 208, EVCenterUi.TEXT_DIM)
        PRESETS.forEachIndexed { i, p ->
            val r = presetRect(i)
            // Presets larger than the room left are greyed out. Clicking them still works and
            // clamps the amount to the room.
            val cabe = p <= teto
            val sel = quantidade == p
            EVCenterUi.drawCard(ctx, r[0], r[1], r[2], r[3], sel, if (cabe) cor else EVCenterUi.CINZA)
            EVCenterUi.drawTextoCentrado(ctx, field_22793, p.toString(), r[0] + r[2] / 2, r[1] + 12,
                if (cabe) cor else EVCenterUi.CINZA)
            EVCenterUi.drawTextoCentrado(ctx, field_22793, "EVs", r[0] + r[2] / 2, r[1] + 26, EVCenterUi.TEXT_DIM)
            // Manual hit test using the same rectangle as the press handler, used to set this
            // preset's tooltip.
            if (mx in r[0] until r[0] + r[2] && my in r[1] until r[1] + r[3])
                dica(mx, my, listOf("+$p EVs", if (cabe) "Cabe no espaço que sobra." else "Passa do teto — o máximo aqui é +$teto"))
        }

        // aviso
        val ny = guiTop + 274
        EVCenterUi.drawCardPalco(ctx, guiLeft + 15, ny, guiW - 30, 44, false, EVCenterUi.ACO)
        EVCenterUi.drawTexto(ctx, field_22793, "O Pokémon sai da party e treina sozinho até o alvo.",
            guiLeft + 27, ny + 11, EVCenterUi.TEXT_PRIMARY)
        EVCenterUi.drawTexto(ctx, field_22793, "Ao terminar ele espera você na mochila EV.",
            guiLeft + 27, ny + 25, EVCenterUi.TEXT_DIM)
    }

    // ════════════════════════════════════════════════════════════════════════
    // ABA: MOCHILA
    // ════════════════════════════════════════════════════════════════════════

    private val bagX get() = guiLeft + 15
    /**
     * The backpack grid box starts at y 78 and is 610 wide and 282 tall. These getters recompute
     * from the panel fields on every read.
     */
    private val bagY get() = guiTop + 40
    private val bagW get() = guiW - 30
    private val bagH get() = 282

    /**
     * Rows that fit: (282 - 20) / (86 + 6) = 2, at least 1, so one view shows 2 × 3 = 6 mons.
     */
    private fun bagRows(): Int = maxOf(1, (bagH - 20) / (BAG_H + 6))
    private fun maxScrollMochila(): Int {
        // Rows are counted by rounding up. For example, 7 mons make (7 + 2) / 3 = 3 rows, which
        // gives a maximum offset of 1 with 2 rows visible.
        val linhas = (EVCenterClientData.bag.size + BAG_COLS - 1) / BAG_COLS
        return maxOf(0, linhas - bagRows())
    }

    /**
     * Converts a visible cell index, not a bag index, to its top-left corner. For example, cell 4
     * is column 1, row 1, at x 27 + 8 + 200 = 235, y 78 + 10 + 92 = 180.
     */
    private fun bagCellPos(i: Int): Pair<Int, Int> {
        val col = i % BAG_COLS
        val row = i / BAG_COLS
        return (bagX + 8 + col * (BAG_W + 6)) to (bagY + 10 + row * (BAG_H + 6))
    }

    /**
     * Backpack tab: draws the visible window of finished mons inside a clip, starting at the
     * scroll row times 3, and adds a scrollbar.
     */
    private fun drawMochila(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val d = EVCenterClientData
        EVCenterUi.drawTexto(ctx, field_22793, "Quem terminou o treino espera aqui - nada se perde",
            guiLeft + 15, guiTop + 20, EVCenterUi.TEXT_DIM)
        val chip = "${d.bag.size} Pokémon"
        EVCenterUi.drawChip(ctx, field_22793, guiLeft + guiW - 15 - EVCenterUi.larguraChip(field_22793, chip),
            guiTop + 16, EVCenterUi.larguraChip(field_22793, chip), 16, chip, EVCenterUi.AMBAR)

        EVCenterUi.drawCardPalco(ctx, bagX, bagY, bagW, bagH, false, EVCenterUi.AMBAR)
        if (d.bag.isEmpty()) {
            EVCenterUi.drawTextoCentrado(ctx, field_22793, "Mochila vazia",
                bagX + bagW / 2, bagY + bagH / 2 - 4, EVCenterUi.TEXT_DIM)
            return
        }

        tf.scissor(ctx, bagX + 6, bagY + 6, bagX + bagW - 6, bagY + bagH - 6)
        // The offset counts rows, so the first visible bag index is scrollMochila * BAG_COLS. For
        // example, offset 1 starts at the fourth mon.
        val inicio = scrollMochila * BAG_COLS
        val celulas = bagRows() * BAG_COLS
        for (i in 0 until celulas) {
            val mon = d.bag.getOrNull(inicio + i) ?: break
            val (x, y) = bagCellPos(i)
            val hover = mochilaEm(mx, my)?.id == mon.id
            EVCenterUi.drawCard(ctx, x, y, BAG_W, BAG_H, hover, EVCenterUi.AMBAR)

            // The sprite is drawn with the grid interior as the clip to reopen afterwards, as in
            // the active list.
            drawMon(ctx, mon.species, mon.aspects, mon.id, x + 6, y + 12, 56, 60, delta,
                intArrayOf(bagX + 6, bagY + 6, bagX + bagW - 6, bagY + bagH - 6))

            EVCenterUi.drawTexto(ctx, field_22793, EVCenterUi.truncateKit(field_22793, mon.name, BAG_W - 78),
                x + 72, y + 14, EVCenterUi.TEXT_PRIMARY)
            // The stat tag is drawn only when the entry names the trained stat.
            if (mon.trainedStat.isNotEmpty()) {
                val si = d.indiceDoStat(mon.trainedStat)
                EVCenterUi.drawTag(ctx, field_22793, x + 72, y + 30, EVCenterUi.nomeCurtoDoStat(si), EVCenterUi.corDoStat(si))
            }
            EVCenterUi.drawTexto(ctx, field_22793, "Treino completo", x + 72, y + 50, EVCenterUi.ESMERALDA)
            EVCenterUi.drawTexto(ctx, field_22793, "Toque p/ resgatar", x + 72, y + 64, EVCenterUi.TEXT_DIM)

            if (hover) {
                val linhas = mutableListOf(mon.name, "Nível ${mon.level}", "${mon.totalEvs} de ${d.maxTotal} EVs")
                for (s in 0 until 6) {
                    val v = mon.evs.getOrElse(s) { 0 }
                    if (v > 0) linhas.add("${EVCenterUi.nomeCurtoDoStat(s)}: $v")
                }
                linhas.add("Vai para a party; sem espaço, vai para o PC.")
                linhas.add("Toque para resgatar")
                dica(mx, my, linhas)
            }
        }
        ctx.method_44380()

        val totalLinhas = (d.bag.size + BAG_COLS - 1) / BAG_COLS
        EVCenterUi.drawScrollbar(ctx, bagX + bagW - 8, bagY + 8, bagH - 16,
            bagRows(), totalLinhas, scrollMochila, maxScrollMochila(), EVCenterUi.AMBAR)
    }

    /**
     * Hit test that mirrors drawMochila's loop, so the mon found is the card drawn under the
     * pointer. It returns null outside the backpack tab.
     */
    private fun mochilaEm(mx: Int, my: Int): EvMonEntry? {
        if (aba != Aba.MOCHILA) return null
        val inicio = scrollMochila * BAG_COLS
        val celulas = bagRows() * BAG_COLS
        for (i in 0 until celulas) {
            val mon = EVCenterClientData.bag.getOrNull(inicio + i) ?: break
            val (x, y) = bagCellPos(i)
            if (mx in x until x + BAG_W && my in y until y + BAG_H) return mon
        }
        return null
    }

    // ════════════════════════════════════════════════════════════════════════
    // CONFIRMAÇÃO DE RESET
    // ════════════════════════════════════════════════════════════════════════

    private fun confirmRect(): IntArray {
        // Centred 340x150 dialog at x = 12 + (640 - 340) / 2 = 162 and y = 38 + (380 - 150) / 2 =
        // 153. The press handler derives the Confirmar and Cancelar boxes from this same
        // rectangle.
        val w = 340; val h = 150
        return intArrayOf(guiLeft + (guiW - w) / 2, guiTop + (guiH - h) / 2, w, h)
    }

    /**
     * Draws the reset dialog over a dim layer that covers the whole canvas.
     */
    private fun drawConfirmReset(ctx: class_332, mx: Int, my: Int) {
        val mon = confirmandoReset ?: return
        ctx.method_51448().method_22903()
        // Shifted to depth 300 so the dialog covers the mon models drawn at depth 200 by drawMon.
        // The matching pop at the end keeps the shift from reaching later drawing.
        ctx.method_51448().method_46416(0f, 0f, 300f)
        ctx.method_25294(0, 0, CANVAS_W, CANVAS_H, EVCenterUi.c(0, 0, 0, 160))
        val r = confirmRect()
        EVCenterUi.drawCardPalco(ctx, r[0], r[1], r[2], r[3], false, EVCenterUi.VERMELHO)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "Zerar os EVs?", r[0] + r[2] / 2, r[1] + 16, EVCenterUi.VERMELHO)
        EVCenterUi.drawLinha(ctx, r[0] + 14, r[1] + 32, r[2] - 28)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "${mon.name} - ${mon.totalEvs} EVs",
            r[0] + r[2] / 2, r[1] + 44, EVCenterUi.TEXT_PRIMARY)
        EVCenterUi.drawTextoCentrado(ctx, field_22793,
            if (EVCenterClientData.costReset <= 0) "Grátis para você"
            else "Custo: ${fmt(EVCenterClientData.costReset)}",
            r[0] + r[2] / 2, r[1] + 60, EVCenterUi.AGUA)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, "Apaga os 6 stats e não dá para desfazer",
            r[0] + r[2] / 2, r[1] + 76, EVCenterUi.TEXT_DIM)
        EVCenterUi.drawBotao(ctx, field_22793, r[0] + 20, r[1] + r[3] - 38, 130, 22,
            "Confirmar", mx, my, EVCenterUi.ESMERALDA)
        EVCenterUi.drawBotao(ctx, field_22793, r[0] + r[2] - 20 - 130, r[1] + r[3] - 38, 130, 22,
            "Cancelar", mx, my, EVCenterUi.VERMELHO)
        ctx.method_51448().method_22909()
    }

    // ════════════════════════════════════════════════════════════════════════
    // RODAPÉ, TOAST E TOOLTIP
    // ════════════════════════════════════════════════════════════════════════

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Footer row at y = 38 + 380 - 40 = 378. The press handler repeats these button boxes.
        val fy = guiTop + guiH - 40
        when (aba) {
            Aba.DASHBOARD -> {
                EVCenterUi.drawTexto(ctx, field_22793, "O treino continua com você offline",
                    guiLeft + 15, fy + 6, EVCenterUi.TEXT_DIM)
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + guiW - 15 - 76, fy, 76, 20,
                    "Fechar", mx, my, EVCenterUi.CINZA)
            }
            Aba.QUANTIDADE -> {
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + 15, fy, 84, 20, "Voltar", mx, my, EVCenterUi.CINZA)
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + guiW - 15 - 160, fy, 160, 20,
                    "Confirmar treino", mx, my, EVCenterUi.ESMERALDA)
            }
            Aba.MOCHILA -> {
                // The page label is drawn as a disabled button and only shows position. Its number
                // is the row offset plus one, so with 3 rows and 2 visible it reads 1/2 and then
                // 2/2.
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + 15, fy, 30, 20, "<", mx, my,
                    EVCenterUi.CINZA, scrollMochila > 0)
                val pag = "Página ${scrollMochila + 1}/${maxScrollMochila() + 1}"
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + 51, fy, 112, 20, pag, mx, my, EVCenterUi.AMBAR, false)
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + 169, fy, 30, 20, ">", mx, my,
                    EVCenterUi.CINZA, scrollMochila < maxScrollMochila())
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + guiW - 15 - 84, fy, 84, 20, "Voltar", mx, my, EVCenterUi.CINZA)
            }
            else -> {
                // Tabs without a footer of their own (party, stats and reset) show the balance and
                // a back button.
                EVCenterUi.drawTexto(ctx, field_22793, "Seu saldo: ${fmt(EVCenterClientData.balance)}",
                    guiLeft + 15, fy + 6, EVCenterUi.TEXT_DIM)
                EVCenterUi.drawBotao(ctx, field_22793, guiLeft + guiW - 15 - 84, fy, 84, 20, "Voltar", mx, my, EVCenterUi.CINZA)
            }
        }
    }

    /**
     * The toast message is truncated to the panel width minus 80. The box is the text width plus
     * 24, capped at 600, centred 66 units above the panel bottom.
     */
    private fun drawToast(ctx: class_332) {
        val cor = if (toastOk) EVCenterUi.ESMERALDA else EVCenterUi.VERMELHO
        val msg = EVCenterUi.truncateKit(field_22793, toastMsg, guiW - 80)
        val w = (EVCenterUi.larguraTexto(field_22793, msg) + 24).coerceAtMost(guiW - 40)
        val x = guiLeft + (guiW - w) / 2
        val y = guiTop + guiH - 66
        ctx.method_51448().method_22903()
        // Depth 380 puts the toast above the reset dialog at 300.
        ctx.method_51448().method_46416(0f, 0f, 380f)
        EVCenterUi.drawCard(ctx, x, y, w, 18, false, cor)
        EVCenterUi.drawTextoCentrado(ctx, field_22793, msg, x + w / 2, y + 6, cor)
        ctx.method_51448().method_22909()
    }

    // ════════════════════════════════════════════════════════════════════════
    // ENTRADA
    // ════════════════════════════════════════════════════════════════════════

    private fun ativoEm(mx: Int, my: Int): EvTrainingEntry? {
        // Returns the visible active entry whose row contains the point. Only the dashboard
        // counts, x must lie within the rows' 8-unit inset, and y must fall inside a 40-tall row,
        // so the gap between rows hits nothing.
        if (aba != Aba.DASHBOARD) return null
        val lx = guiLeft + 15
        val lw = guiW - 30
        if (mx < lx + 8 || mx > lx + lw - 8) return null
        val visiveis = ativosVisiveis()
        for (i in 0 until visiveis) {
            val e = EVCenterClientData.active.getOrNull(scrollAtivos + i) ?: break
            val y = ativoY(i)
            if (my in y until y + ROW_H) return e
        }
        return null
    }

    /**
     * Returns the party card under the pointer on the training or reset list, limited to the first
     * six entries like drawParty.
     */
    private fun partyEm(mx: Int, my: Int): EvMonEntry? {
        if (aba != Aba.PARTY && aba != Aba.RESETAR) return null
        EVCenterClientData.party.forEachIndexed { i, mon ->
            if (i >= 6) return@forEachIndexed
            val x = cardX(i); val y = cardY(i)
            if (mx in x until x + CARD_W && my in y until y + CARD_H) return mon
        }
        return null
    }

    /**
     * Left-button press handler; other buttons go to the base class. A pending reset dialog is
     * checked first and consumes every left click. After that, the current tab's buttons are
     * tested in order, and the first match returns.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()

        confirmandoReset?.let {
            val r = confirmRect()
            if (dentro(mx, my, r[0] + 20, r[1] + r[3] - 38, 130, 22)) {
                // The target is read before the field is cleared, so the reset request still has
                // an id.
                val mon = confirmandoReset
                EVCenterUi.playClick(); confirmandoReset = null
                mon?.let { m -> EVCenterNetworking.reset(m.id) }
                return true
            }
            if (dentro(mx, my, r[0] + r[2] - 20 - 130, r[1] + r[3] - 38, 130, 22)) {
                EVCenterUi.playClick(); confirmandoReset = null; return true
            }
            // Clicks anywhere else while the dialog is open are absorbed without closing it.
            return true
        }

        val fy = guiTop + guiH - 40
        when (aba) {
            Aba.DASHBOARD -> {
                // The dashboard's close button comes first, then the three destination cards,
                // using the same 199-wide layout as drawDashboard. Opening the backpack resets its
                // offset to the first row.
                if (dentro(mx, my, guiLeft + guiW - 15 - 76, fy, 76, 20)) {
                    EVCenterUi.playClick(); method_25419(); return true
                }
                val dy = guiTop + 102
                val dw = (guiW - 30 - 12) / 3
                if (dentro(mx, my, guiLeft + 15, dy, dw, 62)) {
                    EVCenterUi.playClick(); aba = Aba.PARTY; return true
                }
                if (dentro(mx, my, guiLeft + 15 + dw + 6, dy, dw, 62)) {
                    EVCenterUi.playClick(); aba = Aba.MOCHILA; scrollMochila = 0; return true
                }
                if (dentro(mx, my, guiLeft + 15 + 2 * (dw + 6), dy, dw, 62)) {
                    EVCenterUi.playClick(); aba = Aba.RESETAR; return true
                }
                // A press inside the active list, below its 22-unit header, does not act yet. It
                // arms a tap-or-drag gesture that is resolved on release.
                if (armaLista(mx, my, mouseY, guiLeft + 15, listaY() + 22, guiW - 30, listaH() - 22, ativosKind = 1)) return true
            }
            Aba.PARTY, Aba.RESETAR -> {
                if (dentro(mx, my, guiLeft + guiW - 15 - 84, fy, 84, 20)) {
                    EVCenterUi.playClick(); aba = Aba.DASHBOARD; return true
                }
                // On the reset list, a mon with no EVs gets an error toast; any other mon opens
                // the confirmation dialog. On the training list, a capped total or no free slot
                // gives a toast; otherwise the mon is selected and the stats tab opens.
                partyEm(mx, my)?.let { mon ->
                    EVCenterUi.playClick()
                    if (aba == Aba.RESETAR) {
                        if (mon.totalEvs > 0) confirmandoReset = mon
                        else toast("Este Pokémon já está zerado.", false)
                    } else {
                        when {
                            mon.totalEvs >= EVCenterClientData.maxTotal -> toast("EVs no máximo.", false)
                            !EVCenterClientData.temSlotLivre() -> toast("Sem slot de treino livre.", false)
                            else -> { selecionadoId = mon.id; aba = Aba.STATS }
                        }
                    }
                    // A press on any card is consumed, even when it only produced a toast.
                    return true
                }
            }
            Aba.STATS -> {
                if (dentro(mx, my, guiLeft + guiW - 15 - 84, fy, 84, 20)) {
                    EVCenterUi.playClick(); aba = Aba.PARTY; return true
                }
                val i = statEm(mx, my)
                if (i >= 0) {
                    val mon = selecionado
                    // If the selected mon vanished, teto falls back to 0 and the press only shows
                    // the full-stat toast.
                    val teto = mon?.let { EVCenterClientData.treinavel(it, i) } ?: 0
                    EVCenterUi.playClick()
                    // The other branch picks the stat and starts the amount at the smallest preset
                    // capped by the room. For example, a room of 3 gives 3 instead of 4.
                    if (teto <= 0) toast("Este stat já está no máximo.", false)
                    else { statIdx = i; quantidade = minOf(PRESETS[0], teto); aba = Aba.QUANTIDADE }
                    return true
                }
            }
            Aba.QUANTIDADE -> {
                if (dentro(mx, my, guiLeft + 15, fy, 84, 20)) {
                    EVCenterUi.playClick(); aba = Aba.STATS; return true
                }
                // Confirming sends the start request with the current id, stat and amount. The
                // screen stays on this tab until handleActionResult reports success.
                if (dentro(mx, my, guiLeft + guiW - 15 - 160, fy, 160, 20)) {
                    selecionado?.let { mon ->
                        EVCenterUi.playClick()
                        EVCenterNetworking.start(mon.id, statIdx, quantidade)
                    }
                    return true
                }
                // Room left for the chosen stat, or 0 if the mon is gone. Both steps and presets
                // clamp the amount to 1..max(1, teto).
                val teto = selecionado?.let { EVCenterClientData.treinavel(it, statIdx) } ?: 0
                PASSOS.forEachIndexed { i, passo ->
                    val r = passoRect(i)
                    if (dentro(mx, my, r[0], r[1], r[2], r[3])) {
                        EVCenterUi.playClick()
                        // For example, amount 4 with step -10 gives -6, clamped to 1. Amount 240
                        // with room 250 and step +50 gives 290, clamped to 250.
                        quantidade = (quantidade + passo).coerceIn(1, maxOf(1, teto))
                        return true
                    }
                }
                PRESETS.forEachIndexed { i, p ->
                    val r = presetRect(i)
                    if (dentro(mx, my, r[0], r[1], r[2], r[3])) {
                        EVCenterUi.playClick()
                        quantidade = p.coerceIn(1, maxOf(1, teto))
                        return true
                    }
                }
            }
            Aba.MOCHILA -> {
                if (dentro(mx, my, guiLeft + guiW - 15 - 84, fy, 84, 20)) {
                    EVCenterUi.playClick(); aba = Aba.DASHBOARD; return true
                }
                // The previous and next buttons swallow the press even at the ends, so a click
                // there never falls through to the list.
                if (dentro(mx, my, guiLeft + 15, fy, 30, 20)) {
                    if (scrollMochila > 0) { EVCenterUi.playClick(); scrollMochila-- }
                    return true
                }
                if (dentro(mx, my, guiLeft + 169, fy, 30, 20)) {
                    if (scrollMochila < maxScrollMochila()) { EVCenterUi.playClick(); scrollMochila++ }
                    return true
                }
                // The whole grid area arms a tap-or-drag gesture, as the active list does.
                if (armaLista(mx, my, mouseY, bagX, bagY, bagW, bagH, ativosKind = 3)) return true
            }
        }
        // Presses that nothing above handled go to the base class.
        return super.method_25402(mouseX, mouseY, button)
    }

    /** tap-vs-drag: a press on a row could be a tap (act) or the start of a scroll */
    private fun armaLista(mx: Int, my: Int, mouseY: Double, x: Int, y: Int, w: Int, h: Int,
                          ativosKind: Int): Boolean {
        // Returns false when the point is outside the list box, so the caller can fall through.
        // Otherwise it records the press for the long-press helper and for the drag, resets the
        // remainder, and remembers which row was under the pointer. A press between rows still
        // starts a drag, with no pending id.
        if (mx < x || mx >= x + w || my < y || my >= y + h) return false
        dragging = true; dragMoved = false
        toque.press(mx, my)
        dragStartY = tf.localY(mouseY)
        dragRemainder = 0.0
        pendingKind = ativosKind
        pendingId = when (ativosKind) {
            1 -> ativoEm(mx, my)?.id
            3 -> mochilaEm(mx, my)?.id
            else -> null
        }
        return true
    }

    /**
     * While a list gesture is armed, drags scroll by whole rows. Window-space dY is divided by the
     * canvas scale, and each full stride (44 for active rows, 92 for backpack rows) becomes one
     * scroll step; dragging down moves toward earlier rows. For example, 100 canvas units down on
     * the active list scrolls back 2 rows and leaves 12 in the remainder.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (button == 0 && dragging) {
            toque.moveu(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())
            // Movement beyond 4 units from the press marks the gesture as a drag, so the release
            // does not act.
            if (kotlin.math.abs(tf.localY(mouseY) - dragStartY) > 4) dragMoved = true
            dragRemainder += dY / tf.scale
            val stride = if (pendingKind == 3) (BAG_H + 6).toDouble() else ROW_STRIDE.toDouble()
            while (dragRemainder >= stride) { scrollBy(-1); dragRemainder -= stride }
            while (dragRemainder <= -stride) { scrollBy(1); dragRemainder += stride }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    /**
     * Ends the gesture and clears all drag state before deciding anything, so even an early return
     * leaves the screen ready for the next press.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragging) {
            val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
            val alvo = pendingId
            val kind = pendingKind
            val moved = dragMoved
            dragging = false; dragMoved = false; pendingId = null; pendingKind = 0; dragRemainder = 0.0
            // um toque longo já consumido não vira clique
            if (toque.consumiu()) return true
            // The action fires only for a tap: no drag, a row was pressed, and the same row is
            // under the pointer on release. Active rows request a withdrawal, and backpack cells
            // request a retrieval.
            if (!moved && alvo != null) when (kind) {
                1 -> ativoEm(mx, my)?.takeIf { it.id == alvo }?.let {
                    EVCenterUi.playClick()
                    EVCenterNetworking.withdraw(alvo)
                }
                3 -> mochilaEm(mx, my)?.takeIf { it.id == alvo }?.let {
                    EVCenterUi.playClick()
                    EVCenterNetworking.retrieve(alvo)
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Any vertical wheel movement scrolls by one row, upward for positive values. Horizontal-only
     * input goes to the base class.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (vertical != 0.0) { scrollBy(if (vertical > 0) -1 else 1); return true }
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    /**
     * Only the dashboard and backpack tabs scroll. The offset is clamped so it never passes either
     * end.
     */
    private fun scrollBy(delta: Int) {
        when (aba) {
            Aba.DASHBOARD -> scrollAtivos = (scrollAtivos + delta).coerceIn(0, maxScrollAtivos())
            Aba.MOCHILA -> scrollMochila = (scrollMochila + delta).coerceIn(0, maxScrollMochila())
            else -> {}
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // HELPERS
    // ════════════════════════════════════════════════════════════════════════

    private fun dentro(mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int) =
        mx >= x && mx < x + w && my >= y && my < y + h

    /**
     * Setting the tooltip replaces any earlier one, so the last element hovered in a frame wins.
     * The tooltip is drawn at the end of the frame, above everything else.
     */
    private fun dica(mx: Int, my: Int, linhas: List<String>) {
        tooltip = linhas; tooltipX = mx + 8; tooltipY = my + 8
    }

    /**
     * Local feedback toast, shown for 70 ticks.
     */
    private fun toast(msg: String, ok: Boolean) {
        toastMsg = msg; toastOk = ok; toastTicks = 70
    }

    /**
     * Draws a 3D mon model inside its own clip box. The species text is parsed into an identifier,
     * and the call does nothing if parsing throws or yields null. Each mon id keeps its own
     * FloatingState across frames, which is updated with the current aspects.
     */
    private fun drawMon(ctx: class_332, species: String, aspects: List<String>, id: UUID,
                        x: Int, y: Int, w: Int, h: Int, delta: Float,
                        restaurar: IntArray? = null) {
        val ident = runCatching { class_2960.method_60654(species) }.getOrNull() ?: return
        val state = estados.getOrPut(id) { FloatingState() }
        state.currentAspects = aspects.toSet()

        // When drawn inside a clipped list, the list clip is closed first and reopened from
        // restaurar at the end, so the rows that follow stay clipped.
        if (restaurar != null) ctx.method_44380()
        tf.scissor(ctx, x, y, x + w, y + h)
        ctx.method_51448().method_22903()
        // Moves the origin to the top-centre of the box, at depth 200.
        ctx.method_51448().method_22904((x + w / 2).toDouble(), y.toDouble(), 200.0)
        // The model scale is 42 percent of the box height. For example, a 54-tall party card gives
        // 22.68 and a 36-tall row sprite gives 15.12.
        drawProfilePokemon(ident, ctx.method_51448(), IDENTITY_ROTATION,
            PoseType.PROFILE, state, delta, 42f * h / 100f, true, true)
        ctx.method_51448().method_22909()
        ctx.method_44380()
        restaurar?.let { tf.scissor(ctx, it[0], it[1], it[2], it[3]) }
    }

    /**
     * Formats a duration using its two largest units. For example, 3725 s gives 1h 2m, 125 s gives
     * 2m 5s and 42 s gives 42s. Zero or negative gives pronto.
     */
    private fun tempo(segundos: Long): String {
        if (segundos <= 0) return "pronto"
        val h = segundos / 3600; val m = (segundos % 3600) / 60; val s = segundos % 60
        return when { h > 0 -> "${h}h ${m}m"; m > 0 -> "${m}m ${s}s"; else -> "${s}s" }
    }

    /**
     * Inserts a dot before each group of three digits counted from the right. For example, 1234567
     * becomes 1.234.567 and 999 stays 999.
     */
    private fun fmt(n: Long): String {
        val s = n.toString()
        val sb = StringBuilder()
        for (i in s.indices) {
            if (i > 0 && (s.length - i) % 3 == 0) sb.append('.')
            sb.append(s[i])
        }
        return sb.toString()
    }

    /**
     * Rates of 10 and above are truncated and grouped like fmt, so 12.7 shows 12. Smaller rates
     * keep two decimals with a dot whatever the system locale, so 2.5 shows 2.50.
     */
    private fun fmtDec(v: Double): String =
        if (v >= 10) fmt(v.toLong()) else String.format(Locale.US, "%.2f", v)

    /**
     * STATS and QUANTIDADE are steps that follow a party pick. The footer's else branch covers
     * PARTY, STATS and RESETAR.
     */
    @Environment(EnvType.CLIENT)
    private enum class Aba { DASHBOARD, PARTY, STATS, QUANTIDADE, RESETAR, MOCHILA }

    @Environment(EnvType.CLIENT)
    companion object {
        /**
         * Canvas and panel sizes in canvas units. The panel sits 12 in from the left and 38 down,
         * which leaves room above it for the title plate.
         */
        private const val CANVAS_W = 664
        private const val CANVAS_H = 424
        private const val PANEL_X = 12
        private const val PANEL_Y = 38
        private const val PANEL_W = 640
        private const val PANEL_H = 380
        /**
         * Row heights and their strides. The difference, 4 for active rows and 3 for stat cards,
         * is a gap that no hit test covers.
         */
        private const val ROW_H = 40
        private const val ROW_STRIDE = 44
        private const val CARD_W = 199
        private const val CARD_H = 122
        private const val STAT_H = 44
        private const val STAT_STRIDE = 47
        private const val BAG_W = 194
        private const val BAG_H = 86
        private const val BAG_COLS = 3
        /**
         * Preset amounts. The first one also sets the default amount and the starting amount after
         * a stat is chosen.
         */
        private val PRESETS = intArrayOf(4, 36, 100, 128, 252)
        /**
         * Step sizes, with the negative ones drawn red. After any step the amount stays within
         * 1..room.
         */
        private val PASSOS = intArrayOf(-50, -10, -1, 1, 10, 50)
        /**
         * Passed as the model rotation. A default Quaternionf is the identity, so models get no
         * rotation beyond their pose.
         */
        private val IDENTITY_ROTATION = Quaternionf()
    }
}
