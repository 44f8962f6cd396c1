/*
 * Draws a pannable, zoomable top-down map of claims: terrain for the visible chunks is painted
 * into one cached texture, and claim rectangles, an edit selection, the player marker, a tooltip
 * and a legend are drawn over it. drawMap runs each frame. It works out the visible chunk range
 * from the player chunk, the pan and the chunkSz zoom, and calls buildViewport only when
 * viewportHash changes. Claim rectangles come from visibleClaimRects, which is cached against
 * ClaimMapData.mapDataVersion. claimAtBlock hit-tests that sorted list front to back, and drawMap
 * paints it back to front, so the claim picked under the mouse is the one painted on top.
 */
package com.veldanix.claim.client

import com.veldanix.breed.client.CanvasTransform
import com.veldanix.claim.common.ChunkMapEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Holds the view state (zoom, pan, selection, popup and edit modes) and two caches that drawMap
 * reuses between frames: the claim-rectangle list and the viewport texture.
 */
@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(class_2561.method_43470("Claim")) {

    /**
     * Any value other than NONE stops drawMap from computing the hovered block, hovered claim and
     * tooltip.
     */
    @Environment(EnvType.CLIENT)
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }

    /**
     * When this is not NONE and both edit anchors are set, drawMap draws the selection; RESIZE and
     * SUBDIVISION only change the status label.
     */
    @Environment(EnvType.CLIENT)
    private enum class EditMode { NONE, RESIZE, SUBDIVISION }

    /**
     * Built with 664 by 424; drawMap uses it for mapPY, mapPH and the scissor clip.
     */
    private val tf = CanvasTransform(664, 424)

    private val mapPX = 6
    /**
     * Keeps the top of the map at 40 pixels or lower, whatever tf.ty(36) returns.
     */
    private val mapPY = tf.ty(36).coerceAtLeast(40)
    /**
     * This is a getter, so it is re-read from field_22790 on every access and leaves tf.ts(16)
     * pixels below the map.
     */
    private val mapPH: Int get() = field_22790 - mapPY - tf.ts(16)
    private var mapFilter = MapFilter.ALL

    /**
     * Pixels per chunk edge. Borders thicken at 16 or more, and sub-chunk lines appear at 20 or
     * more.
     */
    private var chunkSz = 24
    private var playerCX = 0; private var playerCZ = 0
    /**
     * Pan is in chunks and may be fractional; it is added to the player chunk to get the view
     * centre.
     */
    private var panX = 0.0; private var panZ = 0.0
    private var mapDragging = false

    /**
     * Compared with ClaimRect.id to draw an extra outline around the selected claim.
     */
    private var selClaimId: String? = null

    private var rectCacheVersion = -1L
    private var claimRectCache: List<ClaimRect> = emptyList()

    // Rebuilds one rectangle per claim whenever the map data version changes.
    private fun visibleClaimRects(): List<ClaimRect> {
        val version = ClaimMapData.mapDataVersion
        // The version check makes repeated calls within a frame (drawMap, claimAtBlock) return the
        // same list without rebuilding it.
        if (rectCacheVersion == version) return claimRectCache
        rectCacheVersion = version

        val porClaim = HashMap<String, ChunkMapEntry>(64)
        val bbox = HashMap<String, IntArray>(64)
        for (e in ClaimMapData.mapEntries) {
            // Entries with no claim id or a non-positive state are left out of both the rectangle
            // list and the bounding boxes.
            if (e.claimId.isEmpty() || e.state <= 0) continue
            // The first entry seen for a claim supplies its state, its entry and any explicit
            // bounds.
            porClaim.putIfAbsent(e.claimId, e)
            // Starting at the extreme values makes the first chunk of each claim set all four
            // bounds.
            val b = bbox.getOrPut(e.claimId) { intArrayOf(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE) }
            b[0] = minOf(b[0], e.chunkX); b[1] = minOf(b[1], e.chunkZ)
            b[2] = maxOf(b[2], e.chunkX); b[3] = maxOf(b[3], e.chunkZ)
        }
        // Entries without explicit block bounds fall back to the bounding box of their chunks.
        claimRectCache = porClaim.map { (id, e) ->
            val temRect = e.minX != 0 || e.minZ != 0 || e.maxX != 0 || e.maxZ != 0
            if (temRect) ClaimRect(id, e.state, e, e.minX, e.minZ, e.maxX, e.maxZ)
            else {
                val b = bbox[id]!!
                // Chunk bounds become inclusive block bounds; chunks 2..3 give blocks 32..63.
                ClaimRect(id, e.state, e, b[0] shl 4, b[1] shl 4, (b[2] shl 4) + 15, (b[3] shl 4) + 15)
            }
        }.sortedWith(ClaimMapScreenVisibleClaimRectsInlinedSortedByClosure<ClaimRect>())
        return claimRectCache
    }

    /**
     * Returns the first match in sorted order, which drawMap paints last and so on top.
     */
    private fun claimAtBlock(bx: Int, bz: Int): ClaimRect? =
        visibleClaimRects().firstOrNull { shouldShowState(it.state) && it.contains(bx, bz) }

    private var popup      = PopupType.NONE
    private var tooltip: List<String>? = null
    private var tooltipX = 0; private var tooltipY = 0
    private var terrainLoading = false

    private var editMode:       EditMode = EditMode.NONE
    private var editAnchorCX:   Int?     = null
    private var editAnchorCZ:   Int?     = null
    private var editHoverCX:    Int      = 0
    private var editHoverCZ:    Int      = 0

    private var vpTexture: class_1043? = null
    private var vpTexId:   class_2960? = null
    /**
     * The sentinel that drawMap compares against viewportHash before deciding to rebuild the
     * texture.
     */
    private var vpHash:    Long        = Long.MIN_VALUE

    private fun drawMap(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        ClaimUi.drawCardPalco(ctx, mapPX, mapPY, getMapPW(), mapPH, borda = ClaimUi.GRAMA)

        val ml = getMapLeft(); val mt = getMapTop()
        val mr = getMapRight(); val mb = getMapBottom()
        val w  = getMapW();     val h  = getMapH()

        tf.scissor(ctx, ml, mt, mr, mb)
        val centerX = playerCX + panX
        val centerZ = playerCZ + panZ
        // Half the view measured in chunks; a 480-pixel width at 24 px per chunk gives 10.
        val halfX = w / (2.0 * chunkSz)
        val halfZ = h / (2.0 * chunkSz)
        // The extra chunk on each side covers chunks that are only partly visible at the edges.
        val minCX = (centerX - halfX).toInt() - 1
        val maxCX = (centerX + halfX).toInt() + 1
        val minCZ = (centerZ - halfZ).toInt() - 1
        val maxCZ = (centerZ + halfZ).toInt() + 1
        val hash = viewportHash(centerX, centerZ, w, h)
        if (hash != vpHash) { buildViewport(w, h, centerX, centerZ, halfX, halfZ, minCX, maxCX, minCZ, maxCZ); vpHash = hash }
        vpTexId?.let { ctx.method_25290(it, ml, mt, 0f, 0f, w, h, w, h) }

        var hovClaim: ClaimRect? = null
        var hovBX = Int.MIN_VALUE; var hovBZ = Int.MIN_VALUE
        // The hover is tested only inside the map area and while the map is not being dragged and
        // no popup is open.
        if (!mapDragging && popup == PopupType.NONE && mx in ml..mr && my in mt..mb) {
            hovBX = screenToBlockX(mx); hovBZ = screenToBlockZ(my)
            hovClaim = claimAtBlock(hovBX, hovBZ)
        }

        // Borders are 2 px when a chunk is at least 16 px wide, otherwise 1 px.
        val t = if (chunkSz >= 16) 2 else 1
        val rects = visibleClaimRects()
        // Painting in reverse order puts earlier list entries on top, matching the pick order of
        // claimAtBlock.
        for (i in rects.indices.reversed()) {
            val c = rects[i]
            if (!shouldShowState(c.state)) continue
            val x1 = blockToScreenX(c.minX);     val y1 = blockToScreenZ(c.minZ)
            // maxX and maxZ are inclusive, so adding 1 makes the rectangle cover the last block.
            val x2 = blockToScreenX(c.maxX + 1); val y2 = blockToScreenZ(c.maxZ + 1)
            // Skips rectangles that lie entirely outside the map area.
            if (x2 < ml || x1 > mr || y2 < mt || y1 > mb) continue
            val subdiv = c.entry.claimType == "SUBDIVISION"
            ctx.method_25294(x1, y1, x2, y2, if (subdiv) ClaimUi.CHUNK_SUBDIV_FILL else fillForState(c.state))
            drawRectBorder(ctx, x1, y1, x2, y2, if (subdiv) ClaimUi.CHUNK_SUBDIV_BORDA else bordaForState(c.state), t)
            // Drawn 1 px outside the claim so it stays visible next to the claim's own border.
            if (c.id == selClaimId) drawRectBorder(ctx, x1 - 1, y1 - 1, x2 + 1, y2 + 1, ClaimUi.CHUNK_SEL_BORDA, 2)
            if (hovClaim === c) ctx.method_25294(x1, y1, x2, y2, ClaimUi.CHUNK_HOVER)
        }

        // Edit selection between the anchor and the hovered cell; a cell spans 4 blocks.
        val anchorCX = editAnchorCX; val anchorCZ = editAnchorCZ
        if (editMode != EditMode.NONE && anchorCX != null && anchorCZ != null) {
            // Cells are scaled to blocks with an exclusive end; anchor 2 and hover 5 give blocks 8
            // to 24, labelled 16X16.
            val (minCX_, minCZ_) = Pair(minOf(anchorCX, editHoverCX) * 4, minOf(anchorCZ, editHoverCZ) * 4)
            val (maxCX_, maxCZ_) = Pair(maxOf(anchorCX, editHoverCX) * 4 + 4, maxOf(anchorCZ, editHoverCZ) * 4 + 4)
            val x1 = blockToScreenX(minCX_); val y1 = blockToScreenZ(minCZ_)
            val x2 = blockToScreenX(maxCX_); val y2 = blockToScreenZ(maxCZ_)
            ctx.method_25294(x1, y1, x2, y2, ClaimUi.CHUNK_EDIT_FILL)
            drawRectBorder(ctx, x1, y1, x2, y2, ClaimUi.GRAMA, 2)
            val cxW = maxCX_ - minCX_; val czW = maxCZ_ - minCZ_
            // The size label is kept inside the map even when the selection runs off the left or
            // top edge.
            ClaimUi.drawTexto(ctx, tr, "${cxW}X${czW}", x1.coerceIn(ml + 2, mr - 40), (y1 - 11).coerceAtLeast(mt + 2), ClaimUi.GRAMA_CLARA)
        }

        field_22787?.field_1724?.method_24515()?.let { pp ->
            val size = maxOf(4, chunkSz / 4)
            // The marker is a quarter chunk wide with a 4 px minimum; at 24 px per chunk it is 6
            // px, centred on the player block.
            val px = blockToScreenX(pp.method_10263()) - size / 2
            val py = blockToScreenZ(pp.method_10260()) - size / 2
            if (px + size >= ml && px <= mr && py + size >= mt && py <= mb) {
                ctx.method_25294(px - 1, py - 1, px + size + 1, py + size + 1, ClaimUi.c(0, 0, 0, 220))
                ctx.method_25294(px, py, px + size, py + size, ClaimUi.c(255, 255, 255, 255))
            }
        }

        if (hovBX != Int.MIN_VALUE) {
            // Outside any claim, the tooltip shows the raw block coordinates.
            tooltip = hovClaim?.let { claimTooltip(it, hovBX, hovBZ) } ?: listOf("Bloco $hovBX, $hovBZ", "Área livre")
            // Keeps the tooltip at least 48 px above the bottom of the map.
            tooltipX = mx + 6; tooltipY = minOf(my + 6, mb - 48)
        }

        ctx.method_44380()

        drawLegend(ctx, tr, ml + 6, mt + 6)
        drawMapFilters(ctx, tr, mx, my)
        ClaimUi.drawTexto(ctx, tr, "ZOOM: ${chunkSz}PX", ml + 6, mb - 14, ClaimUi.TEXT_PRIMARY)

        if (editMode != EditMode.NONE) {
            val label = if (editMode == EditMode.RESIZE) "REDIMENSIONANDO: TOQUE 2 PONTOS" else "NOVA SUBDIVISÃO: TOQUE 2 PONTOS"
            ClaimUi.drawTexto(ctx, tr, label, ml + 6, mb - 26, ClaimUi.GRAMA_CLARA)
        }

        if (terrainLoading) ClaimUi.drawTexto(ctx, tr, "CARREGANDO...", ml + 6, mt + 38, ClaimUi.TEXT_DIM)
    }

    /**
     * Combines every input that changes the texture into one Long: the centre, zoom, size, data
     * and terrain cache versions, and the filter. A change to any of them almost always gives a
     * new value.
     */
    private fun viewportHash(centerX: Double, centerZ: Double, w: Int, h: Int): Long {
        var v = centerX.toRawBits() * 6364136223846793005L
        v = v xor (centerZ.toRawBits() * -4942790177678287413L)
        v = v xor (chunkSz.toLong() shl 32)
        v = v xor (w.toLong() shl 18)
        v = v xor (h.toLong() shl 8)
        v = v xor (ClaimMapData.mapDataVersion shl 48)
        v = v xor (ClaimTerrainCache.cacheVersion.toLong())
        v = v xor (mapFilter.ordinal.toLong() shl 56)
        return v
    }

    // Paints the terrain of the visible chunks into the viewport texture, reusing the image while its size matches.
    private fun buildViewport(
        w: Int, h: Int, centerX: Double, centerZ: Double, halfX: Double, halfZ: Double,
        minCX: Int, maxCX: Int, minCZ: Int, maxCZ: Int
    ) {
        // The existing image is reused only when its size matches the map; otherwise the old
        // texture id is released and a new image is created.
        val img = vpTexture?.method_4525()?.takeIf { it.method_4307() == w && it.method_4323() == h }
            ?: run {
                vpTexId?.let { field_22787!!.field_1764.method_4615(it) }
                vpTexture = null; vpTexId = null; class_1011(w, h, false)
            }
        val gridAbgr = argbToAbgr(ClaimUi.MAPA_GRADE)
        val loadAbgr = argbToAbgr(ClaimUi.MAPA_CARREGANDO)
        var anyLoading = false
        // For chunkSz 24, pixels 6, 12 and 18 of each chunk are marked; the row and column at
        // those pixels are darkened to show sub-chunk lines.
        val subMask = BooleanArray(chunkSz)
        if (chunkSz >= 20) { subMask[chunkSz / 4] = true; subMask[chunkSz / 2] = true; subMask[chunkSz * 3 / 4] = true }
        for (cz in minCZ..maxCZ) for (cx in minCX..maxCX) {
            // Screen offset of the chunk's corner; with centre 10.5, half 10 and cx 1, it is (1 -
            // 10.5 + 10) × 24 = 12.
            val ox = ((cx - centerX + halfX) * chunkSz).toInt(); val oy = ((cz - centerZ + halfZ) * chunkSz).toInt()
            // A null result is painted in the loading colour. Because cacheVersion is part of the
            // hash, the texture can be redrawn once it changes.
            val pixels = ClaimTerrainCache.pixelsOrQueue(cx, cz)
            if (pixels == null) anyLoading = true
            for (py in 0 until chunkSz) { val iy = oy + py; if (iy < 0 || iy >= h) continue
                for (px in 0 until chunkSz) { val ix = ox + px; if (ix < 0 || ix >= w) continue
                    // The first row and column of each chunk form the grid line. Other pixels
                    // sample an 8 by 8 terrain array; at 24 px per chunk each sample covers 3
                    // pixels.
                    val i = if (py == 0 || px == 0) gridAbgr
                    else if (pixels == null) loadAbgr
                    else { var argb = pixels[(py * 8 / chunkSz) * 8 + (px * 8 / chunkSz)]; if (subMask[px] || subMask[py]) argb = darkenArgb(argb); argbToAbgr(argb) }
                    img.method_4305(ix, iy, i)
                }
            }
        }
        terrainLoading = anyLoading
        // A new image is registered once under an id; a reused image is re-uploaded to the
        // existing texture.
        if (vpTexture == null) {
            val tex = class_1043(img); vpTexture = tex
            vpTexId = field_22787!!.field_1764.method_4617("lean_vp", tex)
        } else vpTexture!!.method_4524()
    }

    /**
     * Swaps the red and blue channels, because the image is written in ABGR order.
     */
    private fun argbToAbgr(argb: Int): Int {
        val a = argb ushr 24 and 0xFF; val r = argb ushr 16 and 0xFF
        val g = argb ushr 8 and 0xFF; val b = argb and 0xFF
        return (a shl 24) or (b shl 16) or (g shl 8) or r
    }

    /**
     * Keeps alpha and scales each colour channel by 200/256; a channel of 200 becomes 156.
     */
    private fun darkenArgb(argb: Int): Int {
        val a = argb and 0x00FFFFFF.inv(); val r = (argb ushr 16 and 0xFF) * 200 / 256
        val g = (argb ushr 8 and 0xFF) * 200 / 256; val b = (argb and 0xFF) * 200 / 256
        return a or (r shl 16) or (g shl 8) or b
    }

    /**
     * Lays six colour swatches out in one row, each followed by its label and 12 px of spacing.
     */
    private fun drawLegend(ctx: class_332, tr: class_327, x: Int, y: Int) {
        var lx = x
        for ((color, label) in listOf(ClaimUi.CHUNK_SUA_BORDA to "Sua", ClaimUi.AGUA to "Seu Clan", ClaimUi.AMARELO to "Outro Clan", ClaimUi.CHUNK_OUTRA_BORDA to "Outra", ClaimUi.ROXO to "Admin", ClaimUi.ROSA to "Subdiv.")) {
            ctx.method_25294(lx, y, lx + 7, y + 7, color); ClaimUi.drawTexto(ctx, tr, label, lx + 10, y, ClaimUi.TEXT_PRIMARY); lx += 10 + ClaimUi.larguraTexto(tr, label) + 12
        }
    }

}
