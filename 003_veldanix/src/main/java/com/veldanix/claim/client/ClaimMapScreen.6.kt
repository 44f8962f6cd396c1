/*
 * Shows a client-side claim screen with two views: a chunk map with filters and a detail panel,
 * and a scrollable list of the player's claims. It is laid out in a fixed 664x424 canvas that
 * CanvasTransform scales, and every mouse event is first converted into that canvas. A press is
 * routed in order: popup, header tabs, then the active view's footer buttons, detail panel, filter
 * buttons and map or list area. A press only starts a drag or records a pending click; drag events
 * pan or scroll, and the release decides whether it was a click. Claim data lives in the shared
 * ClaimMapData object, which is requested from the server on init and on "atualizar" and cleared
 * on close.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.ClaimEntry
import com.veldanix.claim.common.OpenBlockShopPayload
import com.veldanix.claim.common.RequestBlockInfoPayload
import com.veldanix.claim.common.RequestChunkMapPayload
import com.veldanix.claim.common.RequestRefreshPayload
import com.veldanix.claim.common.SetClaimMemberRankPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Client-only screen; every bit of interaction state below lives in mutable fields and is reset in
 * method_25426.
 */
@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(class_2561.method_43470("ClaimMap")) {

    // gx/gy/gW/gH = painel todo, mainX/mainY/mainW/mainH = area do mapa,
    // sideX/sideY/sideW = sidebar. tf converte o mouse pro canvas 664x424.
    private val tf = CanvasTransform(664, 424)
    /**
     * These four are read from tf once, when the screen is built, while the getter-based bounds
     * below read tf again on every access.
     */
    private val gx = tf.gx; private val gy = tf.gy; private val gW = tf.gW; private val gH = tf.gH
    /**
     * The map area starts right of the sidebar plus the gap and takes the rest of the panel width.
     */
    private val mainX get()  = tf.gx + ClaimUi.SIDEBAR_W + ClaimUi.GAP
    private val mainY get()  = tf.gy
    private val mainW get()  = tf.gW - ClaimUi.SIDEBAR_W - ClaimUi.GAP
    private val mainH get()  = tf.gH
    private val sideX get()  = tf.gx
    private val sideY = tf.gy
    private val sideW get()  = ClaimUi.SIDEBAR_W
    private val sideH = tf.gH

    /**
     * Switched only by the two header tabs; it selects which panel draws and which click handler
     * runs.
     */
    private enum class ViewMode { MAP, MY_CLAIMS }
    private var viewMode = ViewMode.MAP

    // ---- Sidebar / Filtros ----
    private enum class MapFilter { ALL, MINE, MY_CLAN, OTHER_CLANS, ADMIN }
    /**
     * Set by the filter buttons and put back to ALL on every init.
     */
    private var mapFilter = MapFilter.ALL

    // ---- Painel de detalhe ----
    private var showDetailPanel: Boolean = false

    // ---- My Claims ----
    private var listScroll = 0
    private var listDragging = false // arrasta pra rolar a lista de claims
    private var listDragMoved = false // passou do threshold de drag -> cancela o select
    private var listDragStartY = 0.0
    private var pendingClaimClickId: UUID? = null // claim clicado; executado no release se nao foi drag

    // Arrasta pra rolar o painel de detalhe: pixels arrastados viram linhas de rolagem.
    private var detailDragging = false
    private var detailDragMoved = false
    private var detailDragStartY = 0.0
    private var detailDragRemainder = 0.0 // sobra de pixel nao-convertida (acumula sub-linha)

    /**
     * Each list row is 50 px tall and 20 px of the list height is padding, so listH 424 gives (404
     * / 50) = 8 rows; it never drops below 1.
     */
    private fun visibleListRows() = maxOf(1, (listH - 20) / 50)
    /**
     * With 12 claims and 8 visible rows the scroll stops at 4; with fewer claims than rows it
     * stays 0.
     */
    private fun maxClaimListScroll() = maxOf(0, ClaimMapData.claims.size - visibleListRows())
    /**
     * Half-open box test, so a point on the right or bottom edge is outside.
     */
    private fun isClaimListArea(mx: Int, my: Int) = mx in listX until (listX + listW) && my in listY until (listY + listH)
    private fun claimListAt(my: Int): ClaimEntry? {
        // Rows start 10 px below listY and shift up 50 px per scroll step; the last 6 px of each
        // 50 px slot is a gap. With listY 0 and scroll 1, my 115 gives localY 155, remainder 5,
        // index 3; my 54 gives localY 44, which lands in the gap and returns null.
        val localY = (my - (listY + 10)) + listScroll * 50
        if (localY < 0 || localY % 50 >= 44) return null
        return ClaimMapData.claims.getOrNull(localY / 50)
    }

    // ---- Map State ----
    private var chunkSz = 20
    /**
     * Pan is kept in chunk units: drag code divides pixel deltas by chunkSz, the pixel size of one
     * chunk, which stays within 8..48.
     */
    private var panX = 0.0
    private var panZ = 0.0
    private var mapDragging = false
    private var mapDragMoved = false
    private var mapDragStartX = 0.0
    private var mapDragStartY = 0.0
    private var panStartX = 0.0
    private var panStartZ = 0.0
    // Bloco clicado no mapa, resolvido no release se nao houve drag. Int.MIN_VALUE = sem pending.
    private var pendingBlockX = Int.MIN_VALUE
    private var pendingBlockZ = Int.MIN_VALUE
    // Modo mover: toggle via footer. Ligado -> click no mapa so faz pan, sem pending click.
    private var moverMode = false

    // ---- Inline Popups ----
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }
    /**
     * While this is not NONE, every press goes to handlePopupClick and the popup is drawn over the
     * active view.
     */
    private var popup = PopupType.NONE
    private var popupTitle = ""
    private var popupInput = ""
    private var confirmText = ""
    /**
     * Runs only when Confirm is clicked in the CONFIRM popup, before the popup closes.
     */
    private var confirmAction: Runnable? = null
    /**
     * Sent with SetClaimMemberRankPayload together with the chosen rank.
     */
    private var rankTargetUuid = ""
    private var rankTargetName = ""

    // Area da lista de My Claims
    private val listX = mainX
    private val listY = mainY
    private val listW = mainW
    private val listH = mainH

    companion object {
        /**
         * The list order fixes the button order in the rank picker: rank i sits at py + 26 + i *
         * 22 in both drawing and hit testing.
         */
        private val RANKS = listOf(ClaimRank.NONE, ClaimRank.MEMBER, ClaimRank.MOD, ClaimRank.CO_OWNER)
    }

    /**
     * Resets view, filter, zoom, pan, list scroll and popup, then asks the server for claim data
     * and for a chunk map at the player's position, passing 20, the same value "atualizar" sends.
     */
    override fun method_25426() {
        viewMode = ViewMode.MAP
        mapFilter = MapFilter.ALL
        tf.onResize(field_22789, field_22790)
        panX = 0.0; panZ = 0.0; chunkSz = 20
        showDetailPanel = false; listScroll = 0
        popup = PopupType.NONE
        // Initial data request
        ClientPlayNetworking.send(RequestRefreshPayload)
        field_22787?.field_1724?.method_31476()?.let {
            ClientPlayNetworking.send(RequestChunkMapPayload(it.field_9181, it.field_9180, 20))
        }
    }

    override fun method_25421(): Boolean = false

    /**
     * Header tab rects are computed before the transform; mouse is converted once, and the popup
     * is drawn last so it overlays the panel.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val tabsToRender = headerTabRects(field_22793)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()
        tf.z(ctx) {
            drawHeader(ctx, field_22793, tabsToRender, mx, my)
            when (viewMode) {
                ViewMode.MAP -> drawMapPanel(ctx, field_22793, mx, my)
                ViewMode.MY_CLAIMS -> drawMyClaimsPanel(ctx, field_22793, mx, my)
            }
            if (popup != PopupType.NONE) drawPopup(ctx, field_22793, mx, my)
        }
    }

    // Posicao e tamanho do popup aberto: [x, y, w, h]
    private fun popupBounds(): IntArray = when (popup) {
        // Centred inside the panel: with gW 664 the 240 px box starts at gx + 212.
        PopupType.TEXT_INPUT -> intArrayOf(gx + (gW - 240) / 2, gy + (gH - 96) / 2, 240, 96)
        PopupType.CONFIRM -> intArrayOf(gx + (gW - 240) / 2, gy + (gH - 96) / 2, 240, 96)
        PopupType.RANK_PICKER -> intArrayOf(gx + (gW - 220) / 2, gy + (gH - 196) / 2, 220, 196)
        // With no popup the bounds are an empty rectangle at the origin.
        PopupType.NONE -> intArrayOf(0, 0, 0, 0)
    }

    /**
     * Layout here must match handlePopupClick exactly, since that method hit-tests the same
     * offsets.
     */
    private fun drawPopup(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Dim overlay
        ctx.method_25294(gx + 4, gy + 4, gx + gW - 4, gy + gH - 4, ClaimUi.c(0, 0, 0, 130))
        val (px, py, pw, ph) = popupBounds()
        when (popup) {
            PopupType.TEXT_INPUT -> {
                ClaimUi.drawCardPalco(ctx, px, py, pw, ph, accent = ClaimUi.GRAMA)
                ClaimUi.drawTextoCentrado(ctx, tr, popupTitle, px + pw / 2, py + 12, ClaimUi.GRAMA_CLARA)
                ClaimUi.drawCard(ctx, px + 14, py + 30, pw - 28, 18)
                // The input is cut to fit 48 px less than the popup width, and the caret is placed
                // after the cut text.
                val shown = ClaimUi.truncateKit(tr, popupInput, pw - 48)
                ClaimUi.drawTexto(ctx, tr, shown, px + 20, py + 35, ClaimUi.TEXT_PRIMARY)
                // Caret is shown for the first 500 ms of each wall-clock second.
                val blink = System.currentTimeMillis() % 1000 < 500
                if (blink) {
                    val cx = px + 21 + ClaimUi.larguraTexto(tr, shown)
                    ctx.method_25294(cx, py + 33, cx + 2, py + 45, ClaimUi.TEXT_PRIMARY)
                }
                // Two buttons with 14 px side margins and a 6 px gap: pw 240 gives bw 103, so
                // Confirm spans 14..117 and Cancel 123..226.
                val bw = (pw - 34) / 2
                ClaimUi.drawActionButton(ctx, tr, px + 14, py + ph - 28, bw, 20, "Confirmar", mx, my, ClaimUi.ESMERALDA)
                ClaimUi.drawActionButton(ctx, tr, px + pw - 14 - bw, py + ph - 28, bw, 20, "Cancelar", mx, my, ClaimUi.TEXT_MUTED)
            }
            PopupType.CONFIRM -> {
                // CONFIRM usa cor vermelha fixa
                ClaimUi.drawCardPalco(ctx, px, py, pw, ph, accent = ClaimUi.VERMELHO)
                ClaimUi.drawTextoCentrado(ctx, tr, ClaimUi.truncateKit(tr, confirmText, pw - 20), px + pw / 2, py + 16, ClaimUi.TEXT_PRIMARY)
                ClaimUi.drawTextoCentrado(ctx, tr, "Ação irreversível.", px + pw / 2, py + 32, ClaimUi.TEXT_DIM)
                val bw = (pw - 34) / 2
                ClaimUi.drawActionButton(ctx, tr, px + 14, py + ph - 28, bw, 20, "Confirmar", mx, my, ClaimUi.VERMELHO)
                ClaimUi.drawActionButton(ctx, tr, px + pw - 14 - bw, py + ph - 28, bw, 20, "Cancelar", mx, my, ClaimUi.TEXT_MUTED)
            }
            PopupType.RANK_PICKER -> {
                ClaimUi.drawCardPalco(ctx, px, py, pw, ph, accent = ClaimUi.AGUA)
                ClaimUi.drawTextoCentrado(ctx, tr, ClaimUi.truncateKit(tr, "CARGO: $rankTargetName", pw - 20), px + pw / 2, py + 10, ClaimUi.AGUA_CLARA)
                RANKS.forEachIndexed { i, rank ->
                    val ry = py + 26 + i * 22
                    ClaimUi.drawActionButton(ctx, tr, px + 12, ry, pw - 24, 18, rankLabel(rank), mx, my, rankColor(rank))
                }
                ClaimUi.drawActionButton(ctx, tr, px + 12, py + ph - 26, pw - 24, 18, "Cancelar", mx, my, ClaimUi.TEXT_MUTED)
            }
            PopupType.NONE -> {}
        }
    }

    /**
     * Returns true on every path, so a press anywhere while a popup is open, even outside its box,
     * is consumed and leaves the popup open.
     */
    private fun handlePopupClick(mx: Int, my: Int): Boolean {
        val (px, py, pw, ph) = popupBounds()
        when (popup) {
            PopupType.TEXT_INPUT -> {
                val bw = (pw - 34) / 2
                // The 20 px band from ph - 28 to ph - 8 matches the button height drawn at py + ph
                // - 28.
                if (my in (py + ph - 28) until (py + ph - 8)) {
                    if (mx in (px + 14) until (px + 14 + bw)) { submitInput(); return true }
                    if (mx in (px + pw - 14 - bw) until (px + pw - 14)) { popup = PopupType.NONE; ClaimUi.playClick(); return true }
                }
            }
            PopupType.CONFIRM -> {
                val bw = (pw - 34) / 2
                if (my in (py + ph - 28) until (py + ph - 8)) {
                    // The stored action runs first, then the popup closes.
                    if (mx in (px + 14) until (px + 14 + bw)) { confirmAction?.run(); popup = PopupType.NONE; ClaimUi.playClick(); return true }
                    if (mx in (px + pw - 14 - bw) until (px + pw - 14)) { popup = PopupType.NONE; ClaimUi.playClick(); return true }
                }
            }
            PopupType.RANK_PICKER -> {
                RANKS.forEachIndexed { i, rank ->
                    val ry = py + 26 + i * 22
                    if (mx in (px + 12) until (px + pw - 12) && my in ry until (ry + 18)) {
                        // With no loaded claim detail nothing is sent and the popup stays open,
                        // but the press is still consumed.
                        ClaimMapData.claimDetail?.claimId?.let {
                            ClientPlayNetworking.send(SetClaimMemberRankPayload(it, rankTargetUuid, rank))
                            popup = PopupType.NONE; ClaimUi.playClick(); return true
                        }
                        return true
                    }
                }
                if (mx in (px + 12) until (px + pw - 12) && my in (py + ph - 26) until (py + ph - 8)) {
                    popup = PopupType.NONE; ClaimUi.playClick(); return true
                }
            }
            PopupType.NONE -> {}
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Mouse vira espaco local; bounds checks abaixo usam mx/my locais.
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()
        // POPUPS
        if (popup != PopupType.NONE) return handlePopupClick(mx, my)

        // TABS
        val tabs = headerTabRects(field_22793)
        // Tabs sit in the band 16..32 px below the panel top; each rect is [x, y, w, h], index 0
        // for the map and 1 for the list.
        if (my in (gy + 16) until (gy + 32)) {
            if (mx in tabs[0][0] until (tabs[0][0] + tabs[0][2])) { ClaimUi.playClick(); viewMode = ViewMode.MAP; return true }
            if (mx in tabs[1][0] until (tabs[1][0] + tabs[1][2])) { ClaimUi.playClick(); viewMode = ViewMode.MY_CLAIMS; return true }
        }

        return when (viewMode) {
            ViewMode.MAP -> handleMapClick(mx, my, mouseX, mouseY, button)
            ViewMode.MY_CLAIMS -> {
                // Footer ids "comprar" and "atualizar" send packets; any other id closes the
                // screen.
                for ((id, r) in listFooterRects()) {
                    if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) {
                        ClaimUi.playClick(); when (id) {
                            "comprar" -> ClientPlayNetworking.send(OpenBlockShopPayload)
                            "atualizar" -> {
                                // Manda refresh dos dados de claims.
                                ClientPlayNetworking.send(RequestRefreshPayload)
                                // Re-pede o mapa do chunk onde o player tá atualmente.
                                field_22787?.field_1724?.method_31476()?.let { pos ->
                                    ClientPlayNetworking.send(RequestChunkMapPayload(pos.field_9181, pos.field_9180, 20))
                                }
                            }
                            else -> method_25419()
                        }
                        return true
                    }
                }
                // A left press in the list only starts a drag and remembers the row under the
                // cursor; the selection toggle waits for release and is dropped if the drag moved.
                if (button == 0 && isClaimListArea(mx, my)) {
                    listDragging = true; listDragMoved = false
                    listDragStartY = tf.localY(mouseY)
                    pendingClaimClickId = claimListAt(my)?.id
                    return true
                }
                // Presses outside footer and list fall through to the base screen's result.
                super.method_25402(mouseX, mouseY, button)
            }
        }
    }

    /**
     * Order matters: footer buttons, then the detail panel, then filters, then the map canvas, so
     * the first matching area consumes the press.
     */
    private fun handleMapClick(mx: Int, my: Int, mouseX: Double, mouseY: Double, button: Int): Boolean {
        // MAP FOOTER
        for ((id, r) in mapFooterRects()) {
            if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) {
                ClaimUi.playClick(); when (id) {
                    "fechar" -> method_25419()
                    "centralizar" -> { panX = 0.0; panZ = 0.0 }
                    "mais" -> chunkSz = (chunkSz + 4).coerceIn(8, 48)
                    "menos" -> chunkSz = (chunkSz - 4).coerceIn(8, 48)
                    "mover" -> moverMode = !moverMode
                    "fecharpainel" -> showDetailPanel = false
                    "confirm" -> confirmEdit()
                    "canceledit" -> cancelEdit()
                }
                return true
            }
        }

        // Area do painel de detalhe -> inicia drag de rolagem do painel
        if (button == 0 && showDetailPanel) {
            // With the panel open, a left press in the 207 px strip from sideX starts a panel
            // scroll drag and is checked before the filter buttons.
            if (mx in sideX until sideX + 207 && my in sideY until (sideY + sideH)) {
                detailDragging = true; detailDragMoved = false
                detailDragStartY = tf.localY(mouseY); detailDragRemainder = 0.0
                return true
            }
        }

        // Filter buttons
        for ((filter, _, r) in filterRects(field_22793)) {
            if (mx in r[0] until (r[0] + r[2]) && my in r[1] until (r[1] + r[3])) {
                ClaimUi.playClick(); mapFilter = filter; return true
            }
        }

        // MAP CANVAS -> inicia drag do mapa (pan). O click de block-info fica pendente e
        // e disparado no release se nao virar drag.
        if (mx in mapLeft..mapRight && my in mapTop..mapBottom) {
            mapDragging = true; mapDragMoved = false
            mapDragStartX = tf.localX(mouseX); mapDragStartY = tf.localY(mouseY)
            panStartX = panX; panStartZ = panZ
            // When the button is 1, when class_437.method_25442() is true or in move mode no block
            // click is stored, so the press can only pan.
            if (button != 1 && !class_437.method_25442() && !moverMode) {
                // The block under the cursor is computed now from the current pan and zoom and is
                // only sent on release.
                pendingBlockX = screenToBlockX(mx); pendingBlockZ = screenToBlockZ(my)
            } else {
                pendingBlockX = Int.MIN_VALUE; pendingBlockZ = Int.MIN_VALUE
            }
            return true // nao delega ao super; o release resolve ou como click ou como drag
        }
        // Fora das areas: delega ao super
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Only one drag kind is served per event, checked in the order list, detail panel, map.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Converte pra coordenada local e trabalha com deltas locais.
        val curYL = tf.localY(mouseY)
        if (listDragging) {
            val startYL = listDragStartY
            val dyL = curYL - startYL
            // Up to 4 local px of movement still counts as a click on release.
            if (!listDragMoved && kotlin.math.abs(dyL) > 4) listDragMoved = true
            // Only whole 50 px rows are applied: a 120 px downward drag gives 2, lowers the scroll
            // by 2 and moves the start 100 px so the 20 px left over carries forward.
            val rows = (dyL / 50.0).toInt()
            if (listDragMoved && rows != 0) {
                listScroll = (listScroll - rows).coerceIn(0, maxClaimListScroll())
                listDragStartY = startYL + rows * 50.0
            }
            return true
        }
        // Drag do painel de detalhe
        if (detailDragging) {
            val startYL = detailDragStartY
            // Unlike the list, the start is reset every event, so dyL is the delta since the
            // previous drag event.
            detailDragStartY = curYL
            val dyL = curYL - startYL
            // Threshold de 3px na escala de tela.
            if (!detailDragMoved && kotlin.math.abs(dyL * tf.escala) > 3) detailDragMoved = true
            if (detailDragMoved) {
                // Converte pixels arrastados em linhas de rolagem.
                val effPx = ClaimUi.proteinsEffectivePx()
                // Divide pela escala e soma a sobra do drag anterior.
                val totalDelta = detailDragRemainder + dyL / tf.escala
                // With scale 1 and effPx 10, a 25 px drag gives 2 lines and leaves 5; a further 7
                // px makes 12, giving 1 line and leaving 2. The Kotlin remainder keeps the sign of
                // totalDelta, so upward drags carry negative sub-line amounts.
                val linhas = (totalDelta / effPx).toInt()
                // A downward drag lowers the shared scroll line; an upward drag raises it.
                ClaimUi.proteinsScrollLine -= linhas
                // Limita a rolagem em 0.
                if (ClaimUi.proteinsScrollLine < 0) ClaimUi.proteinsScrollLine = 0
                detailDragRemainder = (totalDelta % effPx) * tf.escala
            }
            return true
        }
        if (mapDragging) {
            // Pan pelo deslocamento local desde o inicio do drag.
            val curXL = tf.localX(mouseX)
            val startXL = mapDragStartX
            val startYL = mapDragStartY
            // More than 2 local px on either axis marks the drag as moved, which cancels the
            // pending block click.
            val moved = kotlin.math.abs(curXL - startXL) > 2 || kotlin.math.abs(curYL - startYL) > 2
            if (moved) mapDragMoved = true
            // Pan is set from the values saved at press time, not added up: a 40 px rightward drag
            // at chunkSz 20 sets panX to panStartX - 2.
            panX = panStartX - (curXL - startXL) / chunkSz.toDouble()
            panZ = panStartZ - (curYL - startYL) / chunkSz.toDouble()
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        var handled = when (button) {
            // Only buttons 0 and 1 end a map drag; button 1 also clears the moved flag, though it
            // never stores a pending block.
            0 -> if (mapDragging) { mapDragging = false; true } else false
            1 -> if (mapDragging) { mapDragging = false; mapDragMoved = false; true } else false
            else -> false
        }
        if (listDragging) {
            // Click numa linha sem arrastar a lista alterna a selecao do claim.
            if (!listDragMoved) {
                pendingClaimClickId?.let { toggleSelectClaim(it) }
            }
            listDragging = false; listDragMoved = false; pendingClaimClickId = null
            handled = true
        }
        // Fim do drag do painel de detalhe: so reseta o estado.
        if (detailDragging) {
            detailDragging = false; detailDragMoved = false; detailDragRemainder = 0.0
            handled = true
        }
        // Click sem drag no mapa pede info do bloco pendente.
        if (pendingBlockX != Int.MIN_VALUE || pendingBlockZ != Int.MIN_VALUE) {
            if (!mapDragMoved) {
                val bx = pendingBlockX
                val bz = pendingBlockZ
                // Only the X sentinel is tested; both coordinates are always set together.
                if (bx != Int.MIN_VALUE) {
                    ClientPlayNetworking.send(RequestBlockInfoPayload(bx, bz))
                    ClaimUi.playClick()
                }
            }
            pendingBlockX = Int.MIN_VALUE; pendingBlockZ = Int.MIN_VALUE
            handled = true
        }
        if (handled) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        if (viewMode == ViewMode.MAP) {
            // Each wheel event changes zoom by 3 whatever its size or pointer position, clamped to
            // 8..48, so 47 plus 3 gives 48.
            chunkSz = (chunkSz + if (vAmt > 0) 3 else -3).coerceIn(8, 48); return true
        }
        if (viewMode == ViewMode.MY_CLAIMS) {
            if (isClaimListArea(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt())) {
                // hAmt = scroll horizontal (shift+wheel); vAmt = scroll vertical (wheel puro).
                // Scroll predominantemente horizontal vai pro HoverClip; vertical rola a lista.
                if (hAmt != 0.0 && kotlin.math.abs(hAmt) > kotlin.math.abs(vAmt)) {
                    dev.breed.client.HoverClip.handleScroll(hAmt)
                } else {
                    listScroll = (listScroll - if (vAmt > 0) 1 else -1).coerceIn(0, maxClaimListScroll())
                }
                return true
            }
            return false // MY_CLAIMS mas fora da lista: NAO deixa scroll bubble pro mapa atras
        }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    /**
     * Passes null to method_1507, then clears ClaimMapData so the next open waits for fresh server
     * data.
     */
    override fun method_25419() { field_22787?.method_1507(null); ClaimMapData.clear() }

    /**
     * Delegates unchanged to ClaimUi.drawTextoCentrado.
     */
    private fun drawTextoCentrado(ctx: class_332, tr: class_327, text: String, cx: Int, y: Int, color: Int) {
        ClaimUi.drawTextoCentrado(ctx, tr, text, cx, y, color)
    }
}
