/*
 * Draws the side-panel tabs of the claim map screen and the scrolling list of the player's claims,
 * in virtual coordinates on a GW by GH canvas. Each tab builds a list of Acao rectangles from the
 * claim detail and a y origin, then walks that list to paint cards and buttons, so each row's
 * position is set in one place. The claims list reads ClaimMapData.claims and clamps listScroll on
 * every draw. It clips the rows to the list card, then draws the scrollbar, and last a footer
 * whose button rectangles come from listFooterRects.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.ClaimSettingEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Painel do ClaimMap: abas de membros, configurações e ferramentas admin,
 * mais a lista de claims do jogador. As coordenadas são do conteúdo virtual
 * do CanvasTransform.
 */
@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(null) {

    // ── geometria (conteúdo virtual) ──
    private val tf = CanvasTransform(GW, GH)
    /**
     * The panel origin is fixed at 0,0 with full canvas width, so the list geometry below works
     * out to x 10, y 40, width 644.
     */
    private val gx = 0; private val gy = 0; private val gW = GW

    /**
     * One clickable or drawable region. The id names the action, and for the member: and set:
     * prefixes it also carries the key of the entry the row stands for.
     */
    @Environment(EnvType.CLIENT)
    private class Acao(val id: String, val x: Int, val y: Int, val w: Int, val h: Int,
                       val label: String, val cor: Int)

    // lista de claims do jogador
    private var listScroll = 0
    private val listX = gx + 10
    private val listY = gy + 40
    private val listW = gW - 20
    private val listH = 294

    private fun drawMembersTab(ctx: class_332, tr: class_327, y0: Int, d: ClaimDetailData,
                               mx: Int, my: Int) {
        for (acao in membersActions(d, y0)) {
            when {
                acao.id == "addmember" || acao.id == "banmember" ->
                    ClaimUi.drawActionButton(ctx, tr, acao.x, acao.y, acao.w, acao.h, acao.label, -1, -1, acao.cor)
                acao.id.startsWith("member:") -> {
                    // A member id with no matching entry in d.members is skipped instead of
                    // drawing an empty card.
                    val m = d.members.find { it.uuid == acao.id.removePrefix("member:") } ?: continue
                    ClaimUi.drawCard(ctx, acao.x, acao.y, acao.w, acao.h)
                    // The name is cut to the card width minus 76 so it cannot run into the rank
                    // label, which is right-aligned 6 px from the card edge.
                    ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, ClaimUi.limpo(m.name), acao.w - 76),
                        acao.x + 6, acao.y + 5, ClaimUi.TEXT_PRIMARY)
                    val rotulo = rankLabel(m.rank)
                    ClaimUi.drawTexto(ctx, tr, rotulo, acao.x + acao.w - 6 - ClaimUi.larguraTexto(tr, rotulo),
                        acao.y + 5, rankColor(m.rank))
                    // OWNER rows get no CARGO or REMOVER labels, so the owner row offers no rank
                    // change or removal text.
                    if (m.rank != "OWNER") {
                        ClaimUi.drawTexto(ctx, tr, "CARGO", acao.x + 6, acao.y + 16, ClaimUi.AGUA)
                        ClaimUi.drawTexto(ctx, tr, "REMOVER",
                            acao.x + acao.w - 6 - ClaimUi.larguraTexto(tr, "REMOVER"), acao.y + 16, ClaimUi.VERMELHO)
                    }
                }
            }
        }
        // claim de clan: cartão com o acesso do clan acima dos acessos individuais
        if (d.scope == "CLAN") {
            // The clan card sits 23 px below y0 and is 191 wide, which is SIDE_W minus 16,
            // matching the settings rows.
            val ay = y0 + 23
            ClaimUi.drawCard(ctx, sideX + 8, ay, 191, 52, false, ClaimUi.AGUA)
            ClaimUi.drawTexto(ctx, tr, "ACESSO DO CLAN", sideX + 14, ay + 8, ClaimUi.AGUA_CLARA)
            ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, clanLabel(d), 179), sideX + 14, ay + 20,
                ClaimUi.TEXT_PRIMARY)
            ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, "Abaixo: acessos individuais.", 179),
                sideX + 14, ay + 34, ClaimUi.TEXT_DIM)
        }
        if (d.members.isEmpty()) {
            // For clan claims the empty-members hint moves down 56 px, the 52 px clan card plus a
            // 4 px gap. For example, y0 = 100 puts the first hint line at 191 instead of 135.
            val my2y = y0 + 23 + if (d.scope == "CLAN") 56 else 0
            ClaimUi.drawTextoCentrado(ctx, tr, "Nenhum membro ainda", sideX + SIDE_W / 2, my2y + 12, ClaimUi.TEXT_DIM)
            ClaimUi.drawTextoCentrado(ctx, tr, "Adicione pelo nick", sideX + SIDE_W / 2, my2y + 25, ClaimUi.TEXT_DIM)
        }
    }

    /** Lista vinda do ClaimDetail; default só se vier vazia. */
    private fun settingsList(d: ClaimDetailData): List<ClaimSettingEntry> =
        d.settings.ifEmpty {
            // The fallback is rebuilt on every call from the detail's own flags. Both
            // settingsActions and drawSettingsTab call this, so they always see the same names.
            listOf(ClaimSettingEntry("deny-messages", "Mensagens de negação", d.denyMessages, d.isOwner),
                ClaimSettingEntry("resizable", "Redimensionável", d.resizable, false))
        }

    private fun settingsActions(d: ClaimDetailData, y0: Int): List<Acao> {
        val destino = ArrayList<Acao>()
        var y = y0
        for (s in settingsList(d)) {
            // Rows are 17 px tall on a 19 px step. The set: prefix is removed again in
            // drawSettingsTab to find the entry by name.
            destino.add(Acao("set:${s.name}", sideX + 8, y, SIDE_W - 16, 17, s.displayName, ClaimUi.TEXT_SECONDARY))
            y += 19
        }
        return destino
    }

    private fun drawSettingsTab(ctx: class_332, tr: class_327, y0: Int, d: ClaimDetailData) {
        val lista = settingsList(d)
        for (acao in settingsActions(d, y0)) {
            // find returns the first entry with that name, so a duplicated setting name would show
            // the first entry's state on both rows.
            val s = lista.find { it.name == acao.id.removePrefix("set:") } ?: continue
            ClaimUi.drawCard(ctx, acao.x, acao.y, acao.w, acao.h)
            ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, s.displayName, acao.w - 60),
                acao.x + 6, acao.y + 5, ClaimUi.TEXT_SECONDARY)
            val estado = if (s.enabled) "ATIVO" else "INATIVO"
            ClaimUi.drawTexto(ctx, tr, estado, acao.x + acao.w - 6 - ClaimUi.larguraTexto(tr, estado),
                acao.y + 5, if (s.enabled) ClaimUi.ESMERALDA else ClaimUi.VERMELHO)
        }
        var y = y0 + lista.size * 19 + 4
        ClaimUi.drawTexto(ctx, tr, "TIPO: ${d.type}", sideX + 10, y, ClaimUi.TEXT_DIM); y += 12
        if (d.scope == "CLAN") ClaimUi.drawTexto(ctx, tr, "ESCOPO: CLAIM DE CLAN", sideX + 10, y, ClaimUi.AGUA)
    }

    /** Ações admin sobre a claim em foco. */
    private fun adminActions(y0: Int): List<Acao> {
        val l = sideX + 10
        val w = SIDE_W - 20
        // With w = 187, each half-width button is (187 - 4) / 2 = 91, leaving a 4 px gap between
        // Visualizar and Teleportar.
        val meio = (w - 4) / 2
        // The buttons start at y0 + 42, below the title and the two info rows that drawAdminTab
        // draws at y0 + 14 and y0 + 26.
        var y = y0 + 14 + 24 + 4 // após info + header
        val destino = ArrayList<Acao>()
        destino.add(Acao("admsearch", l, y, w, 18, "Buscar Claims", ClaimUi.AGUA)); y += 21
        destino.add(Acao("admtransfer", l, y, w, 18, "Transferir Dono", ClaimUi.AMARELO)); y += 21
        destino.add(Acao("admvisualize", l, y, meio, 18, "Visualizar", ClaimUi.AGUA))
        // Visualizar and Teleportar share one row. The rows sit at y0 + 42, + 63 and + 84, and
        // Deletar starts at y0 + 105.
        destino.add(Acao("admteleport", l + meio + 4, y, meio, 18, "Teleportar", ClaimUi.GRAMA_CLARA)); y += 21
        destino.add(Acao("admdelete", l, y, w, 18, "Deletar Claim", ClaimUi.VERMELHO))
        return destino
    }

    private fun drawAdminTab(ctx: class_332, tr: class_327, y0: Int, d: ClaimDetailData,
                             mx: Int, my: Int) {
        ClaimUi.drawTexto(ctx, tr, "FERRAMENTAS ADMIN", sideX + 10, y0, ClaimUi.VERMELHO)
        infoRow(ctx, tr, y0 + 14, "ID:", d.claimId, ClaimUi.TEXT_PRIMARY)
        infoRow(ctx, tr, y0 + 26, "DONO:", d.ownerUuid, ClaimUi.TEXT_PRIMARY)
        for (acao in adminActions(y0)) {
            ClaimUi.drawActionButton(ctx, tr, acao.x, acao.y, acao.w, acao.h, acao.label, mx, my, acao.cor)
        }
    }

    // ── lista de claims do jogador ──

    private fun drawClaimsList(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        ClaimUi.drawCardPalco(ctx, listX, listY, listW, listH, accent = ClaimUi.GRAMA)
        val claims = ClaimMapData.claims
        if (claims.isEmpty()) {
            ClaimUi.drawTextoCentrado(ctx, tr, "Sem claims", listX + listW / 2, listY + listH / 2 - 10, ClaimUi.TEXT_DIM)
            ClaimUi.drawTextoCentrado(ctx, tr, "Use a pá de ouro para criar", listX + listW / 2, listY + listH / 2 + 4, ClaimUi.TEXT_DIM)
        } else {
            val maxS = maxClaimListScroll()
            // The clamp runs on every draw, so a list that shrinks pulls a stale scroll offset
            // back into range.
            listScroll = listScroll.coerceIn(0, maxS)
            tf.scissor(ctx, listX + 1, listY + 5, listX + listW - 1, listY + listH - 1)
            for ((i, c) in claims.withIndex()) {
                // Rows are 50 px apart and scroll by whole rows. With listScroll = 2, row 1 gets
                // cy = 0, which is still drawn because its bottom at 44 passes the list top at 40.
                val cy = listY + 10 + i * 50 - listScroll * 50
                // Rows wholly above the list top or at or below its bottom (y 334) are skipped,
                // and partly visible ones are left to the clip.
                if (cy + 44 <= listY || cy >= listY + listH) continue
                // Hover uses the card's x span 18 to 646, with y limited to the clipped area 45 to
                // 329, so a row cut off by the clip does not react outside it.
                val hov = mx >= listX + 8 && mx < listX + 8 + listW - 16 && my >= maxOf(cy, listY + 5) && my < minOf(cy + 44, listY + listH - 5)
                // The row of the claim whose detail is loaded stays highlighted. A null
                // claimDetail marks no row.
                val marcado = ClaimMapData.claimDetail?.claimId == c.id.toString()
                ClaimUi.drawCard(ctx, listX + 8, cy, listW - 16, 44, hov || marcado, ClaimUi.typeColor(c.type))
                ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, ClaimUi.limpo(c.displayName), listW - 16 - 140),
                    listX + 20, cy + 8, if (marcado) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_PRIMARY)
                val tw = ClaimUi.drawTag(ctx, tr, listX + 20, cy + 24, c.type, ClaimUi.typeColor(c.type))
                if (c.scope == "CLAN") {
                    // A blank clan tag falls back to the word CLAN. The color tells the player's
                    // own clan from other clans.
                    val cl = if (c.clanTag.isBlank()) "CLAN" else "[${c.clanTag}]"
                    ClaimUi.drawTexto(ctx, tr, cl, listX + 20 + tw + 6, cy + 27, if (c.isMyClan) ClaimUi.AGUA else ClaimUi.AMARELO)
                }
                val arxml = "${ClaimUi.fmtNum(c.area)} BL"
                // Area and coordinates are right-aligned to x 634, which is 12 px inside the
                // card's right edge.
                ClaimUi.drawTexto(ctx, tr, arxml, listX + 8 + listW - 16 - 12 - ClaimUi.larguraTexto(tr, arxml), cy + 8, ClaimUi.ESMERALDA)
                val co = "${c.minX},${c.minZ}"
                ClaimUi.drawTexto(ctx, tr, co, listX + 8 + listW - 16 - 12 - ClaimUi.larguraTexto(tr, co), cy + 24, ClaimUi.TEXT_DIM)
            }
            // This runs after the row loop and before the scrollbar and footer, closing the region
            // opened by tf.scissor.
            ctx.method_44380()
            // The scrollbar appears only when scrolling is possible, which also keeps the division
            // by maxS off zero.
            if (maxS > 0) {
                ClaimUi.drawScrollbar(ctx, listX + listW - 10, listY + 10, listH - 18,
                    visibleListRows().toFloat() / claims.size, listScroll.toFloat() / maxS)
            }
        }
        // footer: contador (esq.), botões centrados, disponível (dir.)
        val fy = gy + 340
        val n = claims.size
        // Only exactly one claim takes the singular, so an empty list reads 0 CLAIMS.
        ClaimUi.drawTexto(ctx, tr, "${if (n == 1) "1 CLAIM" else "$n CLAIMS"}", gx + 15, fy + 6, ClaimUi.TEXT_DIM)
        val footer = listFooterRects()
        for ((id, r) in footer) {
            val (label, cor) = when (id) {
                "comprar" -> "Comprar Blocos" to ClaimUi.DOURADO
                "atualizar" -> "Atualizar" to ClaimUi.AGUA
                else -> "Fechar" to ClaimUi.TEXT_MUTED
            }
            ClaimUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], label, mx, my, cor)
        }
        val disp = "LIVRES: ${ClaimUi.fmtNum(ClaimMapData.availableBlocks)} BL"
        // The free-block count is right-aligned to x 649, 15 px in from the panel edge.
        ClaimUi.drawTexto(ctx, tr, disp, gx + gW - 15 - ClaimUi.larguraTexto(tr, disp), fy + 6, ClaimUi.ESMERALDA)
    }

    private fun listFooterRects(): List<Pair<String, IntArray>> {
        // id -> largura; centralizados
        val itens = listOf("comprar" to 130, "atualizar" to 100, "fecharlista" to 76)
        // The widths 130, 100 and 76 plus two 6 px gaps give 318. Centering on 664 starts at 173,
        // so the buttons sit at x 173, 309 and 415.
        val total = itens.sumOf { it.second } + (itens.size - 1) * 6
        var bx = gx + (gW - total) / 2
        val py = gy + 340
        val lista = mutableListOf<Pair<String, IntArray>>()
        for ((id, w) in itens) {
            lista.add(id to intArrayOf(bx, py, w, 20))
            bx += w + 6
        }
        return lista
    }

    companion object {
        /**
         * Virtual canvas size used by the transform and all layout. SIDE_W is the side panel width
         * that the tab rows are derived from.
         */
        private const val GW = 664
        private const val GH = 424
        private const val SIDE_W = 207
    }
}
