/*
 * Client-side screen that draws a territory map of land claims, or a list of the player's own
 * claims, on a fixed 664×424 canvas that CanvasTransform scales to the real window. Setup reads
 * the player's current chunk, then sends a chunk-map request covering MAP_RADIUS chunks around it
 * and a refresh request. Each frame it recomputes the transform and maps the mouse into canvas
 * coordinates. It refreshes the player chunk and lets ClaimTerrainCache process its budget, then
 * draws panel, header and the content for viewMode, with tooltip, popup and toast drawn last so
 * they sit on top. Map pixels come from the player chunk plus panX/panZ and chunkSz, and closing
 * releases the viewport texture.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.RequestChunkMapPayload
import com.veldanix.claim.common.RequestRefreshPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(ClaimUi.kit("Claims")) {

    /**
     * Converts between the real window size and the fixed CANVAS_W×CANVAS_H canvas; compute must
     * run before localX/localY or begin, so both setup and render call it first.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    private val gx get() = GX
    private val gy get() = GY
    private val gW get() = GW
    private val gH get() = GH


    private val mapPX get() = gx + 15
    private val mapPY get() = gy + 40
    /**
     * Shrinks to 395 when the detail panel is open, so the side panel fits at sideX = mapPX + 403;
     * with gx = 12 that is x = 430, and its width of 207 ends at 637, inside the panel edge at
     * 652.
     */
    private val mapPW: Int get() = if (showDetailPanel) 395 else gW - 30
    private val mapPH get() = 283


    private val mapLeft get() = mapPX + 5
    private val mapTop get() = mapPY + 5
    private val mapRight get() = mapPX + mapPW - 5
    private val mapBottom get() = mapPY + mapPH - 5
    /**
     * With the full-width map (gW − 30 = 610) this gives mapW = 600 and mapH = 273; coerceAtLeast
     * keeps both at 1 or more.
     */
    private val mapW get() = (mapRight - mapLeft).coerceAtLeast(1)
    private val mapH get() = (mapBottom - mapTop).coerceAtLeast(1)


    private val sideX get() = mapPX + 395 + 8
    private val sideY get() = mapPY
    private val sideH get() = mapPH


    private enum class ViewMode { MAP, MY_CLAIMS }
    private var viewMode = ViewMode.MAP


    private enum class DetailTab { INFO, PERMS, MEMBERS, SETTINGS, ADMIN }
    private var activeDetailTab = DetailTab.INFO

    private enum class MapFilter { ALL, MINE, MY_CLAN, OTHER_CLANS, ADMIN }
    private var mapFilter = MapFilter.ALL

    private var showDetailPanel = false
    private var detailScroll = 0
    /**
     * Starts as one of the names in RANKS.
     */
    private var selectedRank = "BUILDER"

    private var listScroll = 0

    private var listDragging = false
    private var listDragMoved = false
    private var listDragStartY = 0.0
    private var pendingClaimClickId: UUID? = null


    private var detailDragging = false
    private var detailDragMoved = false
    private var detailDragStartY = 0.0
    private var detailDragRemainder = 0.0

    /**
     * Pixels drawn per chunk, starting at CS_DEFAULT = 20.
     */
    private var chunkSz = CS_DEFAULT
    private var playerCX = 0; private var playerCZ = 0
    /**
     * View offset from the player's chunk, measured in chunks; it can be fractional, so the map
     * pans smoothly.
     */
    private var panX = 0.0; private var panZ = 0.0
    private var mapDragging = false
    private var mapDragMoved = false
    private var mapDragStartX = 0.0
    private var mapDragStartY = 0.0
    private var panStartX = 0.0
    private var panStartZ = 0.0


    /**
     * Start at Int.MIN_VALUE rather than 0, so 0 stays an ordinary block coordinate.
     */
    private var pendingBlockX: Int = Int.MIN_VALUE
    private var pendingBlockZ: Int = Int.MIN_VALUE
    private var moverMode = false

    private var selClaimId: String? = null

    /**
     * Starts at Long.MIN_VALUE instead of a normal version number while the cache is still empty.
     */
    private var rectCacheVersion: Long = Long.MIN_VALUE
    private var claimRectCache: List<ClaimRect> = emptyList()

    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }
    private enum class InputPurpose {
        RENAME_CLAIM, ADD_MEMBER, BAN_MEMBER, ADMIN_SEARCH, TRANSFER_OWNER
    }
    private var popup = PopupType.NONE
    private var inputPurpose = InputPurpose.ADD_MEMBER
    private var popupTitle  = ""
    private var popupInput  = ""
    private var confirmText = ""

    private var confirmAction: Runnable? = null

    private var rankTargetUuid = ""
    private var rankTargetName = ""

    private var toastMsg = ""
    private var toastOk  = false
    private var toastTicks = 0

    private var tooltip: List<String>? = null
    private var tooltipX = 0
    private var tooltipY = 0

    private var terrainLoading = false

    private enum class EditMode { NONE, RESIZE, SUBDIVISION }
    private var editMode = EditMode.NONE
    private var editClaimId = ""

    private var editAnchorCX: Int? = null

    private var editAnchorCZ: Int? = null

    private var editHoverCX = 0

    private var editHoverCZ = 0

    private var vpTexture: class_1043? = null
    private var vpTexId: class_2960? = null
    /**
     * Reset to Long.MIN_VALUE together with the texture fields when the screen closes.
     */
    private var vpHash = Long.MIN_VALUE

    private val listX get() = gx + 15
    private val listY get() = gy + 40
    private val listW get() = gW - 30
    private val listH get() = 283

    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
        // If the client, player or chunk position is null, the previous playerCX/playerCZ are
        // kept, which are 0, 0 on first open.
        field_22787?.field_1724?.method_31476()?.let { playerCX = it.field_9181; playerCZ = it.field_9180 }
        ClientPlayNetworking.send(RequestChunkMapPayload(playerCX,playerCZ, MAP_RADIUS))
        ClientPlayNetworking.send(RequestRefreshPayload)
    }

    override fun method_25421(): Boolean = false


    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {} // draws no background

    override fun method_25419() {
        // The texture is destroyed through the client's texture manager before the references are
        // dropped, so no registered texture outlives the screen.
        vpTexId?.let { field_22787?.field_1764?.method_4615(it) }
        vpTexture = null; vpTexId = null; vpHash = Long.MIN_VALUE
        super.method_25419()
    }



    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        // Every hit test below uses these canvas coordinates, not the raw window coordinates.
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()
        val tr = field_22793
        field_22787?.field_1724?.method_31476()?.let { playerCX = it.field_9181; playerCZ = it.field_9180 }
        ClaimTerrainCache.processBudget()
        // Cleared every frame, so only what this frame's draw calls set gets shown.
        tooltip = null; terrainLoading = false
        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)
        tf.begin(ctx)
        ClaimUi.drawMainPanel(ctx, gx,gy,gW,gH); ClaimUi.drawDecos(ctx, gx,gy,gW)
        ClaimUi.drawPlaca(ctx, tr, if (viewMode==ViewMode.MAP) "CLAIMS" else "MINHAS CLAIMS", gx+gW/2, gy-7)
        drawHeader(ctx, tr, mx, my)
        when (viewMode) {
            ViewMode.MAP -> { drawMap(ctx, tr, mx, my); if (showDetailPanel) drawSidePanel(ctx, tr, mx, my); drawMapFooter(ctx, tr, mx, my) }
            ViewMode.MY_CLAIMS -> drawClaimsList(ctx, tr, mx, my)
        }
        tooltip?.let { drawTooltipKit(ctx, tr, it, tooltipX, tooltipY) }
        if (popup != PopupType.NONE) drawPopup(ctx, tr, mx, my)
        // Counts down once per rendered frame, so a toast lasts a number of frames, not a fixed
        // time.
        if (toastTicks > 0) { toastTicks--; drawToast(ctx, tr) }
        tf.end(ctx)
    }

    /**
     * Tabs are text width + 16 wide with a 6 px gap, centred as a pair; if the widths were 40 and
     * 94, bx would start at 12 + (640 − 140) / 2 = 262 and the second tab at 308, both at y = 50
     * and 16 high.
     */
    private fun headerTabRects(tr: class_327): Array<IntArray> {
        val w0 = ClaimUi.larguraTexto(tr, "MAPA") + 16
        val w1 = ClaimUi.larguraTexto(tr, "MINHAS CLAIMS") + 16
        var bx = gx + (gW - (w0 + 6 + w1)) / 2
        return Array(2) { i ->
            val w = if (i == 0) w0 else w1
            intArrayOf(bx, gy + 16, w, 16).also { bx += w + 6 }
        }
    }

    private fun drawHeader(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        ClaimUi.drawTexto(ctx, tr, if (viewMode==ViewMode.MAP) "MAPA DO TERRIT\u00d3RIO" else "SEUS TERRENOS", gx+15, gy+22, ClaimUi.TEXT_DIM)
        val rects = headerTabRects(tr)
        val labels = arrayOf("Mapa", "Minhas Claims"); val modes = arrayOf(ViewMode.MAP, ViewMode.MY_CLAIMS)
        for (i in 0..1) {
            val sel = viewMode == modes[i]
            // The selected tab gets mouse −1, so it never shows a hover state.
            ClaimUi.drawActionButton(ctx, tr, rects[i][0], rects[i][1], rects[i][2], rects[i][3], labels[i], if (sel) -1 else mx, if (sel) -1 else my, if (sel) ClaimUi.GRAMA_CLARA else ClaimUi.TEXT_MUTED)
            if (sel) ClaimUi.drawBorda(ctx, rects[i][0], rects[i][1], rects[i][2], rects[i][3], ClaimUi.HOVER_AZUL)
        }
        val total = ClaimMapData.defaultBlocks + ClaimMapData.bonusBlocks
        val stats = "${ClaimUi.fmtNum(ClaimMapData.usedBlocks)}/${ClaimUi.fmtNum(total)} BL"
        // The pill is at least 80 wide and right-aligned 15 px inside the panel edge.
        val w = maxOf(80, ClaimUi.larguraTexto(tr, stats) + 16)
        ClaimUi.drawPill(ctx, tr, gx + gW - 15 - w, gy + 16, w, 16, stats, ClaimUi.DOURADO)
    }

    /**
     * Block coordinate / 16 gives chunks; subtracting the view-centre chunk and adding half the
     * map width in chunks puts the centre mid-map. With chunkSz 20, mapW 600, player chunk 0 and
     * no pan, bx = 0 gives mapLeft + (0 − 0 + 15) × 20 = mapLeft + 300.
     */
    private fun blockToScreenX(bx: Int) = mapLeft + ((bx / 16.0 - (playerCX + panX) + mapW / (2.0 * chunkSz)) * chunkSz).toInt()
    private fun blockToScreenZ(bz: Int) = mapTop + ((bz / 16.0 - (playerCZ + panZ) + mapH / (2.0 * chunkSz)) * chunkSz).toInt()
    /**
     * Inverse of blockToScreenX, using floor so negative coordinates round down; sx = mapLeft +
     * 300 in the same example gives (15 + 0 − 15) × 16 = 0.
     */
    private fun screenToBlockX(sx: Int) =
        Math.floor(((sx.toDouble() - mapLeft) / chunkSz + (playerCX + panX) - mapW / (2.0 * chunkSz)) * 16.0).toInt()
    private fun screenToBlockZ(sy: Int) =
        Math.floor(((sy.toDouble() - mapTop)  / chunkSz + (playerCZ + panZ) - mapH / (2.0 * chunkSz)) * 16.0).toInt()

    @Environment(EnvType.CLIENT)
    private class Acao(val id: String, val x: Int, val y: Int, val w: Int, val h: Int, val label: String, val cor: Int)

    @Environment(EnvType.CLIENT)
    class ClaimRect(
        val id: String, val state: Int, val entry: ChunkMapEntry,
        val minX: Int, val minZ: Int, val maxX: Int, val maxZ: Int
    ) {
        // Bounds are inclusive, so minX 0..maxX 15 is 16 blocks wide and a 16×16 claim has area
        // 256; the product is taken in Long, so it cannot overflow for large claims.
        val area: Long get() = (maxX - minX + 1).toLong() * (maxZ - minZ + 1)
        fun contains(bx: Int, bz: Int) = bx in minX..maxX && bz in minZ..maxZ
    }


    companion object {
        private const val CANVAS_W   = 664
        private const val CANVAS_H   = 424
        private const val GX         = 12
        private const val GY         = 34
        private const val GW         = 640
        private const val GH         = 380
        private const val MAP_RADIUS = 20
        private const val CS_DEFAULT = 20
        private const val CS_MIN     = 8
        private const val CS_MAX     = 48
        private const val LIST_CARD_H = 44
        /**
         * Vertical step between list cards: 44 px card plus 6 px gap = 50.
         */
        private const val LIST_STRIDE = LIST_CARD_H + 6
        private const val SIDE_W     = 207

        private val RANKS = listOf("MANAGER", "BUILDER", "CONTAINER", "ACCESSOR", "RESIDENT", "BANNED")
    }
}
