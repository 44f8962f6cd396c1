/*
 * Shows one GTS listing in a fixed-size panel centred on the screen: a zoomable 3D model on the
 * left, listing facts, a bid field and either a price chart or the requested trade Pokémon on the
 * right, and a scrollable sale or bid history along the bottom. Opening the screen asks the server
 * for the listing detail and subscribes to GtsClientData, whose selectedListing, priceHistory,
 * saleHistory and bidHistory are read again on every frame. Both the tick and the listener copy
 * newer listing data into the local copy. Each render pass recomputes the layout and stores hover
 * flags and hit boxes in fields, and the click, scroll and key handlers act on those stored
 * values, so input always reflects the last drawn frame. Buying and bidding pass through a
 * confirmation overlay before a payload is sent, while trading passes through a party-selection
 * overlay instead.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.FulfillTradePayload
import com.veldanix.gts.common.payloads.PlaceBidPayload
import com.veldanix.gts.common.payloads.PurchasePokemonPayload
import com.veldanix.gts.common.payloads.RequestListingDetailPayload
import com.veldanix.gts.common.util.CurrencyFormatter

import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.math.ceil

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * GTS Listing Detail Screen.
 *
 * Layout:
 *   LEFT SIDE: 3D Pokemon model (scroll to zoom)
 *   RIGHT SIDE: listing info + bid input, then price chart (or trade request)
 *   BOTTOM: sale or bid history
 */
@Environment(EnvType.CLIENT)
class GtsListingDetailScreen(
    private val parent: class_437,
    initialListing: PokemonSummary,
) : class_437(class_2561.method_43470("Detalhes do Anúncio")) {

    // ── Listing data ──────────────────────────────────────────────────────────
    private var listing: PokemonSummary = initialListing
    /**
     * listing holds the listing as last received. It starts as the summary passed by the caller
     * and is replaced whole by the tick sync or the data listener whenever GtsClientData carries
     * the same listingId. The floating state below animates the main model.
     */
    private val pokemonState = FloatingState()
    /**
     * Stays null until the first successful conversion in renderPokemon3D. A failed conversion
     * leaves it null, so the next frame tries again. Once built, it is kept even when listing is
     * later replaced.
     */
    private var pokemonCached: Pokemon? = null

    // ── Panel layout ──────────────────────────────────────────────────────────
    private var panelX = 0
    /**
     * The panel rectangle is set by the init override and read by every draw and hit-test method.
     * Every other position on the screen is an offset from these four values.
     */
    private var panelY = 0
    private var panelW = 0
    private var panelH = 0

    // ── Model zoom scroll ─────────────────────────────────────────────────────
    private var modelZoom = 1.0f
    /**
     * modelZoom multiplies the base model scale and is changed only by the scroll handler, within
     * MIN_ZOOM..MAX_ZOOM. The area fields below are written by drawLeftPanel each frame, so the
     * scroll handler can tell whether the wheel is over the model.
     */
    private var modelAreaX = 0
    private var modelAreaY = 0
    private var modelAreaW = 0
    private var modelAreaH = 0

    // ── History scroll ────────────────────────────────────────────────────────
    private var historyScrollOffset = 0
    /**
     * historyScrollOffset is a pixel offset shared by both history tabs and reset to 0 on a tab
     * switch. draggingHistory is set by a left press over the list and cleared on release, and
     * drag events scroll only while it is set.
     */
    private var draggingHistory = false

    // ── Tab state ─────────────────────────────────────────────────────────────
    private enum class HistoryTab { SALES, BIDS }
    /**
     * Selects which list the history area shows. The BIDS value is honoured only for BID_AUCTION
     * listings; any other listing draws sales whatever this holds.
     */
    private var activeTab = HistoryTab.SALES

    // ── New bid pulse animation ───────────────────────────────────────────────
    private var previousBidCount = -1
    /**
     * previousBidCount starts at -1, so the first frame that shows bids only records the count and
     * does not pulse. The start time and count below drive a highlight lasting PULSE_DURATION_MS
     * over the first rows of the bid list.
     */
    private var newBidPulseStart = 0L
    private var newBidPulseCount = 0

    // ── Confirmation dialog ───────────────────────────────────────────────────
    private var showConfirm = false
    /**
     * pendingAction tells the confirmation overlay which message to show and tells
     * executeConfirmedAction which payload to send. It is set just before showConfirm becomes
     * true.
     */
    private var pendingAction: ConfirmAction? = null

    // ── Trade selection overlay (TRADE listings) ──────────────────────────────
    private var showTradeSelect = false
    /**
     * tradeParty is a snapshot of the client party taken when the overlay opens. It is not
     * refreshed while the overlay is shown.
     */
    private var tradeParty: List<Pokemon> = emptyList()
    /**
     * Holds a slot index only when that slot is under the mouse and matches the request, so a
     * click can never send a slot that does not match. It is -1 otherwise.
     */
    private var hoveredTradeSlot = -1
    /**
     * Each slot index 0..5 gets its own FloatingState, so the mini models animate independently.
     * requestPreviewState animates the requested species preview in the trade panel.
     */
    private val tradeSlotStates = HashMap<Int, FloatingState>()
    private val requestPreviewState = FloatingState()
    private var tradeBtnHovered = false

    // ── Bid input ─────────────────────────────────────────────────────────────
    private var bidText = ""
    /**
     * bidText holds only digits typed through the char handler or the minimum-bid autofill.
     * bidCursorPos is an index into it, from 0 up to its length. lastBlinkTime anchors the 1000 ms
     * cursor blink cycle.
     */
    private var bidInputFocused = false
    private var bidCursorPos = 0
    private var lastBlinkTime = System.currentTimeMillis()
    /**
     * The field and button rectangles are written by drawBidInput each frame and stay at 0 until a
     * BID_AUCTION listing has been drawn. The click handler hit-tests against these stored values.
     */
    private var bidFieldX = 0
    private var bidFieldY = 0
    private var bidFieldW = 0
    private var bidFieldH = 0
    private var bidBtnRenderX = 0
    private var bidBtnRenderY = 0
    private var bidBtnRenderW = 0
    private var bidBtnRenderH = 0

    // ── Live refresh ──────────────────────────────────────────────────────────
    private var lastLiveRefresh = 0L
    /**
     * Holds the last currentBid seen by the tick sync, and -1 before any sync, so the first
     * matching selection is always copied. The listener that follows is simpler: whenever the
     * selected listing has the same id, it replaces listing without comparing any fields.
     */
    private var lastSyncedPrice = -1L
    // ── Data listener (picks up the updated listing) ──────────────────────────
    private val listener: () -> Unit = {
        val sel = GtsClientData.selectedListing
        if (sel != null && sel.listingId == listing.listingId) listing = sel
    }
    // ── Positions (computed while rendering) ──────────────────────────────────
    private var rightPanelBottomY = 0
    /**
     * rightPanelBottomY is written by drawRightInfoPanel and read by the chart or trade panel so
     * they start just below it; the right panel must therefore be drawn first each frame. The tab
     * rectangles are written only when tabs are drawn.
     */
    private var chartBoxX = 0; private var chartBoxY = 0
    private var chartBoxW = 0; private var chartBoxH = 0
    private var chartDrawX = 0; private var chartDrawY = 0
    private var chartDrawW = 0; private var chartDrawH = 0
    private var salesTabX = 0; private var salesTabY = 0
    private var salesTabW = 0; private var salesTabH = 0
    private var bidsTabX = 0; private var bidsTabY = 0
    private var bidsTabW = 0; private var bidsTabH = 0

    // ── Interactions ──────────────────────────────────────────────────────────
    private var backHovered = false
    /**
     * Hover flags are cleared near the top of each render pass and set by the draw methods. The
     * click handler only reads them, so each flag reflects where the mouse was during the last
     * rendered frame.
     */
    private var buyBtnHovered = false
    private var bidBtnHovered = false
    private var confirmYesHovered = false
    private var confirmNoHovered = false
    private var salesTabHovered = false
    private var bidsTabHovered = false
    /**
     * -1 means no chart point or sale row is hovered. Otherwise the value is an index into
     * priceHistory or saleHistory, which the tooltip methods check against the current list bounds
     * before use.
     */
    private var chartHoveredIndex = -1
    private var hoveredSaleRow = -1

    // ── Skin cache ────────────────────────────────────────────────────────────
    private val skinCache = HashMap<UUID, class_2960>()
    /**
     * Marks UUIDs whose async fetch has started, so each UUID is fetched at most once for this
     * screen, whether or not the fetch finds a texture.
     */
    private val skinFetchStarted = HashSet<UUID>()

    // ── Sale item cache (for 3D icons) ────────────────────────────────────────
    private val salePokemonCache = HashMap<String, Pokemon?>()
    /**
     * salePokemonCache maps a species|shiny key to a built Pokemon, or to null when building
     * failed, so failures are cached too. saleStateCache is keyed by species alone, so shiny and
     * plain rows of one species share one FloatingState and have its aspects reset for each row
     * drawn.
     */
    private val saleStateCache = HashMap<String, FloatingState>()

    // ── Toast message (sale result feedback) ──────────────────────────────────
    private var toastMessage: String? = null
    /**
     * A null toastMessage means no toast is showing. Both drawToast and the tick clear it once
     * 3000 ms have passed since toastShownAt.
     */
    private var toastSuccess = true
    private var toastShownAt = 0L

    /**
     * Holds the colours, layout sizes and fallback skin id, which are the same for every instance.
     */
    companion object {
        // ── Color palette (ARGB) ──────────────────────────────────────────────
        private fun c(r: Int, g: Int, b: Int, a: Int): Int =
            (a and 0xFF shl 24) or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF)

        /**
         * c packs four 0..255 channels into one ARGB int, masking each to 8 bits so an
         * out-of-range value cannot spill into a neighbouring channel. For example, c(80, 200,
         * 220, 25) yields 0x1950C8DC.
         */
        private val PANEL_BG = c(10, 12, 18, 255)
        private val CARD_BG = c(20, 24, 36, 255)
        private val SECTION_BG = c(14, 16, 24, 255)
        private val HEADER_BG = c(15, 18, 30, 255)
        private val CHART_BG = c(8, 10, 18, 255)

        /**
         * The accent colours fill buttons, tabs, labels and chart elements, and are also combined
         * with a fading alpha in the toast.
         */
        private val ACCENT_GOLD = c(255, 200, 80, 255)
        private val ACCENT_GREEN = c(80, 220, 100, 255)
        private val ACCENT_RED = c(220, 60, 60, 255)
        private val ACCENT_CYAN = c(80, 200, 220, 255)
        private val ACCENT_WARM = c(80, 200, 220, 255)

        private val TEXT_PRIMARY = c(220, 230, 245, 255)
        private val TEXT_SECONDARY = c(150, 160, 185, 255)
        private val TEXT_DIM = c(90, 100, 125, 255)
        private val TEXT_GOLD = c(255, 210, 80, 255)
        private val BORDER_DARK = c(25, 30, 50, 255)
        private val BORDER_HIGHLIGHT = c(60, 100, 180, 200)

        // ── Dimensions ────────────────────────────────────────────────────────
        private const val HEADER_H = 22
        private const val INFO_LEFT_PCT = 35 // left 35% of panel for 3D model
        /**
         * These bound modelZoom; the scroll handler clamps every change into this range.
         */
        private const val MIN_ZOOM = 0.4f
        private const val MAX_ZOOM = 3.0f

        /**
         * Sets how long the new-bid row pulse in the bid history lasts.
         */
        private const val PULSE_DURATION_MS = 2000L
        private const val LIVE_REFRESH_MS = 5000L
        private const val LIVE_REFRESH_URGENT_MS = 1000L
        /**
         * Height in pixels of one history row. It is used for drawing, for the scroll limits and
         * for the scroll step of two rows per wheel unit.
         */
        private const val HISTORY_ROW_H = 18
        /**
         * The preferred panel size. Init shrinks it to leave 8 pixels on each side of the screen
         * but never below the MIN values, so on a screen narrower than 420 the panel extends past
         * the screen edges.
         */
        private const val MAX_PANEL_W = 456
        private const val MAX_PANEL_H = 300
        private const val MIN_PANEL_W = 420
        private const val MIN_PANEL_H = 240

        /**
         * CHART_MIN_H keeps the chart or trade box at least this tall even if it then overlaps the
         * history. HISTORY_MIN_H is the smallest history height that computeHistoryTop reserves.
         */
        private const val CHART_MIN_H = 50
        private const val HISTORY_MIN_H = 80

        // Default steve skin
        private val DEFAULT_SKIN = class_2960.method_60656("textures/entity/player/wide/steve.png")

    }

    /**
     * BUY and BID are the two actions that go through the confirmation overlay.
     */
    private enum class ConfirmAction { BUY, BID }

    // ── Init ──────────────────────────────────────────────────────────────────

    override fun method_25426() {
        // Sizes and centres the panel. For example, a 480 by 270 screen gives panelW 456 and
        // panelH min(300, 254) = 254, so panelX is 12 and panelY is 8.
        super.method_25426()
        panelW = MAX_PANEL_W.coerceAtMost(field_22789 - 16).coerceAtLeast(MIN_PANEL_W)
        panelH = MAX_PANEL_H.coerceAtMost(field_22790 - 16).coerceAtLeast(MIN_PANEL_H)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2

        // Request full detail from server
        GtsClientData.beginDetailLoad(listing)
        // beginDetailLoad runs just before this, so the loading state exists before the request
        // goes out. While detailLoading is true, render shows only the loading text and skips
        // every other section and every hover update.
        ClientPlayNetworking.send(RequestListingDetailPayload(listing.listingId))

        // Registers the listener that swaps in the refreshed listing. The matching removal is in
        // the override below, and each registration must be paired with that removal so the
        // listener does not outlive the screen.
        GtsClientData.addListener(listener)

        // Init trade slot floating states (once per screen)
        if (tradeSlotStates.isEmpty()) for (i in 0 until 6) tradeSlotStates[i] = FloatingState()
    }

    /**
     * Unregisters the listener that init added.
     */
    override fun method_25432() {
        super.method_25432()
        GtsClientData.removeListener(listener)
    }

    /**
     * Switches to the screen that opened this one through field_22787. The back label, key code
     * 256, the confirmed purchase and a chosen trade slot all leave through here.
     */
    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    override fun method_25421(): Boolean = false

    // ── Client tick ───────────────────────────────────────────────────────────

    override fun method_25393() {
        // Each tick copies GtsClientData.selectedListing into listing when it is the same listing
        // and either its currentBid differs from the last synced value or its expiresAt differs
        // from the local copy. lastSyncedPrice is updated even when nothing was copied, so later
        // changes are compared against the newest value seen.
        super.method_25393()
        val now = System.currentTimeMillis()

        // Sync price data from GtsClientData whenever server updates it
        val sel = GtsClientData.selectedListing
        if (sel != null && sel.listingId == listing.listingId) {
            if (sel.currentBid != lastSyncedPrice || sel.expiresAt != listing.expiresAt) {
                listing = sel
            }
            lastSyncedPrice = sel.currentBid
        }

        // Toast auto-dismiss after 3 seconds
        if (toastMessage != null && now - toastShownAt > 3000L) {
            // The toast is also cleared here, so it expires even while the loading early return in
            // render keeps drawToast from running.
            toastMessage = null
        }
    }

    // ── Render ────────────────────────────────────────────────────────────────

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Draw order matters. The panel base comes first, then the sections, then the two tooltips
        // so they cover the history, then the toast, and finally the overlays, which also raise
        // their depth. Later sections read layout fields set by earlier ones, such as
        // rightPanelBottomY.
        method_25420(ctx, mouseX, mouseY, delta)
        drawPanelChrome(ctx)

        // While loading, the method returns before the hover flags are reset or updated, so they
        // keep the values of the last fully drawn frame.
        if (GtsClientData.detailLoading) {
            val cx = panelX + panelW / 2
            val cy = panelY + panelH / 2
            ctx.method_25300(field_22793, "Carregando...", cx, cy - 4, TEXT_DIM)
            return
        }

        // Reset interactables
        backHovered = false
        buyBtnHovered = false
        bidBtnHovered = false
        tradeBtnHovered = false
        confirmYesHovered = false; confirmNoHovered = false
        chartHoveredIndex = -1; hoveredSaleRow = -1
        salesTabHovered = false; bidsTabHovered = false

        drawHeaderBar(ctx, mouseX, mouseY)

        // Left panel: 3D Pokemon model (35% width + 6px inner padding)
        drawLeftPanel(ctx, delta)

        // Right panel: stats, buy/bid input, chart, history
        drawRightInfoPanel(ctx, mouseX, mouseY)
        // Must follow drawRightInfoPanel, which sets the rightPanelBottomY used as this box's top
        // edge.
        drawPriceChart(ctx, mouseX, mouseY)
        drawHistorySection(ctx, mouseX, mouseY)
        // Both tooltips are drawn after the history so they appear over its rows, and both read
        // hover indexes set earlier in this same pass.
        drawChartTooltip(ctx, mouseX, mouseY)
        drawSaleItemTooltip(ctx, mouseX, mouseY)

        // Toast
        drawToast(ctx)

        // Confirmation dialog overlay
        if (showConfirm) drawConfirmOverlay(ctx, mouseX, mouseY)

        // Trade selection overlay
        if (showTradeSelect) drawTradeSelectOverlay(ctx, mouseX, mouseY)
    }

    // ── Panel chrome ──────────────────────────────────────────────────────────

    private fun drawPanelChrome(ctx: class_332) {
        // The fill covers the whole panel first, so the borders and header drawn after it sit on a
        // solid base.
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_BG)

        // Gradient top border
        for (i in 0 until panelW - 4) {
            // Paints the top edge one pixel column at a time, with a colour that moves from (40,
            // 80, 180) at the left towards (100, 180, 220) at the right. At the middle column
            // ratio is 0.5, which gives (70, 130, 200).
            val ratio = i.toFloat() / (panelW - 4)
            val r = (40 + ratio * 60).toInt()
            val g = (80 + ratio * 100).toInt()
            val b = (180 + ratio * 40).toInt()
            ctx.method_25294(panelX + 2 + i, panelY, panelX + 3 + i, panelY + 2, c(r, g, b, 200))
        }

        // Left border bright, bottom + right dark
        ctx.method_25294(panelX, panelY, panelX + 2, panelY + panelH, BORDER_HIGHLIGHT)
        // The right and bottom edges use the same channel values as BORDER_DARK. The two
        // translucent black strips after them form a shadow just inside the top and left edges.
        ctx.method_25294(panelX + panelW - 2, panelY, panelX + panelW, panelY + panelH, c(25, 30, 50, 255))
        ctx.method_25294(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH, c(25, 30, 50, 255))

        // Inner shadow
        ctx.method_25294(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 3, c(0, 0, 0, 80))
        ctx.method_25294(panelX + 2, panelY + 2, panelX + 3, panelY + panelH - 2, c(0, 0, 0, 80))
    }

    private fun drawHeaderBar(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The header spans the panel inside its 2 pixel border, and a 1 pixel dark line separates
        // it from the content below.
        val hx = panelX + 2; val hy = panelY + 2; val hw = panelW - 4
        ctx.method_25294(hx, hy, hx + hw, hy + HEADER_H, HEADER_BG)
        ctx.method_25294(hx, hy + HEADER_H, hx + hw, hy + HEADER_H + 1, BORDER_DARK)

        // Back
        val backX = hx + 6; val backY = hy + (HEADER_H - 8) / 2
        // The back hit box is a fixed 32 by 12 area around the label, not the measured width of
        // its text.
        backHovered = mouseX in (backX - 2) until (backX + 30) && mouseY in (backY - 2) until (backY + 10)
        ctx.method_25303(field_22793, "\u2190 Voltar", backX, backY, if (backHovered) ACCENT_CYAN else TEXT_SECONDARY)

        // Species name
        val speciesLabel = "\u00a7l${capitalize(listing.species)}"
        ctx.method_25300(field_22793, speciesLabel, panelX + panelW / 2, hy + (HEADER_H - 8) / 2, ACCENT_CYAN)

        // Buy / Trade / none
        val isBid = listing.auctionType == AuctionType.BID_AUCTION
        // At most one header button exists. TRADE listings get the trade button, and every type
        // other than BID_AUCTION and TRADE gets the buy button. Each button is its label width
        // plus 16 pixels, right-aligned 6 pixels from the header edge.
        val isTrade = listing.auctionType == AuctionType.TRADE

        if (isBid) {
            // Bidding happens in the right panel — no button here
        } else if (isTrade) {
            val btnW = field_22793.method_1727("Trocar") + 16; val btnH = 14
            val btnX = hx + hw - btnW - 6; val btnY = hy + (HEADER_H - btnH) / 2
            tradeBtnHovered = mouseX in btnX until (btnX + btnW) && mouseY in btnY until (btnY + btnH)
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, if (tradeBtnHovered) c(120, 240, 140, 255) else c(50, 160, 70, 255))
            drawBorder(ctx, btnX, btnY, btnW, btnH, ACCENT_GREEN)
            ctx.method_25300(field_22793, "Trocar", btnX + btnW / 2, btnY + 3, TEXT_PRIMARY)
        } else {
            val btnW = field_22793.method_1727("Comprar") + 16; val btnH = 14
            val btnX = hx + hw - btnW - 6; val btnY = hy + (HEADER_H - btnH) / 2
            buyBtnHovered = mouseX in btnX until (btnX + btnW) && mouseY in btnY until (btnY + btnH)
            val bg = if (buyBtnHovered) ACCENT_CYAN else ACCENT_WARM
            ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, bg)
            drawBorder(ctx, btnX, btnY, btnW, btnH, ACCENT_CYAN)
            ctx.method_25300(field_22793, "Comprar", btnX + btnW / 2, btnY + 3, TEXT_PRIMARY)
        }
    }

    // ── Left panel: 3D Pokemon model ──────────────────────────────────────────

    /** Top Y of the history section — used to stop model from overlapping it. */
    private fun computeHistoryTop(): Int {
        // Reserves 30 percent of the space below the header for history, but at least
        // HISTORY_MIN_H. With panelY 8 and panelH 254 the inner area runs from 36 to 258; 30
        // percent of 222 is 66, so 80 is used and the history starts at 178. The model panel,
        // chart, trade panel, history and scroll handlers all derive their bounds from this value.
        val innerBottom = panelY + panelH - 4
        val innerTop = panelY + HEADER_H + 6
        val available = innerBottom - innerTop
        val historyH = maxOf(HISTORY_MIN_H, (available * 0.30f).toInt())
        return innerBottom - historyH
    }

    private fun drawLeftPanel(ctx: class_332, delta: Float) {
        // Takes 35 percent of the panel width using integer division, for example 456 * 35 / 100 =
        // 159, and reaches down to 4 pixels above the history top. The stored model area is what
        // the scroll handler tests for zoom.
        val leftW = (panelW * INFO_LEFT_PCT / 100)
        val px = panelX + 4
        val py = panelY + HEADER_H + 6
        val pw = leftW - 6
        // Stop above the history section to prevent model overlap
        val ph = computeHistoryTop() - 4 - py

        modelAreaX = px; modelAreaY = py; modelAreaW = pw; modelAreaH = ph

        // Background
        ctx.method_25294(px, py, px + pw, py + ph, CARD_BG)
        drawBorder(ctx, px, py, pw, ph, BORDER_DARK)

        // Scissor for model
        ctx.method_44379(px, py, px + pw, py + ph)
        renderPokemon3D(ctx, px, py, pw, ph, delta)
        ctx.method_44380()

        // Hint text
        ctx.method_25300(field_22793, "Scroll para zoom", px + pw / 2, py + ph - 10, TEXT_DIM)
    }

    private fun renderPokemon3D(ctx: class_332, areaX: Int, areaY: Int, areaW: Int, areaH: Int, delta: Float) {
        // Builds the Pokemon from the listing once. If toPokemon throws, nothing is drawn this
        // frame and the next frame retries. Aspects are copied from the listing every frame, so an
        // updated listing changes the shown aspects even though the cached Pokemon is kept.
        if (pokemonCached == null) {
            try { pokemonCached = listing.toPokemon() } catch (_: Exception) { return }
        }
        val pokemon = pokemonCached ?: return
        pokemonState.currentAspects = listing.aspects
        try {
            val cx = areaX + areaW / 2
            val ty = areaY + 4
            // Scale is 45 percent of the smaller side of the area, at least 20, then multiplied by
            // modelZoom. A 153 by 140 area gives 63 at zoom 1 and about 82 at zoom 1.3.
            val baseScale = (minOf(areaW, areaH) * 0.45f).coerceAtLeast(20f)
            val scale = baseScale * modelZoom
            // The matrix push and the pop in the finally block stay paired even if drawProfile
            // throws. The outer catch then drops the error, so one bad model does not stop the
            // rest of the frame.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
            try {
                drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), pokemonState, delta, scale)
            } finally {
                ctx.method_51448().method_22909()
            }
        } catch (_: Exception) {}
    }

    // ── Right panel: stats + buy/bid ──────────────────────────────────────────

    private fun drawRightInfoPanel(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Starts 2 pixels to the right of the model column and fills the rest of the panel width;
        // with panelW 456 that is 456 - 159 - 6 = 291 pixels. The info box below is a fixed 64
        // pixels high and holds three rows 16 pixels apart.
        val leftW = (panelW * INFO_LEFT_PCT / 100)
        val px = panelX + leftW + 2
        val py = panelY + HEADER_H + 6
        val pw = panelW - leftW - 6
        val isBid = listing.auctionType == AuctionType.BID_AUCTION

        // Combined section: 2 columns × 3 rows (vendedor+tipo, preço+termina, nível+natureza)
        val ph = 64

        ctx.method_25294(px, py, px + pw, py + ph, SECTION_BG)
        drawBorder(ctx, px, py, pw, ph, BORDER_DARK)

        val leftColX = px + 8
        val leftValX = px + 60
        val halfW = pw / 2
        val rightColX = px + halfW + 4
        val rightValX = px + halfW + 56

        val lineH = 12
        val row1Y = py + 6
        val row2Y = row1Y + lineH + 4
        val row3Y = row2Y + lineH + 4

        // Row 1 — Vendedor | Tipo
        ctx.method_51433(field_22793, "Vendedor:", leftColX, row1Y, TEXT_DIM, false)
        // The seller name is truncated to fit between its value column and the right half of the
        // box.
        ctx.method_25303(field_22793, truncate(listing.sellerName, halfW - 64), leftValX, row1Y, TEXT_PRIMARY)
        ctx.method_51433(field_22793, "Tipo:", rightColX, row1Y, TEXT_DIM, false)
        val typeText = when (listing.auctionType) {
            AuctionType.BID_AUCTION -> "Leilão"
            AuctionType.TRADE       -> "Troca"
            else                    -> "Compra"
        }
        val typeColor = when (listing.auctionType) {
            AuctionType.BID_AUCTION -> ACCENT_CYAN
            AuctionType.TRADE       -> ACCENT_CYAN
            else                    -> ACCENT_GREEN
        }
        ctx.method_25303(field_22793, typeText, rightValX, row1Y, typeColor)

        // Row 2 — Preço | Termina (leilão)
        val priceLabel = if (isBid) "Lance:" else "Preço:"
        // For auctions, the current bid is shown once one exists; otherwise the listing price is
        // shown, which then acts as the opening amount.
        val priceValue = if (isBid && listing.currentBid > 0) listing.currentBid else listing.price
        ctx.method_51433(field_22793, priceLabel, leftColX, row2Y, TEXT_DIM, false)
        ctx.method_25303(field_22793, "${CurrencyFormatter.format(priceValue)} money", leftValX, row2Y, ACCENT_CYAN)
        if (isBid) {
            ctx.method_51433(field_22793, "Termina:", rightColX, row2Y, TEXT_DIM, false)
            val secs = computeRemainingSeconds()
            val timeStr = formatTime(secs)
            // The remaining time turns red when fewer than 300 seconds are left.
            val timeColor = if (secs < 300) ACCENT_RED else TEXT_SECONDARY
            ctx.method_25303(field_22793, timeStr, rightValX, row2Y, timeColor)
        }

        // Row 3 — Nível | Natureza
        ctx.method_51433(field_22793, "Nível:", leftColX, row3Y, TEXT_DIM, false)
        ctx.method_25303(field_22793, listing.level.toString(), leftValX, row3Y, TEXT_PRIMARY)
        ctx.method_51433(field_22793, "Natureza:", rightColX, row3Y, TEXT_DIM, false)
        ctx.method_25303(field_22793, listing.nature, rightValX, row3Y, TEXT_PRIMARY)

        // rightPanelBottomY marks where the chart starts. For auctions it grows by 26 pixels: the
        // 4 pixel gap plus the 22 pixel bid row drawn by drawBidInput.
        rightPanelBottomY = py + ph

        if (isBid) drawBidInput(ctx, px, rightPanelBottomY + 4, pw)
        if (isBid) rightPanelBottomY += 4 + 22
    }

    private fun drawBidInput(ctx: class_332, bx: Int, by: Int, bw: Int) {
        // Splits the row into a label, a text field and a button. With bw 291 the field starts 30
        // pixels in and is 291 - 80 - 30 = 181 wide, and the button takes the rest, 291 - 217 - 6
        // = 68, never less than 30. The rectangles are stored for the click handler.
        val inputW = bw - 80
        val inputH = 14

        // Background
        ctx.method_25294(bx, by, bx + bw, by + inputH + 8, SECTION_BG)
        drawBorder(ctx, bx, by, bw, inputH + 8, BORDER_DARK)

        val fx = bx + 30
        val fy = by + 3

        // Label
        ctx.method_51433(field_22793, "Lance:", bx + 6, fy + 3, TEXT_DIM, false)

        // Input box
        val fw = inputW - 30
        bidFieldX = fx; bidFieldY = fy; bidFieldW = fw; bidFieldH = inputH

        // Background
        ctx.method_25294(fx, fy, fx + fw, fy + inputH, c(12, 14, 24, 255))
        drawBorder(ctx, fx, fy, fw, inputH, if (bidInputFocused) ACCENT_CYAN else BORDER_DARK)

        // Text or placeholder
        val textX = fx + 4; val textY = fy + 3
        // The minimum-bid placeholder appears only when the text is empty and the field is
        // unfocused; a focused empty field shows the cursor instead.
        if (bidText.isEmpty() && !bidInputFocused) {
            ctx.method_51433(field_22793, "Mín: ${CurrencyFormatter.format(getMinBid())}", textX, textY, TEXT_DIM, false)
        } else {
            // Scroll text if too long
            var displayText = bidText
            val maxW = fw - 10
            // Removes leading characters until the text fits 10 pixels inside the field, so the
            // end of a long number stays visible.
            while (field_22793.method_1727(displayText) > maxW && displayText.isNotEmpty()) {
                displayText = displayText.substring(1)
            }
            ctx.method_25303(field_22793, displayText, textX, textY, TEXT_PRIMARY)

            // Cursor blink
            if (bidInputFocused) {
                val now = System.currentTimeMillis()
                // The cursor shows for the first 500 ms of each 1000 ms cycle. vis counts the
                // characters dropped from the front. The cursor is drawn after the visible text
                // that comes before bidCursorPos, and it is hidden when the cursor lies in the
                // dropped part.
                val blinkPhase = (now - lastBlinkTime) % 1000
                if (blinkPhase < 500) {
                    val vis = bidText.length - displayText.length
                    if (bidCursorPos >= vis) {
                        val substr = bidText.substring(vis, bidCursorPos)
                        val curX = textX + field_22793.method_1727(substr)
                        ctx.method_25294(curX, textY - 1, curX + 1, textY + 9, TEXT_PRIMARY)
                    }
                }
            }
        }

        // Bid button
        val bbX = fx + fw + 6
        val bbW = (bw - (bbX - bx) - 6).coerceAtLeast(30)
        bidBtnRenderX = bbX; bidBtnRenderY = fy; bidBtnRenderW = bbW; bidBtnRenderH = inputH

        ctx.method_25294(bbX, fy, bbX + bbW, fy + inputH, if (bidBtnHovered) ACCENT_CYAN else ACCENT_WARM)
        drawBorder(ctx, bbX, fy, bbW, inputH, ACCENT_CYAN)
        ctx.method_25300(field_22793, "Dar Lance", bbX + bbW / 2, fy + 3, TEXT_PRIMARY)
    }

    // ── Price chart / trade request panel ────────────────────────────────────

    private fun drawPriceChart(ctx: class_332, mouseX: Int, mouseY: Int) {
        // TRADE listings get the request panel in this slot instead of a chart.
        if (listing.auctionType == AuctionType.TRADE) {
            drawTradeRequestPanel(ctx)
            return
        }

        val history = GtsClientData.priceHistory
        val leftW = (panelW * INFO_LEFT_PCT / 100)
        val cx = panelX + leftW + 2
        val cy = rightPanelBottomY + 4
        val cw = panelW - leftW - 6
        // Stop at top of history section
        val maxH = computeHistoryTop() - 4 - cy
        // The box runs from just below the right panel to 4 pixels above the history, but is never
        // shorter than CHART_MIN_H, so on a short panel it can reach into the history area.
        val ch = maxOf(CHART_MIN_H, maxH)

        chartBoxX = cx; chartBoxY = cy; chartBoxW = cw; chartBoxH = ch

        // Background
        ctx.method_25294(cx, cy, cx + cw, cy + ch, CHART_BG)
        drawBorder(ctx, cx, cy, cw, ch, BORDER_DARK)

        // Title
        ctx.method_51433(field_22793, "Histórico de Preços (por unidade)", cx + 4, cy + 2, TEXT_DIM, false)

        if (history.isEmpty()) {
            ctx.method_25300(field_22793, "Sem histórico de preços", cx + cw / 2, cy + ch / 2 - 4, TEXT_DIM)
            return
        }

        // Chart area (inside borders)
        val chartX = cx + 6; val chartY = cy + 14
        // The plot sits 6 pixels inside each side, 14 below the box top and 6 above its bottom.
        // Its coordinates are stored before the size check below, which skips drawing when the
        // plot is smaller than 10 by 6.
        val chartW = cw - 12; val chartH_ = ch - 20
        chartDrawX = chartX; chartDrawY = chartY; chartDrawW = chartW; chartDrawH = chartH_

        if (chartW < 10 || chartH_ < 6) return

        val minPrice = history.minOf { it.price.toDouble() }
        val maxPrice = history.maxOf { it.price.toDouble() }
        // A flat history would give a zero range, so a range under 0.01 becomes 1 and every point
        // sits on the bottom line. Point i maps to x = chartX + i / (n - 1) * chartW, so with 5
        // points and chartW 200 the x offsets are 0, 50, 100, 150 and 200. y falls as the price
        // rises because screen y grows downward.
        val range = if (maxPrice - minPrice < 0.01) 1.0 else maxPrice - minPrice
        val n = history.size

        // Fill under line
        for (i in 1 until n) {
            val prevRatio = (history[i - 1].price - minPrice) / range
            val currRatio = (history[i].price - minPrice) / range
            val x1 = chartX + ((i - 1).toDouble() / (n - 1) * chartW).toInt()
            val y1 = chartY + chartH_ - (prevRatio * chartH_).toInt()
            val x2 = chartX + (i.toDouble() / (n - 1) * chartW).toInt()
            val y2 = chartY + chartH_ - (currRatio * chartH_).toInt()
            for (x in x1..x2) {
                val t = if (x2 == x1) 0.0 else (x - x1).toDouble() / (x2 - x1)
                val y = y1 + t * (y2 - y1)
                ctx.method_25294(x, y.toInt(), x + 1, chartY + chartH_, c(80, 200, 220, 25))
            }
        }

        // Line
        for (i in 1 until n) {
            val prevRatio = (history[i - 1].price - minPrice) / range
            val currRatio = (history[i].price - minPrice) / range
            val x1 = chartX + ((i - 1).toDouble() / (n - 1) * chartW).toInt()
            val y1 = chartY + chartH_ - (prevRatio * chartH_).toInt()
            val x2 = chartX + (i.toDouble() / (n - 1) * chartW).toInt()
            val y2 = chartY + chartH_ - (currRatio * chartH_).toInt()
            drawLine(ctx, x1, y1, x2, y2, ACCENT_CYAN)
        }

        // Data points
        for (i in 0 until n) {
            val ratio = (history[i].price - minPrice) / range
            // maxOf(1, n - 1) avoids dividing by zero when there is one entry, which is then drawn
            // at the left edge.
            val dx = chartX + (i.toDouble() / maxOf(1, n - 1) * chartW).toInt()
            val dy = chartY + chartH_ - (ratio * chartH_).toInt()
            ctx.method_25294(dx - 1, dy - 1, dx + 2, dy + 2, ACCENT_CYAN)
        }

        // Hover crosshair
        if (mouseX in chartX..(chartX + chartW) && mouseY in chartY..(chartY + chartH_)) {
            var nearestIdx = -1; var nearestDist = Int.MAX_VALUE
            // Finds the point whose x is closest to the mouse and accepts it only within 15
            // pixels. The index is stored for drawChartTooltip, which runs after the history so
            // the tooltip is not covered.
            for (i in 0 until n) {
                val dx = chartX + (i.toDouble() / maxOf(1, n - 1) * chartW).toInt()
                val dist = Math.abs(mouseX - dx)
                if (dist < nearestDist) { nearestDist = dist; nearestIdx = i }
            }
            if (nearestDist < 15) {
                chartHoveredIndex = nearestIdx
                val hx = chartX + (nearestIdx.toDouble() / maxOf(1, n - 1) * chartW).toInt()
                ctx.method_25294(hx, chartY, hx + 1, chartY + chartH_, c(255, 255, 255, 80))
                val ratio = (history[nearestIdx].price - minPrice) / range
                val hy = chartY + chartH_ - (ratio * chartH_).toInt()
                ctx.method_25294(hx - 2, hy - 2, hx + 3, hy + 3, c(255, 255, 255, 255))
            }
        }

        // Axis
        ctx.method_51433(field_22793, CurrencyFormatter.format(maxPrice.toLong()), chartX, chartY - 2, TEXT_DIM, false)
        // The highest price label sits at the plot top and the lowest at its bottom; toLong drops
        // any fractional part of both.
        ctx.method_51433(field_22793, CurrencyFormatter.format(minPrice.toLong()), chartX, chartY + chartH_, TEXT_DIM, false)
    }

    private fun drawChartTooltip(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The stored index is checked against the current history, which may have changed since it
        // was set. The box flips to the left of the mouse if it would pass the panel's right edge,
        // and below the mouse if it would pass the panel top.
        val history = GtsClientData.priceHistory
        if (chartHoveredIndex in history.indices) {
            val entry = history[chartHoveredIndex]
            val valStr = "${CurrencyFormatter.format(entry.price)} money"
            val timeStr = formatTimestamp(entry.timestamp)
            val tw = maxOf(field_22793.method_1727(valStr), field_22793.method_1727(timeStr)) + 10
            val th = 22
            var tx = mouseX + 10; var ty = mouseY - th - 4
            if (tx + tw > panelX + panelW) tx = mouseX - tw - 4
            if (ty < panelY) ty = mouseY + 10
            ctx.method_25294(tx, ty, tx + tw, ty + th, c(8, 10, 20, 240))
            drawBorder(ctx, tx, ty, tw, th, ACCENT_CYAN)
            ctx.method_25303(field_22793, valStr, tx + 4, ty + 2, ACCENT_CYAN)
            ctx.method_51433(field_22793, timeStr, tx + 4, ty + 12, TEXT_DIM, false)
        }
    }

    /** Trade listing replaces the price chart slot with a Pokémon request preview. */
    private fun drawTradeRequestPanel(ctx: class_332) {
        // Uses the same box as the chart and stores it in the chart fields. A null
        // requestedPokemonSpec means no specific Pokémon is requested, and only a notice is drawn.
        val leftW = (panelW * INFO_LEFT_PCT / 100)
        val cx = panelX + leftW + 2
        val cy = rightPanelBottomY + 4
        val cw = panelW - leftW - 6
        val ch = maxOf(CHART_MIN_H, computeHistoryTop() - 4 - cy)

        chartBoxX = cx; chartBoxY = cy; chartBoxW = cw; chartBoxH = ch

        ctx.method_25294(cx, cy, cx + cw, cy + ch, CHART_BG)
        drawBorder(ctx, cx, cy, cw, ch, BORDER_DARK)
        ctx.method_51433(field_22793, "Pedido de Troca", cx + 4, cy + 2, ACCENT_WARM, false)

        val spec = listing.requestedPokemonSpec
        if (spec == null) {
            ctx.method_25300(field_22793, "Sem requisitos específicos", cx + cw / 2, cy + ch / 2 - 4, TEXT_DIM)
            return
        }

        // 3D model
        val modelSize = minOf(ch - 18, 60)
        // The preview square is at most 60 pixels, otherwise 18 pixels less than the box height.
        // Shiny is the only aspect applied to the preview, taken from the spec, and an unknown
        // species name draws a question mark instead of a model.
        val modelX = cx + 6; val modelY = cy + 14
        ctx.method_25294(modelX, modelY, modelX + modelSize, modelY + modelSize, c(12, 14, 24, 255))
        drawBorder(ctx, modelX, modelY, modelSize, modelSize, BORDER_DARK)
        // If anything throws after the clip is opened, the catch closes it again so later drawing
        // is not clipped. A second failure during that close is ignored.
        try {
            val species = PokemonSpecies.getByName(spec.species)
            if (species != null) {
                requestPreviewState.currentAspects = if (spec.shiny == true) setOf("shiny") else emptySet()
                ctx.method_44379(modelX, modelY, modelX + modelSize, modelY + modelSize)
                val cxm = modelX + modelSize / 2
                val tym = modelY + 4
                val scale = (modelSize * 0.52f).coerceAtLeast(16f)
                ctx.method_51448().method_22903()
                try {
                    ctx.method_51448().method_22904(cxm.toDouble(), tym.toDouble(), 100.0)
                    drawProfile(species.resourceIdentifier, ctx.method_51448(), requestPreviewState, 0f, scale)
                } finally { ctx.method_51448().method_22909() }
                ctx.method_44380()
            } else {
                ctx.method_25300(field_22793, "?", modelX + modelSize / 2, modelY + modelSize / 2 - 4, TEXT_DIM)
            }
        } catch (_: Exception) { try { ctx.method_44380() } catch (_: Exception) {} }

        // Specs to the right of the model
        val specTextX = modelX + modelSize + 10
        val speciesLabel = capitalize(spec.species)
        // Spec lines are stacked 11 pixels apart, starting with the species line. Each optional
        // field adds a line only when it is set, so absent constraints leave no gap.
        var ty = cy + 16
        val lh = 11

        // Species line
        ctx.method_51433(field_22793, "Espécie:", specTextX, ty, TEXT_DIM, false)
        ctx.method_25303(field_22793, speciesLabel, specTextX + 44, ty, TEXT_PRIMARY)
        ty += lh

        // Min level
        spec.minLevel?.let {
            ctx.method_51433(field_22793, "Nível mín:", specTextX, ty, TEXT_DIM, false)
            ctx.method_25303(field_22793, "$it", specTextX + 44, ty, TEXT_PRIMARY)
            ty += lh
        }

        // Shiny
        spec.shiny?.let {
            ctx.method_51433(field_22793, "Shiny:", specTextX, ty, TEXT_DIM, false)
            ctx.method_25303(field_22793, if (it) "sim ✦" else "não", specTextX + 44, ty, if (it) ACCENT_CYAN else TEXT_PRIMARY)
            ty += lh
        }

        // Nature
        spec.nature?.let {
            ctx.method_51433(field_22793, "Natureza:", specTextX, ty, TEXT_DIM, false)
            ctx.method_25303(field_22793, it.replaceFirstChar { ch -> ch.uppercase() }, specTextX + 44, ty, TEXT_PRIMARY)
            ty += lh
        }

        // Ability
        spec.ability?.let {
            ctx.method_51433(field_22793, "Habil.:", specTextX, ty, TEXT_DIM, false)
            ctx.method_25303(field_22793, it.replaceFirstChar { ch -> ch.uppercase() }, specTextX + 44, ty, TEXT_PRIMARY)
            ty += lh
        }

        // IVs summary
        if (spec.ivs.isNotEmpty()) {
            // IV constraints are listed as a stat name and its minimum, then cut one character at
            // a time until they fit before the box's right edge, keeping at least 3 characters.
            val ivStr = spec.ivs.entries.joinToString(", ") { (stat, min) -> "${stat.uppercase()}≥$min" }
            ctx.method_51433(field_22793, "IVs:", specTextX, ty, TEXT_DIM, false)
            // Clip to available width
            val maxIvW = cx + cw - 6 - (specTextX + 32)
            var display = ivStr
            while (field_22793.method_1727(display) > maxIvW && display.length > 3) display = display.dropLast(1)
            ctx.method_25303(field_22793, display, specTextX + 32, ty, TEXT_PRIMARY)
            ty += lh
        }

        // Hint (bottom of chart area)
        val hint = "Clique em \"Trocar\" para escolher um Pokémon da sua party"
        // The hint is cut the same way, to the box width minus 12.
        var hintStr = hint
        val maxHintW = cw - 12
        while (field_22793.method_1727(hintStr) > maxHintW && hintStr.length > 3) hintStr = hintStr.dropLast(1)
        ctx.method_51433(field_22793, hintStr, cx + 6, cy + ch - 10, TEXT_DIM, false)
    }

    /** Full-panel overlay for choosing which party Pokémon to fulfill a trade request. */
    private fun drawTradeSelectOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The overlay is moved 200 units forward so it covers the panel contents, and the matrix
        // is popped at the end. The box is at most 360 by 200, centred in the panel, and stays 10
        // pixels inside it on smaller panels.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, c(0, 0, 0, 210))

        val boxW = minOf(panelW - 20, 360); val boxH = minOf(panelH - 20, 200)
        val boxX = panelX + (panelW - boxW) / 2; val boxY = panelY + (panelH - boxH) / 2
        ctx.method_25294(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, c(0, 0, 0, 255))
        ctx.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, PANEL_BG)
        drawBorder(ctx, boxX, boxY, boxW, boxH, ACCENT_GREEN)

        ctx.method_25300(field_22793, "\u00a7lEscolha um Pokémon para trocar", boxX + boxW / 2, boxY + 6, ACCENT_GREEN)

        // Request summary
        val spec = listing.requestedPokemonSpec
        // The summary lists only species, minimum level and shiny. Nature, ability and IV
        // constraints are still checked in matchesSpec but are not shown here.
        val requestSummary = if (spec != null) {
            buildString {
                append(capitalize(spec.species))
                spec.minLevel?.let { append(" • Lv≥$it") }
                spec.shiny?.let { if (it) append(" • ✦ shiny") }
            }
        } else "Sem requisitos"
        ctx.method_25300(field_22793, requestSummary, boxX + boxW / 2, boxY + 18, TEXT_DIM)

        // Close button
        val closeSize = 12; val closeX = boxX + boxW - closeSize - 4; val closeY = boxY + 4
        // closeHovered is used only for colour; the click handler recomputes the same rectangle
        // itself.
        val closeHovered = mouseX in closeX until (closeX + closeSize) && mouseY in closeY until (closeY + closeSize)
        ctx.method_25294(closeX, closeY, closeX + closeSize, closeY + closeSize, if (closeHovered) ACCENT_RED else c(60, 30, 30, 255))
        drawBorder(ctx, closeX, closeY, closeSize, closeSize, ACCENT_RED)
        ctx.method_25300(field_22793, "\u2715", closeX + closeSize / 2 + 1, closeY + 2, TEXT_PRIMARY)

        // ── Party grid (3 cols × 2 rows of pokémon cards) ────────────────────
        val gridTop = boxY + 32
        val gridBottom = boxY + boxH - 8
        val gridLeft = boxX + 8
        val gridRight = boxX + boxW - 8
        val gridPadding = 4
        val cols = 3; val rows = 2
        // Six cards fill a 3 by 2 grid. With a 360 by 200 box, the inner width of 344 gives cards
        // (344 - 8) / 3 = 112 wide, and the inner height of 160 gives (160 - 4) / 2 = 78 high.
        val cardW = (gridRight - gridLeft - (cols - 1) * gridPadding) / cols
        val cardH = (gridBottom - gridTop - (rows - 1) * gridPadding) / rows

        hoveredTradeSlot = -1
        for (slotIdx in 0 until 6) {
            // A slot index maps to column index % 3 and row index / 3, so slot 4 is the middle
            // card of the second row. A slot is hoverable only when it holds a Pokemon and the
            // listing has a spec that Pokemon matches; with a null spec nothing can be chosen.
            val col = slotIdx % cols; val row = slotIdx / cols
            val cx = gridLeft + col * (cardW + gridPadding)
            val cy = gridTop + row * (cardH + gridPadding)
            val pokemon = tradeParty.getOrNull(slotIdx)
            val matches = pokemon != null && spec != null && matchesSpec(pokemon, spec)
            val hov = matches && mouseX in cx until (cx + cardW) && mouseY in cy until (cy + cardH)
            if (hov) hoveredTradeSlot = slotIdx
            drawTradeSlot(ctx, cx, cy, cardW, cardH, slotIdx, pokemon, matches, hov)
        }

        ctx.method_51448().method_22909()
    }

    private fun drawTradeSlot(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int,
        slotIdx: Int, pokemon: Pokemon?,
        matches: Boolean, hovered: Boolean,
    ) {
        // Empty slots get a darker fill and a label, then return early. For filled slots, the
        // border colour checks hover before match, and non-matching cards are dimmed at the end
        // with a translucent black layer over everything drawn on them.
        val bg = when {
            pokemon == null -> c(14, 16, 28, 255)
            hovered -> c(24, 32, 52, 255)
            else -> CARD_BG
        }
        ctx.method_25294(x, y, x + w, y + h, bg)

        // Border: cyan when hovered, green for match, dark otherwise
        val border = when {
            pokemon == null -> BORDER_DARK
            hovered -> ACCENT_CYAN
            matches -> ACCENT_GREEN
            else -> BORDER_DARK
        }
        drawBorder(ctx, x, y, w, h, border)

        if (pokemon == null) {
            ctx.method_25300(field_22793, "vazio", x + w / 2, y + h / 2 - 4, TEXT_DIM)
            return
        }

        // Slot number
        ctx.method_51433(field_22793, "#${slotIdx + 1}", x + 3, y + 3, TEXT_DIM, true)

        // Mini 3D model
        val state = tradeSlotStates[slotIdx]
        // Each slot uses its own FloatingState from tradeSlotStates, and the model is skipped if
        // none exists for the index. The clip is opened with a 1 pixel inset and closed again if
        // drawing fails.
        if (state != null) {
            state.currentAspects = pokemon.aspects
            try {
                ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1)
                val cxp = x + w / 2
                val typ = y + 4
                // Scale is 55 percent of the smaller of the width and the height above the two
                // text lines, at least 12. A 112 by 78 card gives min(112, 60) * 0.55 = 33.
                val scale = (minOf(w, h - 18) * 0.55f).coerceAtLeast(12f)
                ctx.method_51448().method_22903()
                try {
                    ctx.method_51448().method_22904(cxp.toDouble(), typ.toDouble(), 100.0)
                    drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f, scale)
                } finally { ctx.method_51448().method_22909() }
                ctx.method_44380()
            } catch (_: Exception) { try { ctx.method_44380() } catch (_: Exception) {} }
        }

        // Name
        val label = pokemon.species.name.replaceFirstChar { it.uppercase() }
        val nameColor = if (pokemon.shiny) ACCENT_CYAN else TEXT_PRIMARY
        var displayName = if (pokemon.shiny) "✦ $label" else label
        // The name, with a prefix when the Pokémon is shiny, is cut until it fits 6 pixels inside
        // the card, keeping at least 2 characters.
        while (field_22793.method_1727(displayName) > w - 6 && displayName.length > 2) displayName = displayName.dropLast(1)
        ctx.method_51433(field_22793, displayName, x + 3, y + h - 18, nameColor, true)
        ctx.method_51433(field_22793, "Lv.${pokemon.level}", x + 3, y + h - 9, ACCENT_CYAN, true)

        // Match indicator (top-right)
        val matchText = if (matches) "✓" else "✗"
        val matchColor = if (matches) ACCENT_GREEN else ACCENT_RED
        // The 9 pixel badge in the top-right corner repeats the match result that the border
        // colour shows.
        ctx.method_25294(x + w - 9 - 2, y + 2, x + w - 2, y + 2 + 9, c(20, 18, 14, 220))
        drawBorder(ctx, x + w - 9 - 2, y + 2, 9, 9, matchColor)
        ctx.method_51433(field_22793, matchText, x + w - 9, y + 3, matchColor, true)

        // Dim non-matching slots
        if (!matches) {
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, c(0, 0, 0, 140))
        }
    }

    /** Check if a Cobblemon [pokemon] satisfies all constraints in [spec]. */
    private fun matchesSpec(pokemon: Pokemon, spec: PokemonSpec): Boolean {
        // Species
        if (pokemon.species.name.replace(" ", "").lowercase() != spec.species) return false
        // Min level
        spec.minLevel?.let { if (pokemon.level < it) return false }
        // Shiny
        spec.shiny?.let { if (pokemon.shiny != it) return false }
        // Nature
        spec.nature?.let { nat ->
            if (!pokemon.nature.name.method_12832().equals(nat, ignoreCase = true)) return false
        }
        // Ability
        spec.ability?.let { abil ->
            if (!pokemon.ability.template.name.equals(abil, ignoreCase = true)) return false
        }
        // IVs
        for ((statName, minVal) in spec.ivs) {
            // Each constraint that is null in the spec is skipped, and the first one that fails
            // returns false. Species compares the name with spaces removed and lowercased against
            // spec.species as given, while nature and ability ignore case. An IV entry whose name
            // matches no permanent stat identifier is skipped rather than failing.
            val stat = Stats.PERMANENT.firstOrNull { it.identifier.method_12832().equals(statName, ignoreCase = true) } ?: continue
            if (pokemon.ivs.getOrDefault(stat) < minVal) return false
        }
        return true
    }

    /** Open the trade selection overlay and populate the party. */
    private fun openTradeSelect() {
        // Copies the client party when the overlay opens. If reading it throws, the list is empty
        // and all six cards show as empty, so nothing can be chosen.
        tradeParty = try { CobblemonClient.storage.party.toList() } catch (_: Exception) { emptyList() }
        showTradeSelect = true
    }

    // ── History section ───────────────────────────────────────────────────────

    private fun drawHistorySection(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Fills from computeHistoryTop down to 4 pixels above the panel bottom. Auctions get two
        // tabs 14 pixels high and other types a 12 pixel header, with the column titles just below
        // either. The lists are read fresh from GtsClientData each frame, and bid history is
        // ignored unless the listing is an auction.
        val isBid = listing.auctionType == AuctionType.BID_AUCTION
        val hy = computeHistoryTop()
        val hx = panelX + 4
        val hw = panelW - 8
        val hh = panelY + panelH - hy - 4

        // Background
        ctx.method_25294(hx, hy, hx + hw, hy + hh, SECTION_BG)
        drawBorder(ctx, hx, hy, hw, hh, BORDER_DARK)

        val saleHistory = GtsClientData.saleHistory
        val bidHistory = if (isBid) GtsClientData.bidHistory else emptyList()

        // ── Tab bar (for BID auctions) ──────────────────────────────────────
        var tabBarH = 0
        if (isBid) {
            val tabH = 14
            val tabY = hy + 2

            // "Histórico de Vendas" tab
            val svLabel = "Histórico de Vendas"
            val svW = field_22793.method_1727(svLabel) + 12
            val svX = hx + 4
            salesTabX = svX; salesTabY = tabY; salesTabW = svW; salesTabH = tabH
            salesTabHovered = mouseX in svX until (svX + svW) && mouseY in tabY until (tabY + tabH)
            val svActive = activeTab == HistoryTab.SALES
            ctx.method_25294(svX, tabY, svX + svW, tabY + tabH,
                if (svActive) ACCENT_WARM else if (salesTabHovered) c(20, 28, 50, 255) else HEADER_BG)
            drawBorder(ctx, svX, tabY, svW, tabH, if (svActive) ACCENT_CYAN else BORDER_DARK)
            ctx.method_25300(field_22793, svLabel, svX + svW / 2, tabY + 3, if (svActive) TEXT_PRIMARY else TEXT_DIM)

            // "Histórico de Lances" tab
            val lbLabel = "Histórico de Lances"
            val lbW = field_22793.method_1727(lbLabel) + 12
            val lbX = svX + svW + 4
            bidsTabX = lbX; bidsTabY = tabY; bidsTabW = lbW; bidsTabH = tabH
            bidsTabHovered = mouseX in lbX until (lbX + lbW) && mouseY in tabY until (tabY + tabH)
            val lbActive = activeTab == HistoryTab.BIDS
            ctx.method_25294(lbX, tabY, lbX + lbW, tabY + tabH,
                if (lbActive) c(40, 80, 90, 255) else if (bidsTabHovered) c(40, 50, 55, 255) else HEADER_BG)
            drawBorder(ctx, lbX, tabY, lbW, tabH, if (lbActive) ACCENT_CYAN else BORDER_DARK)
            ctx.method_25300(field_22793, lbLabel, lbX + lbW / 2, tabY + 3, if (lbActive) TEXT_PRIMARY else TEXT_DIM)

            tabBarH = tabH + 4
        } else {
            // For sale history, just a section header
            val sectionHeaderH = 12
            ctx.method_25294(hx + 1, hy + 2, hx + hw - 1, hy + 2 + sectionHeaderH, HEADER_BG)
            ctx.method_25303(field_22793, "\u00a7lHistórico de Vendas", hx + 6, hy + 2 + 2, ACCENT_CYAN)
            tabBarH = sectionHeaderH + 4
        }

        // ── Column headers ───────────────────────────────────────────────────
        val colY = hy + tabBarH + 2

        // The bids view needs both the BIDS tab and an auction listing; in every other case the
        // sales view is drawn.
        if (activeTab == HistoryTab.BIDS && isBid) {
            // Bids tab columns
            val faceSize = 10
            val timeX = hx + 6
            val faceX = hx + 65
            val nameX = faceX + faceSize + 3
            val amtX = hx + 210

            ctx.method_51433(field_22793, "Hora", timeX, colY, TEXT_DIM, false)
            ctx.method_51433(field_22793, "Licitante", nameX, colY, TEXT_DIM, false)
            ctx.method_51433(field_22793, "Valor", amtX, colY, TEXT_DIM, false)

            ctx.method_25294(hx + 4, colY + 11, hx + hw - 4, colY + 12, BORDER_DARK)

            // Scrollable content area
            val scrollY = colY + 14; val scrollH = hy + hh - scrollY - 4

            // Detect new bids for pulse animation
            val currentBidCount = bidHistory.size
            // A pulse starts only when an earlier count was recorded and the list has grown. For a
            // count going from 3 to 5, the first 2 rows pulse. A shrinking list, or the first
            // recording after opening, starts no pulse.
            if (previousBidCount in 0 until currentBidCount && bidHistory.size > previousBidCount) {
                newBidPulseCount = bidHistory.size - previousBidCount
                newBidPulseStart = System.currentTimeMillis()
            }
            previousBidCount = currentBidCount

            val pulseElapsed = System.currentTimeMillis() - newBidPulseStart
            val pulseActive = pulseElapsed < PULSE_DURATION_MS && newBidPulseCount > 0
            // The alpha swings as 60 + 60 * sin(t / 150), between 0 and 120, about once every 942
            // ms, until PULSE_DURATION_MS has passed.
            val pulseAlpha = if (pulseActive) (60 + 60 * Math.sin(pulseElapsed / 150.0)).toInt() else 0

            ctx.method_44379(hx + 1, scrollY, hx + hw - 1, scrollY + scrollH)
            if (bidHistory.isEmpty()) {
                ctx.method_25300(field_22793, "Nenhum lance ainda", hx + hw / 2, scrollY + 6, TEXT_DIM)
            } else {
                // Rows start at scrollY minus the scroll offset, and only rows that overlap the
                // clipped area are drawn. y still advances for every row, so positions do not
                // shift as rows are skipped. Odd rows get a striped background.
                var y = scrollY - historyScrollOffset
                for ((idx, bid) in bidHistory.withIndex()) {
                    if (y + HISTORY_ROW_H > scrollY && y < scrollY + scrollH) {
                        if (idx % 2 == 1) ctx.method_25294(hx + 1, y, hx + hw - 1, y + HISTORY_ROW_H, c(14, 18, 32, 255))

                        if (pulseActive && idx < newBidPulseCount) {
                            ctx.method_25294(hx + 1, y, hx + hw - 1, y + HISTORY_ROW_H, c(80, 200, 220, pulseAlpha))
                        }

                        val textY = y + 5
                        // Centres the 10 pixel face in the 18 pixel row, 4 pixels down.
                        val faceY = y + (HISTORY_ROW_H - faceSize) / 2
                        ctx.method_51433(field_22793, formatTimestamp(bid.timestamp), timeX, textY, TEXT_SECONDARY, false)

                        // getSkinTexture returns the default skin until a real one is cached, so a
                        // face can change once its async fetch completes.
                        val tex = getSkinTexture(bid.bidderUuid)
                        drawPlayerFace(ctx, tex, faceX, faceY, faceSize)
                        ctx.method_51433(field_22793, truncate(bid.bidderName, 120), nameX, textY, TEXT_PRIMARY, false)
                        ctx.method_25303(field_22793, CurrencyFormatter.format(bid.amount), amtX, textY, ACCENT_CYAN)
                    }
                    y += HISTORY_ROW_H
                }
            }
            ctx.method_44380()
        } else {
            // Sale history tab columns (compact grid)
            val itemX = hx + 6
            // Sale columns use fixed offsets from the section's left edge, and the 16 pixel 3D
            // icon sits before the time column.
            val timeX = hx + 24
            val sellerX = hx + 80
            val buyerX = hx + 165
            val priceX = hx + 250

            ctx.method_51433(field_22793, "Hora", timeX, colY, TEXT_DIM, false)
            ctx.method_51433(field_22793, "Vendedor", sellerX, colY, TEXT_DIM, false)
            ctx.method_51433(field_22793, "Comprador", buyerX, colY, TEXT_DIM, false)
            ctx.method_51433(field_22793, "Preço (un.)", priceX, colY, TEXT_DIM, false)

            ctx.method_25294(hx + 4, colY + 11, hx + hw - 4, colY + 12, BORDER_DARK)

            val scrollY = colY + 14; val scrollH = hy + hh - scrollY - 4

            ctx.method_44379(hx + 1, scrollY, hx + hw - 1, scrollY + scrollH)
            if (saleHistory.isEmpty()) {
                ctx.method_25300(field_22793, "Sem histórico de vendas", hx + hw / 2, scrollY + 6, TEXT_DIM)
            } else {
                var y = scrollY - historyScrollOffset
                for ((idx, sale) in saleHistory.withIndex()) {
                    if (y + HISTORY_ROW_H > scrollY && y < scrollY + scrollH) {
                        if (idx % 2 == 1) ctx.method_25294(hx + 1, y, hx + hw - 1, y + HISTORY_ROW_H, c(14, 18, 32, 255))
                        // A row counts as hovered only when the mouse is also inside the clipped
                        // list, so a row scrolled under the column titles cannot trigger the
                        // tooltip. If several rows qualify, the last one checked in the frame
                        // wins.
                        val rowHovered = mouseX in hx until (hx + hw) && mouseY in y until (y + HISTORY_ROW_H) && mouseY >= scrollY && mouseY < scrollY + scrollH
                        if (rowHovered) {
                            ctx.method_25294(hx + 1, y, hx + hw - 1, y + HISTORY_ROW_H, c(30, 50, 90, 100))
                            hoveredSaleRow = idx
                        }
                        val textY = y + 5

                        // 3D miniature icon
                        val saleSpecies = sale.species
                        // Icons come from getSalePokemon, cached per species and shiny flag, and
                        // rows whose species cannot be parsed are drawn without an icon. The
                        // matrix is popped after the try, so an exception inside drawProfile still
                        // leaves the stack balanced.
                        val salePokemon = getSalePokemon(saleSpecies, sale.shiny)
                        if (salePokemon != null) {
                            val state = saleStateCache.getOrPut(saleSpecies) { FloatingState() }
                            state.currentAspects = if (sale.shiny) setOf("shiny") else emptySet()
                            val iconX = itemX
                            val iconY = y + 1
                            val iconSize = 16
                            ctx.method_44379(iconX, iconY, iconX + iconSize, iconY + iconSize)
                            ctx.method_51448().method_22903()
                            try {
                                ctx.method_51448().method_22904((iconX + iconSize / 2).toDouble(), (iconY + 2).toDouble(), 100.0)
                                drawProfile(salePokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f, 7.0f)
                            } catch (_: Exception) {}
                            ctx.method_51448().method_22909()
                            ctx.method_44380()
                        }

                        ctx.method_51433(field_22793, formatTimestamp(sale.timestamp), timeX, textY, TEXT_SECONDARY, false)
                        ctx.method_51433(field_22793, truncate(sale.sellerName, 75), sellerX, textY, TEXT_PRIMARY, false)
                        ctx.method_51433(field_22793, truncate(sale.buyerName, 75), buyerX, textY, TEXT_PRIMARY, false)
                        ctx.method_25303(field_22793, CurrencyFormatter.format(sale.price), priceX, textY, ACCENT_CYAN)
                    }
                    y += HISTORY_ROW_H
                }
            }
            ctx.method_44380()
        }
    }

    // ── Sale item tooltip ──────────────────────────────────────────────────────

    private fun drawSaleItemTooltip(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Runs after the history, so the list is already drawn beneath it. The index is checked
        // against the current list because the list may have changed since the index was stored.
        if (hoveredSaleRow < 0) return
        val saleHistory = GtsClientData.saleHistory
        if (hoveredSaleRow !in saleHistory.indices) return
        val sale = saleHistory[hoveredSaleRow]

        val name = capitalize(sale.species) + if (sale.shiny) " ✦" else ""
        val lines = listOf(
            class_2561.method_43470(name),
            class_2561.method_43470("§7${CurrencyFormatter.format(sale.price)} money"),
            class_2561.method_43470("§8${formatTimestamp(sale.timestamp)}")
        )
        ctx.method_51434(field_22793, lines, mouseX, mouseY)
    }

    // ── Confirmation dialog ───────────────────────────────────────────────────

    private fun drawConfirmOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Drawn 200 units forward over a dimmed panel, in a fixed 240 by 80 box. Any pendingAction
        // other than BUY, including null, shows the bid message with the parsed bid text, and the
        // current balance is shown beneath it.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, c(0, 0, 0, 200))

        val boxW = 240; val boxH = 80
        val boxX = panelX + (panelW - boxW) / 2; val boxY = panelY + (panelH - boxH) / 2
        ctx.method_25294(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, c(0, 0, 0, 255))
        ctx.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, PANEL_BG)
        drawBorder(ctx, boxX, boxY, boxW, boxH, ACCENT_CYAN)

        val msg = when (pendingAction) {
            ConfirmAction.BUY -> "Comprar por ${CurrencyFormatter.format(listing.price)} money?"
            else -> "Dar lance de ${CurrencyFormatter.format(parseBidAmount())} money?"
        }
        ctx.method_25300(field_22793, msg, boxX + boxW / 2, boxY + 14, TEXT_PRIMARY)
        ctx.method_25300(field_22793, "Saldo: ${CurrencyFormatter.format(GtsClientData.balance)}", boxX + boxW / 2, boxY + 28, TEXT_SECONDARY)

        val btnW = 80; val btnH = 16; val gap = 8
        // The two 80 pixel buttons sit 8 pixels to either side of the box centre. The click
        // handler uses their hover flags to confirm or cancel.
        val yesX = boxX + boxW / 2 - btnW - gap; val noX = boxX + boxW / 2 + gap
        val btnY = boxY + boxH - btnH - 10

        confirmYesHovered = mouseX in yesX until (yesX + btnW) && mouseY in btnY until (btnY + btnH)
        confirmNoHovered = mouseX in noX until (noX + btnW) && mouseY in btnY until (btnY + btnH)

        ctx.method_25294(yesX, btnY, yesX + btnW, btnY + btnH, if (confirmYesHovered) ACCENT_GREEN else c(50, 150, 70, 255))
        drawBorder(ctx, yesX, btnY, btnW, btnH, ACCENT_GREEN)
        ctx.method_25300(field_22793, "Confirmar", yesX + btnW / 2, btnY + 4, TEXT_PRIMARY)

        ctx.method_25294(noX, btnY, noX + btnW, btnY + btnH, if (confirmNoHovered) ACCENT_RED else c(150, 40, 40, 255))
        drawBorder(ctx, noX, btnY, btnW, btnH, ACCENT_RED)
        ctx.method_25300(field_22793, "Cancelar", noX + btnW / 2, btnY + 4, TEXT_PRIMARY)

        ctx.method_51448().method_22909()
    }

    // ── Toast message ────────────────────────────────────────────────────────

    private fun drawToast(ctx: class_332) {
        // Fades out over the last 500 ms. At 2750 ms elapsed, alpha is (3000 - 2750) / 500 = 0.5,
        // so a is 127 and the background alpha is 114. The accent colour keeps the RGB of the
        // green or red accent and replaces its alpha with a.
        val msg = toastMessage ?: return
        val elapsed = System.currentTimeMillis() - toastShownAt
        if (elapsed >= 3000) { toastMessage = null; return }
        val alpha = if (elapsed > 2500) (3000 - elapsed) / 500f else 1.0f
        val a = (alpha * 255).toInt().coerceIn(0, 255)

        val accentColor = (a shl 24) or (if (toastSuccess) ACCENT_GREEN and 0x00FFFFFF else ACCENT_RED and 0x00FFFFFF)
        val bgColor = if (toastSuccess) c(30, 70, 40, (a * 0.9f).toInt()) else c(80, 25, 25, (a * 0.9f).toInt())
        val textStr = if (toastSuccess) "✔ $msg" else "✖ $msg"

        val tw = field_22793.method_1727(textStr) + 20; val th = 18
        // Centred horizontally, 8 pixels below the header, and pushed 150 units forward so it
        // draws above the page but below the overlays at 200.
        val tx = panelX + (panelW - tw) / 2; val ty = panelY + HEADER_H + 8

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 150f)
        ctx.method_25294(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, c(0, 0, 0, a))
        ctx.method_25294(tx, ty, tx + tw, ty + th, bgColor)
        drawBorder(ctx, tx, ty, tw, th, accentColor)
        // Accent line on top edge
        ctx.method_25294(tx + 1, ty, tx + tw - 1, ty + 1, accentColor)
        val textColor = (a shl 24) or 0xFFFFFF
        ctx.method_25300(field_22793, textStr, tx + tw / 2, ty + 5, textColor)
        ctx.method_51448().method_22909()
    }

    // ── Toast public API ─────────────────────────────────────────────────────

    /** Shows a result toast for 3 seconds. */
    fun showToast(success: Boolean, message: String) {
        // Public entry for result feedback. Calling it again replaces the message and restarts the
        // 3 second timer.
        toastSuccess = success
        toastMessage = message
        toastShownAt = System.currentTimeMillis()
    }

    // ── Input: mouse click ────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Hover flags and hoveredTradeSlot come from the
        // last render pass, so the checks below depend on render having run with the current mouse
        // position.
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // History scroll
        val isBid = listing.auctionType == AuctionType.BID_AUCTION
        // The list area is taken as starting 32 pixels below computeHistoryTop, and maxScroll adds
        // 40 pixels of slack. For example, 10 rows are 180 pixels, and with a 48 pixel area the
        // limit is 180 - 48 + 40 = 172. A press in this band starts drag scrolling only when no
        // overlay is open, the bid field is unfocused and there is something to scroll, and it
        // returns before any other check.
        val historyY = computeHistoryTop() + 32
        val histH = panelY + panelH - historyY - 4
        val totalRows = if (activeTab == HistoryTab.BIDS) GtsClientData.bidHistory.size else GtsClientData.saleHistory.size
        val maxScroll = maxOf(0, totalRows * HISTORY_ROW_H - histH + 40)
        if (!showTradeSelect && !showConfirm && !bidInputFocused && maxScroll > 0 && my in historyY until (historyY + histH)) {
            draggingHistory = true; return true
        }

        // Trade selection overlay
        if (showTradeSelect) {
            // While the trade overlay is open it takes every left click. The close box closes it;
            // a hovered matching slot sends FulfillTradePayload with that slot index and leaves
            // the screen; a click outside the box closes it; and any other click inside does
            // nothing.
            val boxW = minOf(panelW - 20, 360); val boxH = minOf(panelH - 20, 200)
            val boxX = panelX + (panelW - boxW) / 2; val boxY = panelY + (panelH - boxH) / 2
            // Close button
            val closeSize = 12; val closeX = boxX + boxW - closeSize - 4; val closeY = boxY + 4
            if (mx in closeX until (closeX + closeSize) && my in closeY until (closeY + closeSize)) {
                playClick(); showTradeSelect = false; return true
            }
            // Party slot click
            if (hoveredTradeSlot >= 0) {
                playClick()
                ClientPlayNetworking.send(FulfillTradePayload(listing.listingId, hoveredTradeSlot))
                showTradeSelect = false
                method_25419() // close GTS screen after initiating trade
                return true
            }
            // Click outside the overlay box → close
            if (!(mx in boxX until (boxX + boxW) && my in boxY until (boxY + boxH))) {
                showTradeSelect = false
            }
            return true
        }

        if (showConfirm) {
            // With the confirmation open, confirming runs the pending action. Any other click, on
            // cancel or elsewhere, just closes the dialog.
            if (confirmYesHovered) { playClick(); executeConfirmedAction(); showConfirm = false; return true }
            if (confirmNoHovered) { playClick(); showConfirm = false; return true }
            showConfirm = false; return true
        }

        // Tab switching
        if (salesTabHovered) { playClick(); activeTab = HistoryTab.SALES; historyScrollOffset = 0; return true }
        if (bidsTabHovered) { playClick(); activeTab = HistoryTab.BIDS; historyScrollOffset = 0; return true }

        if (backHovered) { playClick(); method_25419(); return true }
        // Buying always passes through the confirmation overlay, while trading opens the party
        // overlay instead.
        if (buyBtnHovered) { playClick(); pendingAction = ConfirmAction.BUY; showConfirm = true; return true }
        if (tradeBtnHovered) { playClick(); openTradeSelect(); return true }
        if (bidBtnHovered) { playClick(); return handleBidAction() }

        if (isBid) {
            // Clicking the field focuses it and puts the cursor at the end. The button is
            // hit-tested here from its stored bounds, and any other click on an auction page drops
            // focus.
            if (mx in bidFieldX until (bidFieldX + bidFieldW) && my in bidFieldY until (bidFieldY + bidFieldH)) {
                bidInputFocused = true; bidCursorPos = bidText.length; return true
            }
            if (mx in bidBtnRenderX until (bidBtnRenderX + bidBtnRenderW) && my in bidBtnRenderY until (bidBtnRenderY + bidBtnRenderH)) {
                playClick(); return handleBidAction()
            }
            bidInputFocused = false
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    // ── Input: mouse scroll ───────────────────────────────────────────────────

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Model zoom
        if (mouseX.toInt() in modelAreaX until (modelAreaX + modelAreaW) && mouseY.toInt() in modelAreaY until (modelAreaY + modelAreaH)) {
            // Scrolling over the model changes the zoom by 0.15 per unit, clamped to
            // MIN_ZOOM..MAX_ZOOM, so two units up from 1.0 give 1.3.
            modelZoom = (modelZoom + vertical.toFloat() * 0.15f).coerceIn(MIN_ZOOM, MAX_ZOOM)
            return true
        }
        // History scroll
        val historyY = computeHistoryTop() + 32
        val histH = panelY + panelH - historyY - 4
        if (mouseY.toInt() in historyY until (historyY + histH)) {
            // Each wheel unit moves the history by two rows (36 pixels). The offset is clamped to
            // 0..maxScroll, using the same formula as the click handler.
            historyScrollOffset -= (vertical * HISTORY_ROW_H * 2).toInt()
            if (historyScrollOffset < 0) historyScrollOffset = 0
            val totalRows = if (activeTab == HistoryTab.BIDS) GtsClientData.bidHistory.size else GtsClientData.saleHistory.size
            val maxScroll = maxOf(0, totalRows * HISTORY_ROW_H - histH + 40)
            if (historyScrollOffset > maxScroll) historyScrollOffset = maxScroll
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // The content follows the mouse: dragging down by 10 pixels lowers the offset by 10,
        // clamped to 0..maxScroll.
        if (button == 0 && draggingHistory) {
            val historyY = computeHistoryTop() + 32
            val histH = panelY + panelH - historyY - 4
            val totalRows = if (activeTab == HistoryTab.BIDS) GtsClientData.bidHistory.size else GtsClientData.saleHistory.size
            val maxScroll = maxOf(0, totalRows * HISTORY_ROW_H - histH + 40)
            historyScrollOffset = (historyScrollOffset - deltaY.toInt()).coerceIn(0, maxScroll)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing the left button ends the drag scrolling that the click handler started.
        if (button == 0 && draggingHistory) { draggingHistory = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    // ── Input: keyboard ───────────────────────────────────────────────────────

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // An open overlay swallows every key, and key code 256 closes it. With no overlay open,
        // that key leaves the screen through method_25419 before the bid field sees it.
        if (showTradeSelect) {
            if (keyCode == 256) { showTradeSelect = false; return true }
            return true
        }
        if (showConfirm) { if (keyCode == 256) { showConfirm = false; return true }; return true }
        if (keyCode == 256) { method_25419(); return true }

        // Bid input editing
        if (bidInputFocused) {
            // While the field is focused, every key is consumed, including keys not listed here,
            // so none reaches the parent handler. Enter submits through handleBidAction, just like
            // the button.
            when (keyCode) {
                257, 335 -> { return handleBidAction() } // Enter / Numpad Enter
                259 -> { if (bidCursorPos > 0) { bidText = bidText.substring(0, bidCursorPos - 1) + bidText.substring(bidCursorPos); bidCursorPos-- }; return true } // Backspace
                261 -> { if (bidCursorPos < bidText.length) { bidText = bidText.substring(0, bidCursorPos) + bidText.substring(bidCursorPos + 1) }; return true } // Delete
                262 -> { if (bidCursorPos < bidText.length) bidCursorPos++; return true } // Right
                263 -> { if (bidCursorPos > 0) bidCursorPos--; return true } // Left
                268 -> { bidCursorPos = 0; return true } // Home
                269 -> { bidCursorPos = bidText.length; return true } // End
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Characters are ignored while the confirmation is open and are passed on when the field
        // is unfocused. Only digits are inserted at the cursor, capped at 15 characters, which
        // keeps the largest entry below the Long maximum so parsing cannot overflow.
        if (showConfirm) return true
        if (!bidInputFocused) return false

        // Only digits allowed
        if (codePoint in '0'..'9' && bidText.length < 15) {
            bidText = bidText.substring(0, bidCursorPos) + codePoint + bidText.substring(bidCursorPos)
            bidCursorPos++
        }
        return true
    }

    // ── Bid logic ─────────────────────────────────────────────────────────────

    private fun handleBidAction(): Boolean {
        // An amount below the minimum, including an empty field that parses as 0, is not
        // submitted. Instead the field is filled with the minimum and focused, so a second press
        // confirms it. Otherwise the BID confirmation opens.
        val amount = parseBidAmount()
        val minBid = getMinBid()
        if (amount < minBid) {
            // Auto-fill with minimum bid and focus
            bidText = minBid.toString()
            bidCursorPos = bidText.length
            bidInputFocused = true
            return true
        }
        pendingAction = ConfirmAction.BID
        showConfirm = true
        return true
    }

    private fun executeConfirmedAction() {
        // BUY sends the purchase and leaves at once. BID parses the text again, sends nothing for
        // 0 or less, and marks the bid pending in GtsClientData before sending, keeping the screen
        // open for the result.
        when (pendingAction) {
            ConfirmAction.BUY -> {
                ClientPlayNetworking.send(PurchasePokemonPayload(listing.listingId))
                method_25419()
            }
            ConfirmAction.BID -> {
                val amount = parseBidAmount()
                if (amount <= 0) return
                GtsClientData.setBidPending(true)
                ClientPlayNetworking.send(PlaceBidPayload(listing.listingId, amount))
            }
            null -> {}
        }
    }

    private fun parseBidAmount(): Long {
        // Removes commas and surrounding spaces. Empty or non-numeric text gives 0 rather than an
        // exception.
        return try { bidText.replace(",", "").trim().toLong() } catch (_: Exception) { 0L }
    }

    private fun getMinBid(): Long {
        // With no bids recorded and no current bid, the listing price itself is the minimum.
        // Otherwise the next bid must be 10 percent above the current bid, or above the price if
        // no current bid exists, rounded up; a current bid of 1001 gives ceil(1101.1) = 1102.
        val current = if (listing.currentBid > 0) listing.currentBid else listing.price
        if (GtsClientData.bidHistory.isEmpty() && listing.currentBid <= 0) return listing.price
        return ceil(current * 1.1).toLong()
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    private fun computeRemainingSeconds(): Int {
        // An expiry of 0 or less reads as 0, and an expiry in the past is clamped to 0; formatTime
        // shows both as expired.
        if (listing.expiresAt <= 0L) return 0
        val remaining = (listing.expiresAt - System.currentTimeMillis()) / 1000L
        return remaining.toInt().coerceAtLeast(0)
    }

    private fun formatTime(totalSeconds: Int): String {
        // With hours the seconds are hidden, and with minutes the seconds are padded: 3725 gives
        // 1h 2m, 125 gives 2m 05s and 45 gives 45s.
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return when {
            h > 0 -> "${h}h ${m}m"
            m > 0 -> "${m}m ${"%02d".format(s)}s"
            else -> "${s}s"
        }
    }

    private fun formatTimestamp(timestamp: Long): String {
        // Shows the age in the largest whole unit; for example, 5400 seconds ago gives 1 hour,
        // since 5400 / 3600 = 1. A timestamp in the future counts as now, and a value of 0 or less
        // has no time.
        if (timestamp <= 0) return "N/A"
        val elapsed = (System.currentTimeMillis() - timestamp) / 1000
        return when {
            elapsed < 0 -> "agora"
            elapsed < 60 -> "há ${elapsed}s"
            elapsed < 3600 -> "há ${elapsed / 60}m"
            elapsed < 86400 -> "há ${elapsed / 3600}h"
            else -> "há ${elapsed / 86400}d"
        }
    }

    private fun truncate(text: String?, maxWidth: Int): String {
        // Returns the text unchanged if it fits. Otherwise it removes characters from the end
        // until the text plus two dots fits, keeping at least one character, so the result can
        // still be wider than a very small maxWidth.
        if (text == null) return ""
        if (field_22793.method_1727(text) <= maxWidth) return text
        var s: String = text
        while (s.length > 1 && field_22793.method_1727("$s..") > maxWidth) s = s.substring(0, s.length - 1)
        return "$s.."
    }

    /**
     * Upper-cases only the first character and leaves the rest as given, so an already mixed-case
     * name is not changed further.
     */
    private fun capitalize(s: String): String =
        if (s.isEmpty()) s else s.substring(0, 1).uppercase() + s.substring(1)

    /**
     * Draws a 1 pixel outline inside the rectangle as four strips, so a border drawn over a fill
     * of the same size does not enlarge it.
     */
    private fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        ctx.method_25294(x, y, x + w, y + 1, color)
        ctx.method_25294(x, y + h - 1, x + w, y + h, color)
        ctx.method_25294(x, y, x + 1, y + h, color)
        ctx.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    private fun drawLine(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Steps along the longer axis using integer division, one pixel per step. From (0, 0) to
        // (4, 2) there are 4 steps, giving y values 0, 0, 1, 1, 2. Identical end points draw a
        // single pixel.
        val dx = Math.abs(x2 - x1); val dy = Math.abs(y2 - y1)
        val steps = maxOf(dx, dy)
        if (steps == 0) { ctx.method_25294(x1, y1, x1 + 1, y1 + 1, color); return }
        for (i in 0..steps) {
            val x = x1 + (x2 - x1) * i / steps
            val y = y1 + (y2 - y1) * i / steps
            ctx.method_25294(x, y, x + 1, y + 1, color)
        }
    }

    private fun playClick() {
        try {
            // Does nothing when field_22787 or the value from method_1483 is null, or when the
            // call throws, so a failed sound never interrupts a click handler.
            val mc = field_22787 ?: return
            val sm = mc.method_1483() ?: return
            sm.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
        } catch (_: Exception) {}
    }

    // ── Skin fetching / caching ─────────────────────────────────────────────────

    private fun getSkinTexture(uuid: UUID): class_2960 {
        // Checks the cache first, then the connection's entry for the UUID, which is cached and
        // returned at once when present. Otherwise an async profile fetch starts, once per UUID,
        // and this call returns DEFAULT_SKIN; later calls pick up the texture after the fetch
        // stores it.
        skinCache[uuid]?.let { return it }

        val mc = class_310.method_1551()

        try {
            // Try immediate lookup from online player list
            val conn = mc.method_1562()
            if (conn != null) {
                conn.method_2871(uuid)?.method_52810()?.comp_1626()?.let {
                    skinCache[uuid] = it; return it
                }
            }

            // Fetch (profile + textures) async, store when done
            if (uuid !in skinFetchStarted) {
                skinFetchStarted.add(uuid)
                // The profile and texture lookups run off the calling thread, and any failure
                // gives null. The result is stored through thenAcceptAsync with mc as the
                // executor, so the HashMap is written there rather than on the worker thread. A
                // null result stores nothing and, with the UUID already marked, is never fetched
                // again.
                CompletableFuture.supplyAsync {
                    try {
                        val result = mc.method_1495().fetchProfile(uuid, false)
                        if (result != null) {
                            val textures = mc.method_1582().method_52862(result.profile())
                            textures?.comp_1626()
                        } else null
                    } catch (_: Throwable) { null }
                }.thenAcceptAsync({ tex ->
                    if (tex != null) skinCache[uuid] = tex
                }, mc)
            }
        } catch (_: Exception) {}

        return DEFAULT_SKIN
    }

    /** Draw a player's face (8×8 texture region from the 64×64 skin). */
    private fun drawPlayerFace(ctx: class_332, skinTexture: class_2960, x: Int, y: Int, size: Int) {
        // Samples two 8 by 8 regions of a 64 by 64 skin, at (8, 8) and at (40, 8), and draws both
        // at the same place and size, the second over the first, following the standard skin
        // layout for the face and its overlay.
        ctx.method_25293(
            skinTexture, x, y, size, size,
            8.0f, 8.0f, 8, 8, 64, 64
        )
        ctx.method_25293(
            skinTexture, x, y, size, size,
            40.0f, 8.0f, 8, 8, 64, 64
        )
    }

    // ── Sale item parsing (for 3D icons) ────────────────────────────────────────

    private fun getSalePokemon(species: String, shiny: Boolean): Pokemon? {
        // Uses a key check rather than a null check, so a species string that failed to parse is
        // cached as null and not parsed again. The species text goes to PokemonProperties.parse as
        // is, and shiny is set on the parsed properties before create.
        val key = "$species|$shiny"
        if (key in salePokemonCache) return salePokemonCache[key]
        val result = try {
            val props = PokemonProperties.parse(species)
            props.shiny = shiny
            props.create()
        } catch (_: Exception) { null }
        salePokemonCache[key] = result
        return result
    }
}
