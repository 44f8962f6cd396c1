/*
 * Draws parts of the claim map screen: a row of filter buttons above the map, a centred footer
 * button row, and a right-hand detail panel for the selected claim. Each `*Rects` helper lays
 * buttons out as `[x, y, w, h]` arrays, and the matching draw method walks that list, so drawing
 * and hit areas share one layout. Mutable fields such as `mapFilter`, `editMode`,
 * `showDetailPanel`, `moverMode`, `activeDetailTab` and `detailScroll` decide which buttons and
 * content appear. Claim state codes 1 to 5 drive the filtering, colours and tooltip wording.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.ClaimDetailData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437 {

    @Environment(EnvType.CLIENT)
    private enum class EditMode { NONE, RESIZE, SUBDIVISION }

    @Environment(EnvType.CLIENT)
    private enum class DetailTab { INFO, PERMS, MEMBERS, SETTINGS, ADMIN }
    /**
     * Currently open detail tab. `ADMIN` is only offered as a button when the claim's `canAdmin`
     * is true.
     */
    private var activeDetailTab: DetailTab

    /**
     * Only used here to clip the side panel's tab content to its box.
     */
    private val tf = CanvasTransform(664, 424)

    /**
     * `gx`, `gy` and `gW` anchor the footer row, while `sideY` and `sideH` give the side panel's
     * top and height.
     */
    private val gx: Int
    private val gy: Int
    private val gW: Int
    private val sideY: Int
    private val sideH: Int

    @Environment(EnvType.CLIENT)
    private enum class MapFilter { ALL, MINE, MY_CLAN, OTHER_CLANS, ADMIN }

    /**
     * Read by `shouldShowState` to filter chunks and by `drawMapFilters` to highlight the chosen
     * button.
     */
    private var mapFilter: MapFilter
    /**
     * Pixel offset subtracted from the tab content's start, so larger values move content upward
     * under the clip.
     */
    private var detailScroll = 0
    private var moverMode = false
    /**
     * Any value other than `NONE` swaps the footer to the Confirm/Cancel set, whatever
     * `showDetailPanel` is.
     */
    private var editMode: EditMode
    private var showDetailPanel: Boolean = false

    // === Filtros atuais ===

    private fun filterRects(tr: class_327): List<Triple<MapFilter, String, IntArray>> {
        val labels = listOf(
            MapFilter.ALL to "Todas",
            MapFilter.MINE to "Minhas",
            MapFilter.MY_CLAN to "Meu Clan",
            MapFilter.OTHER_CLANS to "Clans",
            MapFilter.ADMIN to "Admin",
        )
        // `fx` advances by each button width plus a 4 px gap. For example, a 30 px label gives `w`
        // = 42, so the next button starts 46 px later.
        var fx = getMapLeft() + 6
        return labels.map { (filter, label) ->
            val w = ClaimUi.larguraTexto(tr, label) + 12
            val r = Triple(filter, label, intArrayOf(fx, getMapTop() + 18, w, 16))
            fx += w + 4
            r
        }
    }

    private fun drawMapFilters(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        for ((filter, label, r) in filterRects(tr)) {
            // The selected filter gets -1 as its mouse position, so the real cursor is not passed
            // for it; a blue border is then drawn over it.
            val sel = mapFilter == filter
            ClaimUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], label,
                if (sel) -1 else mx, if (sel) -1 else my,
                if (sel) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_MUTED)
            if (sel) {
                ClaimUi.drawBorda(ctx, r[0], r[1], r[2], r[3], ClaimUi.HOVER_AZUL)
            }
        }
    }

    /**
     * States: 1 is your own claim, 3 admin, 4 your clan, 5 another clan. State 2 and any unknown
     * state only show under `ALL`.
     */
    private fun shouldShowState(state: Int): Boolean = when (mapFilter) {
        MapFilter.ALL -> true
        MapFilter.MINE -> state == 1
        MapFilter.MY_CLAN -> state == 4
        MapFilter.OTHER_CLANS -> state == 5
        MapFilter.ADMIN -> state == 3
    }

    /**
     * Unknown state codes fall back to the same fill as state 2.
     */
    private fun fillForState(state: Int): Int = when (state) {
        1 -> ClaimUi.CHUNK_SUA_FILL
        2 -> ClaimUi.CHUNK_OUTRA_FILL
        3 -> ClaimUi.CHUNK_ADMIN_FILL
        4 -> ClaimUi.CHUNK_CLAN_FILL
        5 -> ClaimUi.CHUNK_OUTRO_CLAN_FILL
        else -> ClaimUi.CHUNK_OUTRA_FILL
    }

    /**
     * Unknown state codes fall back to the same border as state 2.
     */
    private fun bordaForState(state: Int): Int = when (state) {
        1 -> ClaimUi.CHUNK_SUA_BORDA
        2 -> ClaimUi.CHUNK_OUTRA_BORDA
        3 -> ClaimUi.CHUNK_ADMIN_BORDA
        4 -> ClaimUi.CHUNK_CLAN_BORDA
        5 -> ClaimUi.CHUNK_OUTRO_CLAN_BORDA
        else -> ClaimUi.CHUNK_OUTRA_BORDA
    }

    /**
     * Fills four strips of thickness `t` inside the box from (`x1`, `y1`) to (`x2`, `y2`). The
     * corner areas are painted twice.
     */
    private fun drawRectBorder(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int, t: Int) {
        ctx.method_25294(x1, y1, x2, y1 + t, color)
        ctx.method_25294(x1, y2 - t, x2, y2, color)
        ctx.method_25294(x1, y1, x1 + t, y2, color)
        ctx.method_25294(x2 - t, y1, x2, y2, color)
    }

    /**
     * Builds three tooltip lines: a title from the state, the name or size line, and a tap hint.
     */
    private fun claimTooltip(c: ClaimRect, bx: Int, bz: Int): List<String> {
        val e = c.entry
        val base = when (c.state) {
            1 -> "Sua claim"
            2 -> "Claim de ${e.ownerName}"
            3 -> "Claim administrativa"
            4 -> "Claim do seu clan ${clanLabel(e)}"
            5 -> "Claim do clan ${clanLabel(e)}"
            else -> "Claim de ${e.ownerName}"
        }
        // Subdivisions get a prefix in front of the state-based title.
        val prefixoTipo = if (e.claimType == "SUBDIVISION") "Subdivisão - " else ""
        val rotuloTitulo = prefixoTipo + base
        // Bounds are inclusive, so `minX` 10 to `maxX` 12 gives a width of 3.
        val sz = "${c.maxX - c.minX + 1}x${c.maxZ - c.minZ + 1} - bloco $bx, $bz"
        return listOf(rotuloTitulo, if (e.claimName.isBlank()) sz else "${e.claimName} (${sz})", "Toque para gerenciar")
    }

    private fun clanLabel(e: ChunkMapEntry): String {
        // With no clan name this returns the first 8 characters of `clanId`, which may be empty.
        // The `ClaimDetailData` overload below replaces an empty id with a message instead.
        if (e.clanName.isBlank()) return e.clanId.take(8)
        return if (e.clanTag.isBlank()) e.clanName else "[${e.clanTag}] ${e.clanName}"
    }

    private fun clanLabel(d: ClaimDetailData): String {
        if (d.clanName.isBlank()) {
            val id = d.clanId.take(8)
            return if (id.isBlank()) "Clan não encontrado" else id
        }
        return if (d.clanTag.isBlank()) d.clanName else "[${d.clanTag}] ${d.clanName}"
    }

    // === Footer com Modo Mover ===
    //
    // Botoes condicionais por estado:
    //   - painel fechado: Mover | Centralizar | (-) (+) | Fechar
    //   - painel aberto: Mover | Fechar Painel | Centralizar | (-) (+) | Fechar
    //   - editMode RESIZE ou SUBDIVISION: Confirmar | Cancelar | (-) (+) | Fechar

    private fun mapFooterRects(): List<Pair<String, IntArray>> {
        // Botoes centralizados na largura gW, separados por gap.
        val itens: List<Pair<String, Int>> = if (editMode != EditMode.NONE) {
            // Modo edit: 5 botoes - Confirmar, Cancelar, (-), (+), Fechar
            listOf(
                "confirm" to 100, "canceledit" to 90,
                "menos" to 24, "mais" to 24,
                "fechar" to 76,
            )
        } else if (showDetailPanel) {
            // Detail aberto: Mover | Fechar Painel | Centralizar | (-) (+) | Fechar
            listOf(
                "mover" to 76, "fecharpainel" to 110,
                "centralizar" to 100, "menos" to 24, "mais" to 24, "fechar" to 76,
            )
        } else {
            // Detail fechado: Mover | Centralizar | (-) (+) | Fechar
            listOf("mover" to 76, "centralizar" to 100, "menos" to 24, "mais" to 24, "fechar" to 76)
        }
        // Example with the panel closed: 76+100+24+24+76 = 300, plus 4 gaps of 6, gives 324. The
        // row then starts at `gx + (gW - 324) / 2`, which lies left of `gx` if `gW` is smaller
        // than 324.
        val gap = 6
        val total = itens.sumOf { it.second } + gap * (itens.size - 1)
        var bx = gx + (gW - total) / 2
        return itens.map { (id, w) ->
            val r = id to intArrayOf(bx, gy + 340, w, 20)
            bx += w + gap
            r
        }
    }

    private fun drawMapFooter(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // An id with no entry below is drawn with the id itself as its label.
        for ((id, r) in mapFooterRects()) {
            val (label, cor) = when (id) {
                "fechar" -> "Fechar" to ClaimUi.TEXT_MUTED
                "centralizar" -> "Centralizar" to ClaimUi.AGUA
                "mais" -> "+" to ClaimUi.TEXT_MUTED
                "menos" -> "-" to ClaimUi.TEXT_MUTED
                "mover" -> (if (moverMode) "Mover: ON" else "Mover") to (if (moverMode) ClaimUi.GRAMA_CLARA else ClaimUi.AGUA)
                "fecharpainel" -> "Fechar Painel" to ClaimUi.VERMELHO
                "confirm" -> "Confirmar" to ClaimUi.ESMERALDA
                "canceledit" -> "Cancelar" to ClaimUi.VERMELHO
                else -> id to ClaimUi.TEXT_MUTED
            }
            ClaimUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], label, mx, my, cor)
            if (id == "mover" && moverMode) {
                ClaimUi.drawBorda(ctx, r[0], r[1], r[2], r[3], ClaimUi.HOVER_AZUL)
            }
        }
    }

    // === Side panel direito ===

    private fun detailTabs(d: ClaimDetailData): List<Pair<DetailTab, String>> {
        // The four base tabs always appear; `Adm` is appended only for claims the player can
        // administer.
        val base = mutableListOf(
            DetailTab.INFO to "Info",
            DetailTab.PERMS to "Perm",
            DetailTab.MEMBERS to "Mbr",
            DetailTab.SETTINGS to "Cfg",
        )
        if (d.canAdmin) {
            base.add(DetailTab.ADMIN to "Adm")
        }
        return base
    }

    private fun detailTabRects(tr: class_327, d: ClaimDetailData): List<Triple<DetailTab, String, IntArray>> {
        var tx = getSideX() + 8
        return detailTabs(d).map { (tab, label) ->
            val w = ClaimUi.larguraTexto(tr, label) + 10
            // Tabs run from `sideY + 34` and are 16 px tall, ending at +50, just above the content
            // area that starts at +56.
            val r = Triple(tab, label, intArrayOf(tx, sideY + 34, w, 16))
            tx += w + 4
            r
        }
    }

    private fun getDetailContentTop(): Int = sideY + 56

    private fun getDetailContentBottom(): Int = sideY + sideH - 5

    private fun drawSidePanel(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // The panel is 207 px wide. Text is truncated to 187 px, leaving 10 px of margin on each
        // side.
        ClaimUi.drawCardPalco(ctx, getSideX(), sideY, 207, sideH, cor = ClaimUi.AGUA)
        val detail = ClaimMapData.claimDetail
        // While no detail is loaded, only the loading text is drawn, centred at half the panel
        // width (103). The method returns before any tabs or clipping.
        if (detail == null) {
            ClaimUi.drawTextoCentrado(ctx, tr, "Carregando...", getSideX() + 103, sideY + sideH / 2 - 4, ClaimUi.TEXT_DIM)
            return
        }
        ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, ClaimUi.limpo(detail.displayName), 187),
            getSideX() + 10, sideY + 10, ClaimUi.GRAMA_CLARA)
        // Claims with the `CLAN` scope get a suffix after the owner name.
        val dono = "DONO: ${ClaimUi.limpo(detail.ownerName)}${if (detail.scope == "CLAN") " (CLAN)" else ""}"
        ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, dono, 187), getSideX() + 10, sideY + 22, ClaimUi.TEXT_DIM)
        for ((tab, label, r) in detailTabRects(tr, detail)) {
            val sel = activeDetailTab == tab
            ClaimUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], label,
                if (sel) -1 else mx, if (sel) -1 else my,
                if (sel) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_MUTED)
            if (sel) {
                ClaimUi.drawBorda(ctx, r[0], r[1], r[2], r[3], ClaimUi.HOVER_AZUL)
            }
        }
        // The clip box is inset 4 px on both sides and spans from the content top to 5 px above
        // the panel bottom.
        tf.scissor(ctx, getSideX() + 4, getDetailContentTop(),
            getSideX() + 207 - 4, getDetailContentBottom())
        // For example, with `detailScroll` = 20 the content starts 18 px above the clip top, and
        // that strip is hidden.
        val y0 = getDetailContentTop() + 2 - detailScroll
        when (activeDetailTab) {
            DetailTab.INFO -> drawInfoTab(ctx, tr, y0, detail)
            DetailTab.PERMS -> drawPermsTab(ctx, tr, y0, detail, mx, my)
            DetailTab.MEMBERS -> drawMembersTab(ctx, tr, y0, detail, mx, my)
            DetailTab.SETTINGS -> drawSettingsTab(ctx, tr, y0, detail)
            DetailTab.ADMIN -> drawAdminTab(ctx, tr, y0, detail, mx, my)
        }
        // Runs after whichever tab branch drew, pairing with the `tf.scissor` call above. An early
        // return between the two would skip it.
        ctx.method_44380()
    }

    // Linha com rotulo a esquerda e valor alinhado a direita.
    private fun infoRow(ctx: class_332, tr: class_327, y: Int, label: String, value: String, color: Int) {
        // The label sits at the left margin. The value is truncated to 183 px minus the label
        // width, which keeps a 4 px gap inside the 187 px text area.
        ClaimUi.drawTexto(ctx, tr, label, getSideX() + 10, y, ClaimUi.TEXT_DIM)
        // The value is right-aligned by subtracting its truncated width from the right margin.
        // With a 40 px label, for example, the value can use at most 143 px.
        ClaimUi.drawTexto(ctx, tr, ClaimUi.truncateKit(tr, value, 183 - ClaimUi.larguraTexto(tr, label)),
            getSideX() + 207 - 10 - ClaimUi.larguraTexto(tr, ClaimUi.truncateKit(tr, value, 183 - ClaimUi.larguraTexto(tr, label))), y, color)
    }

}
