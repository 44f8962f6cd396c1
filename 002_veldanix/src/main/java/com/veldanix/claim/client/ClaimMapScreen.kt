/*
 * Builds a client-side claims screen with two views: a pannable, zoomable chunk map with a claim
 * detail side panel, and a scrolling list of claims with a block-shop bar. Init sizes and centres
 * the panel, then asks the server for a chunk map and a refresh. Each render reads ClaimMapData
 * and ClaimTerrainCache, rebuilds one offscreen terrain texture when the viewport hash changes,
 * and draws claim overlays, panels, tooltip, popup and toast on top. Mouse input goes first to an
 * open popup, then the close button, header tabs and detail-panel drag, then the view's own
 * handler. Handlers send claim payloads, and onActionResult shows a toast and re-requests data.
 * Draw code and hit-test code repeat the same pixel offsets by hand, so a layout change must be
 * made in both places.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.AddClaimMemberPayload
import com.veldanix.claim.common.AdminSearchClaimsPayload
import com.veldanix.claim.common.BanClaimMemberPayload
import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.ClaimEntry
import com.veldanix.claim.common.ClaimSettingEntry
import com.veldanix.claim.common.CreateSubdivisionPayload
import com.veldanix.claim.common.DeleteClaimPayload
import com.veldanix.claim.common.OpenBlockShopPayload
import com.veldanix.claim.common.RemoveClaimMemberPayload
import com.veldanix.claim.common.RenameClaimPayload
import com.veldanix.claim.common.RequestChunkMapPayload
import com.veldanix.claim.common.RequestClaimDetailByChunkPayload
import com.veldanix.claim.common.RequestClaimDetailByIdPayload
import com.veldanix.claim.common.RequestRefreshPayload
import com.veldanix.claim.common.ResizeClaimPayload
import com.veldanix.claim.common.SetClaimMemberRankPayload
import com.veldanix.claim.common.SetClaimSpawnPayload
import com.veldanix.claim.common.TeleportClaimPayload
import com.veldanix.claim.common.ToggleClaimPermissionPayload
import com.veldanix.claim.common.ToggleClaimSettingPayload
import com.veldanix.claim.common.TransferClaimOwnerPayload
import com.veldanix.claim.common.TransferClaimToClanPayload
import com.veldanix.claim.common.VisualizeClaimPayload

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.floor

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * Claims screen: a pannable, zoomable chunk map with a claim detail side panel,
 * plus a list of the player's own claims.
 */
@Environment(EnvType.CLIENT)
class ClaimMapScreen : class_437(class_2561.method_43470("Claims")) {

    /**
     * MAP draws the map, the optional side panel and the map bottom bar. MY_CLAIMS draws the claim
     * list with its own block-shop bar.
     */
    private enum class ViewMode { MAP, MY_CLAIMS }
    /**
     * ADMIN is appended only when the claim detail has canAdmin. Both drawDetailContent and
     * handleDetailClick build the tab list in this order, so the tab at index i is the same in
     * drawing and hit testing.
     */
    private enum class DetailTab { INFO, PERMS, MEMBERS, SETTINGS, ADMIN }
    /**
     * While this is anything other than NONE, every mouse press goes to handlePopupClick and is
     * consumed there. Escape resets it to NONE before it would close the screen.
     */
    private enum class PopupType { NONE, TEXT_INPUT, CONFIRM, RANK_PICKER }
    /**
     * Chooses which payload submitInput sends. Every purpose except ADMIN_SEARCH also needs the id
     * of the current claim detail.
     */
    private enum class InputPurpose { RENAME_CLAIM, ADD_MEMBER, BAN_MEMBER, ADMIN_SEARCH, TRANSFER_OWNER }
    /**
     * shouldShowChunk maps MINE to state 1, ADMIN to state 3, MY_CLAN to state 4 and OTHER_CLANS
     * to state 5. ALL lets every entry through. The ordinal is also mixed into the viewport hash,
     * so changing the filter forces a terrain rebuild.
     */
    private enum class MapFilter { ALL, MINE, MY_CLAN, OTHER_CLANS, ADMIN }
    /**
     * RESIZE and SUBDIVISION gather the same two-corner chunk rectangle. They differ only in the
     * payload that confirmEdit sends.
     */
    private enum class EditMode { NONE, RESIZE, SUBDIVISION }

    companion object {
        /**
         * The panel size is clamped between the MIN and MAX values. For example, a screen 400 wide
         * gives 400-16=384, which lies inside 340..580, so gW=384.
         */
        private const val GUI_W_MAX  = 580
        private const val GUI_H_MAX  = 360
        private const val GUI_W_MIN  = 340
        private const val GUI_H_MIN  = 250
        /**
         * The header and bottom bar heights are reserved above and below the map, list and side
         * panel. Many hit tests add these same values again, so they must stay in sync with the
         * drawing code.
         */
        private const val HEADER_H   = 26
        private const val BOTTOM_H   = 28
        /**
         * The side panel takes at most this width, and otherwise two fifths of gW. For example,
         * gW=384 gives min(220, 153)=153.
         */
        private const val SIDE_W_MAX = 220
        // Chunk map request radius and chunk pixel size (zoom) limits.
        private const val MAP_RADIUS  = 20
        /**
         * Zoom moves in steps of 4 and is clamped to 8..48. Starting from 20, the steps land
         * exactly on 8 and on 48.
         */
        private const val CS_DEFAULT  = 20
        private const val CS_MIN      = 8
        private const val CS_MAX      = 48
        /**
         * Each list row is one card plus a 2px gap, which makes 46px. Drawing, hit testing, drag
         * scrolling and wheel scrolling all divide by that row height.
         */
        private const val LIST_CARD_H = 44
        /**
         * The order here sets the top-to-bottom rows of the rank picker in both drawRankPicker and
         * handlePopupClick. These raw names are sent in SetClaimMemberRankPayload, and rankLabel
         * turns them into display text.
         */
        private val RANKS = listOf("MANAGER", "BUILDER", "CONTAINER", "ACCESSOR", "RESIDENT", "BANNED")
    }

    // Viewport dimensions recomputed on init from the screen size
    private var gW = GUI_W_MAX; private var gH = GUI_H_MAX; private var gx = 0; private var gy = 0
    /**
     * Returns 0 when the panel is hidden, so the map takes the full width. Example: gW=580 with
     * the panel shown gives min(220, 232)=220.
     */
    private fun getSideW() = if (showDetailPanel) minOf(SIDE_W_MAX, gW * 2 / 5) else 0
    private fun getSideVisible() = showDetailPanel
    /**
     * The map rectangle sits 4px inside the panel and below the header. Its right edge also leaves
     * room for the side panel plus a 4px gap. Example: gW=580 with the panel shown gives right =
     * gx+580-4-224 and left = gx+4, so the map is 348 wide.
     */
    private fun getMapLeft()   = gx + 4
    private fun getMapTop()    = gy + HEADER_H + 4
    private fun getMapRight()  = gx + gW - 4 - (if (getSideVisible()) getSideW() + 4 else 0)
    private fun getMapBottom() = gy + gH - BOTTOM_H - 4
    /**
     * The width and height are forced to at least 1, so the divisions by them and the texture they
     * size never see zero.
     */
    private fun getMapW()      = (getMapRight() - getMapLeft()).coerceAtLeast(1)
    private fun getMapH()      = (getMapBottom() - getMapTop()).coerceAtLeast(1)

    /**
     * Runs on open and again when the screen is re-initialised. It clamps the panel size, centres
     * it, reads the player's chunk and requests data. Example: a screen 854 wide gives 838, which
     * is capped to 580, so gx=(854-580)/2=137.
     */
    override fun method_25426() {
        super.method_25426()
        gW = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, field_22789 - 16))
        gH = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, field_22790 - 16))
        gx = (field_22789 - gW) / 2
        gy = (field_22790 - gH) / 2
        // If there is no client or player, the call chain stops at null and the player chunk keeps
        // its previous value, which starts at 0,0.
        field_22787?.field_1724?.method_31476()?.let { playerCX = it.field_9181; playerCZ = it.field_9180 }
        // Requests the claim states within MAP_RADIUS chunks of the player's chunk. The refresh
        // request fills the block totals and the claim list that the header and list view read
        // from ClaimMapData.
        ClientPlayNetworking.send(RequestChunkMapPayload(playerCX, playerCZ, MAP_RADIUS))
        ClientPlayNetworking.send(RequestRefreshPayload)
    }

    // State
    private var viewMode     = ViewMode.MAP
    /**
     * The side panel opens on INFO each time a claim chunk is clicked.
     */
    private var activeDetailTab = DetailTab.INFO
    private var mapFilter    = MapFilter.ALL
    private var showDetailPanel = false
    /**
     * A pixel offset subtracted from the detail content's y position. Drag and wheel both keep it
     * at zero or above. It is reset whenever the tab changes or a new claim is opened.
     */
    private var detailScroll = 0
    /**
     * The rank whose permissions the PERMS tab lists and toggles. If the claim has no such rank,
     * the first rank entry is used instead.
     */
    private var selectedRank = "BUILDER"
    /**
     * The index of the first visible claim card. It is clamped on every draw against the current
     * number of claims.
     */
    private var listScroll   = 0
    /**
     * Set on a left press inside a scrollable list. Drag steps accumulate in listDragRemainder and
     * scroll one row per full 46px.
     */
    private var listDragging = false
    private var listDragMoved = false
    private var listDragRemainder = 0.0
    /**
     * The claim under the pointer at press time. Release only opens a claim if it is this same one
     * and the pointer did not move.
     */
    private var pendingClaimClickId: UUID? = null
    /**
     * Pressing inside the detail panel starts a potential drag. A release without vertical
     * movement is then treated as a click through handleDetailClick.
     */
    private var detailDragging = false
    private var detailDragMoved = false

    // Pan & zoom
    private var chunkSz = CS_DEFAULT
    /**
     * The player's chunk, refreshed every frame in render. It anchors the view, so the map follows
     * the player while the pan offset stays fixed.
     */
    private var playerCX = 0; private var playerCZ = 0
    /**
     * The pan offset in chunks from the player's chunk. It can be fractional, which gives
     * sub-chunk scrolling, and Centralizar sets it back to zero.
     */
    private var panX = 0.0; private var panZ = 0.0
    private var isPanning = false
    /**
     * Toggled by the Mover button. While it is on, a left click on the map starts panning instead
     * of selecting.
     */
    private var moveMode = false
    /**
     * Mouse position and pan captured when panning starts. Drag handling computes the new pan from
     * the total movement since this point.
     */
    private var panStartMouseX = 0.0; private var panStartMouseY = 0.0
    private var panStartX = 0.0; private var panStartZ = 0.0
    // Drag state, reset on mouse release
    private var dragAccum = 0.0
    private var dragConsumed = false

    // Selection
    private var selCX = Int.MIN_VALUE; private var selCZ = Int.MIN_VALUE

    // Popup
    private var popup      = PopupType.NONE
    /**
     * Read by submitInput to pick the payload. It only matters while the TEXT_INPUT popup is open.
     */
    private var inputPurpose = InputPurpose.ADD_MEMBER
    /**
     * The popup title and the text typed so far. openInput clears the text.
     */
    private var popupTitle = ""; private var popupInput = ""
    /**
     * Runs only when the CONFIRM popup's Confirmar button is pressed. It holds the claim data
     * captured when the popup was opened.
     */
    private var confirmText = ""; private var confirmAction: Runnable? = null
    /**
     * The member that a chosen rank applies to. The RANK_PICKER popup sends this uuid.
     */
    private var rankTargetUuid = ""; private var rankTargetName = ""

    // Toast
    private var toastMsg = ""; private var toastOk = false; private var toastTicks = 0

    // Tooltip
    private var tooltip: List<String>? = null; private var tooltipX = 0; private var tooltipY = 0

    // ── Live terrain viewport ──────────────────────────────────────────────
    // All visible terrain pixels are blitted into a single offscreen texture that is drawn
    // with one call. It is rebuilt whenever the viewport hash changes.
    private var terrainLoading = false
    /**
     * The texture that wraps the viewport image. It is replaced only when the map size changes,
     * and released on close.
     */
    private var vpTexture: class_1043? = null
    /**
     * The id returned when the texture was registered. The map is drawn from this id, and the same
     * id is released later.
     */
    private var vpTexId: class_2960? = null
    /**
     * The hash of the last built viewport. Close resets it to this starting value, so the next
     * render rebuilds the texture.
     */
    private var vpHash = Long.MIN_VALUE

    // ── Edit mode state ────────────────────────────────────────────────────
    private var editMode      = EditMode.NONE
    /**
     * The id of the claim being resized or subdivided. It is set by beginEdit and cleared by
     * cancelEdit.
     */
    private var editClaimId   = ""
    /**
     * The first corner of the edit rectangle. Null means no chunk has been clicked yet, and then
     * confirmEdit refuses with a toast.
     */
    private var editAnchorCX: Int? = null
    private var editAnchorCZ: Int? = null
    /**
     * The opposite corner. It is updated on each map click in edit mode, not on mouse movement, so
     * the preview follows clicks only.
     */
    private var editHoverCX   = 0
    private var editHoverCZ   = 0

    /**
     * Returning false keeps the game running while the screen is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dims the whole screen behind the panel.
        ClaimStyleKit.drawDimBg(ctx, field_22789, field_22790)
    }

    /**
     * Counts the toast down once per tick. The toast stays drawn while the count is above zero.
     */
    override fun method_25393() {
        super.method_25393()
        if (toastTicks > 0) toastTicks--
    }

    /**
     * Releases the viewport texture through the client's texture manager and resets the hash, so
     * reopening builds a fresh texture.
     */
    override fun method_25419() {
        vpTexId?.let { field_22787?.field_1764?.method_4615(it) }
        vpTexture = null; vpTexId = null; vpHash = Long.MIN_VALUE
        super.method_25419()
    }

    /**
     * The draw order matters here. Tooltip and loading flag are cleared before drawing so drawMap
     * and the tabs can set them for this frame only. The tooltip is drawn after the panels, the
     * popup after that, and the toast last, so it stays visible over the popup.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(ctx, mouseX, mouseY, delta)
        // The player chunk is updated each frame, so walking moves the view centre, because the
        // centre is the player chunk plus the pan.
        field_22787?.field_1724?.method_31476()?.let { playerCX = it.field_9181; playerCZ = it.field_9180 }
        // Gives ClaimTerrainCache its per-frame call before drawMap asks it for chunk pixels.
        ClaimTerrainCache.processBudget()
        tooltip = null
        terrainLoading = false

        drawPanel(ctx)
        drawHeader(ctx, field_22793, mouseX, mouseY)

        when (viewMode) {
            ViewMode.MAP        -> {
                drawMap(ctx, field_22793, mouseX, mouseY)
                if (getSideVisible()) drawSidePanel(ctx, field_22793, mouseX, mouseY)
                drawBottomBar(ctx, field_22793, mouseX, mouseY)
            }
            ViewMode.MY_CLAIMS  -> drawClaimsList(ctx, field_22793, mouseX, mouseY)
        }

        tooltip?.let { drawTooltip(ctx, field_22793, it, tooltipX, tooltipY) }
        if (popup != PopupType.NONE) drawPopup(ctx, field_22793, mouseX, mouseY)
        if (toastTicks > 0) drawToast(ctx, field_22793)
    }

    // ── Main panel ────────────────────────────────────────────────────────────

    private fun drawPanel(ctx: class_332) {
        // Draws a 1px border by filling one pixel outside the panel, then fills the panel itself.
        ctx.method_25294(gx-1, gy-1, gx+gW+1, gy+gH+1, ClaimStyleKit.BORDER)
        ctx.method_25294(gx, gy, gx+gW, gy+gH, ClaimStyleKit.PANEL_BG)
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        ctx.method_25294(gx, gy, gx+gW, gy+HEADER_H, ClaimStyleKit.HEADER_BG)
        ctx.method_25294(gx, gy+HEADER_H-1, gx+gW, gy+HEADER_H, ClaimStyleKit.BORDER_BRIGHT)
        ctx.method_51433(tr, "Claims", gx+8, gy+9, ClaimStyleKit.ACCENT_GREEN, true)

        val tabs = listOf("Mapa" to ViewMode.MAP, "Minhas Claims" to ViewMode.MY_CLAIMS)
        // Centres the two tabs as a group from the sum of their widths plus padding. Each tab is
        // the label width plus 12, with a 4px gap between tabs.
        var tx = gx + gW / 2 - ((tabs.sumOf { tr.method_1727(it.first) + 14 } + 4) / 2)
        for ((label, mode) in tabs) {
            val tw = tr.method_1727(label) + 12
            val hov = mx in tx until tx+tw && my in gy+6 until gy+20
            ctx.method_25294(tx, gy+6, tx+tw, gy+20,
                if (viewMode==mode) ClaimStyleKit.TAB_ACTIVE else if (hov) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.TAB_IDLE)
            if (viewMode==mode) ctx.method_25294(tx, gy+18, tx+tw, gy+20, ClaimStyleKit.ACCENT_GREEN)
            ctx.method_51433(tr, label, tx+6, gy+9, if (viewMode==mode) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.TEXT_SECONDARY, false)
            tx += tw + 4
        }

        // The header shows used blocks out of the default blocks plus bonus blocks.
        val total = ClaimMapData.defaultBlocks + ClaimMapData.bonusBlocks
        val stats = "${ClaimStyleKit.fmtNum(ClaimMapData.usedBlocks)}/${ClaimStyleKit.fmtNum(total)} bl"
        ctx.method_51433(tr, stats, gx+gW-tr.method_1727(stats)-24, gy+9, ClaimStyleKit.TEXT_SECONDARY, false)

        // A 14px close square at the right of the header. mouseClicked tests the same rectangle.
        val closeX = gx+gW-18
        val hovClose = mx in closeX until closeX+14 && my in gy+6 until gy+20
        ctx.method_25294(closeX, gy+6, closeX+14, gy+20,
            if (hovClose) ClaimStyleKit.darken(ClaimStyleKit.ACCENT_RED, 60) else ClaimStyleKit.c(80,40,40,255))
        ctx.method_27534(tr, class_2561.method_43470("X"), closeX+7, gy+9,
            if (hovClose) ClaimStyleKit.ACCENT_RED else ClaimStyleKit.TEXT_DIM)
    }

    // ── Map content ───────────────────────────────────────────────────────────

    private fun drawMap(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Draws the map in two passes. First the cached terrain texture, then the per-chunk claim
        // fills, selection, edit preview, player dot and hover, all clipped to the map interior.
        val ml = getMapLeft(); val mt = getMapTop(); val mr = getMapRight(); val mb = getMapBottom()
        val mw = mr-ml; val mh = mb-mt

        // Background
        ctx.method_25294(ml, mt, mr, mb, ClaimStyleKit.PANEL_DARK)
        ClaimStyleKit.drawBorder(ctx, ml, mt, mw, mh, ClaimStyleKit.BORDER)

        // Clips the chunk drawing to the inside of the 1px border. The call after the loop ends
        // this clip region.
        ctx.method_44379(ml+1, mt+1, mr-1, mb-1)

        // Float panX/panZ map to float chunk coords for smooth sub-pixel scrolling.
        val viewCX = playerCX + panX
        val viewCZ = playerCZ + panZ
        // Half the visible width and height measured in chunks. For example, a map 348 wide at
        // zoom 20 gives halfW=8.7.
        val halfW = mw.toDouble() / (2.0 * chunkSz)
        val halfH = mh.toDouble() / (2.0 * chunkSz)
        // Adds one chunk of padding on each side so partly visible edge chunks are covered.
        // Example: viewCX=10.3 and halfW=8.7 give minChunkX=(1.6).toInt()-1=0 and
        // maxChunkX=(19.0).toInt()+1=20.
        val minChunkX = (viewCX - halfW).toInt() - 1
        val maxChunkX = (viewCX + halfW).toInt() + 1
        val minChunkZ = (viewCZ - halfH).toInt() - 1
        val maxChunkZ = (viewCZ + halfH).toInt() + 1

        // The texture is rebuilt only when a hash input changes. While panning, the fractional
        // centre changes on every drag event, so a rebuild happens on each such frame.
        val vpH = computeVpHash(viewCX, viewCZ, mw, mh)
        if (vpH != vpHash) {
            buildViewport(mw, mh, viewCX, viewCZ, halfW, halfH,
                minChunkX, maxChunkX, minChunkZ, maxChunkZ)
            vpHash = vpH
        }

        // Draws the whole viewport image at 1:1 over the map rectangle.
        vpTexId?.let { tex ->
            ctx.method_25290(tex, ml, mt, 0f, 0f, mw, mh, mw, mh)
        }

        // Second pass: claim overlays + player marker + hover (on top of terrain)
        val hovCX = if (!isPanning && mx in ml..mr && my in mt..mb) floor((mx-ml) / chunkSz.toDouble() + viewCX - halfW).toInt() else Int.MIN_VALUE
        val hovCZ = if (!isPanning && mx in ml..mr && my in mt..mb) floor((my-mt) / chunkSz.toDouble() + viewCZ - halfH).toInt() else Int.MIN_VALUE
        for (cx in minChunkX..maxChunkX) for (cz in minChunkZ..maxChunkZ) {
            // Screen position of the chunk's top-left corner. It uses the same formula as the
            // pixel offsets in buildViewport, so overlays line up with the terrain grid.
            val sx  = ml + ((cx - viewCX + halfW) * chunkSz).toInt()
            val sy  = mt + ((cz - viewCZ + halfH) * chunkSz).toInt()
            val sx2 = sx + chunkSz; val sy2 = sy + chunkSz
            // Skips chunks that lie wholly outside the map rectangle.
            if (sx2 < ml || sx > mr || sy2 < mt || sy > mb) continue

            // A chunk hidden by the current filter yields null. It then gets no claim overlay, and
            // its tooltip reads as free area.
            val entry = ClaimMapData.getChunk(cx, cz)?.takeIf { shouldShowChunk(it) }

            // Claim overlay
            if (entry != null && entry.state > 0) {
                drawClaimOverlay(ctx, cx, cz, sx, sy, sx2, sy2, entry.state, entry.claimId)
            }

            // Selected
            if (cx == selCX && cz == selCZ) {
                ctx.method_25294(sx, sy, sx2, sy2, ClaimStyleKit.CHUNK_SEL_FILL)
                drawChunkBorder(ctx, sx, sy, sx2, sy2, ClaimStyleKit.CHUNK_SEL_BORDER, 2)
            }
            if (isEditPreviewChunk(cx, cz)) {
                ctx.method_25294(sx, sy, sx2, sy2, ClaimStyleKit.c(70, 210, 120, 80))
                drawChunkBorder(ctx, sx, sy, sx2, sy2, ClaimStyleKit.ACCENT_GREEN, 2)
            }

            // Player dot
            if (cx == playerCX && cz == playerCZ) {
                // The player marker is a quarter of a chunk, but at least 3px, with a dark 1px
                // outline. For example, zoom 20 gives 5px and zoom 8 gives 3px.
                val d = maxOf(3, chunkSz / 4)
                val dx = sx + chunkSz/2 - d/2; val dy = sy + chunkSz/2 - d/2
                ctx.method_25294(dx-1, dy-1, dx+d+1, dy+d+1, ClaimStyleKit.c(0,0,0,220))
                ctx.method_25294(dx, dy, dx+d, dy+d, ClaimStyleKit.c(255,255,255,255))
            }

            // Hover
            if (cx == hovCX && cz == hovCZ) {
                ctx.method_25294(sx, sy, sx2, sy2, ClaimStyleKit.CHUNK_HOVER)
                // Keeps the tooltip's top at least 48px above the map bottom, so a multi-line
                // chunk tooltip does not start too low.
                tooltip = chunkTooltip(cx, cz, entry); tooltipX = mx+6; tooltipY = minOf(my+6, mb-48)
            }
        }

        ctx.method_44380()

        // These labels are drawn after the clip ends and sit over the terrain. The filter row at
        // mt+20, starting at ml+4, is the row that handleMapClick tests.
        ctx.method_51433(tr, "Zoom: ${chunkSz}px", ml+4, mb-10, ClaimStyleKit.TEXT_PRIMARY, true)

        drawLegend(ctx, tr, ml+4, mt+5)
        drawMapFilters(ctx, tr, ml+4, mt+20, mx, my)
        if (terrainLoading) ctx.method_51433(tr, "Carregando...", ml+4, mt+35, ClaimStyleKit.TEXT_SECONDARY, true)

    }

    // ── Viewport texture ──────────────────────────────────────────────────────

    private fun computeVpHash(vx: Double, vz: Double, mw: Int, mh: Int): Long {
        // Mixes every input that changes the terrain image into one Long, each shifted into a
        // different bit range. The raw double bits mean any fractional pan change alters the hash.
        // Terrain cache and map data versions force a rebuild when new data arrives even if the
        // view did not move.
        var h = vx.toRawBits() * 6364136223846793005L
        h = h xor (vz.toRawBits() * -4942790177678287413L)
        h = h xor (chunkSz.toLong() shl 32)
        h = h xor (mw.toLong() shl 18)
        h = h xor (mh.toLong() shl 8)
        h = h xor (ClaimMapData.mapDataVersion shl 48)
        h = h xor ClaimTerrainCache.cacheVersion.toLong()
        h = h xor (mapFilter.ordinal.toLong() shl 56)
        return h
    }

    /**
     * Writes every pixel of the chunk range into one image. Terrain comes from ClaimTerrainCache,
     * a placeholder colour is used when data is missing, and a grid line runs along each chunk's
     * top and left edges. The image is then uploaded as a new or reused texture.
     */
    private fun buildViewport(
        mw: Int, mh: Int,
        viewCX: Double, viewCZ: Double, halfW: Double, halfH: Double,
        minChunkX: Int, maxChunkX: Int, minChunkZ: Int, maxChunkZ: Int
    ) {
        // Reuse the existing texture if dimensions match, otherwise allocate a new one.
        val oldImg = vpTexture?.method_4525()
        val img: class_1011
        // Zoom and pan keep the image size. Only a change in map width or height, such as toggling
        // the side panel or resizing the window, forces a new image.
        if (oldImg != null && oldImg.method_4307() == mw && oldImg.method_4323() == mh) {
            img = oldImg
        } else {
            // The old texture is released before its id is dropped. Otherwise it would stay
            // registered with the texture manager.
            vpTexId?.let { field_22787!!.field_1764.method_4615(it) }
            vpTexture = null; vpTexId = null
            img = class_1011(mw, mh, false)
        }

        // Colours are converted once per build into the image's byte order.
        val grid  = argbToAbgr(ClaimStyleKit.MAP_GRID)
        val qsize = 8  // pixels per chunk side in the terrain tile
        val placeholderAbgr = argbToAbgr(ClaimStyleKit.c(18, 30, 24, 255))

        var anyMissing = false
        // Pixels outside the image are skipped one by one, so the padded chunk range never writes
        // out of bounds.
        for (cz in minChunkZ..maxChunkZ) for (cx in minChunkX..maxChunkX) {
            // Pixel offset of this chunk inside the viewport
            val ox = ((cx - viewCX + halfW) * chunkSz).toInt()
            val oy = ((cz - viewCZ + halfH) * chunkSz).toInt()

            // Fetch / queue terrain data for this chunk
            val px = ClaimTerrainCache.pixelsOrQueue(cx, cz)
            if (px == null) anyMissing = true  // shown as placeholder until data arrives

            for (lz in 0 until chunkSz) {
                val tz = oy + lz
                if (tz < 0 || tz >= mh) continue
                for (lx in 0 until chunkSz) {
                    val tx = ox + lx
                    if (tx < 0 || tx >= mw) continue
                    // Row 0 and column 0 of every chunk get the grid colour. As a result each
                    // chunk shows a 1px line on its top and left edges, including chunks with no
                    // terrain yet.
                    img.method_4305(tx, tz, when {
                        lz == 0 || lx == 0 -> grid
                        px == null          -> placeholderAbgr
                        else -> {
                            // Maps a screen pixel back to the 8×8 terrain tile by integer scaling.
                            // At zoom 20, lx=13 gives 13*8/20=5. At zoom 8 it maps one to one, and
                            // at zoom 48 each tile pixel covers 6×6 screen pixels.
                            val sx0 = lx * qsize / chunkSz
                            val sz0 = lz * qsize / chunkSz
                            // pixels[] is ARGB — convert to ABGR for the native image
                            argbToAbgr(px[sz0 * qsize + sx0])
                        }
                    })
                }
            }
        }

        // Feeds the loading label drawn at the end of drawMap.
        terrainLoading = anyMissing

        // The first build wraps the image in a texture and registers it. Later builds write into
        // the same image and only push it to the existing texture.
        val existing = vpTexture
        if (existing == null) {
            val t = field_22787!!.field_1764
            val tex = class_1043(img)
            vpTexture = tex
            vpTexId = t.method_4617("lean_vp", tex)
        } else {
            existing.method_4524()
        }
    }

    // Converts ARGB to ABGR (native image format) — just swaps R and B.
    private fun argbToAbgr(argb: Int): Int {
        // Swaps the red and blue bytes and keeps alpha and green. Example: 0xFF112233 becomes
        // 0xFF332211.
        val a = (argb ushr 24) and 0xFF
        val r = (argb ushr 16) and 0xFF
        val g = (argb ushr 8)  and 0xFF
        val b = argb           and 0xFF
        return (a shl 24) or (b shl 16) or (g shl 8) or r
    }

    /**
     * Tests membership in the inclusive rectangle between the anchor and the last clicked chunk,
     * in either direction. Example: anchor (2,3) and click (5,1) cover x 2..5 and z 1..3. It
     * returns false until an anchor exists.
     */
    private fun isEditPreviewChunk(cx: Int, cz: Int): Boolean {
        val ax = editAnchorCX ?: return false
        val az = editAnchorCZ ?: return false
        if (editMode == EditMode.NONE) return false
        return cx in minOf(ax, editHoverCX)..maxOf(ax, editHoverCX) &&
            cz in minOf(az, editHoverCZ)..maxOf(az, editHoverCZ)
    }

    /**
     * Draws colour swatches and labels in one row. Each item advances by the label width plus
     * 22px.
     */
    private fun drawLegend(ctx: class_332, tr: class_327, x: Int, y: Int) {
        val items = listOf(
            ClaimStyleKit.CHUNK_OWN_BORDER to "Sua",
            ClaimStyleKit.ACCENT_CYAN to "Seu Clan",
            ClaimStyleKit.ACCENT_YELLOW to "Outro Clan",
            ClaimStyleKit.CHUNK_OTHER_BORDER to "Outra",
            ClaimStyleKit.CHUNK_ADMIN_BORDER to "Admin"
        )
        var lx = x
        for ((color, label) in items) {
            ctx.method_25294(lx, y, lx + 7, y + 7, color)
            ctx.method_51433(tr, label, lx + 10, y, ClaimStyleKit.TEXT_DIM, false)
            lx += tr.method_1727(label) + 22
        }
    }

    /**
     * The x steps here, label width plus 10 plus a 3px gap, and the 14px row height must match the
     * loop in handleMapClick, because that loop recomputes the same positions to find the clicked
     * filter.
     */
    private fun drawMapFilters(ctx: class_332, tr: class_327, x: Int, y: Int, mx: Int, my: Int) {
        val filters = listOf(
            MapFilter.ALL to "Todas",
            MapFilter.MINE to "Minhas",
            MapFilter.MY_CLAN to "Meu Clan",
            MapFilter.OTHER_CLANS to "Clans",
            MapFilter.ADMIN to "Admin"
        )
        var fx = x
        for ((filter, label) in filters) {
            val w = tr.method_1727(label) + 10
            val active = mapFilter == filter
            val hover = mx in fx until fx + w && my in y until y + 14
            ctx.method_25294(fx, y, fx + w, y + 14,
                if (active) ClaimStyleKit.TAB_ACTIVE else if (hover) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.TAB_IDLE)
            if (active) ctx.method_25294(fx, y + 12, fx + w, y + 14, ClaimStyleKit.ACCENT_GREEN)
            ctx.method_27534(tr, class_2561.method_43470(label), fx + w / 2, y + 3,
                if (active) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.TEXT_SECONDARY)
            fx += w + 3
        }
    }

    /**
     * Under ALL every entry passes, including state 0 and state 2. drawMap still only paints
     * entries whose state is above 0.
     */
    private fun shouldShowChunk(entry: ChunkMapEntry): Boolean = when (mapFilter) {
        MapFilter.ALL -> true
        MapFilter.MINE -> entry.state == 1
        MapFilter.MY_CLAN -> entry.state == 4
        MapFilter.OTHER_CLANS -> entry.state == 5
        MapFilter.ADMIN -> entry.state == 3
    }

    /**
     * Fills the chunk with a colour chosen by state, with 1, 3, 4 and 5 matching the legend and
     * any other state drawn as someone else's claim. It then draws a border edge only where the
     * neighbour belongs to a different claim.
     */
    private fun drawClaimOverlay(ctx: class_332, cx: Int, cz: Int, sx: Int, sy: Int, sx2: Int, sy2: Int, state: Int, selfClaimId: String?) {
        val fill = when (state) {
            1 -> ClaimStyleKit.CHUNK_OWN_FILL
            4 -> ClaimStyleKit.c(20, 120, 150, 90)
            5 -> ClaimStyleKit.c(170, 110, 30, 90)
            3 -> ClaimStyleKit.CHUNK_ADMIN_FILL
            else -> ClaimStyleKit.CHUNK_OTHER_FILL
        }
        val border = when (state) {
            1 -> ClaimStyleKit.CHUNK_OWN_BORDER
            4 -> ClaimStyleKit.ACCENT_CYAN
            5 -> ClaimStyleKit.ACCENT_YELLOW
            3 -> ClaimStyleKit.CHUNK_ADMIN_BORDER
            else -> ClaimStyleKit.CHUNK_OTHER_BORDER
        }
        ctx.method_25294(sx, sy, sx2, sy2, fill)

        // Borders are 2px from zoom 16 upward and 1px below it.
        val thickness = if (chunkSz >= 16) 2 else 1
        // Neighbours are looked up in the unfiltered map data. A neighbour that is absent, or has
        // another claimId, counts as different. If selfClaimId is null, absent neighbours compare
        // equal and those edges are not drawn. Two side-by-side chunks of the same claim skip
        // their shared edge.
        val north = ClaimMapData.getChunk(cx, cz - 1)?.claimId
        val south = ClaimMapData.getChunk(cx, cz + 1)?.claimId
        val west = ClaimMapData.getChunk(cx - 1, cz)?.claimId
        val east = ClaimMapData.getChunk(cx + 1, cz)?.claimId

        // Only draw edges that border a different claim.
        if (north != selfClaimId) ctx.method_25294(sx, sy, sx2, sy + thickness, border)
        if (south != selfClaimId) ctx.method_25294(sx, sy2 - thickness, sx2, sy2, border)
        if (west != selfClaimId) ctx.method_25294(sx, sy, sx + thickness, sy2, border)
        if (east != selfClaimId) ctx.method_25294(sx2 - thickness, sy, sx2, sy2, border)
    }

    /**
     * Draws four inset strips of thickness t, so the border stays inside the chunk square.
     */
    private fun drawChunkBorder(ctx: class_332, sx: Int, sy: Int, sx2: Int, sy2: Int, color: Int, t: Int) {
        ctx.method_25294(sx, sy, sx2, sy+t, color); ctx.method_25294(sx, sy2-t, sx2, sy2, color)
        ctx.method_25294(sx, sy, sx+t, sy2, color); ctx.method_25294(sx2-t, sy, sx2, sy2, color)
    }

    /**
     * Returns three lines: an ownership line chosen by state, then the claim name or chunk
     * coordinates, then a click hint. A missing entry or state 0 gives only coordinates and "free
     * area".
     */
    private fun chunkTooltip(cx: Int, cz: Int, e: ChunkMapEntry?): List<String> {
        if (e == null || e.state == 0) return listOf("Chunk $cx, $cz", "Área livre")
        val line1 = when (e.state) {
            1 -> "Sua claim"
            4 -> "Claim do seu clan ${clanLabel(e)}"
            5 -> "Claim do clan ${clanLabel(e)}"
            3 -> "Claim administrativa"
            else -> "Claim de ${e.ownerName}"
        }
        return listOf(line1, if (e.claimName.isNotBlank()) e.claimName else "Chunk $cx, $cz", "Clique para gerenciar")
    }

    /**
     * Falls back to the first 8 characters of the clan id when no clan name was sent. The tag is
     * shown in brackets only when it is not blank.
     */
    private fun clanLabel(e: ChunkMapEntry): String {
        if (e.clanName.isBlank()) return e.clanId.take(8)
        return if (e.clanTag.isNotBlank()) "[${e.clanTag}] ${e.clanName}" else e.clanName
    }

    /**
     * Same formatting for the detail data, but a blank clan id gives a "clan not found" text
     * instead of an empty string.
     */
    private fun clanLabel(d: ClaimDetailData): String {
        if (d.clanName.isBlank()) return d.clanId.take(8).ifBlank { "Clan nao encontrado" }
        return if (d.clanTag.isNotBlank()) "[${d.clanTag}] ${d.clanName}" else d.clanName
    }

    // ── Side panel ────────────────────────────────────────────────────────────

    private fun drawSidePanel(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Places the panel flush to the right inside the panel, 2px from the edge, spanning the
        // space between header and bottom bar. The content is inset 3px on each side.
        val px = gx+gW-getSideW()-2; val py = gy+HEADER_H+4; val ph = gy+gH-BOTTOM_H-4-py
        ctx.method_25294(px, py, px+getSideW(), py+ph, ClaimStyleKit.PANEL_BG)
        ClaimStyleKit.drawBorder(ctx, px, py, getSideW(), ph, ClaimStyleKit.BORDER)
        drawDetailContent(ctx, tr, px+3, py+3, getSideW()-6, ph-6, mx, my)
    }

    /**
     * Lays out the content top to bottom: a 14px title row, a 13px owner row and an 18px tab row.
     * handleDetailClick relies on these offsets through tabY=py+27 and tabY+18. Until claimDetail
     * arrives, only a loading text is drawn.
     */
    private fun drawDetailContent(ctx: class_332, tr: class_327, px: Int, py: Int, pw: Int, ph: Int, mx: Int, my: Int) {
        val d = ClaimMapData.claimDetail ?: run {
            ctx.method_27534(tr, class_2561.method_43470("Carregando..."), px+pw/2, py+ph/2, ClaimStyleKit.TEXT_DIM)
            return
        }
        var y = py

        // Title
        ctx.method_51433(tr, clip(tr, d.displayName, pw-18), px+4, y+1, ClaimStyleKit.ACCENT_GREEN, true)
        // The clan badge is drawn only if it would still start more than 48px right of the panel's
        // left edge. Narrow panels skip it.
        if (d.scope == "CLAN") {
            val badge = "Claim do Clan"
            val bw = tr.method_1727(badge) + 8
            val bx = px + pw - 18 - bw
            if (bx > px + 48) {
                ctx.method_25294(bx, y, bx + bw, y + 12, ClaimStyleKit.c(18, 76, 92, 230))
                ctx.method_27534(tr, class_2561.method_43470(badge), bx + bw / 2, y + 2, ClaimStyleKit.ACCENT_CYAN)
            }
        }
        val closeX = px+pw-14
        ctx.method_25294(closeX, y, closeX+12, y+12, ClaimStyleKit.c(80,40,40,255))
        ctx.method_27534(tr, class_2561.method_43470("X"), closeX+6, y+2, ClaimStyleKit.ACCENT_RED)
        y += 14

        // Owner sub-label
        ctx.method_51433(tr, "Dono: ${d.ownerName}", px+4, y, ClaimStyleKit.TEXT_SECONDARY, false)
        y += 13

        // Detail tab bar
        val narrow = pw < 190
        val baseDetailTabs = mutableListOf(
            DetailTab.INFO to "Info",
            DetailTab.PERMS to if (narrow) "Perm" else "Perm.",
            DetailTab.MEMBERS to if (narrow) "Mbr." else "Membros",
            DetailTab.SETTINGS to if (narrow) "Cfg." else "Config"
        )
        if (d.canAdmin) baseDetailTabs.add(DetailTab.ADMIN to if (narrow) "Adm." else "Admin")
        // Splits the width evenly with 1px gaps. Example: pw=147 with 5 tabs gives (147-4)/5=28
        // per tab.
        val tw = (pw-(baseDetailTabs.size-1)) / baseDetailTabs.size
        for ((i, pair) in baseDetailTabs.withIndex()) {
            val (tab, label) = pair
            val tx = px+i*(tw+1); val active = activeDetailTab==tab
            val hov = mx in tx until tx+tw && my in y until y+15
            ctx.method_25294(tx, y, tx+tw, y+15,
                if (active) ClaimStyleKit.TAB_ACTIVE else if (hov) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.TAB_IDLE)
            if (active) ctx.method_25294(tx, y+13, tx+tw, y+15, ClaimStyleKit.ACCENT_GREEN)
            ctx.method_27534(tr, class_2561.method_43470(label), tx+tw/2, y+4,
                if (active) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.TEXT_SECONDARY)
        }
        y += 18

        // Scroll area
        ctx.method_44379(px, y, px+pw, py+ph)
        val cy = y - detailScroll
        when (activeDetailTab) {
            DetailTab.INFO     -> drawInfoTab(ctx, tr, px, cy, pw, d, mx, my)
            DetailTab.PERMS    -> drawPermsTab(ctx, tr, px, cy, pw, d, mx, my)
            DetailTab.MEMBERS  -> drawMembersTab(ctx, tr, px, cy, pw, d, mx, my)
            DetailTab.SETTINGS -> drawSettingsTab(ctx, tr, px, cy, pw, d, mx, my)
            DetailTab.ADMIN    -> drawAdminTab(ctx, tr, px, cy, pw, d, mx, my)
        }
        ctx.method_44380()
    }

    // ── INFO tab ──────────────────────────────────────────────────────────────

    private fun drawInfoTab(ctx: class_332, tr: class_327, px: Int, y0: Int, pw: Int, d: ClaimDetailData, mx: Int, my: Int) {
        // Row heights here are 15 for the chip, 11 per info row, 15 after Membros, 20 per button
        // row and 22 after the last. handleInfoClick rebuilds the same y positions from these
        // numbers, so adding or removing a row means updating both.
        var y = y0
        ClaimStyleKit.drawTypeChip(ctx, tr, px+4, y, d.type); y += 15

        if (d.scope == "CLAN") {
            infoRow(ctx, tr, px, y, "Tipo", "Claim de Clan", ClaimStyleKit.ACCENT_CYAN); y += 11
            infoRow(ctx, tr, px, y, "Clan", clanLabel(d), if (d.clanFound) ClaimStyleKit.ACCENT_CYAN else ClaimStyleKit.ACCENT_RED); y += 11
        } else {
            infoRow(ctx, tr, px, y, "Tipo", if (d.type=="ADMIN") "Admin" else "Pessoal", ClaimStyleKit.TEXT_PRIMARY); y += 11
        }
        infoRow(ctx, tr, px, y, "Área", "${ClaimStyleKit.fmtNum(d.area)} blocos", ClaimStyleKit.ACCENT_GREEN); y += 11
        infoRow(ctx, tr, px, y, "Mundo", d.worldName.substringAfter(":"), ClaimStyleKit.TEXT_PRIMARY); y += 11
        infoRow(ctx, tr, px, y, "Coords", "${d.minX},${d.minZ} -> ${d.maxX},${d.maxZ}", ClaimStyleKit.TEXT_PRIMARY); y += 11
        infoRow(ctx, tr, px, y, "Criada", formatClaimDate(d.dateCreated), ClaimStyleKit.TEXT_PRIMARY); y += 11
        infoRow(ctx, tr, px, y, "Membros", "${d.members.size}", ClaimStyleKit.TEXT_PRIMARY); y += 15

        // Quick actions
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, 78, 16, "Renomear", mx, my, ClaimStyleKit.ACCENT_GREEN)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+86, y, 78, 16, "Visualizar", mx, my, ClaimStyleKit.ACCENT_CYAN)
        y += 20
        // Transfer to clan is offered only to the owner of a personal claim, meaning not a clan
        // claim and not an admin claim.
        if (d.isOwner && d.scope != "CLAN" && d.type != "ADMIN") {
            ClaimStyleKit.drawSmallButton(ctx, tr, px + 4, y, pw - 8, 16, "Transferir para o Clan", mx, my, ClaimStyleKit.ACCENT_YELLOW)
            y += 20
        }
        if (d.isOwner) {
            ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw/2-6, 16, "Redimensionar", mx, my, ClaimStyleKit.ACCENT_GREEN)
            // Subdivisions cannot get their own subdivision button, so that half of the row stays
            // empty for them.
            if (d.type != "SUBDIVISION")
                ClaimStyleKit.drawSmallButton(ctx, tr, px+pw/2+2, y, pw/2-6, 16, "+ Subdivisao", mx, my, ClaimStyleKit.ACCENT_CYAN)
            y += 20
        }
        ClaimStyleKit.drawSmallButton(ctx, tr, px + 4, y, pw - 8, 16, "Teleportar para Claim", mx, my, ClaimStyleKit.ACCENT_CYAN)
        y += 20
        if (d.isOwner) {
            ClaimStyleKit.drawSmallButton(ctx, tr, px + 4, y, pw - 8, 16, "Definir Spawn da Claim", mx, my, ClaimStyleKit.ACCENT_GREEN)
            y += 20
        }
        // The spacing after this button is added even when the button is not drawn, so the
        // subdivision list starts at the same offset as in handleInfoClick.
        if (d.isOwner)
            ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, 104, 16, "Abandonar Claim", mx, my, ClaimStyleKit.ACCENT_RED)
        y += 22

        // Subdivisions
        if (d.subdivisions.isNotEmpty()) {
            ctx.method_51433(tr, "Subdivisoes", px+4, y, ClaimStyleKit.ACCENT_CYAN, true); y += 12
            for (sub in d.subdivisions.take(6)) {
                ctx.method_25294(px+4, y, px+pw-4, y+16, ClaimStyleKit.SECTION_BG)
                ctx.method_51433(tr, clip(tr, sub.displayName, pw-20), px+8, y+4, ClaimStyleKit.TEXT_SECONDARY, false)
                y += 17
            }
        }
    }

    /**
     * Labels sit at x+4 and values at x+52. Values are cut with "..." at 130px.
     */
    private fun infoRow(ctx: class_332, tr: class_327, x: Int, y: Int, label: String, value: String, color: Int) {
        ctx.method_51433(tr, "$label:", x+4, y, ClaimStyleKit.TEXT_DIM, false)
        ctx.method_51433(tr, clip(tr, value, 130), x+52, y, color, false)
    }

    // ── PERMS tab ─────────────────────────────────────────────────────────────

    private fun drawPermsTab(ctx: class_332, tr: class_327, px: Int, y0: Int, pw: Int, d: ClaimDetailData, mx: Int, my: Int) {
        // Row heights are 13 for the label, 16 per rank, then the clan section's 4+13+3×16+15=80
        // when present, then 4, then 19 per permission. handlePermsClick relies on these to locate
        // clicks.
        var y = y0
        // Rank selector
        ctx.method_51433(tr, "Cargo:", px+4, y+2, ClaimStyleKit.TEXT_SECONDARY, false); y += 13
        for (rp in d.rankPermissions) {
            val active = selectedRank == rp.rankName
            val hov = mx in px+4 until px+pw-4 && my in y until y+15
            ctx.method_25294(px+4, y, px+pw-4, y+15,
                if (active) ClaimStyleKit.c(20,80,36,215) else if (hov) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.SECTION_BG)
            ctx.method_51433(tr, if (active) "> ${rp.rankDisplayName}" else "  ${rp.rankDisplayName}", px+8, y+4,
                if (active) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.TEXT_SECONDARY, false)
            y += 16
        }

        if (d.scope == "CLAN") {
            y += 4
            ctx.method_51433(tr, "Cargos do Clan", px + 4, y + 2, ClaimStyleKit.ACCENT_CYAN, true); y += 13
            for ((label, rank) in listOf(
                "Lider do Clan" to "ADMIN",
                "Admins do Clan" to "CONFIAVEL",
                "Membros do Clan" to "ACESSO"
            )) {
                ctx.method_25294(px+4, y, px+pw-4, y+15, ClaimStyleKit.SECTION_BG)
                ctx.method_51433(tr, label, px+8, y+4, ClaimStyleKit.TEXT_SECONDARY, false)
                ctx.method_51433(tr, rank, px+pw-8-tr.method_1727(rank), y+4, ClaimStyleKit.ACCENT_CYAN, false)
                y += 16
            }
            ctx.method_51433(tr, "Acesso automatico por clan. Ban individual tem prioridade.", px + 6, y + 2, ClaimStyleKit.TEXT_DIM, false)
            y += 15
        }

        y += 4
        // Falls back to the first rank when the selected one is absent. With no rank entries at
        // all, no permission rows are drawn.
        val rp = d.rankPermissions.find { it.rankName == selectedRank } ?: d.rankPermissions.firstOrNull() ?: return
        for (perm in rp.permissions) {
            val hov = mx in px+4 until px+pw-4 && my in y until y+19
            ctx.method_25294(px+4, y, px+pw-4, y+18,
                if (perm.enabled) ClaimStyleKit.c(35,72,39,if(hov)220 else 165)
                else ClaimStyleKit.c(58,30,30,if(hov)220 else 170))
            ctx.method_51433(tr, if (perm.enabled) "OK" else "X", px+7, y+5,
                if (perm.enabled) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.ACCENT_RED, true)
            drawItemIcon(ctx, perm.iconItem, px+22, y+1)
            ctx.method_51433(tr, clip(tr, perm.displayName, pw-76), px+40, y+5, ClaimStyleKit.TEXT_PRIMARY, false)
            if (!perm.mutable) ctx.method_51433(tr, "fixa", px+pw-28, y+5, ClaimStyleKit.TEXT_DIM, false)
            // The tooltip tells the user whether the permission can be toggled. handlePermsClick
            // additionally requires ownership before it sends a toggle.
            if (hov) { tooltip = listOf(perm.displayName, if (perm.mutable) "Clique/toque para alternar" else "Permissão fixa"); tooltipX=mx+6; tooltipY=my+6 }
            y += 19
        }
    }

    // ── MEMBERS tab ───────────────────────────────────────────────────────────

    private fun drawMembersTab(ctx: class_332, tr: class_327, px: Int, y0: Int, pw: Int, d: ClaimDetailData, mx: Int, my: Int) {
        // Drawn with a 21px button row, a 58px clan box for clan claims and 24px member rows.
        // handleMembersClick uses the same offsets, and OWNER rows get no Cargo or Remover
        // actions.
        var y = y0
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw/2-6, 16, "+ Membro", mx, my, ClaimStyleKit.ACCENT_GREEN)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+pw/2+2, y, pw/2-6, 16, "Banir", mx, my, ClaimStyleKit.ACCENT_RED)
        y += 21

        if (d.scope == "CLAN") {
            ctx.method_25294(px + 2, y, px + pw - 2, y + 52, ClaimStyleKit.c(16, 54, 64, 190))
            ctx.method_51433(tr, "Acesso automatico do Clan", px + 7, y + 5, ClaimStyleKit.ACCENT_CYAN, true)
            ctx.method_51433(tr, clip(tr, clanLabel(d), pw - 16), px + 7, y + 17, ClaimStyleKit.TEXT_PRIMARY, false)
            ctx.method_51433(tr, "Lider: ADMIN | Admin: CONFIAVEL | Membro: ACESSO", px + 7, y + 30, ClaimStyleKit.TEXT_DIM, false)
            ctx.method_51433(tr, "Membros abaixo sao acessos individuais.", px + 7, y + 41, ClaimStyleKit.TEXT_DIM, false)
            y += 58
        }

        if (d.members.isEmpty()) {
            ctx.method_27534(tr, class_2561.method_43470("Nenhum membro ainda"), px+pw/2, y+18, ClaimStyleKit.TEXT_DIM)
            ctx.method_27534(tr, class_2561.method_43470("Adicione pelo nick"), px+pw/2, y+31, ClaimStyleKit.TEXT_DIM)
            return
        }
        for (m in d.members) {
            val hov = mx in px+2 until px+pw-2 && my in y until y+24
            ctx.method_25294(px+2, y, px+pw-2, y+23, if (hov) ClaimStyleKit.c(32,42,32,220) else ClaimStyleKit.SECTION_BG)
            ctx.method_51433(tr, clip(tr, m.name, pw-90), px+7, y+4, ClaimStyleKit.TEXT_PRIMARY, false)
            val rankLabel = rankLabel(m.rank)
            val rw = tr.method_1727(rankLabel)
            ctx.method_51433(tr, rankLabel, px+pw-8-rw, y+4, rankColor(m.rank), false)
            if (m.rank != "OWNER") {
                ctx.method_51433(tr, "Cargo", px+7, y+14, ClaimStyleKit.ACCENT_CYAN, false)
                ctx.method_51433(tr, "Remover", px+pw-56, y+14, ClaimStyleKit.ACCENT_RED, false)
            }
            y += 24
        }
    }

    // ── SETTINGS tab ──────────────────────────────────────────────────────────

    private fun drawSettingsTab(ctx: class_332, tr: class_327, px: Int, y0: Int, pw: Int, d: ClaimDetailData, mx: Int, my: Int) {
        var y = y0
        // When the server sends no settings, two local entries stand in. The second is never
        // mutable, so it never highlights and is not clickable.
        for (s in d.settings.ifEmpty {
            listOf(
                ClaimSettingEntry("deny-messages", "Mensagens de negação", d.denyMessages, d.isOwner),
                ClaimSettingEntry("resizable", "Redimensionável", d.resizable, false)
            )
        }) {
            val hov = s.mutable && mx in px+2 until px+pw-2 && my in y until y+17
            ctx.method_25294(px+2, y, px+pw-2, y+16, if (hov) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.SECTION_BG)
            ctx.method_51433(tr, s.displayName, px+6, y+4, ClaimStyleKit.TEXT_SECONDARY, false)
            val sv = if (s.enabled) "Ativo" else "Inativo"
            ctx.method_51433(tr, sv, px+pw-tr.method_1727(sv)-8, y+4,
                if (s.enabled) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.ACCENT_RED, false)
            y += 18
        }
        y += 4
        // Turns the raw type into a capitalised word, for example "SUBDIVISION" becomes
        // "Subdivision".
        val typeLabel = d.type.lowercase().replaceFirstChar { it.uppercase() }
        ctx.method_51433(tr, "Tipo: $typeLabel", px+6, y, ClaimStyleKit.TEXT_DIM, false); y += 12
        if (d.scope == "CLAN") {
            ctx.method_51433(tr, "Escopo: Claim de Clan", px+6, y, ClaimStyleKit.ACCENT_CYAN, false); y += 12
            ctx.method_51433(tr, "Clan ID: ${d.clanId.take(12)}", px+6, y, ClaimStyleKit.TEXT_DIM, false)
        }
    }

    // ── ADMIN tab ─────────────────────────────────────────────────────────────

    private fun drawAdminTab(ctx: class_332, tr: class_327, px: Int, y0: Int, pw: Int, d: ClaimDetailData, mx: Int, my: Int) {
        // The header adds 14, the ID row 11 and the UUID row 15, which together make the
        // y0+14+11+15 that handleAdminClick starts from.
        var y = y0
        ctx.method_51433(tr, "Ferramentas Admin", px+4, y, ClaimStyleKit.ACCENT_RED, true); y += 14
        infoRow(ctx, tr, px, y, "ID", d.claimId, ClaimStyleKit.TEXT_PRIMARY); y += 11
        infoRow(ctx, tr, px, y, "Dono UUID", d.ownerUuid, ClaimStyleKit.TEXT_PRIMARY); y += 15
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw-8, 16, "Buscar Claims", mx, my, ClaimStyleKit.ACCENT_CYAN); y += 20
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw-8, 16, "Transferir Dono", mx, my, ClaimStyleKit.ACCENT_YELLOW); y += 20
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw/2-6, 16, "Visualizar", mx, my, ClaimStyleKit.ACCENT_CYAN)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+pw/2+2, y, pw/2-6, 16, "Teleportar", mx, my, ClaimStyleKit.ACCENT_GREEN)
        y += 20
        ClaimStyleKit.drawSmallButton(ctx, tr, px+4, y, pw-8, 16, "Deletar Claim", mx, my, ClaimStyleKit.ACCENT_RED)
    }

    // ── Bottom bar ────────────────────────────────────────────────────────────

    private fun drawBottomBar(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Buttons on the right are anchored to the panel's right edge at -116, -92 and -68. The
        // space between the left buttons and the zoom minus button is the centre region for edit
        // controls or hints.
        val by = gy+gH-BOTTOM_H
        ctx.method_25294(gx, by, gx+gW, gy+gH, ClaimStyleKit.PANEL_DARK)
        ctx.method_25294(gx, by, gx+gW, by+1, ClaimStyleKit.BORDER)

        val btnY = by+6; val textY = by+10; val bw = 54

        var bx = gx+6
        ClaimStyleKit.drawSmallButton(ctx, tr, bx, btnY, 54, 16, if (moveMode || isPanning) "Mover..." else "Mover", mx, my, ClaimStyleKit.ACCENT_CYAN); bx += bw+4

        if (showDetailPanel)
            ClaimStyleKit.drawSmallButton(ctx, tr, bx, btnY, 82, 16, "Fechar painel", mx, my, ClaimStyleKit.ACCENT_RED)

        val zoomBtnW = 20
        val centerLimit = gx + gW - 116
        val zoomPlusX = gx + gW - 92
        val centerX = gx + gW - 68
        // The centre region starts after the Mover button and, when the panel is open, after the
        // 82px close-panel button plus 4px. handleMapClick computes the same start for the edit
        // buttons.
        val centerStart = bx + (if (showDetailPanel) 86 else 0) + 6
        val centerEnd = centerLimit - 6
        val centerW = centerEnd - centerStart
        ClaimStyleKit.drawSmallButton(ctx, tr, centerLimit, btnY, zoomBtnW, 16, "-", mx, my, ClaimStyleKit.ACCENT_CYAN)
        ClaimStyleKit.drawSmallButton(ctx, tr, zoomPlusX, btnY, zoomBtnW, 16, "+", mx, my, ClaimStyleKit.ACCENT_CYAN)
        ClaimStyleKit.drawSmallButton(ctx, tr, centerX, btnY, 62, 16, "Centralizar", mx, my, ClaimStyleKit.ACCENT_CYAN)

        // The Confirmar and Cancelar buttons are drawn only when the centre region is at least
        // 132px wide. Confirmar is greyed until an anchor chunk exists.
        if (editMode != EditMode.NONE) {
            val canConfirm = editAnchorCX != null
            if (centerW >= 132) {
                ClaimStyleKit.drawSmallButton(ctx, tr, centerStart, btnY, 70, 16, "Confirmar", mx, my,
                    if (canConfirm) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.BORDER_DIM)
                ClaimStyleKit.drawSmallButton(ctx, tr, centerStart + 74, btnY, 58, 16, "Cancelar", mx, my, ClaimStyleKit.ACCENT_RED)
            }
            val infoLabel = if (editMode == EditMode.RESIZE) "Redimensionando" else "Nova subdivisão"
            if (centerStart + 136 + tr.method_1727(infoLabel) <= centerEnd)
                ctx.method_51433(tr, infoLabel, centerStart + 136, textY, ClaimStyleKit.ACCENT_GREEN, false)
        } else if (centerW >= 40) {
            val hint = "Clique: detalhes | Direito/Shift: mover | Scroll: zoom"
            val short = "Clique | D/Shift | Scroll"
            val hintText = when {
                centerW >= tr.method_1727(hint) -> hint
                centerW >= tr.method_1727(short) -> short
                else -> null
            }
            hintText?.let {
                val hx = centerStart + ((centerW - tr.method_1727(it)) / 2)
                ctx.method_51433(tr, it, hx, textY, ClaimStyleKit.TEXT_DIM, false)
            }
        }
    }

    // ── My Claims list ────────────────────────────────────────────────────────

    private fun drawClaimsList(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // The list fills the area between header and bottom bar. Example: gH=360 gives
        // lh=360-28-2-30=300, so 300/46=6 visible rows.
        val lx = gx+4; val ly = gy+HEADER_H+4; val lw = gW-8; val lh = gy+gH-BOTTOM_H-2-ly
        ctx.method_25294(lx, ly, lx+lw, ly+lh, ClaimStyleKit.PANEL_DARK)

        val claims = ClaimMapData.claims
        if (claims.isEmpty()) {
            ctx.method_27534(tr, class_2561.method_43470("Sem claims"), lx+lw/2, ly+lh/2-6, ClaimStyleKit.TEXT_DIM)
            ctx.method_27534(tr, class_2561.method_43470("Use a pá de ouro para criar"), lx+lw/2, ly+lh/2+8, ClaimStyleKit.TEXT_DIM)
        } else {
            // Rows are one card plus a 2px gap.
            val rowH = LIST_CARD_H + 2
            val visible = maxOf(1, lh / rowH)
            // Clamping here keeps the scroll valid after the claim list shrinks between frames.
            listScroll = listScroll.coerceIn(0, maxOf(0, claims.size-visible))
            for ((i, claim) in claims.drop(listScroll).take(visible).withIndex()) {
                val cy = ly+i*rowH
                val hov = mx in lx+2 until lx+lw-12 && my in cy until cy+LIST_CARD_H
                // A card is highlighted when its id matches the detail currently loaded.
                val sel = ClaimMapData.claimDetail?.claimId == claim.id.toString()
                ClaimStyleKit.drawCard(ctx, lx+2, cy, lw-16, LIST_CARD_H, hov, sel)
                ctx.method_51433(tr, clip(tr, claim.displayName, lw-120), lx+8, cy+5, if (sel) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.TEXT_PRIMARY, true)
                ClaimStyleKit.drawTypeChip(ctx, tr, lx+8, cy+18, claim.type)
                if (claim.scope == "CLAN") {
                    val tag = if (claim.clanTag.isNotBlank()) "[${claim.clanTag}]" else "Clan"
                    ctx.method_51433(tr, tag, lx + 58, cy + 20, if (claim.isMyClan) ClaimStyleKit.ACCENT_CYAN else ClaimStyleKit.ACCENT_YELLOW, false)
                }
                val ar = "${ClaimStyleKit.fmtNum(claim.area)} bl2"
                ctx.method_51433(tr, ar, lx+lw-24-tr.method_1727(ar), cy+5, ClaimStyleKit.TEXT_DIM, false)
                val loc = "(${claim.minX},${claim.minZ})"
                ctx.method_51433(tr, loc, lx+lw-24-tr.method_1727(loc), cy+20, ClaimStyleKit.TEXT_DIM, false)
            }
        }

        // Block shop button (always visible at bottom)
        val by = gy+gH-BOTTOM_H
        // The block-shop bar replaces the map bottom bar in this view. Its button rectangle,
        // gx+8..gx+116 by by+6..by+22, is what handleListClick tests.
        ctx.method_25294(gx, by, gx+gW, gy+gH, ClaimStyleKit.PANEL_DARK)
        ClaimStyleKit.drawSmallButton(ctx, tr, gx+8, by+6, 108, 16, "+ Comprar Blocos", mx, my, ClaimStyleKit.ACCENT_YELLOW)
        ctx.method_51433(tr, "Disponíveis: ${ClaimStyleKit.fmtNum(ClaimMapData.availableBlocks)} bl", gx+124, by+10, ClaimStyleKit.TEXT_DIM, false)
    }

    // ── Popups ────────────────────────────────────────────────────────────────

    private fun drawPopup(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        // Dims the whole screen behind any popup.
        ctx.method_25294(0, 0, field_22789, field_22790, ClaimStyleKit.c(0,0,0,160))
        when (popup) {
            PopupType.TEXT_INPUT  -> drawTextInputPopup(ctx, tr, mx, my)
            PopupType.CONFIRM     -> drawConfirmPopup(ctx, tr, mx, my)
            PopupType.RANK_PICKER -> drawRankPicker(ctx, tr, mx, my)
            PopupType.NONE        -> {}
        }
    }

    /**
     * The popup is centred in the panel, at most 240 wide and 40 narrower than the panel. The text
     * cursor "_" toggles every 450 ms from the system clock.
     */
    private fun drawTextInputPopup(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        val pw = minOf(240, gW-40); val ph = 86
        val px = gx+(gW-pw)/2; val py = gy+(gH-ph)/2
        ctx.method_25294(px-1, py-1, px+pw+1, py+ph+1, ClaimStyleKit.POPUP_BORDER)
        ctx.method_25294(px, py, px+pw, py+ph, ClaimStyleKit.POPUP_BG)
        ctx.method_27534(tr, class_2561.method_43470(popupTitle), px+pw/2, py+10, ClaimStyleKit.ACCENT_GREEN)
        ctx.method_25294(px+12, py+30, px+pw-12, py+48, ClaimStyleKit.SECTION_BG)
        ClaimStyleKit.drawBorder(ctx, px+12, py+30, pw-24, 18, ClaimStyleKit.BORDER)
        ctx.method_51433(tr, popupInput + if (System.currentTimeMillis()/450%2==0L) "_" else "", px+16, py+35, ClaimStyleKit.TEXT_PRIMARY, false)
        // Both buttons are (pw-30)/2 wide at py+58. handlePopupClick repeats these rectangles.
        ClaimStyleKit.drawSmallButton(ctx, tr, px+12, py+58, (pw-30)/2, 17, "Confirmar", mx, my, ClaimStyleKit.ACCENT_GREEN)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+pw/2+3, py+58, (pw-30)/2, 17, "Cancelar", mx, my, ClaimStyleKit.ACCENT_RED)
    }

    private fun drawConfirmPopup(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        val pw = minOf(240, gW-40); val ph = 76
        val px = gx+(gW-pw)/2; val py = gy+(gH-ph)/2
        ctx.method_25294(px-1, py-1, px+pw+1, py+ph+1, ClaimStyleKit.POPUP_BORDER)
        ctx.method_25294(px, py, px+pw, py+ph, ClaimStyleKit.POPUP_BG)
        ctx.method_27534(tr, class_2561.method_43470(confirmText), px+pw/2, py+18, ClaimStyleKit.TEXT_PRIMARY)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+12, py+48, (pw-30)/2, 17, "Confirmar", mx, my, ClaimStyleKit.ACCENT_RED)
        ClaimStyleKit.drawSmallButton(ctx, tr, px+pw/2+3, py+48, (pw-30)/2, 17, "Cancelar", mx, my, ClaimStyleKit.BORDER_BRIGHT)
    }

    /**
     * Six rank rows, each 15 tall with a 3px gap, start at py+31, so the last row ends at py+136.
     * The separator at py+144 and the Cancelar button at py+152..170 fit inside the 176px height.
     */
    private fun drawRankPicker(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        val pw = minOf(240, gW-40); val ph = 176
        val px = gx+(gW-pw)/2; val py = gy+(gH-ph)/2
        val itemH = 15; val gap = 3; val listX = px+16; val listW = pw-32
        ctx.method_25294(px-1, py-1, px+pw+1, py+ph+1, ClaimStyleKit.POPUP_BORDER)
        ctx.method_25294(px, py, px+pw, py+ph, ClaimStyleKit.POPUP_BG)
        ctx.method_25294(px, py, px+pw, py+26, ClaimStyleKit.HEADER_BG)
        ctx.method_25294(px+8, py+25, px+pw-8, py+26, ClaimStyleKit.BORDER_DIM)
        ctx.method_27534(tr, class_2561.method_43470("Cargo: $rankTargetName"), px+pw/2, py+9, ClaimStyleKit.ACCENT_GREEN)

        val listY = py+31
        for ((i, rank) in RANKS.withIndex()) {
            val ry = listY + i*(itemH+gap)
            val hov = mx in listX until listX+listW && my in ry until ry+itemH
            ctx.method_25294(listX, ry, listX+listW, ry+itemH, if (hov) ClaimStyleKit.TAB_HOVER else ClaimStyleKit.SECTION_BG)
            ClaimStyleKit.drawBorder(ctx, listX, ry, listW, itemH, if (hov) rankColor(rank) else ClaimStyleKit.BORDER_DIM)
            ctx.method_25294(listX+1, ry+1, listX+3, ry+itemH-1, rankColor(rank))
            ctx.method_27534(tr, class_2561.method_43470(rankLabel(rank)), px+pw/2, ry+4, rankColor(rank))
        }

        // Separator between rank list and cancel action.
        val footerY = py + ph - 32
        ctx.method_25294(px + 8, footerY, px + pw - 8, footerY + 1, ClaimStyleKit.BORDER_DIM)
        val cancelY = footerY + 8
        ClaimStyleKit.drawSmallButton(ctx, tr, px + 16, cancelY, pw - 32, 18, "Cancelar", mx, my, ClaimStyleKit.BORDER_BRIGHT)
    }

    // ── Input handling ────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Click routing order: an open popup takes everything, then the close button, then the
        // header tabs, then a press on the detail panel starts a possible drag, and finally the
        // active view handles the click.
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Popups are modal, so clicks outside the popup are still consumed.
        if (popup != PopupType.NONE) return handlePopupClick(mx, my)

        // Close button
        val cx0 = gx+gW-18
        if (mx in cx0 until cx0+14 && my in gy+6 until gy+20) { ClaimStyleKit.playClick(); method_25419(); return true }

        // Tab bar
        val tw0 = field_22793.method_1727("Mapa")+12; val tw1 = field_22793.method_1727("Minhas Claims")+12
        val headerTX = gx + gW / 2 - (tw0 + tw1 + 4) / 2; var hx = headerTX
        // Tab hit boxes are the label width plus 12 with a 4px gap, centred on the panel like
        // drawHeader.
        if (my in gy+6 until gy+20) {
            if (mx in hx until hx + tw0) { ClaimStyleKit.playClick(); viewMode = ViewMode.MAP; return true }
            hx += tw0 + 4
            if (mx in hx until hx + tw1) { ClaimStyleKit.playClick(); viewMode = ViewMode.MY_CLAIMS; return true }
        }

        // Dragging the detail panel intentionally does not select in the map below it.
        if (button == 0 && viewMode == ViewMode.MAP && showDetailPanel && isDetailPanelArea(mx, my)) {
            // The actual click on the panel happens on release, through handleDetailClick, and
            // only if no drag movement was seen.
            detailDragging = true; detailDragMoved = false
            return true
        }

        return when (viewMode) {
            ViewMode.MAP        -> handleMapClick(mx, my, mouseX, mouseY, button)
            ViewMode.MY_CLAIMS  -> {
                // When the list can scroll, a press only arms a drag, and the click is decided on
                // release. When it cannot scroll, the click is handled at once.
                if (button == 0 && isClaimListArea(mx, my) && maxClaimListScroll() > 0) {
                    listDragging = true; listDragMoved = false; listDragRemainder = 0.0
                    pendingClaimClickId = claimListAt(my)?.id
                    return true
                }
                handleListClick(mx, my)
            }
        }
    }

    /**
     * Checks the bottom bar first, then the filter row, then the map canvas. The button positions
     * below mirror drawBottomBar.
     */
    private fun handleMapClick(mx: Int, my: Int, mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Bottom bar
        val by = gy+gH-BOTTOM_H
        // A press in the bottom bar that misses every button returns false and never reaches the
        // map.
        if (my in by until gy+gH) {
            val btnY = by+6; val btnY2 = by+22
            var bx = gx+6
            val moverX = bx
            bx += 54+4
            val fecharX = bx
            if (showDetailPanel) bx += 86
            val centerStart = bx + 6
            val zoomMinusX = gx + gW - 116
            val zoomPlusX = gx + gW - 92
            val centralizarX = gx + gW - 68
            if (my in btnY until btnY2) {
                if (editMode != EditMode.NONE) {
                    // The edit buttons are tested before the zoom buttons, at centerStart..+70 and
                    // +74..+132.
                    if (mx in centerStart until centerStart + 70) { confirmEdit(); return true }
                    if (mx in centerStart + 74 until centerStart + 132) { cancelEdit(); return true }
                }
                // Each zoom click changes chunkSz by 4 within 8..48. The viewport hash includes
                // the zoom, so the next frame rebuilds the terrain.
                if (mx in zoomMinusX until zoomMinusX+20) { ClaimStyleKit.playClick(); chunkSz = (chunkSz-4).coerceIn(CS_MIN,CS_MAX); return true }
                if (mx in zoomPlusX until zoomPlusX+20) { ClaimStyleKit.playClick(); chunkSz = (chunkSz+4).coerceIn(CS_MIN,CS_MAX); return true }
                // Clearing the pan puts the view centre back on the player's chunk.
                if (mx in centralizarX until centralizarX+62) { ClaimStyleKit.playClick(); panX=0.0; panZ=0.0; return true }
                if (mx in moverX until moverX+54) {
                    ClaimStyleKit.playClick()
                    moveMode = !moveMode
                    return true
                }
                if (showDetailPanel && mx in fecharX until fecharX+82) { ClaimStyleKit.playClick(); showDetailPanel = false; return true }
            }
            return false
        }

        // Map filters
        if (my in (getMapTop()+20) until getMapTop()+34) {
            // The same labels and widths as drawMapFilters, so the x positions computed here line
            // up with the drawn filter buttons.
            val filters = listOf(
                MapFilter.ALL to "Todas",
                MapFilter.MINE to "Minhas",
                MapFilter.MY_CLAN to "Meu Clan",
                MapFilter.OTHER_CLANS to "Clans",
                MapFilter.ADMIN to "Admin"
            )
            var fx = getMapLeft() + 4
            for ((filter, label) in filters) {
                val w = field_22793.method_1727(label) + 10
                if (mx in fx until fx + w) {
                    ClaimStyleKit.playClick()
                    mapFilter = filter
                    return true
                }
                fx += w + 3
            }
        }

        // Map canvas
        if (mx in getMapLeft()..getMapRight() && my in getMapTop()..getMapBottom()) {
            // A right click, move mode, or a held Shift key starts panning. The pan is then
            // recomputed from the press position in mouseDragged.
            if (button == 1 || moveMode || class_437.method_25442()) {
                isPanning=true; panStartMouseX=mouseX; panStartMouseY=mouseY; panStartX=panX; panStartZ=panZ; return true
            }
            // floor() keeps chunks left of / above the origin from mapping one chunk too high.
            val viewCX = playerCX + panX
            val viewCZ = playerCZ + panZ
            val halfW = getMapW() / (2.0 * chunkSz)
            val halfH = getMapH() / (2.0 * chunkSz)
            val cx = floor((mx - getMapLeft()) / chunkSz.toDouble() + viewCX - halfW).toInt()
            val cz = floor((my - getMapTop()) / chunkSz.toDouble() + viewCZ - halfH).toInt()
            // In edit mode, the first click sets the anchor, and every click, including that first
            // one, moves the opposite corner. One click alone therefore selects a single chunk.
            if (editMode != EditMode.NONE) {
                ClaimStyleKit.playClick()
                if (editAnchorCX == null || editAnchorCZ == null) {
                    editAnchorCX = cx
                    editAnchorCZ = cz
                }
                editHoverCX = cx
                editHoverCZ = cz
                return true
            }

            // Looks up unfiltered map data, so clicking a claimed chunk opens it even when the
            // current filter hides its overlay.
            val e = ClaimMapData.getChunk(cx, cz)
            if (e != null && e.state > 0) {
                ClaimStyleKit.playClick()
                selCX = cx; selCZ = cz
                showDetailPanel = true; activeDetailTab = DetailTab.INFO; detailScroll = 0
                ClientPlayNetworking.send(RequestClaimDetailByChunkPayload(cx, cz))
            } else {
                // Clicking free or unknown ground closes the panel, clears the selection and drops
                // the loaded detail.
                showDetailPanel = false
                selCX = Int.MIN_VALUE
                ClaimMapData.claimDetail = null
                toast("Área livre", true)
            }
            return true
        }
        return false
    }

    /**
     * Resets all edit state and plays the click sound. confirmEdit also calls it after sending.
     */
    private fun cancelEdit() {
        editMode = EditMode.NONE
        editClaimId = ""
        editAnchorCX = null
        editAnchorCZ = null
        ClaimStyleKit.playClick()
    }

    /**
     * Turns the chunk rectangle into inclusive block bounds. Example: anchor (2,3) and corner
     * (5,1) give x 32..95 and z 16..63. A negative chunk such as -1 gives -16..-1.
     */
    private fun confirmEdit() {
        val ax = editAnchorCX
        val az = editAnchorCZ
        if (ax == null || az == null) {
            toast("Selecione a area primeiro", false)
            return
        }

        val minCX = minOf(ax, editHoverCX)
        val maxCX = maxOf(ax, editHoverCX)
        val minCZ = minOf(az, editHoverCZ)
        val maxCZ = maxOf(az, editHoverCZ)
        val minX = minCX shl 4
        val minZ = minCZ shl 4
        val maxX = (maxCX shl 4) + 15
        val maxZ = (maxCZ shl 4) + 15

        // The subdivision is sent with an empty name, and resize replaces the claim's bounds with
        // this rectangle.
        when (editMode) {
            EditMode.RESIZE -> ClientPlayNetworking.send(
                ResizeClaimPayload(editClaimId, minX, minZ, maxX, maxZ)
            )
            EditMode.SUBDIVISION -> ClientPlayNetworking.send(
                CreateSubdivisionPayload(editClaimId, minX, minZ, maxX, maxZ, "")
            )
            EditMode.NONE -> {}
        }
        cancelEdit()
    }

    /**
     * The block-shop button is checked first. A claim card click switches to MAP, centres on the
     * claim, selects its middle chunk and requests both the map around it and its detail.
     */
    private fun handleListClick(mx: Int, my: Int): Boolean {
        // Block shop button
        val by = gy+gH-BOTTOM_H
        if (mx in gx+8 until gx+116 && my in by+6 until by+22) {
            ClaimStyleKit.playClick(); ClientPlayNetworking.send(OpenBlockShopPayload); return true
        }
        if (!isClaimListArea(mx, my)) return false
        val claim = claimListAt(my) ?: return false
        ClaimStyleKit.playClick()
        // Switch to MAP with this claim selected and centered
        viewMode = ViewMode.MAP
        // The middle block is converted to a chunk with shr 4, which rounds toward negative
        // infinity. Example: x 100..163 gives 131 shr 4 = 8, and x -40..-1 gives -20 shr 4 = -2.
        val ccx = (claim.minX+claim.maxX)/2 shr 4
        val ccz = (claim.minZ+claim.maxZ)/2 shr 4
        // The pan is chosen so that the player chunk plus the pan equals the claim chunk, which
        // puts the claim at the view centre.
        panX = ccx.toDouble() - playerCX; panZ = ccz.toDouble() - playerCZ
        selCX=ccx; selCZ=ccz; showDetailPanel=true; activeDetailTab=DetailTab.INFO
        ClientPlayNetworking.send(RequestChunkMapPayload(ccx, ccz, MAP_RADIUS))
        ClientPlayNetworking.send(RequestClaimDetailByIdPayload(claim.id.toString()))
        return true
    }

    /**
     * The same rectangle drawClaimsList fills. It includes the full width, even though cards stop
     * 14px short of the right edge.
     */
    private fun isClaimListArea(mx: Int, my: Int): Boolean {
        val lx = gx+4
        val ly = gy+HEADER_H+4
        val lh = gy+gH-BOTTOM_H-2-ly
        return mx in lx until lx+gW-8 && my in ly until ly+lh
    }

    /**
     * The row index comes from integer division by 46 plus the scroll. A y position past the last
     * claim gives null through getOrNull.
     */
    private fun claimListAt(my: Int): ClaimEntry? {
        val ly = gy+HEADER_H+4
        return ClaimMapData.claims.getOrNull(listScroll + ((my - ly) / (LIST_CARD_H + 2)))
    }

    /**
     * Same formula as the clamp in drawClaimsList. 0 means everything fits and list dragging is
     * not armed.
     */
    private fun maxClaimListScroll(): Int {
        val ly = gy+HEADER_H+4
        val lh = gy+gH-BOTTOM_H-2-ly
        val visible = maxOf(1, lh / (LIST_CARD_H + 2))
        return maxOf(0, ClaimMapData.claims.size-visible)
    }

    /**
     * Returns x, y, width and height, matching the detail content area drawn by drawSidePanel.
     */
    private fun isDetailPanelArea(mx: Int, my: Int): Boolean {
        val (px, py, pw, ph) = detailBounds()
        return mx in px until px + pw && my in py until py + ph
    }

    /**
     * Reached only from mouse release after an unmoved press in the panel. It handles the close
     * button, then the tab bar, then the active tab's own click handler.
     */
    private fun handleDetailClick(mx: Int, my: Int): Boolean {
        val d = ClaimMapData.claimDetail ?: return false
        val (px, py, pw, ph) = detailBounds()
        if (mx !in px until px+pw || my !in py until py+ph) return false
        // The close hit box covers the 18px square at the top right, a bit larger than the drawn
        // 12px button.
        if (mx in (px+pw-18) until (px+pw-2) && my in py until py + 18) {
            ClaimStyleKit.playClick()
            showDetailPanel = false
            return true
        }

        val tabY = py+27
        // Same even split as the drawn tab bar: 5 tabs with the admin tab, 4 without.
        val tw = (pw - ((if (d.canAdmin) 5 else 4) - 1)) / (if (d.canAdmin) 5 else 4)
        val tabs = mutableListOf(DetailTab.INFO, DetailTab.PERMS, DetailTab.MEMBERS, DetailTab.SETTINGS)
        if (d.canAdmin) tabs.add(DetailTab.ADMIN)
        if (my in tabY until tabY+15) {
            for ((i, tab) in tabs.withIndex()) {
                val tx = px+i*(tw+1)
                if (mx in tx until tx+tw) { ClaimStyleKit.playClick(); activeDetailTab=tab; detailScroll=0; return true }
            }
        }
        // The content origin matches drawDetailContent: 18px below the tab row, shifted by the
        // scroll.
        val cy = tabY + 18 - detailScroll
        return when (activeDetailTab) {
            DetailTab.INFO     -> handleInfoClick(mx, my, px, cy, pw, d)
            DetailTab.PERMS    -> handlePermsClick(mx, my, px, cy, pw, d)
            DetailTab.MEMBERS  -> handleMembersClick(mx, my, px, cy, pw, d)
            DetailTab.SETTINGS -> handleSettingsClick(mx, my, px, cy, pw, d)
            DetailTab.ADMIN    -> handleAdminClick(mx, my, px, cy, pw, d)
        }
    }

    /**
     * Returned as an IntArray so callers can destructure it into x, y, width and height.
     */
    private fun detailBounds(): IntArray {
        val pw = getSideW()-6
        val px = gx+gW-getSideW()+1
        return intArrayOf(px, gy + HEADER_H + 7, pw, gy + gH - BOTTOM_H - 10 - (gy + HEADER_H + 7))
    }

    /**
     * Rebuilds the y positions of drawInfoTab: the 15px chip, then 6 info rows of 11 for clan
     * claims or 5 otherwise, then 15. Each button row advances 20, skipped rows included, so the
     * hit boxes follow the same conditions as the drawn buttons.
     */
    private fun handleInfoClick(mx: Int, my: Int, px: Int, y0: Int, pw: Int, d: ClaimDetailData): Boolean {
        var y = y0+15+11*(if(d.scope == "CLAN") 6 else 5) + 15
        if (my in y until y+16) {
            if (mx in (px+4) until (px+82)) { openInput("Renomear Claim", InputPurpose.RENAME_CLAIM); return true }
            if (mx in (px+86) until (px+164)) { ClaimStyleKit.playClick(); ClientPlayNetworking.send(VisualizeClaimPayload(d.claimId)); return true }
        }
        y += 20
        if (d.isOwner && d.scope != "CLAN" && d.type != "ADMIN") {
            if (mx in (px + 4) until (px + pw - 4) && my in y until y + 16) {
                confirmText = "Transferir ${d.displayName} para o seu clan?"
                // The runnable captures this detail's id, so confirming later still targets this
                // claim even if the panel changed.
                confirmAction = Runnable { ClientPlayNetworking.send(TransferClaimToClanPayload(d.claimId)) }
                popup = PopupType.CONFIRM
                ClaimStyleKit.playClick()
                return true
            }
            y += 20
        }
        if (d.isOwner) {
            if (my in y until y+16) {
                // Starting an edit closes the side panel and waits for chunk clicks on the map.
                if (mx in (px+4) until (px+pw/2-2)) { beginEdit(EditMode.RESIZE, d.claimId); return true }
                if (d.type != "SUBDIVISION" && mx in (px+pw/2+2) until (px+pw-4)) { beginEdit(EditMode.SUBDIVISION, d.claimId); return true }
            }
            y += 20
        }
        if (mx in (px + 4) until (px + pw - 4) && my in y until y + 16) {
            ClaimStyleKit.playClick(); ClientPlayNetworking.send(TeleportClaimPayload(d.claimId)); return true
        }
        y += 20
        if (d.isOwner && mx in (px + 4) until (px + pw - 4) && my in y until y + 16) {
            ClaimStyleKit.playClick(); ClientPlayNetworking.send(SetClaimSpawnPayload(d.claimId)); return true
        }
        // The spawn row exists only for owners, so only owners advance past it.
        if (d.isOwner) y += 20
        if (d.isOwner) {
            if (mx in (px+4) until (px+108) && my in y until y+16) {
                confirmText = "Abandonar ${d.displayName}?"
                confirmAction = Runnable { ClientPlayNetworking.send(DeleteClaimPayload(UUID.fromString(d.claimId))) }
                popup = PopupType.CONFIRM; ClaimStyleKit.playClick(); return true
            }
        }
        y += 22
        // Skips the 12px heading. Clicking a subdivision row loads that subdivision's detail into
        // the same panel and resets it to INFO.
        if (d.subdivisions.isNotEmpty()) {
            y += 12
            for (sub in d.subdivisions.take(6)) {
                if (mx in (px+4) until (px+pw-4) && my in y until y+16) {
                    ClaimStyleKit.playClick()
                    ClientPlayNetworking.send(RequestClaimDetailByIdPayload(sub.claimId))
                    activeDetailTab=DetailTab.INFO; detailScroll=0; return true
                }
                y += 17
            }
        }
        return false
    }

    private fun handlePermsClick(mx: Int, my: Int, px: Int, y0: Int, pw: Int, d: ClaimDetailData): Boolean {
        var y = y0+13
        for (rp in d.rankPermissions) {
            if (mx in (px+4) until (px+pw-4) && my in y until y+15) {
                selectedRank=rp.rankName; ClaimStyleKit.playClick(); return true
            }
            y += 16
        }
        // 80 is the height of the clan ranks section drawn in drawPermsTab: 4 plus 13 plus three
        // rows of 16 plus 15.
        if (d.scope == "CLAN") y += 80
        y += 4
        val rp = d.rankPermissions.find { it.rankName == selectedRank } ?: d.rankPermissions.firstOrNull() ?: return false
        for (perm in rp.permissions) {
            if (mx in (px+4) until (px+pw-4) && my in y until y+19) {
                // A toggle is sent only for mutable permissions and only by the owner. Any other
                // click on a row shows the "fixed permission" toast.
                if (perm.mutable && d.isOwner) {
                    ClaimStyleKit.playClick()
                    ClientPlayNetworking.send(ToggleClaimPermissionPayload(d.claimId, rp.rankName, perm.name))
                } else toast("Permissão fixa", false)
                return true
            }
            y += 19
        }
        return false
    }

    /**
     * The top row holds the add and ban buttons. Member rows start 21px lower, plus 58px for the
     * clan info box, with each row 24px tall.
     */
    private fun handleMembersClick(mx: Int, my: Int, px: Int, y0: Int, pw: Int, d: ClaimDetailData): Boolean {
        if (my in y0 until y0+16) {
            if (mx in (px+4) until (px+pw/2-2)) {
                openInput("Adicionar Membro", InputPurpose.ADD_MEMBER); return true
            }
            if (mx in (px+pw/2+2) until px+pw-4) {
                openInput("Banir Jogador", InputPurpose.BAN_MEMBER); return true
            }
        }
        var y = y0 + 21
        if (d.scope == "CLAN") y += 58
        for (m in d.members) {
            if (mx in (px+2) until (px+pw-2) && my in y until y+24 && m.rank != "OWNER") {
                // In the lower half of a member row, the left 50px open the rank picker and the
                // right 58px ask to remove the member. OWNER rows ignore both.
                if (my >= y+13 && mx < px+50) { rankTargetUuid=m.uuid; rankTargetName=m.name; popup=PopupType.RANK_PICKER; ClaimStyleKit.playClick(); return true }
                if (my >= y+13 && mx > px+pw-58) {
                    confirmText="Remover ${m.name}?"; confirmAction=Runnable { ClientPlayNetworking.send(RemoveClaimMemberPayload(d.claimId,m.uuid)) }
                    popup=PopupType.CONFIRM; ClaimStyleKit.playClick(); return true
                }
            }
            y += 24
        }
        return false
    }

    private fun handleSettingsClick(mx: Int, my: Int, px: Int, y0: Int, pw: Int, d: ClaimDetailData): Boolean {
        var y = y0
        // The fallback list here holds only the deny-messages entry. The second entry drawn by
        // drawSettingsTab is never mutable, so hit rows still line up.
        for (s in d.settings.ifEmpty { listOf(ClaimSettingEntry("deny-messages", "Mensagens de negação", d.denyMessages, d.isOwner)) }) {
            if (s.mutable && mx in (px+2) until (px+pw-2) && my in y until y+17) {
                ClaimStyleKit.playClick(); ClientPlayNetworking.send(ToggleClaimSettingPayload(d.claimId, s.name)); return true
            }
            y += 18
        }
        return false
    }

    /**
     * Starts at y0+14+11+15 to match drawAdminTab, then 20 per button row.
     */
    private fun handleAdminClick(mx: Int, my: Int, px: Int, y0: Int, pw: Int, d: ClaimDetailData): Boolean {
        if (!d.canAdmin) return false
        var y = y0+14+11+15
        if (mx in (px+4) until (px+pw-4) && my in y until y+16) { openInput("Buscar por nome/dono/UUID/clan", InputPurpose.ADMIN_SEARCH); return true }
        y += 20
        if (mx in (px+4) until (px+pw-4) && my in y until y+16) { openInput("Transferir para jogador", InputPurpose.TRANSFER_OWNER); return true }
        y += 20
        if (my in y until y+16) {
            if (mx in (px+4) until (px+pw/2-2)) { ClaimStyleKit.playClick(); ClientPlayNetworking.send(VisualizeClaimPayload(d.claimId)); return true }
            if (mx in (px+pw/2+2) until (px+pw-4)) { ClaimStyleKit.playClick(); ClientPlayNetworking.send(TeleportClaimPayload(d.claimId)); return true }
        }
        y += 20
        if (mx in (px+4) until (px+pw-4) && my in y until y+16) {
            confirmText="Deletar ${d.displayName}? A acao nao pode ser desfeita."; confirmAction=Runnable { ClientPlayNetworking.send(DeleteClaimPayload(UUID.fromString(d.claimId))) }
            popup=PopupType.CONFIRM; ClaimStyleKit.playClick(); return true
        }
        return false
    }

    /**
     * Clears any previous anchor, closes the side panel and shows a toast telling the user to pick
     * two chunks.
     */
    private fun beginEdit(mode: EditMode, claimId: String) {
        editMode = mode
        editClaimId = claimId
        editAnchorCX = null
        editAnchorCZ = null
        showDetailPanel = false
        ClaimStyleKit.playClick()
        toast(
            if (mode == EditMode.RESIZE) "Selecione dois chunks para redimensionar"
            else "Selecione dois chunks para a subdivisao",
            true
        )
    }

    /**
     * Always returns true, so any click while a popup is open is consumed even if it misses every
     * button.
     */
    private fun handlePopupClick(mx: Int, my: Int): Boolean {
        when (popup) {
            PopupType.TEXT_INPUT -> {
                val pw = minOf(240,gW-40); val ph=86
                val px=gx+(gW-pw)/2; val py=gy+(gH-ph)/2
                val bY=py+58; val bH=17; val bW=(pw-30)/2
                if (my in bY until bY+bH) {
                    if (mx in (px+12) until (px+12+bW)) { submitInput(); return true }
                    if (mx in (px+pw/2+3) until (px+pw-12)) { popup=PopupType.NONE; ClaimStyleKit.playClick(); return true }
                }
            }
            PopupType.CONFIRM -> {
                val pw = minOf(240,gW-40); val ph=76
                val px=gx+(gW-pw)/2; val py=gy+(gH-ph)/2
                val bY=py+48; val bH=17; val bW=(pw-30)/2
                if (my in bY until bY+bH) {
                    // The confirm action runs before the popup closes. It is not cleared, but it
                    // is replaced the next time a confirm popup opens.
                    if (mx in (px+12) until (px+12+bW)) { confirmAction?.run(); popup=PopupType.NONE; ClaimStyleKit.playClick(); return true }
                    if (mx in (px+pw/2+3) until (px+pw-12)) { popup=PopupType.NONE; ClaimStyleKit.playClick(); return true }
                }
            }
            PopupType.RANK_PICKER -> {
                val pw = minOf(240,gW-40); val ph=176
                val px=gx+(gW-pw)/2; val py=gy+(gH-ph)/2
                val itemH=15; val gap=3
                val listX=px+16; val listW=pw-32
                val listY=py+31
                for ((i, rank) in RANKS.withIndex()) {
                    val ry = listY + i * (itemH + gap)
                    if (mx in listX until listX + listW && my in ry until ry + itemH) {
                        // If the detail is gone, the click is consumed and the picker stays open.
                        val claimId = ClaimMapData.claimDetail?.claimId ?: return true
                        ClientPlayNetworking.send(SetClaimMemberRankPayload(claimId, rankTargetUuid, rank))
                        popup = PopupType.NONE
                        ClaimStyleKit.playClick()
                        return true
                    }
                }
                val footerY = py + ph - 32
                val cancelY = footerY + 8
                if (mx in (px + 16) until (px + pw - 16) && my in cancelY until cancelY + 18) {
                    popup = PopupType.NONE
                    ClaimStyleKit.playClick()
                    return true
                }
            }
            PopupType.NONE -> {}
        }
        return true
    }

    /**
     * Opens the text popup with an empty input for the given purpose.
     */
    private fun openInput(title: String, purpose: InputPurpose) {
        popupTitle = title; popupInput=""; inputPurpose=purpose; popup=PopupType.TEXT_INPUT; ClaimStyleKit.playClick()
    }

    /**
     * Needs a loaded claim detail even for admin search. Blank or whitespace-only input returns
     * early and leaves the popup open.
     */
    private fun submitInput() {
        val d = ClaimMapData.claimDetail ?: return
        val input = popupInput.trim()
        if (input.isBlank()) return
        when (inputPurpose) {
            InputPurpose.RENAME_CLAIM    -> ClientPlayNetworking.send(RenameClaimPayload(d.claimId, input))
            // New members are always added as BUILDER. The rank can be changed afterwards through
            // the rank picker.
            InputPurpose.ADD_MEMBER      -> ClientPlayNetworking.send(AddClaimMemberPayload(d.claimId, input, "BUILDER"))
            InputPurpose.BAN_MEMBER      -> ClientPlayNetworking.send(BanClaimMemberPayload(d.claimId, input))
            InputPurpose.ADMIN_SEARCH    -> ClientPlayNetworking.send(AdminSearchClaimsPayload(input))
            InputPurpose.TRANSFER_OWNER  -> ClientPlayNetworking.send(TransferClaimOwnerPayload(d.claimId, input))
        }
        popup = PopupType.NONE; ClaimStyleKit.playClick()
    }

    /**
     * Escape first closes an open popup and only then the screen. Enter submits the text popup,
     * and Backspace removes one character.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (popup != PopupType.NONE) { popup = PopupType.NONE; return true }
            method_25419(); return true
        }
        if (popup == PopupType.TEXT_INPUT) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) { submitInput(); return true }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && popupInput.isNotEmpty()) { popupInput = popupInput.dropLast(1); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Control characters below code 32 are ignored, and input stops at 32 characters.
        if (popup == PopupType.TEXT_INPUT && chr.code >= 32 && popupInput.length < 32) {
            popupInput += chr; return true
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Priority order: list drag, then detail drag, then map panning. Each consumes the event so
     * the others do not run.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (listDragging && button == 0) {
            // Movement of more than 1px in one event marks the gesture as a drag, so release will
            // not treat it as a click.
            if (kotlin.math.abs(deltaY) > 1.0) listDragMoved = true
            val rowH = LIST_CARD_H + 2
            listDragRemainder += deltaY
            // Scrolls one row per full 46px of accumulated movement and keeps the rest. Example:
            // 100px downward scrolls two rows toward the top and leaves 8px.
            while (listDragRemainder >= rowH) {
                listScroll = (listScroll - 1).coerceIn(0, maxClaimListScroll())
                listDragRemainder -= rowH
            }
            while (listDragRemainder <= -rowH) {
                listScroll = (listScroll + 1).coerceIn(0, maxClaimListScroll())
                listDragRemainder += rowH
            }
            return true
        }
        if (detailDragging && button == 0) {
            if (kotlin.math.abs(deltaY) > 1.0) detailDragMoved = true
            // The content moves with the pointer: dragging down lowers the scroll offset.
            detailScroll = (detailScroll - deltaY.toInt()).coerceAtLeast(0)
            return true
        }
        if (isPanning) {
            // Absolute drag: total mouse movement since drag started — no accumulator, no snap-back
            panX = panStartX + (panStartMouseX - mouseX) / chunkSz
            // Example: at zoom 20, dragging the mouse 40px left from the start adds 2.0 to panX,
            // so the view moves two chunks east.
            panZ = panStartZ + (panStartMouseY - mouseY) / chunkSz
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    /**
     * A release ends whichever gesture is active. An unmoved list press opens the claim under the
     * pointer, and an unmoved detail press becomes a panel click.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (listDragging && button == 0) {
            val mx = mouseX.toInt()
            val my = mouseY.toInt()
            val releasedClaim = if (isClaimListArea(mx, my)) claimListAt(my) else null
            // The claim is opened only if the pointer is still on the claim that was pressed.
            if (!listDragMoved && releasedClaim != null && releasedClaim.id == pendingClaimClickId)
                handleListClick(mx, my)
            listDragging = false; listDragMoved = false; pendingClaimClickId = null
            return true
        }
        if (detailDragging && button == 0) {
            if (!detailDragMoved) handleDetailClick(mouseX.toInt(), mouseY.toInt())
            detailDragging = false; detailDragMoved = false
            return true
        }
        // After panning, the map is requested around the new view centre, rounded down to a whole
        // chunk.
        if (isPanning) ClientPlayNetworking.send(RequestChunkMapPayload(floor(playerCX + panX).toInt(), floor(playerCZ + panZ).toInt(), MAP_RADIUS))
        isPanning = false; dragAccum = 0.0; dragConsumed = false
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Over the map the wheel zooms. Beside it, over the side panel's columns, it scrolls 14px per
     * notch. In the list view it scrolls one row per notch.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        if (viewMode == ViewMode.MAP && mx in getMapLeft()..getMapRight() && my in getMapTop()..getMapBottom()) {
            // Any positive amount zooms in by 4, and anything else zooms out by 4.
            chunkSz = (chunkSz + if (verticalAmount > 0) 4 else -4).coerceIn(CS_MIN, CS_MAX)
            return true
        }
        if (viewMode == ViewMode.MAP && showDetailPanel) {
            val (px, _, pw, _) = detailBounds()
            // Only the panel's x range is checked, because the map check above has already taken
            // pointer positions over the map.
            if (mx in px..(px + pw)) {
                detailScroll = (detailScroll - verticalAmount.toInt() * 14).coerceAtLeast(0)
                return true
            }
        }
        if (viewMode == ViewMode.MY_CLAIMS) {
            val ly = (gy+HEADER_H+4); val lh = gy+gH-BOTTOM_H-2-ly
            val visible = maxOf(1, lh/(LIST_CARD_H + 2))
            listScroll = (listScroll-verticalAmount.toInt()).coerceIn(0, maxOf(0,ClaimMapData.claims.size-visible))
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Public entry point for server results. It shows the message as a toast, then re-requests the
     * refresh, the map around the player's current chunk, and the open claim's detail so the
     * screen shows the result.
     */
    fun onActionResult(success: Boolean, message: String) {
        toast(message, success); ClientPlayNetworking.send(RequestRefreshPayload)
        field_22787?.field_1724?.method_31476()?.let { ClientPlayNetworking.send(RequestChunkMapPayload(it.field_9181, it.field_9180, MAP_RADIUS)) }
        ClaimMapData.claimDetail?.claimId?.let { ClientPlayNetworking.send(RequestClaimDetailByIdPayload(it)) }
    }

    // ── Tooltip / Toast ───────────────────────────────────────────────────────

    private fun drawTooltip(ctx: class_332, tr: class_327, lines: List<String>, mx: Int, my: Int) {
        // The box is the widest line plus 10px wide and 10px per line plus 6 tall. It is shifted
        // left or up to stay 4px inside the screen.
        val pad = 5; val lh = 10
        val tw = lines.maxOf { tr.method_1727(it) } + pad*2; val th = lines.size*lh + 6
        val tx = minOf(mx, field_22789-tw-4); val ty = minOf(my, field_22790-th-4)
        ctx.method_25294(tx-1,ty-1,tx+tw+1,ty+th+1, ClaimStyleKit.POPUP_BORDER)
        ctx.method_25294(tx,ty,tx+tw,ty+th, ClaimStyleKit.POPUP_BG)
        lines.forEachIndexed { i, l -> ctx.method_51433(tr, l, tx+pad, ty+4+i*lh, ClaimStyleKit.TEXT_PRIMARY, false) }
    }

    private fun drawToast(ctx: class_332, tr: class_327) {
        // Sized to the text plus 18px but never wider than the panel minus 40. It sits just above
        // the bottom bar.
        val tw = minOf(gW-40, tr.method_1727(toastMsg)+18); val tx = gx+(gW-tw)/2; val ty = gy+gH-BOTTOM_H-24
        val c = if (toastOk) ClaimStyleKit.ACCENT_GREEN else ClaimStyleKit.ACCENT_RED
        ctx.method_25294(tx-1,ty-1,tx+tw+1,ty+18, c)
        ctx.method_25294(tx,ty,tx+tw,ty+17, ClaimStyleKit.POPUP_BG)
        ctx.method_27534(tr, class_2561.method_43470(clip(tr, toastMsg, tw-10)), tx+tw/2, ty+5, c)
    }

    /**
     * 80 ticks is about four seconds at the normal tick rate.
     */
    private fun toast(msg: String, ok: Boolean) { toastMsg=msg; toastOk=ok; toastTicks=80 }

    /**
     * If the id fails to parse, the exception is swallowed and no icon is drawn.
     */
    private fun drawItemIcon(ctx: class_332, itemId: String, x: Int, y: Int) {
        val id = runCatching { class_2960.method_60654(itemId) }.getOrNull() ?: return
        ctx.method_51427(class_1799(class_7923.field_41178.method_10223(id)), x, y)
    }

    /**
     * Compares case-insensitively. Unknown ranks are returned unchanged.
     */
    private fun rankLabel(rank: String): String = when (rank.uppercase()) {
        "RESIDENT" -> "VISITANTE"
        "ACCESSOR" -> "ACESSO"
        "CONTAINER" -> "BAÚS"
        "BUILDER" -> "CONFIÁVEL"
        "MANAGER" -> "ADMIN"
        "OWNER" -> "DONO"
        "BANNED" -> "BANIDO"
        else -> rank
    }

    /**
     * Unknown ranks fall back to the dim text colour.
     */
    private fun rankColor(rank: String): Int = when (rank.uppercase()) {
        "OWNER" -> ClaimStyleKit.TEXT_GOLD
        "MANAGER" -> ClaimStyleKit.TEXT_GOLD
        "BUILDER" -> ClaimStyleKit.ACCENT_GREEN
        "CONTAINER" -> ClaimStyleKit.ACCENT_CYAN
        "ACCESSOR" -> ClaimStyleKit.TEXT_SECONDARY
        "BANNED" -> ClaimStyleKit.ACCENT_RED
        else -> ClaimStyleKit.TEXT_DIM
    }

    /**
     * Finds a yyyy-MM-dd date anywhere in the string, with an optional HH:mm after "T" or a space.
     * It returns dd/MM/yyyy, with " às HH:mm" added when a time was present. No match, or values
     * that LocalDate or LocalTime reject, yield "Desconhecida".
     */
    private fun formatClaimDate(raw: String): String {
        val match = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[T ](\d{2}):(\d{2}))?""").find(raw.trim())
            ?: return "Desconhecida"
        return try {
            val date = LocalDate.of(
                match.groupValues[1].toInt(),
                match.groupValues[2].toInt(),
                match.groupValues[3].toInt()
            ).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            val hour = match.groupValues[4]
            val minute = match.groupValues[5]
            if (hour.isNotBlank() && minute.isNotBlank()) {
                "$date às ${LocalTime.of(hour.toInt(), minute.toInt()).format(DateTimeFormatter.ofPattern("HH:mm"))}"
            } else date
        } catch (_: Exception) {
            "Desconhecida"
        }
    }

    /**
     * Drops one character at a time until the text plus "..." fits. It stops at 3 characters, so
     * very narrow widths can still return text wider than maxW.
     */
    private fun clip(tr: class_327, text: String, maxW: Int): String {
        if (tr.method_1727(text) <= maxW) return text
        var s = text
        while (s.length > 3 && tr.method_1727("$s...") > maxW) s = s.dropLast(1)
        return "$s..."
    }

}
