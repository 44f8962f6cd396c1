/*
 * Client screen that shows one listing on a fixed 664×424 logical canvas, scaled to the window by
 * CanvasTransform: the listed Pokémon as a 3D model, price or bid info, a price chart or a
 * trade-request panel, and a scrollable history. Data comes from GtsClientData: setup starts a
 * detail load, asks the server for it and registers dataListener, and both that listener and the
 * per-tick sync replace listing only when the incoming summary has the same listingId. Pointer
 * positions are converted to canvas coordinates before hit-testing, and shared rect helpers feed
 * both drawing and clicks so the two stay aligned. Purchases and bids go through a confirm overlay
 * before any payload is sent, and trades go through a party picker that only accepts Pokémon
 * matching the requested spec.
 */
package com.veldanix.gts.client

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.FulfillTradePayload
import com.veldanix.gts.common.payloads.PlaceBidPayload
import com.veldanix.gts.common.payloads.PurchasePokemonPayload
import com.veldanix.gts.common.payloads.RequestListingDetailPayload
import com.veldanix.gts.common.util.CurrencyFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.math.abs
import kotlin.math.sin

/** Detalhes de um anúncio: modelo 3D + gráfico de preços + (Leilão) tabs Vendas/Lances. */
@Environment(EnvType.CLIENT)
class GtsListingDetailScreen(
    private val parent: class_437,
    initialListing: PokemonSummary
) : class_437(GtsUi.kit("Detalhes")) {

    /**
     * Which payload executeConfirmedAction sends once the overlay is confirmed; kept in
     * pendingAction while showConfirm is true.
     */
    private enum class ConfirmAction { BUY, BID }

    // canvas lógico fixo + escala responsiva
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    // layout em COORDENADAS LÓGICAS (canvas), não reais
    private val guiLeft = 12
    /**
     * Panel origin in canvas units; with guiW and guiH the panel spans x 12..652 and y 34..414,
     * inside the 664×424 canvas.
     */
    private val guiTop = 34
    private val guiW = 640
    private val guiH = 380

    // coluna esquerda (Pokémon)
    private val leftX = guiLeft + 15
    /**
     * Left column starts at x 27, y 74 and is 224×283, so its bottom edge is at y 357.
     */
    private val leftY = guiTop + 40
    private val leftW = 224
    private val leftH = 283

    /**
     * rightX works out to 27 + 224 + 8 = 259, and rightW to 12 + 640 − 15 − 259 = 378, leaving the
     * same 15-unit margin on the right as on the left.
     */
    private val rightX = leftX + leftW + 8
    private val rightW = guiLeft + guiW - 15 - rightX
    /**
     * Every vertical slot in the right column is measured from leftY, so the right column lines up
     * with the top and bottom of the left card.
     */
    private val infoH = 74                // bloco de info compacto
    private val histH = 96                // seção de histórico ancorada no fundo
    /**
     * The history block is bottom-aligned with the left card: 74 + 283 − 96 = 261.
     */
    private val histY get() = leftY + leftH - histH
    /**
     * bidRowY is 74 + 74 + 6 = 154, directly under the info block.
     */
    private val bidRowY get() = leftY + infoH + 6                // linha de lance (só leilão)
    /**
     * Auctions push the chart 26 units down to make room for the bid row (180 instead of 154);
     * other listing types reuse that space for the chart.
     */
    private val chartY get() = if (listing.auctionType == AuctionType.BID_AUCTION) bidRowY + 26 else leftY + infoH + 6
    /**
     * chartH is whatever is left above the history with a 6-unit gap: 261 − 6 − 180 = 75 for
     * auctions, 101 otherwise. These are getters, so a listing whose auctionType changes gets a
     * new layout on the next frame.
     */
    private val chartH get() = histY - 6 - chartY                // gráfico cabe entre info/bid e histórico

    // ---- Listing + 3D ----
    private var listing: PokemonSummary = initialListing
    /**
     * One floating state for the main model, reused every frame so its animation keeps going.
     */
    private val pokemonState = FloatingState()
    /**
     * Built lazily from listing.toPokemon() on first render; it is never reset when listing is
     * replaced, so the model stays the one built from the first summary that converted.
     */
    private var pokemonCached: Pokemon? = null
    /**
     * Multiplier on the model's base scale, changed by the scroll wheel over the model area and
     * kept within MIN_ZOOM..MAX_ZOOM.
     */
    private var modelZoom = 1.0f

    // ---- histórico ----
    private var historyScrollOffset = 0
    private var draggingHistory = false
    private var historyDragMoved = false
    private var historyDragStartY = 0.0
    /**
     * SALES is the default; the BIDS tab can only be picked, and only counts, while the listing is
     * a BID_AUCTION.
     */
    private enum class HistoryTab { SALES, BIDS }
    private var activeTab = HistoryTab.SALES
    // animação de pulso: lances novos pulsam brevemente
    private var previousBidCount = -1
    private var newBidPulseStart = 0L
    private var newBidPulseCount = 0

    // ---- fotos de jogador ----
    private val skinCache = HashMap<UUID, class_2960>()
    private val skinFetchStarted = HashSet<UUID>()

    // ---- sprites em vendas ----
    private val salePokemonCache = HashMap<String, Pokemon?>()
    /**
     * Keyed by species alone; the row sets its aspects each time it is drawn, so shiny and
     * non-shiny sales of one species share this state.
     */
    private val saleStateCache = HashMap<String, FloatingState>()

    // ---- confirmação ----
    private var showConfirm = false
    private var pendingAction: ConfirmAction? = null

    // ---- seleção de Pokémon para troca ----
    private var showTradeSelect = false
    /**
     * Snapshot of the client party taken when the picker opens; slot i of the picker shows
     * tradeParty[i], and FulfillTradePayload sends that same index.
     */
    private var tradeParty: List<com.cobblemon.mod.common.pokemon.Pokemon> = emptyList()
    /**
     * One state per picker slot 0..5, created once during setup.
     */
    private val tradeSlotStates = HashMap<Int, FloatingState>()

    // ---- estado do pedido de troca ----
    private val requestPreviewState = FloatingState()

    // ---- lance (só leilão) ----
    private var bidText = ""
    private var bidInputFocused = false
    private var bidCursorPos = 0

    // último currentBid sincronizado, pra detectar que o lance “andou”
    private var lastSyncedPrice = -1L

    // ---- tooltips ----
    private var chartHoveredIndex = -1
    private var hoveredSaleRow = -1

    // ---- feedback ----
    private var toastMessage: String? = null
    private var toastSuccess = true
    private var toastShownAt = 0L

    /**
     * Registered with GtsClientData during setup and removed in method_25432; it ignores updates
     * for any other listingId so a stale detail response cannot overwrite this screen.
     */
    private val dataListener: () -> Unit = {
        val newer = GtsClientData.selectedListing
        if (newer != null && newer.listingId == listing.listingId) {
            listing = newer
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------
    override fun method_25426() {
        // Order here: compute the transform, mark the detail as loading with the current listing,
        // send the request, then listen, so the loading state is in place before any response can
        // arrive.
        super.method_25426()
        tf.compute(field_22789, field_22790)
        GtsClientData.beginDetailLoad(listing)
        ClientPlayNetworking.send(RequestListingDetailPayload(listing.listingId))
        GtsClientData.addListener(dataListener)
        // The isEmpty guard keeps the existing slot states if this setup runs again on the same
        // instance.
        if (tradeSlotStates.isEmpty()) for (i in 0..5) tradeSlotStates[i] = FloatingState()
    }

    override fun method_25432() {
        // Unregisters the listener added during setup; without this GtsClientData would keep
        // calling into a screen that is no longer used.
        super.method_25432()
        GtsClientData.removeListener(dataListener)
    }

    override fun method_25419() {
        // Hands control back to parent through field_22787; nothing happens when field_22787 is
        // null.
        field_22787?.method_1507(parent)
    }

    // esc tratado em keyPressed
    override fun method_25421() = false

    /**
     * Draws nothing; method_25394 still calls it first, so the only background is the panel drawn
     * on the canvas.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // sem fundo padrão
    }

    // -------------------------------------------------------------------------
    // Render (canvas lógico + escala)
    // -------------------------------------------------------------------------
    override fun method_25393() {
        // Per-tick sync that complements dataListener: it swaps in GtsClientData.selectedListing
        // only when the bid amount or expiry changed, and always records the last seen currentBid.
        super.method_25393()
        val now = System.currentTimeMillis()
        // sincroniza listing com GtsClientData
        val fresh = GtsClientData.selectedListing
        if (fresh != null && fresh.listingId == listing.listingId) {
            if (fresh.currentBid != lastSyncedPrice || fresh.expiresAt != listing.expiresAt) {
                listing = fresh
            }
            lastSyncedPrice = fresh.currentBid
        }
        // expira toast
        if (toastMessage != null && now - toastShownAt > 3000L) toastMessage = null
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Recomputed every frame, so a window resize is picked up without reopening the screen;
        // the mouse is then mapped into canvas coordinates for all hover tests.
        tf.compute(field_22789, field_22790)
        val lmx = tf.localX(mouseX.toDouble()).toInt()
        val lmy = tf.localY(mouseY.toDouble()).toInt()
        val tr: class_327 = field_22793
        // Reset before any panel draws; drawPriceChart and drawHistorySection set them again if
        // the pointer is over a point or a row.
        chartHoveredIndex = -1
        hoveredSaleRow = -1

        method_25420(ctx, mouseX, mouseY, delta)
        super.method_25394(ctx, mouseX, mouseY, delta)

        // ============ CAMADA lógica ============
        tf.begin(ctx)

        GtsUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        GtsUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        GtsUi.drawPlaca(ctx, tr, "DETALHES", guiLeft + guiW / 2, guiTop - 7)

        GtsUi.drawTexto(ctx, tr, "AN\u00daNCIO DE " + GtsUi.limpo(listing.sellerName),
            guiLeft + 15, guiTop + 22, GtsUi.TEXT_DIM)

        // carteira alinhada à borda DIREITA
        val saldo = CurrencyFormatter.format(com.veldanix.gts.client.GtsClientData.balance) + " $"
        val saldoW = maxOf(80, GtsUi.larguraTexto(tr, saldo) + 16)
        GtsUi.drawPill(ctx, tr, guiLeft + guiW - 15 - saldoW, guiTop + 16, saldoW, 16, saldo, GtsUi.DOURADO)

        // While the detail is loading only the header, the "Carregando..." label and the footer
        // are drawn, so the Voltar button still works.
        if (GtsClientData.detailLoading) {
            GtsUi.drawTextoCentrado(ctx, tr, "Carregando...",
                guiLeft + guiW / 2, guiTop + guiH / 2 - 4, GtsUi.TEXT_DIM)
            drawFooter(ctx, tr, lmx, lmy)
            tf.end(ctx); return
        }

        drawLeftPanel(ctx, tr, delta)
        drawInfoPanel(ctx, tr)

        // Leilão: linha "Dar lance"
        if (listing.auctionType == AuctionType.BID_AUCTION) drawBidRow(ctx, tr, lmx, lmy)

        // gráfico de preços (venda direta) ou painel do pedido de troca (TRADE)
        if (listing.auctionType == AuctionType.TRADE) drawTradeRequestPanel(ctx, tr)
        else drawPriceChart(ctx, tr, lmx, lmy)

        // Draw order matters: panels first, then tooltips, the toast and the overlays on top; the
        // overlays also raise their z so they cover the 3D models.
        drawHistorySection(ctx, tr, lmx, lmy)
        drawFooter(ctx, tr, lmx, lmy)

        // tooltips por cima (sem scissor)
        drawChartTooltipKit(ctx, tr, lmx, lmy)
        drawSaleItemTooltip(ctx, lmx, lmy)
        drawToast(ctx, tr)

        if (showConfirm) drawConfirmOverlay(ctx, tr, lmx, lmy)
        if (showTradeSelect) drawTradeSelectOverlay(ctx, tr, lmx, lmy)

        tf.end(ctx)
    }

    // ---- painel esquerdo: Pokémon 3D + nome + frases fixas ----
    private fun drawLeftPanel(ctx: class_332, tr: class_327, delta: Float) {
        GtsUi.drawCardPalco(ctx, leftX, leftY, leftW, leftH, false, GtsUi.ELETRICO)

        // Clips the model to the top 118 units of the card so a large zoom cannot spill over the
        // name and stat rows; method_44380 afterwards ends that clip.
        tf.scissor(ctx, leftX + 5, leftY + 5, leftX + leftW - 5, leftY + 118)
        renderPokemon3D(ctx, leftX + 5, leftY + 8, leftW - 10, 108, delta)
        ctx.method_44380()

        // Text rows are measured up from the card bottom (357), so the name sits at y 198
        // regardless of model size.
        GtsUi.drawTexto(ctx, tr, "SCROLL: ZOOM", leftX + 10, leftY + leftH - 175, GtsUi.TEXT_MUTED)

        val nameY = leftY + leftH - 159
        val speciesName = capitalize(listing.species)
        GtsUi.drawTextoCentrado(ctx, tr,
            if (listing.shiny) "* $speciesName" else speciesName,
            leftX + leftW / 2, nameY,
            if (listing.shiny) GtsUi.DOURADO else GtsUi.ELETRICO_CLARO)

        // Any gender other than male or female, including genderless, shows "N/A".
        val genderStr = when (listing.gender) {
            Gender.MALE   -> "Macho"
            Gender.FEMALE -> "F\u00eamea"
            else          -> "N/A"
        }
        GtsUi.drawTextoCentrado(ctx, tr, "LV.${listing.level} - $genderStr",
            leftX + leftW / 2, nameY + 14, GtsUi.TEXT_DIM)

        ctx.method_25294(leftX + 12, nameY + 28, leftX + leftW - 12, nameY + 29, GtsUi.DIVISOR)

        var fy = nameY + 38
        // Local helper that draws a left label and a right-aligned value; the value is truncated
        // to the width left after the label and fy moves 14 units per call, so rows stack in call
        // order.
        fun statRow(label: String, value: String, color: Int) {
            GtsUi.drawTexto(ctx, tr, label, leftX + 12, fy, GtsUi.TEXT_DIM)
            val t = GtsUi.truncateKit(tr, value, leftW - 30 - GtsUi.larguraTexto(tr, label))
            GtsUi.drawTexto(ctx, tr, t, leftX + leftW - 12 - GtsUi.larguraTexto(tr, t), fy, color)
            fy += 14
        }
        statRow("NATUREZA:", capitalize(listing.nature), GtsUi.TEXT_PRIMARY)
        statRow("SHINY:", if (listing.shiny) "SIM" else "N\u00c3O",
            if (listing.shiny) GtsUi.DOURADO else GtsUi.TEXT_PRIMARY)
        statRow("VENDEDOR:", GtsUi.limpo(listing.sellerName), GtsUi.INDIGO_CLARO)
        if (listing.auctionType == AuctionType.BID_AUCTION) {
            // Only auctions show the end time; under 300 seconds (five minutes) it turns red.
            val remaining = computeRemainingSeconds()
            statRow("TERMINA:", formatTime(remaining),
                if (remaining < 300) GtsUi.VERMELHO else GtsUi.TEXT_PRIMARY)
        }

        // badge do tipo de oferta com fundo
        val (tipoLabel, tipoCor) = GtsUi.tipoBadge(listing.auctionType)
        GtsUi.drawCard(ctx, leftX + 12, leftY + leftH - 26, leftW - 24, 15, false, tipoCor)
        GtsUi.drawTextoCentrado(ctx, tr, tipoLabel, leftX + leftW / 2, leftY + leftH - 21, tipoCor)
    }

    // renderPokemon3D — desenha o Pokémon 3D num scissor
    private fun renderPokemon3D(ctx: class_332, areaX: Int, areaY: Int, areaW: Int, areaH: Int, delta: Float) {
        // On failure the method returns without caching anything, so the conversion is attempted
        // again on every frame until it succeeds.
        val pokemon = pokemonCached ?: try {
            listing.toPokemon().also { pokemonCached = it }
        } catch (_: Exception) { return }

        // Aspects come from the current listing each frame even though the model itself is cached.
        pokemonState.setCurrentAspects(listing.aspects)

        try {
            val centerX = areaX + areaW / 2
            val topY    = areaY + 4
            // Scale follows the smaller side of the area with a floor of 20: for the 214×108 area
            // it is 108 × 0.45 = 48.6, then multiplied by modelZoom (for example 48.6 × 1.15 ≈
            // 55.9 after one scroll step up).
            val baseScale = (minOf(areaW, areaH) * 0.45f).coerceAtLeast(20f)
            val finalScale = baseScale * modelZoom
            val mat = ctx.method_51448()
            // Push and pop are paired in try/finally so a throwing model render cannot leave the
            // matrix stack unbalanced for later draws.
            mat.method_22903()
            try {
                // The z translation of 100 places the model in front of the card drawn underneath
                // it.
                mat.method_22904(centerX.toDouble(), topY.toDouble(), 100.0)
                drawProfile(pokemon.species.resourceIdentifier, mat, pokemonState, delta, finalScale)
            } finally { mat.method_22909() }
        } catch (_: Exception) { /* modelo falhou, ignora */ }
    }

    // ---- painel direito de info textual ----
    private fun drawInfoPanel(ctx: class_332, tr: class_327) {
        GtsUi.drawCardPalco(ctx, rightX, leftY, rightW, infoH, false, GtsUi.INDIGO)
        val isAuction = listing.auctionType == AuctionType.BID_AUCTION

        if (isAuction) {
            GtsUi.drawTexto(ctx, tr, "LANCE ATUAL:", rightX + 12, leftY + 10, GtsUi.TEXT_DIM)
            // Shows the current bid once one exists; before that (currentBid ≤ 0) the starting
            // price is shown instead.
            val amountText = CurrencyFormatter.format(
                if (listing.currentBid > 0L) listing.currentBid else listing.price
            ) + " $"
            GtsUi.drawTexto(ctx, tr, amountText,
                rightX + rightW - 12 - GtsUi.larguraTexto(tr, amountText), leftY + 10, GtsUi.DOURADO)

            // Read from GtsClientData rather than from listing; a blank name means no bid yet.
            val highestBidderName = GtsClientData.selectedListing?.highestBidderName ?: ""
            GtsUi.drawTexto(ctx, tr,
                GtsUi.truncateKit(tr, if (highestBidderName.isBlank()) "Sem lances ainda" else "Maior lance: ${GtsUi.limpo(highestBidderName)}", rightW - 24),
                rightX + 12, leftY + 26, GtsUi.ELETRICO_CLARO)

            val remaining = computeRemainingSeconds()
            GtsUi.drawTexto(ctx, tr, "EXPIRA EM: ${formatTime(remaining)}",
                rightX + 12, leftY + 42,
                if (remaining < 300) GtsUi.VERMELHO else GtsUi.TEXT_SECONDARY)
            // Same value that the bid button enforces in handleBidAction.
            GtsUi.drawTexto(ctx, tr, "M\u00ednimo: ${CurrencyFormatter.format(getMinBid())} $",
                rightX + 12, leftY + 58, GtsUi.TEXT_DIM)
        } else {
            val priceValue = listing.price
            GtsUi.drawTexto(ctx, tr, "PRE\u00c7O:", rightX + 12, leftY + 10, GtsUi.TEXT_DIM)
            val priceText = "${CurrencyFormatter.format(priceValue)} $"
            GtsUi.drawTexto(ctx, tr, priceText,
                rightX + rightW - 12 - GtsUi.larguraTexto(tr, priceText), leftY + 10, GtsUi.DOURADO)

            val (typeLabel, typeColor) = GtsUi.tipoBadge(listing.auctionType)
            GtsUi.drawTexto(ctx, tr, "TIPO: $typeLabel", rightX + 12, leftY + 26, typeColor)
            GtsUi.drawTexto(ctx, tr, "N\u00cdVEL: ${listing.level}", rightX + 12, leftY + 42, GtsUi.TEXT_SECONDARY)
            GtsUi.drawTexto(ctx, tr, "NATUREZA: ${capitalize(listing.nature)}", rightX + 12, leftY + 58, GtsUi.TEXT_SECONDARY)
        }
    }

    // ---- linha "Dar lance" (campo + botão) — só Leilão ----
    private fun bidFieldRect() = intArrayOf(rightX, bidRowY, rightW - 116, 20)
    private fun bidButtonRect() = intArrayOf(rightX + rightW - 110, bidRowY, 110, 20)

    private fun drawBidRow(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        val f = bidFieldRect()
        GtsUi.drawCard(ctx, f[0], f[1], f[2], f[3], bidInputFocused)
        // The grey minimum-bid hint shows only while the field is empty and unfocused.
        if (bidText.isEmpty() && !bidInputFocused) {
            GtsUi.drawTexto(ctx, tr, "M\u00edn: ${CurrencyFormatter.format(getMinBid())}",
                f[0] + 8, f[1] + 6, GtsUi.TEXT_MUTED)
        } else {
            val t = GtsUi.truncateKit(tr, bidText, f[2] - 20)
            GtsUi.drawTexto(ctx, tr, t, f[0] + 8, f[1] + 6, GtsUi.TEXT_PRIMARY)
            // Blinks the caret: drawn during the first 500 ms of each second while focused, and
            // clamped so it never passes the right edge of the field.
            if (bidInputFocused && System.currentTimeMillis() % 1000 < 500) {
                val cx = f[0] + 10 + GtsUi.larguraTexto(tr, t)
                ctx.method_25294(cx.coerceAtMost(f[0] + f[2] - 6), f[1] + 4,
                    (cx + 2).coerceAtMost(f[0] + f[2] - 4), f[1] + 16, GtsUi.TEXT_PRIMARY)
            }
        }
        val b = bidButtonRect()
        GtsUi.drawActionButton(ctx, tr, b[0], b[1], b[2], b[3], "Dar Lance", lmx, lmy, GtsUi.ESMERALDA)
    }

    // ---- painel direito: gráfico de preços ----
    private fun drawPriceChart(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        GtsUi.drawCardPalco(ctx, rightX, chartY, rightW, chartH, false, GtsUi.ELETRICO)
        GtsUi.drawTexto(ctx, tr, "HIST\u00d3RICO DE PRE\u00c7O", rightX + 10, chartY + 8, GtsUi.TEXT_DIM)

        // Points are plotted in list order, evenly spaced along x, with no regard to their
        // timestamps.
        val history = GtsClientData.priceHistory
        if (history.isEmpty()) {
            GtsUi.drawTextoCentrado(ctx, tr, "Sem hist\u00f3rico de pre\u00e7os",
                rightX + rightW / 2, chartY + chartH / 2 - 4, GtsUi.TEXT_DIM)
            return
        }

        val chartX = rightX + 10
        val cy = chartY + 22
        val cw = rightW - 20                // largura do gráfico
        // Plot height is chartH − 32: 43 for auctions, 69 otherwise. The guard below skips the
        // plot when the panel is too small to draw anything.
        val chartInnerH = chartH - 32
        if (cw < 10 || chartInnerH < 6) return

        var minPrice = Double.MAX_VALUE
        var maxPrice = -Double.MAX_VALUE
        for (p in history) { if (p.price < minPrice) minPrice = p.price; if (p.price > maxPrice) maxPrice = p.price }
        // A flat series (spread under 0.01) uses a range of 1.0 so the divisions below never
        // divide by zero; every point then lands on the bottom line.
        val priceRange = if (maxPrice - minPrice < 0.01) 1.0 else maxPrice - minPrice

        val count = history.size

        // linhas de segmento + preenchimento
        for (i in 1 until count) {
            // x is spread over cw by index: with 3 points and cw = 358 the points sit at +0, +179
            // and +358. Larger prices give smaller y because the value is subtracted from the
            // bottom edge.
            val x1 = chartX + ((i - 1).toDouble() / (count - 1) * cw).toInt()
            val y1 = cy + chartInnerH - ((history[i - 1].price - minPrice) / priceRange * chartInnerH).toInt()
            val x2 = chartX + (i.toDouble() / (count - 1) * cw).toInt()
            val y2 = cy + chartInnerH - ((history[i].price - minPrice) / priceRange * chartInnerH).toInt()

            // Fills a translucent column under the segment at each x, interpolating the top height
            // between y1 and y2 so the area follows the line.
            for (x in x1..x2) {
                val dx = x2 - x1
                val t = if (dx == 0) 0.0 else (x - x1).toDouble() / dx.toDouble()
                val y = (y1 + t * (y2 - y1)).toInt()
                ctx.method_25294(x, y, x + 1, cy + chartInnerH, GtsUi.c(60, 216, 232, 25))
            }

            drawLine(ctx, x1, y1, x2, y2, GtsUi.ELETRICO)
        }

        // bolinhas
        for (i in 0 until count) {
            // maxOf(1, count − 1) keeps a single-point history from dividing by zero; that lone
            // point is drawn at chartX. With one point the segment loop above never runs.
            val x = chartX + (i.toDouble() / maxOf(1, count - 1) * cw).toInt()
            val y = cy + chartInnerH - ((history[i].price - minPrice) / priceRange * chartInnerH).toInt()
            ctx.method_25294(x - 1, y - 1, x + 2, y + 2, GtsUi.ELETRICO_CLARO)
        }

        // hover: detecta ponto de dado mais próximo
        if (chartX <= lmx && lmx <= chartX + cw && cy <= lmy && lmy <= cy + chartInnerH) {
            var closestIdx = -1
            var closestDist = Int.MAX_VALUE
            for (i in 0 until count) {
                val x = chartX + (i.toDouble() / maxOf(1, count - 1) * cw).toInt()
                val dist = abs(lmx - x)
                if (dist < closestDist) {
                    closestDist = dist
                    closestIdx = i
                }
            }
            // Snaps only when the pointer is within 15 units of a point; the index stored here is
            // read later by drawChartTooltipKit.
            if (closestDist < 15) { // zona de hover ~15px
                chartHoveredIndex = closestIdx
                // linha vertical
                val hx = chartX + (closestIdx.toDouble() / maxOf(1, count - 1) * cw).toInt()
                ctx.method_25294(hx, cy, hx + 1, cy + chartInnerH, GtsUi.c(255, 255, 255, 80))
                // bolinha em destaque
                val hy = cy + chartInnerH - ((history[closestIdx].price - minPrice) / priceRange * chartInnerH).toInt()
                ctx.method_25294(hx - 2, hy - 2, hx + 3, hy + 3, GtsUi.c(255, 255, 255, 255))
            }
        }

        // labels max/min de preço
        GtsUi.drawTexto(ctx, tr, CurrencyFormatter.format(maxPrice.toLong()), chartX, cy - 8, GtsUi.TEXT_MUTED)
        GtsUi.drawTexto(ctx, tr, CurrencyFormatter.format(minPrice.toLong()), chartX, cy + chartInnerH - 6, GtsUi.TEXT_MUTED)
    }

    // ---- tooltip do gráfico de preços ----
    private fun drawChartTooltipKit(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        val history = GtsClientData.priceHistory
        // The bounds check also covers the case where priceHistory changed size between the chart
        // and the tooltip.
        if (chartHoveredIndex >= 0 && chartHoveredIndex < history.size) {
            val point = history[chartHoveredIndex]
            val priceText = CurrencyFormatter.format(point.price) + " $"
            val dateText = formatTimestamp(point.timestamp)
            val tipW = maxOf(GtsUi.larguraTexto(tr, priceText), GtsUi.larguraTexto(tr, dateText)) + 16
            // Placed above and to the right of the pointer; it flips to the left of the pointer
            // when it would cross the panel's right edge, and below the pointer when it would rise
            // above the panel top.
            var tx = lmx + 10
            var ty = lmy - 32
            // não passa da borda direita do painel
            if (tx + tipW > guiLeft + guiW) tx = lmx - tipW - 4
            if (ty < guiTop) ty = lmy + 10
            ctx.method_51448().method_22903()
            // Raised to z 300 so the tooltip sits over the 3D models and the panels.
            ctx.method_51448().method_46416(0f, 0f, 300f)
            GtsUi.drawCardPalco(ctx, tx, ty, tipW, 30, false, GtsUi.ELETRICO)
            GtsUi.drawTexto(ctx, tr, priceText, tx + 7, ty + 7, GtsUi.ELETRICO_CLARO)
            GtsUi.drawTexto(ctx, tr, dateText, tx + 7, ty + 18, GtsUi.TEXT_DIM)
            ctx.method_51448().method_22909()
        }
    }

    // ---- painel direito: pedido de troca (TRADE) ----
    private fun drawTradeRequestPanel(ctx: class_332, tr: class_327) {
        GtsUi.drawCardPalco(ctx, rightX, chartY, rightW, chartH, false, GtsUi.INDIGO_CLARO)
        GtsUi.drawTexto(ctx, tr, "PEDIDO DE TROCA", rightX + 10, chartY + 8, GtsUi.INDIGO_CLARO)

        val spec = listing.requestedPokemonSpec
        // A trade listing with no spec just shows a placeholder; without a spec the picker also
        // marks every slot as ineligible.
        if (spec == null) {
            GtsUi.drawTextoCentrado(ctx, tr, "Sem requisitos espec\u00edficos",
                rightX + rightW / 2, chartY + chartH / 2 - 4, GtsUi.TEXT_DIM)
            return
        }

        // preview 3D pequeno (≈60px max)
        val previewSize = minOf(chartH - 26, 60)
        val pX = rightX + 10
        val pY = chartY + 20

        GtsUi.drawCard(ctx, pX, pY, previewSize, previewSize)
        try {
            val species = PokemonSpecies.getByName(spec.species)
            if (species != null) {
                // Only a required shiny flag of true turns the preview shiny; null or false shows
                // the normal form.
                requestPreviewState.setCurrentAspects(if (spec.shiny == true) setOf("shiny") else emptySet())
                tf.scissor(ctx, pX + 1, pY + 1, pX + previewSize - 1, pY + previewSize - 1)
                ctx.method_51448().method_22903()
                try {
                    ctx.method_51448().method_22904((pX + previewSize / 2).toDouble(), (pY + 4).toDouble(), 100.0)
                    drawProfile(species.resourceIdentifier, ctx.method_51448(), requestPreviewState, 0f,
                        (previewSize * 0.52f).coerceAtLeast(16f))
                } finally { ctx.method_51448().method_22909() }
                ctx.method_44380()
            }
        } catch (_: Exception) { try { ctx.method_44380() } catch (_: Exception) {} }

        // info textual do lado direito do preview
        var infoY = chartY + 24
        val infoX = pX + previewSize + 12
        val infoMaxW = rightX + rightW - 10 - infoX

        // Local helper for label/value rows: labels at infoX, values 62 units further right and
        // truncated to the remaining width, 12 units per row; rows appear only for spec fields
        // that are set.
        fun linha(rotulo: String, valor: String, cor: Int = GtsUi.TEXT_PRIMARY) {
            GtsUi.drawTexto(ctx, tr, rotulo, infoX, infoY, GtsUi.TEXT_DIM)
            GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, valor, infoMaxW - 62), infoX + 62, infoY, cor)
            infoY += 12
        }

        linha("ESP\u00c9CIE:", capitalize(spec.species))
        spec.minLevel?.let { linha("N\u00cdVEL M\u00cdN:", "$it") }
        spec.shiny?.let { linha("SHINY:", if (it) "SIM" else "N\u00c3O", if (it) GtsUi.DOURADO else GtsUi.TEXT_PRIMARY) }
        spec.nature?.let { linha("NATUREZA:", capitalize(it)) }
        spec.ability?.let { linha("HABIL.:", capitalize(it)) }
        if (spec.ivs.isNotEmpty()) {
            // IVs are shown as "KEY+VALUE" pairs joined by commas, for example a map with hp→20
            // gives "HP+20".
            val ivsStr = spec.ivs.entries.joinToString(",") { "${it.key.uppercase()}+${it.value}" }
            linha("IVS:", ivsStr)
        }

        // instrução embaixo
        val instrY = chartY + chartH - 14
        GtsUi.drawTexto(ctx, tr, "Toque em TROCAR para escolher da equipe",
            rightX + 10, instrY, GtsUi.TEXT_MUTED)
    }

    // ---- seção de histórico: barra de abas (só leilão) + conteúdo ----
    // rects das tabs (iguais no render e no clique)
    private fun historyTabRects(tr: class_327): Array<IntArray> {
        val tW1 = GtsUi.larguraTexto(tr, "VENDAS") + 14
        val tW2 = GtsUi.larguraTexto(tr, "LANCES") + 14
        return arrayOf(
            intArrayOf(rightX + 8, histY + 6, tW1, 15),
            intArrayOf(rightX + 8 + tW1 + 4, histY + 6, tW2, 15)
        )
    }

    // área rolável do histórico depois da barra de abas
    private val historyContentTop get() = histY + 24
    private val historyContentBottom get() = leftY + leftH - 5

    private fun drawHistorySection(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        val isAuction = listing.auctionType == AuctionType.BID_AUCTION
        GtsUi.drawCardPalco(ctx, rightX, histY, rightW, histH, false, GtsUi.INDIGO)

        // --- barra de abas (leilão) / título (venda direta) ---
        if (isAuction) {
            val tabs = historyTabRects(tr)
            val tLabels = arrayOf("Vendas", "Lances")
            for (i in 0..1) {
                // true for tab 0 while SALES is active and for tab 1 while BIDS is active.
                val active = (i == 0) == (activeTab == HistoryTab.SALES)
                GtsUi.drawCard(ctx, tabs[i][0], tabs[i][1], tabs[i][2], tabs[i][3], active)
                GtsUi.drawTextoCentrado(ctx, tr, tLabels[i],
                    tabs[i][0] + tabs[i][2] / 2, tabs[i][1] + 4,
                    if (active) GtsUi.ELETRICO_CLARO else GtsUi.TEXT_MUTED)
            }
        } else {
            GtsUi.drawTexto(ctx, tr, "HIST\u00d3RICO DE VENDAS", rightX + 10, histY + 9, GtsUi.TEXT_DIM)
        }

        // --- conteúdo rolável (contagem conforme a aba) ---
        val listTop = historyContentTop
        val listBot = historyContentBottom
        val viewH = listBot - listTop
        val total = historyRowCount() * HISTORY_ROW_H
        val maxScroll = maxHistoryScroll()
        // Clamped here each frame, so a list that shrank, or a tab switch, cannot leave the offset
        // past the end.
        historyScrollOffset = historyScrollOffset.coerceIn(0, maxScroll)

        // Clips the whole list to the content area; rows partly outside are cut at the edges.
        tf.scissor(ctx, rightX + 4, listTop, rightX + rightW - 4, listBot)

        if (activeTab == HistoryTab.BIDS && isAuction) {
            val bids = GtsClientData.bidHistory
            val N = bids.size
            // detecta lances novos pelo aumento da lista e dispara o pulso
            if (previousBidCount >= 0 && previousBidCount < N && bids.size > previousBidCount) {
                newBidPulseCount = bids.size - previousBidCount
                newBidPulseStart = System.currentTimeMillis()
            }
            previousBidCount = bids.size
            val elapsed = System.currentTimeMillis() - newBidPulseStart
            // The pulse lasts PULSE_DURATION_MS, and its alpha swings as 60 + 60·sin(t/150),
            // staying between 0 and 120.
            val pulseActive = elapsed < PULSE_DURATION_MS && newBidPulseCount > 0
            val pulseAlpha = if (pulseActive) (60 + 60 * sin(elapsed.toDouble() / 150.0)).toInt().coerceIn(0, 255) else 0

            if (bids.isEmpty()) {
                GtsUi.drawTextoCentrado(ctx, tr, "Nenhum lance ainda",
                    rightX + rightW / 2, listTop + 8, GtsUi.TEXT_DIM)
            } else {
                // Rows are laid out from the top minus the scroll offset, and only rows that
                // overlap the visible band are drawn; iy still advances for every row.
                var iy = listTop - historyScrollOffset
                bids.forEachIndexed { idx, bid ->
                    if (iy + HISTORY_ROW_H > listTop && iy < listBot) {
                        // The highlight goes to the first newBidPulseCount rows of bidHistory.
                        if (pulseActive && idx < newBidPulseCount)
                            ctx.method_25294(rightX + 5, iy, rightX + rightW - 5, iy + HISTORY_ROW_H,
                                GtsUi.c(60, 216, 232, pulseAlpha))
                        val ty = iy + 5
                        GtsUi.drawTexto(ctx, tr, formatTimestamp(bid.timestamp),
                            rightX + 10, ty, GtsUi.TEXT_SECONDARY)
                        // foto + nome
                        drawPlayerFace(ctx, getSkinTexture(bid.bidderUuid), rightX + 84, iy + 4, 10)
                        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, GtsUi.limpo(bid.bidderName), 130),
                            rightX + 98, ty, GtsUi.TEXT_PRIMARY)
                        val amtText = CurrencyFormatter.format(bid.amount)
                        GtsUi.drawTexto(ctx, tr, amtText,
                            rightX + rightW - 10 - GtsUi.larguraTexto(tr, amtText), ty, GtsUi.DOURADO)
                    }
                    iy += HISTORY_ROW_H
                }
            }
        } else {
            val history = GtsClientData.saleHistory
            if (history.isEmpty()) {
                GtsUi.drawTextoCentrado(ctx, tr, "Sem hist\u00f3rico de vendas",
                    rightX + rightW / 2, listTop + 8, GtsUi.TEXT_DIM)
            } else {
                var iy = listTop - historyScrollOffset
                history.forEachIndexed { idx, sale ->
                    if (iy + HISTORY_ROW_H > listTop && iy < listBot) {
                        // hover da linha (coordenadas locais, limitado à área visível)
                        val hov = lmx in rightX until (rightX + rightW) &&
                            lmy >= maxOf(iy, listTop) && lmy < minOf(iy + HISTORY_ROW_H, listBot)
                        if (hov) {
                            ctx.method_25294(rightX + 5, iy, rightX + rightW - 5, iy + HISTORY_ROW_H, GtsUi.c(48, 80, 144, 100))
                            // Read later by drawSaleItemTooltip to pick the sale.
                            hoveredSaleRow = idx
                        }
                        // sprite 3D: clip à row (não vaza pros vizinhos)
                        val pkm = getSalePokemon(sale.species, sale.shiny)
                        if (pkm != null) {
                            val st = saleStateCache.getOrPut(sale.species) { FloatingState() }
                            st.setCurrentAspects(if (sale.shiny) setOf("shiny") else emptySet())
                            val rx1 = rightX + 8
                            // Each sprite gets its own clip, limited both to its 16-unit-wide box
                            // and to the list bounds, so it cannot spill into neighbouring rows;
                            // method_44380 afterwards ends that clip.
                            val ry1 = maxOf(iy + 1, listTop)
                            val rx2 = rightX + 8 + 16
                            val ry2 = minOf(iy + HISTORY_ROW_H - 1, listBot)
                            tf.scissor(ctx, rx1, ry1, rx2, ry2)
                            try {
                                val mat = ctx.method_51448()
                                mat.method_22903()
                                try {
                                    mat.method_22904((rightX + 16).toDouble(), (iy + 3).toDouble(), 100.0)
                                    drawProfile(pkm.species.resourceIdentifier, mat, st, 0f, 7f)
                                } finally { mat.method_22909() }
                            } catch (_: Exception) { /* sprite falhou, ignora */ }
                            ctx.method_44380()
                        }
                        // textos a partir de x 28
                        val ty = iy + 5
                        GtsUi.drawTexto(ctx, tr, formatTimestamp(sale.timestamp), rightX + 28, ty, GtsUi.TEXT_SECONDARY)
                        // nomes em x fixo + truncate com teto
                        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, GtsUi.limpo(sale.sellerName), 84),
                            rightX + 88, ty, GtsUi.TEXT_PRIMARY)
                        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, GtsUi.limpo(sale.buyerName), 84),
                            rightX + 182, ty, GtsUi.TEXT_PRIMARY)
                        val amtText = CurrencyFormatter.format(sale.price)
                        GtsUi.drawTexto(ctx, tr, amtText,
                            rightX + rightW - 10 - GtsUi.larguraTexto(tr, amtText), ty, GtsUi.DOURADO)
                    }
                    iy += HISTORY_ROW_H
                }
            }
        }

        // Ends the list clip opened before the rows were drawn.
        ctx.method_44380()

        // Thumb size is view/total and position is offset/maxScroll; for example 10 rows (180) in
        // a 67 view at offset 56 give a thumb of about 0.37 of the track at position about 0.5.
        if (maxScroll > 0) GtsUi.drawScrollbar(ctx, rightX + rightW - 9, listTop, viewH,
            viewH.toFloat() / total,
            historyScrollOffset.toFloat() / maxScroll)
    }

    // contagem de linhas da aba ativa (mesmo critério do render, usado no scroll/maxScroll)
    private fun historyRowCount(): Int =
        if (activeTab == HistoryTab.BIDS && listing.auctionType == AuctionType.BID_AUCTION)
            GtsClientData.bidHistory.size else GtsClientData.saleHistory.size

    /**
     * For 10 rows this is 10 × 18 − 67 = 113; lists that fit in the view give 0, which also
     * disables dragging.
     */
    private fun maxHistoryScroll(): Int = maxOf(0, historyRowCount() * HISTORY_ROW_H - (historyContentBottom - historyContentTop))

    // rects dos botões de rodapé (compartilhados entre render e clique)
    private fun footerRects(): List<Pair<String, IntArray>> {
        // Footer buttons per listing type: BUY_NOW and TRADE get an action button plus "voltar",
        // and every other type gets only "voltar".
        val items = when (listing.auctionType) {
            AuctionType.BUY_NOW   -> listOf("comprar" to 130, "voltar" to 84)
            AuctionType.TRADE     -> listOf("trocar" to 130, "voltar" to 84)
            else                  -> listOf("voltar" to 84)
        }
        // Buttons are centred as a group with 6-unit gaps: for BUY_NOW the total is 130 + 84 + 6 =
        // 220, so x starts at 12 + (640 − 220)/2 = 222; a lone "voltar" starts at 290. All sit at
        // y 374.
        val totalW = items.sumOf { it.second } + 6 * (items.size - 1)
        var sx = guiLeft + (guiW - totalW) / 2
        return items.map { (id, w) -> id to intArrayOf(sx, guiTop + 340, w, 20).also { sx += w + 6 } }
    }

    // ---- rodapé: Comprar (BUY_NOW) / Trocar (TRADE) + Voltar ----
    private fun drawFooter(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        for ((id, r) in footerRects()) {
            val (label, color) = when (id) {
                "comprar" -> "Comprar Agora" to GtsUi.ESMERALDA
                "trocar" -> "Trocar" to GtsUi.ESMERALDA
                else -> "Voltar" to GtsUi.TEXT_MUTED
            }
            GtsUi.drawActionButton(ctx, tr, r[0], r[1], r[2], r[3], label, lmx, lmy, color)
        }
    }

    // ---- overlay de confirmação ----
    private fun confirmBounds() = intArrayOf(guiLeft + (guiW - 250) / 2, guiTop + (guiH - 100) / 2, 250, 100)

    private fun drawConfirmOverlay(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        ctx.method_51448().method_22903()
        // z 200 lifts the dim layer and dialog above the panels and models already drawn.
        ctx.method_51448().method_46416(0f, 0f, 200f)
        ctx.method_25294(guiLeft + 4, guiTop + 4, guiLeft + guiW - 4, guiTop + guiH - 4, GtsUi.c(0, 0, 0, 130))
        val (px, py, pw, ph) = confirmBounds()
        GtsUi.drawCardPalco(ctx, px, py, pw, ph, false, GtsUi.ESMERALDA)

        // Any action other than BUY, including null, is shown as a bid of the parsed field amount.
        val msg = when (pendingAction) {
            ConfirmAction.BUY -> "Comprar por ${CurrencyFormatter.format(listing.price)} $?"
            else -> "Dar lance de ${CurrencyFormatter.format(parseBidAmount())} $?"
        }
        GtsUi.drawTextoCentrado(ctx, tr, GtsUi.truncateKit(tr, msg, pw - 20),
            px + pw / 2, py + 14, GtsUi.TEXT_PRIMARY)
        GtsUi.drawTextoCentrado(ctx, tr,
            "Saldo: ${CurrencyFormatter.format(com.veldanix.gts.client.GtsClientData.balance)} $",
            px + pw / 2, py + 30, GtsUi.TEXT_DIM)

        // Two buttons of (250 − 34)/2 = 108 each, 14 in from each side, 30 above the box bottom;
        // method_25402 uses the same numbers for its hit test.
        val btnW = (pw - 34) / 2
        GtsUi.drawActionButton(ctx, tr, px + 14, py + ph - 30, btnW, 20, "Confirmar", lmx, lmy, GtsUi.ESMERALDA)
        GtsUi.drawActionButton(ctx, tr, px + pw - 14 - btnW, py + ph - 30, btnW, 20, "Cancelar", lmx, lmy, GtsUi.TEXT_MUTED)
        ctx.method_51448().method_22909()
    }

    // -------------------------------------------------------------------------
    // Seleção de Pokémon para troca
    // -------------------------------------------------------------------------
    private fun tradeSelectBounds() = intArrayOf(guiLeft + (guiW - 420) / 2, guiTop + (guiH - 250) / 2, 420, 250)

    private fun tradeSlotRect(i: Int): IntArray {
        val (bx, by, bw, _) = tradeSelectBounds()
        val cols = 3
        // Three columns of (420 − 36)/3 = 128 wide cards, 82 tall with 6-unit gaps; slot 4 is
        // column 1, row 1, at (268, 229).
        val cardW = (bw - 24 - 12) / cols
        val cardH = 82
        val col = i % cols; val row = i / cols
        return intArrayOf(bx + 12 + col * (cardW + 6), by + 42 + row * (cardH + 6), cardW, cardH)
    }

    private fun drawTradeSelectOverlay(ctx: class_332, tr: class_327, lmx: Int, lmy: Int) {
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)
        ctx.method_25294(guiLeft + 4, guiTop + 4, guiLeft + guiW - 4, guiTop + guiH - 4, GtsUi.c(0, 0, 0, 150))

        val (bx, by, bw, bh) = tradeSelectBounds()
        GtsUi.drawCardPalco(ctx, bx, by, bw, bh, false, GtsUi.ESMERALDA)
        GtsUi.drawTextoCentrado(ctx, tr, "Escolha um Pok\u00e9mon para trocar",
            bx + bw / 2, by + 10, GtsUi.ESMERALDA)

        // The header lists only species, minimum level and a required shiny; other spec fields are
        // checked but not shown here.
        val spec = listing.requestedPokemonSpec
        val criteriaText = if (spec != null) {
            val parts = mutableListOf<String>()
            parts.add(capitalize(spec.species))
            spec.minLevel?.let { parts.add("LV.${it}+") }
            if (spec.shiny == true) parts.add("SHINY")
            parts.joinToString(" - ")
        } else "Sem requisitos"
        GtsUi.drawTextoCentrado(ctx, tr, GtsUi.truncateKit(tr, criteriaText, bw - 20),
            bx + bw / 2, by + 24, GtsUi.TEXT_DIM)

        for (i in 0..5) {
            val (sx2, sy2, sw, sh) = tradeSlotRect(i)
            val pkm = tradeParty.getOrNull(i)
            // A slot is eligible only with a Pokémon present, a spec present and a full spec
            // match; hover highlight is given only to eligible slots.
            val eligible = pkm != null && spec != null && doesPokemonMatchSpec(pkm, spec)
            val hov = eligible && lmx in sx2 until (sx2 + sw) && lmy in sy2 until (sy2 + sh)
            drawTradeSlot(ctx, tr, sx2, sy2, sw, sh, i, pkm, eligible, hov)
        }

        GtsUi.drawActionButton(ctx, tr, bx + (bw - 96) / 2, by + bh - 26, 96, 20, "Cancelar", lmx, lmy, GtsUi.TEXT_MUTED)
        ctx.method_51448().method_22909()
    }

    private fun drawTradeSlot(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
                              slotIndex: Int, pokemon: com.cobblemon.mod.common.pokemon.Pokemon?,
                              eligible: Boolean, hovered: Boolean) {
        // Border colour: green for eligible, grey for an ineligible Pokémon, none for an empty
        // slot.
        GtsUi.drawCard(ctx, x, y, w, h, hovered, if (pokemon != null) (if (eligible) GtsUi.ESMERALDA else GtsUi.TEXT_MUTED) else null)
        if (pokemon == null) {
            GtsUi.drawTextoCentrado(ctx, tr, "Vazio", x + w / 2, y + h / 2 - 4, GtsUi.TEXT_MUTED)
            return
        }
        val state = tradeSlotStates[slotIndex]
        if (state != null) {
            state.setCurrentAspects(pokemon.aspects)
            try {
                // Clip leaves the bottom 20 units free for the name and level lines; the catch
                // closes the clip if the model render throws.
                tf.scissor(ctx, x + 1, y + 1, x + w - 1, y + h - 20)
                val centerX = x + w / 2
                val topY = y + 6
                ctx.method_51448().method_22903()
                try {
                    ctx.method_51448().method_22904(centerX.toDouble(), topY.toDouble(), 100.0)
                    drawProfile(pokemon.species.resourceIdentifier, ctx.method_51448(), state, 0f,
                        (minOf(w, h - 20) * 0.50f).coerceAtLeast(12f))
                } finally { ctx.method_51448().method_22909() }
                ctx.method_44380()
            } catch (_: Exception) { try { ctx.method_44380() } catch (_: Exception) {} }
        }
        val speciesName = pokemon.species.name
        val displayName = capitalize(speciesName)
        val nameLabel = if (pokemon.shiny) "* $displayName" else displayName
        GtsUi.drawTexto(ctx, tr, GtsUi.truncateKit(tr, nameLabel, w - 12), x + 6, y + h - 18,
            if (pokemon.shiny) GtsUi.DOURADO else GtsUi.TEXT_PRIMARY)
        GtsUi.drawTexto(ctx, tr, "LV.${pokemon.level}", x + 6, y + h - 9, GtsUi.TEXT_DIM)
        GtsUi.drawTexto(ctx, tr, if (eligible) "OK" else "X",
            x + w - 6 - GtsUi.larguraTexto(tr, if (eligible) "OK" else "X"), y + h - 9,
            if (eligible) GtsUi.ESMERALDA else GtsUi.VERMELHO)
        // Ineligible Pokémon are drawn and then covered with a dark overlay.
        if (!eligible) ctx.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, GtsUi.c(0, 0, 0, 120))
    }

    // verifica se o Pokémon do jogador bate com o spec do listing
    private fun doesPokemonMatchSpec(pokemon: com.cobblemon.mod.common.pokemon.Pokemon, spec: PokemonSpec): Boolean {
        // Species must equal spec.species exactly after spaces are removed and the name
        // lower-cased, so the spec species is expected in that form.
        if (pokemon.species.name.replace(" ", "").lowercase() != spec.species) return false
        spec.minLevel?.let { if (pokemon.level < it) return false }
        spec.shiny?.let { if (pokemon.shiny != it) return false }
        // Nature is compared by the path part of its identifier (method_12832), ignoring case.
        spec.nature?.let { if (!pokemon.nature.name.method_12832().equals(it, ignoreCase = true)) return false }
        spec.ability?.let { if (!pokemon.ability.template.name.equals(it, ignoreCase = true)) return false }
        // Every listed IV is a minimum; a stat name not found in Stats.PERMANENT is skipped rather
        // than failing the match.
        for ((statName, minVal) in spec.ivs) {
            val stat = Stats.PERMANENT.find { it.identifier.method_12832().equals(statName, ignoreCase = true) }
            if (stat != null && pokemon.ivs.getOrDefault(stat) < minVal) return false
        }
        return true
    }

    private fun openTradeSelect() {
        // If the party cannot be read the picker opens with six "Vazio" slots.
        tradeParty = try { CobblemonClient.storage.party.toList() } catch (_: Exception) { emptyList() }
        showTradeSelect = true
    }

    // -------------------------------------------------------------------------
    // Tooltip da aba vendas
    // -------------------------------------------------------------------------
    private fun drawSaleItemTooltip(ctx: class_332, lmx: Int, lmy: Int) {
        // hoveredSaleRow is set only while the sales list draws, so this shows nothing on the bids
        // tab.
        if (hoveredSaleRow < 0) return
        val sale = GtsClientData.saleHistory.getOrNull(hoveredSaleRow) ?: return
        val species = capitalize(sale.species) + if (sale.shiny) " (shiny)" else ""
        val lines = listOf(
            class_2561.method_43470(species),
            class_2561.method_43470("§7${CurrencyFormatter.format(sale.price)} money"),
            class_2561.method_43470("§8${formatTimestamp(sale.timestamp)}")
        )
        ctx.method_51434(field_22793, lines, lmx, lmy)
    }

    // -------------------------------------------------------------------------
    // Toast de feedback
    // -------------------------------------------------------------------------
    private fun drawToast(ctx: class_332, tr: class_327) {
        val msg = toastMessage ?: return
        val elapsed = System.currentTimeMillis() - toastShownAt
        // Expires on the frame after the 3000 ms limit even between ticks.
        if (elapsed >= 3000L) { toastMessage = null; return }
        val color = if (toastSuccess) GtsUi.ESMERALDA else GtsUi.VERMELHO
        val shown = GtsUi.truncateKit(tr, msg, guiW - 80)
        // Width fits the text plus 24 but never exceeds guiW − 40; the text was already cut to
        // guiW − 80.
        val tw = minOf(guiW - 40, GtsUi.larguraTexto(tr, shown) + 24)
        val tx = guiLeft + (guiW - tw) / 2
        val ty = guiTop + 34
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 280f)
        GtsUi.drawCard(ctx, tx, ty, tw, 18, false, color)
        GtsUi.drawTextoCentrado(ctx, tr, shown, tx + tw / 2, ty + 6, color)
        ctx.method_51448().method_22909()
    }

    /**
     * Public so other client code can report server responses on this screen; the text goes
     * through GtsUi.limpo and the 3000 ms timer restarts.
     */
    fun showToast(success: Boolean, message: String) {
        toastSuccess = success; toastMessage = GtsUi.limpo(message); toastShownAt = System.currentTimeMillis()
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Overlays take every key: 256 closes the top overlay, and all other keys are consumed so
        // they cannot reach the bid field or the base handler.
        if (showTradeSelect) {
            if (keyCode == 256) { showTradeSelect = false; return true }
            return true
        }
        if (showConfirm) {
            if (keyCode == 256) { showConfirm = false; return true }
            return true
        }
        // With no overlay open, 256 leaves the screen through method_25419.
        if (keyCode == 256) { method_25419(); return true }
        // While the bid field has focus it consumes every key; only the listed codes change the
        // text or the cursor.
        if (bidInputFocused) {
            when (keyCode) {
                257, 335 -> return handleBidAction()
                // Removes the character before the cursor and moves the cursor back one; at
                // position 0 nothing changes.
                259 -> { if (bidCursorPos > 0) { bidText = bidText.substring(0, bidCursorPos - 1) + bidText.substring(bidCursorPos); bidCursorPos-- }; return true }
                // Removes the character under the cursor; the cursor stays where it is.
                261 -> { if (bidCursorPos < bidText.length) bidText = bidText.substring(0, bidCursorPos) + bidText.substring(bidCursorPos + 1); return true }
                262 -> { if (bidCursorPos < bidText.length) bidCursorPos++; return true }
                263 -> { if (bidCursorPos > 0) bidCursorPos--; return true }
                268 -> { bidCursorPos = 0; return true }
                269 -> { bidCursorPos = bidText.length; return true }
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters are swallowed while either overlay is open.
        if (showConfirm || showTradeSelect) return true
        if (!bidInputFocused) return false
        // Only digits are accepted and at most 15, so any text stays far below Long's 19-digit
        // range and toLong cannot overflow.
        if (chr in '0'..'9' && bidText.length < 15) {
            bidText = bidText.substring(0, bidCursorPos) + chr + bidText.substring(bidCursorPos)
            bidCursorPos++
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the base class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val lmx = tf.localX(mouseX).toInt(); val lmy = tf.localY(mouseY).toInt()

        // The picker takes every click while open: a slot click sends only for an eligible
        // Pokémon, Cancel closes it, a click outside the box closes it, and anything else is
        // consumed.
        if (showTradeSelect) {
            val (bx, by, bw, bh) = tradeSelectBounds()
            for (i in 0..5) {
                val (sx2, sy2, sw, sh) = tradeSlotRect(i)
                if (lmx in sx2 until (sx2 + sw) && lmy in sy2 until (sy2 + sh)) {
                    val pkm = tradeParty.getOrNull(i); val spec = listing.requestedPokemonSpec
                    if (pkm != null && spec != null && doesPokemonMatchSpec(pkm, spec)) {
                        GtsUi.playClick()
                        // Sends the party index, matching the order of tradeParty, and then leaves
                        // the screen without waiting for a reply.
                        ClientPlayNetworking.send(FulfillTradePayload(listing.listingId, i))
                        showTradeSelect = false; method_25419()
                    }
                    return true
                }
            }
            // Same Cancel rect as drawTradeSelectOverlay: 96 wide, centred, from 26 to 6 above the
            // box bottom.
            if (lmx in (bx + (bw - 96) / 2) until (bx + (bw + 96) / 2) && lmy in (by + bh - 26) until (by + bh - 6)) {
                GtsUi.playClick(); showTradeSelect = false; return true
            }
            if (lmx !in bx until (bx + bw) || lmy !in by until (by + bh)) showTradeSelect = false
            return true
        }

        // Checks the button row first; a click in that row outside both buttons is consumed with
        // the dialog left open, while a click outside the box closes it.
        if (showConfirm) {
            val (px, py, pw, ph) = confirmBounds(); val btnW = (pw - 34) / 2
            if (lmy in (py + ph - 30) until (py + ph - 10)) {
                if (lmx in (px + 14) until (px + 14 + btnW)) {
                    // The action runs before showConfirm is cleared, and pendingAction is left as
                    // it was.
                    GtsUi.playClick(); executeConfirmedAction(); showConfirm = false; return true
                }
                if (lmx in (px + pw - 14 - btnW) until (px + pw - 14)) {
                    GtsUi.playClick(); showConfirm = false; return true
                }
            } else if (lmx !in px until (px + pw) || lmy !in py until (py + ph)) {
                showConfirm = false; return true
            }
            return true
        }

        // Footer rects come from the same function as drawFooter, so buttons and hit boxes always
        // match the listing type.
        for ((id, r) in footerRects()) {
            if (lmx in r[0] until (r[0] + r[2]) && lmy in r[1] until (r[1] + r[3])) {
                GtsUi.playClick()
                when (id) {
                    "comprar" -> { pendingAction = ConfirmAction.BUY; showConfirm = true }
                    "trocar" -> openTradeSelect()
                    else -> method_25419()
                }
                return true
            }
        }

        // Auction-only targets: the history tabs, the bid field and the bid button; a click on
        // none of them drops focus from the field.
        if (listing.auctionType == AuctionType.BID_AUCTION) {
            // click nas abas do histórico
            val tabs = historyTabRects(field_22793)
            if (lmx in tabs[0][0] until (tabs[0][0] + tabs[0][2]) && lmy in tabs[0][1] until (tabs[0][1] + tabs[0][3])) {
                // Switching tabs resets the scroll to the top because the two lists have different
                // lengths.
                GtsUi.playClick(); activeTab = HistoryTab.SALES; historyScrollOffset = 0; return true
            }
            if (lmx in tabs[1][0] until (tabs[1][0] + tabs[1][2]) && lmy in tabs[1][1] until (tabs[1][1] + tabs[1][3])) {
                GtsUi.playClick(); activeTab = HistoryTab.BIDS; historyScrollOffset = 0; return true
            }
            // campo de lance
            val f = bidFieldRect()
            if (lmx in f[0] until (f[0] + f[2]) && lmy in f[1] until (f[1] + f[3])) {
                // Focusing puts the cursor at the end of the current text.
                bidInputFocused = true; bidCursorPos = bidText.length; return true
            }
            // botão dar lance
            val b = bidButtonRect()
            if (lmx in b[0] until (b[0] + b[2]) && lmy in b[1] until (b[1] + b[3])) {
                GtsUi.playClick(); return handleBidAction()
            }
            bidInputFocused = false
        }

        // arraste do histórico
        if (lmx in rightX until (rightX + rightW) && lmy in historyContentTop until historyContentBottom && maxHistoryScroll() > 0) {
            draggingHistory = true
            historyDragMoved = false
            historyDragStartY = tf.localY(mouseY)
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == 0 && draggingHistory) {
            val cur = tf.localY(mouseY)
            // Sets historyDragMoved once the pointer has moved more than 3 units from the last
            // recorded position.
            if (abs(cur - historyDragStartY) > 3.0) historyDragMoved = true
            // Dragging down lowers the offset (content follows the pointer); the start point is
            // moved each event so only the latest movement is applied.
            historyScrollOffset = (historyScrollOffset - (cur - historyDragStartY).toInt()).coerceIn(0, maxHistoryScroll())
            historyDragStartY = cur
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && draggingHistory) {
            draggingHistory = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val lmx = tf.localX(mouseX).toInt(); val lmy = tf.localY(mouseY).toInt()
        // Wheel over the top 120 units of the left card zooms by 0.15 per unit: one notch up from
        // 1.0 gives 1.15, clamped to 0.4..3.0.
        if (lmx in leftX until (leftX + leftW) && lmy in leftY until (leftY + 120)) {
            modelZoom = (modelZoom + verticalAmount.toFloat() * 0.15f).coerceIn(MIN_ZOOM, MAX_ZOOM)
            return true
        }
        // Wheel over the history block scrolls one 18-unit row per unit, upward for positive
        // amounts.
        if (lmx in rightX until (rightX + rightW) && lmy in histY until (leftY + leftH)) {
            historyScrollOffset = (historyScrollOffset - (verticalAmount * HISTORY_ROW_H).toInt()).coerceIn(0, maxHistoryScroll())
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    // -------------------------------------------------------------------------
    // Lógica de lance
    // -------------------------------------------------------------------------
    private fun handleBidAction(): Boolean {
        // abaixo do mínimo: preenche o campo com o mínimo e não manda lance
        val amount = parseBidAmount(); val min = getMinBid()
        // An amount under the minimum never opens the dialog; the field is filled with the minimum
        // and focused so the next confirm can go through.
        if (amount < min) { bidText = min.toString(); bidCursorPos = bidText.length; bidInputFocused = true; return true }
        pendingAction = ConfirmAction.BID; showConfirm = true; return true
    }

    private fun executeConfirmedAction() {
        // BUY sends the purchase and leaves the screen at once; BID stays open and marks a pending
        // bid in GtsClientData so the result can arrive while the screen is still showing.
        when (pendingAction) {
            ConfirmAction.BUY -> {
                ClientPlayNetworking.send(PurchasePokemonPayload(listing.listingId))
                method_25419()
            }
            ConfirmAction.BID -> {
                val amount = parseBidAmount()
                // An empty or unparsable field parses to 0 and sends nothing.
                if (amount <= 0) return
                // não fecha a tela; fica aguardando a resposta do server
                GtsClientData.setBidPending(true)
                ClientPlayNetworking.send(PlaceBidPayload(listing.listingId, amount))
            }
            null -> {}
        }
    }

    /**
     * Commas are removed and spaces trimmed; anything that still fails to parse gives 0.
     */
    private fun parseBidAmount(): Long = try { bidText.replace(",", "").trim().toLong() } catch (_: Exception) { 0L }

    /**
     * Before any bid (empty bidHistory and no currentBid) the minimum is the listing price;
     * otherwise it is 10% above the current bid, rounded up with Math.ceil, using the price as
     * base when currentBid is not set.
     */
    private fun getMinBid(): Long {
        val currentBid = if (listing.currentBid > 0) listing.currentBid else listing.price
        val history = GtsClientData.bidHistory
        return if (history.isEmpty() && listing.currentBid <= 0) listing.price else Math.ceil(currentBid * 1.1).toLong()
    }

    private fun computeRemainingSeconds(): Int {
        // A non-positive expiresAt is read as no expiry data and gives 0, which formatTime shows
        // as "Expirado"; past expiry times also clamp to 0.
        if (listing.expiresAt <= 0L) return 0
        val remaining = listing.expiresAt - System.currentTimeMillis()
        return (remaining / 1000L).toInt().coerceAtLeast(0)
    }

    /**
     * Two units at most: 3725 s gives "1h 2m", 125 s gives "2m 05s", 42 s gives "42s".
     */
    private fun formatTime(totalSeconds: Int): String {
        if (totalSeconds <= 0) return "Expirado"
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        if (h > 0) return "${h}h ${m}m"
        val s = totalSeconds % 60
        if (m > 0) return "${m}m ${String.format("%02d", s)}s"
        return "${s}s"
    }

    /**
     * Relative age in the largest whole unit: 90 s ago gives "há 1m", 7200 s ago "há 2h"; a
     * timestamp in the future gives "agora".
     */
    private fun formatTimestamp(timestamp: Long): String {
        if (timestamp <= 0L) return "N/A"
        val ago = (System.currentTimeMillis() - timestamp) / 1000L
        return when {
            ago < 0 -> "agora"
            ago < 60 -> "há ${ago}s"
            ago < 3600 -> "há ${ago / 60}m"
            ago < 86400 -> "há ${ago / 3600}h"
            else -> "há ${ago / 86400}d"
        }
    }

    /**
     * Only the first character is upper-cased; the rest of the string stays as it is.
     */
    private fun capitalize(s: String) = s.replaceFirstChar { it.uppercase() }

    // desenha uma linha reta entre dois pontos (pixel a pixel no DrawContext)
    private fun drawLine(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        // Integer stepping along the longer axis, one cell per step: from (0,0) to (4,2) there are
        // 4 steps, plotting y 0, 0, 1, 1, 2.
        val steps = maxOf(abs(x2 - x1), abs(y2 - y1))
        if (steps == 0) { ctx.method_25294(x1, y1, x1 + 1, y1 + 1, color); return }
        for (i in 0..steps) {
            val x = x1 + (x2 - x1) * i / steps; val y = y1 + (y2 - y1) * i / steps
            ctx.method_25294(x, y, x + 1, y + 1, color)
        }
    }

    // -------------------------------------------------------------------------
    // Fotos de jogador — cache + fetch async
    // -------------------------------------------------------------------------
    private fun getSkinTexture(uuid: UUID): class_2960 {
        // Order: cached texture, then a texture reachable from the client's current connection for
        // this UUID, and otherwise a single background profile fetch; until that lands the default
        // skin is returned.
        skinCache[uuid]?.let { return it }
        val mc = class_310.method_1551()
        try {
            mc.method_1562()?.method_2871(uuid)?.method_52810()?.comp_1626()?.let { tex ->
                skinCache[uuid] = tex; return tex
            }
            if (uuid !in skinFetchStarted) {
                skinFetchStarted.add(uuid)
                // The fetch runs on a background thread, and its result is written to skinCache on
                // the client executor mc, so the map is only changed on that thread. A failed
                // fetch stays recorded in skinFetchStarted and is not retried.
                CompletableFuture.supplyAsync({
                    try { mc.method_1495().fetchProfile(uuid, false)?.let { mc.method_1582().method_52862(it.profile())?.comp_1626() } } catch (_: Throwable) { null }
                }).thenAcceptAsync({ tex -> if (tex != null) skinCache[uuid] = tex }, mc)
            }
        } catch (_: Exception) { }
        return DEFAULT_SKIN
    }

    private fun drawPlayerFace(ctx: class_332, skinTexture: class_2960, x: Int, y: Int, size: Int) {
        // Copies two 8×8 regions of the 64×64 texture, at (8,8) and then (40,8), into the same
        // square, with the second drawn over the first.
        ctx.method_25293(skinTexture, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
        ctx.method_25293(skinTexture, x, y, size, size, 40f, 8f, 8, 8, 64, 64)
    }

    // -------------------------------------------------------------------------
    // Sprites em vendas — Pokémon criados a partir da spec, com cache
    // -------------------------------------------------------------------------
    private fun getSalePokemon(species: String, shiny: Boolean): Pokemon? {
        val key = "$species|$shiny"
        // containsKey rather than a null check, so a cached null is returned without another parse
        // attempt.
        if (salePokemonCache.containsKey(key)) return salePokemonCache[key]
        // Builds a Pokémon from the species text alone plus the shiny flag; parse or create errors
        // give null, and the row then skips its sprite.
        val pkm = try { PokemonProperties.parse(species).also { it.shiny = shiny }.create() } catch (_: Exception) { null }
        salePokemonCache[key] = pkm
        return pkm
    }

    companion object {
        private const val CANVAS_W = 664
        /**
         * Logical canvas size that CanvasTransform scales to the window; the panel (12..652 ×
         * 34..414) fits inside with small margins.
         */
        private const val CANVAS_H = 424
        private const val MIN_ZOOM = 0.4f
        private const val MAX_ZOOM = 3.0f
        /**
         * Row height shared by drawing, scroll limits and wheel steps; changing it changes all
         * three together.
         */
        private const val HISTORY_ROW_H = 18
        /**
         * How long new bid rows keep pulsing after the list grows.
         */
        private const val PULSE_DURATION_MS = 2000L
        private val DEFAULT_SKIN: class_2960 = class_2960.method_60656("textures/entity/player/wide/steve.png")
    }
}
