/*
 * Builds the claim detail panel of a client-only claim screen: the info tab with rows and action
 * buttons, the permissions tab with ranks and toggles, and the member list layout. Each tab has a
 * layout function (infoActions, permsActions, membersActions) that returns Acao rectangles tagged
 * by id, and the draw function rebuilds those same rectangles to paint them, so drawing and any
 * hit-testing share one source of geometry. The vertical offsets in a layout function must match
 * the rows its draw function paints above the buttons. selectedRank picks which rank's permissions
 * are listed, and the tooltip fields carry hover text out of the draw pass.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ClaimDetailData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ClaimMapScreen(private val entradaInicial: ClaimEntry? = null) : class_437(class_2561.method_43470("Claims")) {

    /**
     * One laid-out rectangle at x, y with size w by h, plus its label and its colour cor; the id
     * prefix ("sub:", "rank:", "perm:", "member:") or a fixed name such as "rename" tells the
     * caller what the rectangle stands for.
     */
    @Environment(EnvType.CLIENT)
    private class Acao(
        val id: String,
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
        val label: String,
        val cor: Int
    )

    /**
     * Compared against rankName, not the display name; if no rank has this name, the permissions
     * tab falls back to the first rank.
     */
    private var selectedRank = "member"
    /**
     * Null means no hover text; set only when the cursor is over a permission row.
     */
    private var tooltip: List<String>? = null
    private var tooltipX = 0
    private var tooltipY = 0

    private fun infoActions(d: ClaimDetailData, y0: Int): Pair<List<Acao>, Int> {
        val acoes = mutableListOf<Acao>()
        var y = y0
        // These offsets repeat drawInfoTab's steps: 17 for the tag, 12 per row with two type rows
        // for CLAN scope, then five fixed rows of 12 (60); the extra 11 clears the divider, so y0
        // = 100 with CLAN scope puts the first buttons at 212.
        y += 17 // Card de tag
        y += (if (d.scope == "CLAN") 2 else 1) * 12 // Linhas de tipo/clan
        y += 60 // Linhas fixas (área, mundo, coords, criada, membros)
        y += 11
        val bx = sideX + 10
        val bw = 187
        // (187 - 4) / 2 = 91, so two half buttons at bx and bx + 95 span 186 pixels, one short of
        // a full-width button.
        val half = (bw - 4) / 2
        acoes.add(Acao("rename", bx, y, half, 18, "Renomear", ClaimUi.GRAMA_CLARA))
        acoes.add(Acao("visualize", bx + half + 4, y, half, 18, "Visualizar", ClaimUi.AGUA))
        y += 21
        // Transfer to clan is only offered to the owner of a non-clan, non-admin claim; each
        // optional row advances y by 21 only when it is added, keeping later buttons packed.
        if (d.isOwner && d.scope != "CLAN" && d.type != "ADMIN") {
            acoes.add(Acao("transferclan", bx, y, bw, 18, "Transferir p/ Clan", ClaimUi.AMARELO))
            y += 21
        }
        if (d.isOwner) {
            acoes.add(Acao("resize", bx, y, half, 18, "Redimens.", ClaimUi.GRAMA_CLARA))
            if (d.type != "SUBDIVISION")
                acoes.add(Acao("subdiv", bx + half + 4, y, half, 18, "+ Subdiv.", ClaimUi.AGUA))
            y += 21
        }
        acoes.add(Acao("teleport", bx, y, bw, 18, "Teleportar", ClaimUi.AGUA))
        y += 21
        if (d.isOwner) {
            acoes.add(Acao("spawn", bx, y, bw, 18, "Definir Spawn", ClaimUi.GRAMA_CLARA))
            y += 21
            acoes.add(Acao("abandon", bx, y, bw, 18, "Abandonar", ClaimUi.VERMELHO))
            y += 21
        }
        // At most six subdivisions get rows, 18 apart, after a 13-pixel gap that drawInfoTab fills
        // with the heading.
        if (d.subdivisions.isNotEmpty()) {
            y += 13
            for (sub in d.subdivisions.take(6)) {
                acoes.add(
                    Acao(
                        "sub:" + sub.claimId,
                        bx,
                        y,
                        bw,
                        16,
                        ClaimUi.limpo(sub.displayName),
                        ClaimUi.TEXT_SECONDARY
                    )
                )
                y += 18
            }
        }
        // The final y is the bottom of the last row; drawInfoTab ignores it.
        return acoes to y
    }

    /**
     * Draws the rows that infoActions skips over, then the buttons from infoActions, so a row
     * added or removed here needs the same change in its offsets.
     */
    private fun drawInfoTab(ctx: class_332, tr: class_327, y0: Int, d: ClaimDetailData) {
        var y = y0
        ClaimUi.drawTag(ctx, tr, sideX + 10, y, d.type, ClaimUi.typeColor(d.type))
        y += 17
        if (d.scope == "CLAN") {
            infoRow(ctx, tr, y, "TIPO:", "CLAIM DE CLAN", ClaimUi.AGUA); y += 12
            infoRow(ctx, tr, y, "CLAN:", clanLabel(d), if (d.clanFound) ClaimUi.AGUA else ClaimUi.VERMELHO); y += 12
        } else {
            infoRow(ctx, tr, y, "TIPO:", if (d.type == "ADMIN") "ADMIN" else "PESSOAL", ClaimUi.TEXT_PRIMARY); y += 12
        }
        infoRow(ctx, tr, y, "ÁREA:", ClaimUi.fmtNum(d.area) + " BLOCOS", ClaimUi.ESMERALDA); y += 12
        infoRow(ctx, tr, y, "MUNDO:", d.worldName.substringAfter(":"), ClaimUi.TEXT_PRIMARY); y += 12
        infoRow(ctx, tr, y, "COORDS:", "${d.minX},${d.minZ} A ${d.maxX},${d.maxZ}", ClaimUi.TEXT_PRIMARY); y += 12
        infoRow(ctx, tr, y, "CRIADA:", formatClaimDate(d.dateCreated), ClaimUi.TEXT_PRIMARY); y += 12
        infoRow(ctx, tr, y, "MEMBROS:", d.members.size.toString(), ClaimUi.TEXT_PRIMARY); y += 12
        ctx.method_25294(sideX + 10, y + 3, sideX + 207 - 10, y + 4, ClaimUi.DIVISOR)

        val (acoes, _) = infoActions(d, y0)
        for (a in acoes) {
            if (a.id.startsWith("sub:")) {
                ClaimUi.drawCard(ctx, a.x, a.y, a.w, a.h)
                ClaimUi.drawTexto(
                    ctx,
                    tr,
                    ClaimUi.truncateKit(tr, a.label, a.w - 12),
                    a.x + 6,
                    a.y + 4,
                    a.cor
                )
            } else {
                ClaimUi.drawActionButton(ctx, tr, a.x, a.y, a.w, a.h, a.label, -1, -1, a.cor)
            }
        }

        if (d.subdivisions.isNotEmpty()) {
            // Cannot fail: a non-empty subdivisions list always gives at least one "sub:" action,
            // and the heading goes 13 pixels above it.
            val firstSub = acoes.first { it.id.startsWith("sub:") }
            val subTitleY = firstSub.y - 13
            ClaimUi.drawTexto(ctx, tr, "SUBDIVISÕES", sideX + 10, subTitleY, ClaimUi.AGUA)
        }
    }

    /**
     * Rank rows start 12 below y0, one every 16 pixels, followed by the selected rank's permission
     * rows 19 apart; an empty rankPermissions list yields no rows at all.
     */
    private fun permsActions(d: ClaimDetailData, y0: Int): List<Acao> {
        val acoes = mutableListOf<Acao>()
        var y = y0
        y += 12
        for (rank in d.rankPermissions) {
            acoes.add(
                Acao(
                    "rank:" + rank.rankName,
                    sideX + 8,
                    y,
                    191,
                    15,
                    rank.rankDisplayName,
                    ClaimUi.TEXT_SECONDARY
                )
            )
            y += 16
        }
        // For CLAN scope this leaves room for the clan role box that drawPermsTab draws below the
        // rank list: a heading at +2 and three 16-pixel cards from +13, ending at +61.
        if (d.scope == "CLAN") y += 75
        y += 4
        // Same lookup as drawPermsTab, so the listed permissions and the ones drawn come from the
        // same rank.
        val rank = d.rankPermissions.firstOrNull { it.rankName == selectedRank }
            ?: d.rankPermissions.firstOrNull()
        rank?.permissions?.forEach { perm ->
            acoes.add(
                Acao(
                    "perm:" + perm.name,
                    sideX + 8,
                    y,
                    191,
                    18,
                    perm.displayName,
                    ClaimUi.TEXT_PRIMARY
                )
            )
            y += 19
        }
        return acoes
    }

    /**
     * mx and my are the cursor position, used only for the permission tooltip.
     */
    private fun drawPermsTab(
        ctx: class_332, tr: class_327, y0: Int, d: ClaimDetailData,
        mx: Int, my: Int
    ) {
        ClaimUi.drawTexto(ctx, tr, "CARGO:", sideX + 10, y0, ClaimUi.TEXT_DIM)
        val acoes = permsActions(d, y0)
        val rank = d.rankPermissions.firstOrNull { it.rankName == selectedRank }
            ?: d.rankPermissions.firstOrNull()
        for (a in acoes) {
            if (a.id.startsWith("rank:")) {
                val nome = a.id.removePrefix("rank:")
                // When selectedRank names no rank, no card is highlighted even though the first
                // rank's permissions are shown.
                val sel = nome == selectedRank
                ClaimUi.drawCard(ctx, a.x, a.y, a.w, a.h, sel)
                ClaimUi.drawTexto(
                    ctx,
                    tr,
                    ClaimUi.truncateKit(tr, a.label, a.w - 12),
                    a.x + 6,
                    a.y + 4,
                    if (sel) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_SECONDARY
                )
                continue
            }
            if (a.id.startsWith("perm:") && rank != null) {
                val nome = a.id.removePrefix("perm:")
                // A permission row whose name is no longer in the rank's list is skipped instead
                // of drawn.
                val perm = rank.permissions?.firstOrNull { it.name == nome } ?: continue
                // The background colour depends on enabled; fixed permissions also get a
                // right-aligned FIXA label.
                ctx.method_25294(
                    a.x, a.y, a.x + a.w, a.y + a.h,
                    if (perm.enabled) ClaimUi.c(35, 72, 39, 180) else ClaimUi.c(58, 30, 30, 180)
                )
                ClaimUi.drawTexto(
                    ctx, tr, if (perm.enabled) "OK" else "X",
                    a.x + 4, a.y + 5, if (perm.enabled) ClaimUi.ESMERALDA else ClaimUi.VERMELHO
                )
                drawItemIcon(ctx, perm.iconItem, a.x + 18, a.y + 1)
                ClaimUi.drawTexto(
                    ctx, tr,
                    ClaimUi.truncateKit(tr, perm.displayName, a.w - 66),
                    a.x + 37, a.y + 5, ClaimUi.TEXT_PRIMARY
                )
                if (!perm.mutable) {
                    val cadeado = "FIXA"
                    ClaimUi.drawTexto(
                        ctx, tr, cadeado,
                        a.x + a.w - 6 - ClaimUi.larguraTexto(tr, cadeado),
                        a.y + 5, ClaimUi.TEXT_DIM
                    )
                }
                // Tooltip só dentro da área visível do conteúdo
                if (mx in a.x until a.x + a.w &&
                    my in maxOf(a.y, detailContentTop) until minOf(a.y + a.h, detailContentBottom)
                ) {
                    // The hover test clips the row to detailContentTop and detailContentBottom, so
                    // a row partly scrolled out of view only reacts in its visible part; the
                    // tooltip sits 6 pixels right of and below the cursor.
                    tooltip = listOf(
                        perm.displayName,
                        if (perm.mutable) "Toque para alternar" else "Permissão fixa"
                    )
                    tooltipX = mx + 6
                    tooltipY = my + 6
                }
            }
        }
        if (d.scope == "CLAN") {
            // Recomputes where permsActions ends the rank list, placing this box in the 75-pixel
            // gap it reserved.
            val y = y0 + 12 + d.rankPermissions.size * 16
            ClaimUi.drawTexto(ctx, tr, "CARGOS DO CLAN", sideX + 10, y + 2, ClaimUi.AGUA)
            var yy = y + 13
            for ((role, rk) in listOf(
                "Líder" to "ADMIN",
                "Admins" to "CONFIÁVEL",
                "Membros" to "ACESSO"
            )) {
                ClaimUi.drawCard(ctx, sideX + 8, yy, 191, 15)
                ClaimUi.drawTexto(ctx, tr, role, sideX + 14, yy + 4, ClaimUi.TEXT_SECONDARY)
                ClaimUi.drawTexto(
                    ctx, tr, rk, sideX + 207 - 14 - ClaimUi.larguraTexto(tr, rk), yy + 4,
                    ClaimUi.AGUA
                )
                yy += 16
            }
        }
    }

    /**
     * Add and Ban share the first row as two 91-pixel buttons; member rows follow 23 pixels lower
     * (56 more for CLAN scope), each 26 tall and 28 apart, with no cap on how many members get
     * rows.
     */
    private fun membersActions(d: ClaimDetailData, y0: Int): List<Acao> {
        val acoes = mutableListOf<Acao>()
        val bx = sideX + 10
        val bw = 187
        val half = (bw - 4) / 2
        acoes.add(Acao("addmember", bx, y0, half, 18, "+ Membro", ClaimUi.ESMERALDA))
        acoes.add(Acao("banmember", bx + half + 4, y0, half, 18, "Banir", ClaimUi.VERMELHO))
        var y = y0 + 23
        if (d.scope == "CLAN") y += 56
        for (m in d.members) {
            acoes.add(
                Acao(
                    "member:" + m.uuid,
                    sideX + 8,
                    y,
                    191,
                    26,
                    m.name,
                    ClaimUi.TEXT_PRIMARY
                )
            )
            y += 28
        }
        return acoes
    }

}
