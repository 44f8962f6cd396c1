/*
 * Draws a client-side shop window with a scrollable category column on the left, a filtered
 * five-column item grid on the right and a modal buy/sell popup, and turns mouse and keyboard
 * input into shop requests sent through ClientPlayNetworking. Layout numbers are computed once in
 * method_25426 and then shared by every draw and hit-test helper. Each frame, method_25394 clears
 * the hover fields and the draw helpers set them again, so the click handlers act on the hover
 * state of the last drawn frame. Items, categories, balance and purchase results live in
 * ShopClientData. Selecting a category empties its item list and requests new items, and
 * onItemsLoaded must run once they arrive so type chips and filters are rebuilt.
 */
package com.veldanix.shop.client

import com.cobblemon.mod.common.api.moves.Moves
import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.ranked.client.RankedStyleKit
import com.veldanix.shop.common.payloads.RequestPurchasePayload
import com.veldanix.shop.common.payloads.RequestSellPayload
import com.veldanix.shop.common.payloads.RequestShopItemsPayload
import com.veldanix.shop.common.payloads.ShopCategoryEntry
import com.veldanix.shop.common.payloads.ShopItemEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Tela principal da Loja.
 *
 * Painel de compra/venda (popup central):
 * Exibe ícone grande, nome, preço unitário, selector de quantidade (+1, +64, -1, -64),
 * total e botões Comprar (ou Vender) / Cancelar.
 */
@Environment(EnvType.CLIENT)
class ShopScreen : class_437(class_2561.method_43470("Loja")) {

    /**
     * All sizes here are pixel units that method_25426 combines into the layout fields. Changing
     * one moves the hit tests as well as the drawing, because categoryIndexAt, itemIndexAt and the
     * press handlers repeat the same arithmetic rather than reading back drawn positions.
     */
    companion object {
        // Dimensões da janela principal
        private const val GUI_W_MAX  = 460
        private const val GUI_H_MAX  = 300
        /**
         * The window is clamped between these minimums and the maximums above. When field_22789 is
         * below GUI_W_MIN, for example 300, guiW stays 360 and guiLeft becomes (300 - 360) / 2 =
         * -30, so the window extends past both edges.
         */
        private const val GUI_W_MIN  = 360
        private const val GUI_H_MIN  = 240

        // Layout interno
        private const val HEADER_H   = 28
        private const val FOOTER_H   = 20
        /**
         * gridAvailH is contentH minus this height. The grid origin, the scrollbar top,
         * isInItemGrid and itemIndexAt all start this many pixels below gridY.
         */
        private const val ITEM_HDR_H = 36   // painel de busca + filtros de letra/tipo

        // Painel de categorias (coluna esquerda)
        private const val CAT_X      = 4
        /**
         * contentX is CAT_X + CAT_W + 4 = 138, so the item panel always starts 138 pixels into the
         * window whatever its width.
         */
        private const val CAT_W      = 130
        /**
         * CAT_BTN_H + CAT_BTN_GAP = 25 is the row pitch used for drawing, for categoryIndexAt, for
         * visibleCategoryCount and for each drag step. A pointer 22 to 24 pixels into a row is in
         * the gap and hits no category.
         */
        private const val CAT_BTN_H  = 22
        private const val CAT_BTN_GAP = 3

        // Grade de itens (coluna direita) — 5 colunas
        private const val GRID_COLS  = 5
        /**
         * A grid row is CARD_H + ROW_GAP = 67 pixels tall (see gridRowH). drawItemCard places its
         * contents at fixed offsets inside these 64 pixels: icon at 5, name at 26, separator at 36
         * and price at 40.
         */
        private const val CARD_H     = 64   // ícone + nome + preço
        private const val ROW_GAP    = 3
        private const val COL_GAP    = 4


        // Scrollbar da grade
        private const val SB_W = 10
        /**
         * SB_W + SB_MARGIN = 12 pixels are kept on the right of the item panel for the scrollbar.
         * SB_MARGIN is also the left inset of the grid origin and of the chip area arrows.
         */
        private const val SB_MARGIN = 2

        // Popup de compra/venda
        private const val POP_W      = 220
        /**
         * The popup is centred on the whole screen, not on the window. Its inner rows use fixed
         * offsets from its top (separator at 92, spinner at 100, total at 130), while the buttons
         * sit at POP_H - 44 = 166 and the feedback line at POP_H - 18. Changing POP_H therefore
         * moves only those two.
         */
        private const val POP_H      = 210
        /**
         * The type chips and the letter group buttons share this height. A type chip's width is
         * its label width plus CHIP_PAD on each side, as computed in chipWidth.
         */
        private const val CHIP_H   = 13
        private const val CHIP_PAD = 4
        private const val CHIP_GAP = 2
        /**
         * Width of each arrow beside the type chips. The right arrow's width plus CHIP_GAP is
         * taken off the space the chips may fill.
         */
        private const val ARROW_W  = 10

        private val LETTER_GROUPS = arrayOf("Todos", "A\u2013E", "F\u2013J", "K\u2013O", "P\u2013T", "U\u2013Z")
        private val LETTER_STARTS = arrayOf<Char?>(null,'A','F','K','P','U')
        private val LETTER_ENDS   = arrayOf<Char?>(null,'E','J','O','T','Z')

        /**
         * Keys are the lowercase type names produced by resolveTypeKey. A type missing from this
         * map gets a grey chip and no coloured strip on its cards.
         */
        private val TYPE_COLOR: Map<String, Int> = mapOf(
            "normal"   to 0xFFA8A877.toInt(),
            "fire"     to 0xFFEE8130.toInt(),
            "water"    to 0xFF6390F0.toInt(),
            "electric" to 0xFFF7D02C.toInt(),
            "grass"    to 0xFF7AC74C.toInt(),
            "ice"      to 0xFF96D9D6.toInt(),
            "fighting" to 0xFFC22E28.toInt(),
            "poison"   to 0xFFA33EA1.toInt(),
            "ground"   to 0xFFE2BF65.toInt(),
            "flying"   to 0xFFA98FF3.toInt(),
            "psychic"  to 0xFFF95587.toInt(),
            "bug"      to 0xFFA6B91A.toInt(),
            "rock"     to 0xFFB6A136.toInt(),
            "ghost"    to 0xFF735797.toInt(),
            "dragon"   to 0xFF6F35FC.toInt(),
            "dark"     to 0xFF705746.toInt(),
            "steel"    to 0xFFB7B7CE.toInt(),
            "fairy"    to 0xFFD685AD.toInt()
        )

        private val TYPE_ABBR: Map<String, String> = mapOf(
            "normal"   to "NOR", "fire"     to "FOG", "water"    to "ÁGU",
            "electric" to "ELE", "grass"    to "PLA", "ice"      to "GEL",
            "fighting" to "LUT", "poison"   to "VEN", "ground"   to "TER",
            "flying"   to "VOO", "psychic"  to "PSI", "bug"      to "BUG",
            "rock"     to "ROC", "ghost"    to "FAN", "dragon"   to "DRA",
            "dark"     to "TRE", "steel"    to "AÇO", "fairy"    to "FAD"
        )

        private fun fmt(v: Long) = CurrencyFormatter.format(v)
    }

    // ── Layout calculado em init() ────────────────────────────────────────────
    private var guiW = 460;   private var guiH = 300
    /**
     * guiLeft and guiTop are absolute screen positions. contentX, catPanelY and gridY are offsets
     * from them, and each draw and hit test adds the two together.
     */
    private var guiLeft = 0; private var guiTop = 0
    private var contentX = 0   // x do painel direito (relativo à janela)
    private var contentW = 0
    /**
     * With guiH at its 300 maximum, contentH = 300 - 28 - 20 - 4 = 248. The category column and
     * the item panel both use this same height.
     */
    private var contentH = 0   // altura do painel de conteúdo
    private var catPanelY = 0
    private var gridY = 0

    // ── Barra de busca ────────────────────────────────────────────────────────
    private var searchBarX = 0; private var searchBarY = 0
    private var searchBarW = 0; private val searchBarH = 14
    /**
     * Every handler that changes searchText also resets itemScroll to 0, because the filtered list
     * and its maximum scroll change with the query.
     */
    private var searchText    = ""
    private var searchFocused = false
    /**
     * Set only when the screen object is created, so the cursor blink phase is counted from that
     * moment and not from when the bar gained focus.
     */
    private var lastBlink     = System.currentTimeMillis()

    // ── Coordenadas dos filtros (calculadas em init())
    private var chipRowX = 0; private var chipRowY = 0; private var chipRowW = 0

    // ── Chips de tipo (populados em onItemsLoaded) ────────────────────────────
    private var typeChips:    List<Triple<String, String, Int>> = emptyList()
    private var selectedTypeKey = ""
    private var typeChipScroll  = 0      // offset de scroll horizontal (índice do primeiro chip visível)
    // key = itemId (identifier), value = typeKey (ex: "fire") — populado ao definir typeChips
    private var itemTypeCache: Map<String, String> = emptyMap()

    // ── Grupos de letras (quando não há dados de tipos) ──────────────────────
    private var selectedLetterGroup = 0

    // ── Área de conteúdo da grade & scroll ───────────────────────────────────
    private var gridAvailH   = 0   // altura visível da grade
    private var itemAreaW    = 0   // largura da área da grade (excluindo scrollbar)
    /**
     * cardW = (itemAreaW - 16) / 5 with integer division. For contentW 318, itemAreaW is 304 and
     * cardW is 57, so the five cards plus gaps use 301 pixels and leave three unused on the right.
     */
    private var cardW        = 0

    /**
     * Pixel offset of the grid content from its top. Every handler that changes it clamps it to
     * 0..maxScroll of the current filtered list, and drawGrid truncates it to Int.
     */
    private var itemScroll   = 0f
    private var dragScrollbar = false
    /**
     * Distance from the thumb top to the pointer when the scrollbar drag began, or half the thumb
     * height when the press was on the track. method_25403 subtracts it so the grabbed point stays
     * under the pointer.
     */
    private var dragOffset   = 0f
    /**
     * dragItems, itemDragMoved, itemDragStartY and pendingItemClick turn a press on a scrollable
     * grid into either a drag or a deferred click. The card under the press is remembered, and
     * method_25406 opens it only if the pointer never moved more than 3 pixels vertically and is
     * still over the same card.
     */
    private var dragItems    = false
    private var itemDragMoved = false
    private var itemDragStartY = 0.0
    private var pendingItemClick = -1

    // ── Categorias ────────────────────────────────────────────────────────────
    private var catScroll = 0 // índice do primeiro item visível
    /**
     * The category column uses the same drag-or-click scheme as the grid: dragCategory marks an
     * active press, and pendingCategoryClick holds the absolute category index under the press, or
     * -1 when it was in a gap or below the rows.
     */
    private var dragCategory = false
    private var categoryDragMoved = false
    private var categoryDragStartY = 0.0
    /**
     * Vertical drag distance not yet turned into whole 25-pixel category rows. It is set to 0 on
     * press and on release, so leftover distance never carries into the next drag.
     */
    private var categoryDragRemainder = 0.0
    private var pendingCategoryClick = -1

    // ── Hover tracking ────────────────────────────────────────────────────────
    private var hovCat       = -1
    private var hovItem      = -1    // índice do card hovering
    private var hovClose     = false
    private var hovPopupBtn  = -1    // 0=Comprar,1=Cancelar,2=-64,3=-1,4=+1,5=+64
    /**
     * method_25394 resets this to Int.MIN_VALUE, which matches none of the values the click
     * handler checks (-100, -101 or a non-negative chip index).
     */
    private var hovChipIdx   = -1    // -100=scrollLeft, -101=scrollRight, >=0=chip
    private var hovLetterGrp = -1    // -1 = nenhum
    private var hovCatUp     = false
    private var hovCatDown   = false

    // ── Popup de compra/venda ────────────────────────────────────────────────
    private var showPopup      = false
    /**
     * Set together with showPopup in openPopup and cleared together in closePopup. drawPopup and
     * the confirm branch still return early on null.
     */
    private var popupItem: ShopItemEntry? = null
    /**
     * The minus buttons keep it at 1 or more, and the plus buttons have no upper bound. It is
     * reset to 1 whenever the popup opens or closes.
     */
    private var popupQty       = 1
    private var sellMode       = false  // true = vender, false = comprar

    // ── Layout ────────────────────────────────────────────────────────────────

    override fun method_25426() {
        // Recomputes every layout value from field_22789 and field_22790 each time this override
        // runs. With field_22789 = 400, guiW = min(460, max(360, 384)) = 384 and guiLeft = 8.
        // Unlike most layout fields, the search bar and chip row positions already include guiLeft
        // and guiTop.
        super.method_25426()
        guiW    = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, field_22789 - 16))
        guiH    = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, field_22790 - 16))
        guiLeft = (field_22789 - guiW) / 2
        guiTop  = (field_22790 - guiH) / 2

        // contentX is fixed at 138 and contentW takes the remainder: with guiW 460, contentW = 460
        // - 138 - 4 = 318.
        contentX = CAT_X + CAT_W + 4
        contentW = guiW - contentX - 4

        // Altura do conteúdo = janela - header - footer
        contentH = guiH - HEADER_H - FOOTER_H - 4

        // Layout dos painéis (excluindo o cabeçalho de 2 linhas de filtros)
        gridAvailH     = contentH - ITEM_HDR_H

        // Grade de itens: GRID_COLS colunas + scrollbar na direita
        val scrollbarSpace = SB_W + SB_MARGIN
        // The grid gives up the 12 scrollbar pixels plus 2 more, so with contentW 318 it is 304
        // wide. isInItemGrid uses this width, which keeps presses on the grid and on the scrollbar
        // apart.
        itemAreaW = contentW - scrollbarSpace - 2
        cardW = (itemAreaW - COL_GAP * (GRID_COLS - 1)) / GRID_COLS

        // Both columns start two pixels below the header at the same height, which is why a single
        // contentH serves both.
        catPanelY = HEADER_H + 2
        gridY     = HEADER_H + 2

        // Barra de busca: coluna da grade sem scrollbar
        val ipX = guiLeft + contentX; val ipY = guiTop + gridY
        searchBarX  = ipX + CHIP_PAD
        searchBarY  = ipY + 3
        // The search bar takes 55% of the content width minus 6. For contentW 318 that is 17490 /
        // 100 - 6 = 168 pixels.
        searchBarW  = (contentW * 55 / 100) - 6

        // Linha de filtros (chips de tipo / grupos de letras)
        chipRowX = ipX + SB_W + SB_MARGIN
        // The filter row starts 20 pixels below the panel top and 12 pixels in, leaving room for
        // the left chip arrow drawn from the panel edge plus 2. chipRowW = contentW - 24 only
        // sizes the letter group buttons.
        chipRowY = ipY + 20
        chipRowW = contentW - 20 - 4
    }

    // ── Público chamado ao receber dados do servidor ──────────────────────────
    fun onItemsLoaded() {
        // Rebuilds the chips and itemTypeCache from ShopClientData.currentItems, so it must run
        // after that list is replaced. The resets keep a stale type key or letter group from
        // hiding the new items. catScroll and the popup state are left unchanged.
        buildTypeChips()
        selectedTypeKey     = ""
        selectedLetterGroup = 0
        typeChipScroll      = 0
        searchText          = ""
        itemScroll          = 0f
    }

    /**
     * Extrai o nome do golpe a partir do identifier simpletms:tm_<move> ou simpletms:tr_<move>.
     * Retorna null para itens que não são TM/TR.
     */
    private fun moveNameFromIdentifier(item: ShopItemEntry): String? {
        // Only items whose registry id string begins with simpletms:tm_ or simpletms:tr_ yield a
        // name. For example, 'simpletms:tm_flamethrower' gives 'flamethrower', and any other id
        // gives null.
        val id = class_7923.field_41178
            .method_10221(item.displayStack.method_7909()).toString()
        return when {
            id.startsWith("simpletms:tm_") -> id.removePrefix("simpletms:tm_")
            id.startsWith("simpletms:tr_") -> id.removePrefix("simpletms:tr_")
            else -> null
        }
    }

    /**
     * Resolve o nome do tipo do golpe de um item (TM/TR).
     * Retorna o tipo em lowercase ("fire", "water", ...) ou null.
     */
    private fun resolveTypeKey(item: ShopItemEntry): String? {
        val moveName = moveNameFromIdentifier(item) ?: return null
        // hiddenpower é tratado como normal
        if (moveName == "hiddenpower") return "normal"
        // Buscar no registro de golpes
        val move = Moves.getByName(moveName)
        return move?.elementalType?.name?.lowercase()
    }

    /** Constrói a lista de chips de tipo baseado nos itens carregados. */
    private fun buildTypeChips() {
        // Construir cache itemId → typeKey
        val cache = mutableMapOf<String, String>()
        // This map holds typeKey to display name, one entry per distinct type. The first item
        // found for each type supplies the name, and the key itself is used when the move lookup
        // gives no display name.
        val counts = mutableMapOf<String, String>()  // typeKey → display name
        for (item in ShopClientData.currentItems) {
            val typeKey = resolveTypeKey(item) ?: continue
            cache[item.identifier] = typeKey
            if (typeKey !in counts) {
                val moveName = moveNameFromIdentifier(item) ?: continue
                val move = Moves.getByName(moveName)
                val displayName = move?.elementalType?.displayName?.string ?: typeKey
                counts[typeKey] = displayName
            }
        }
        // The cache is replaced even when no types were found, so cards and tooltips from a
        // previous category lose their type strip and type line.
        itemTypeCache = cache

        // An empty chip list makes both drawItemPanelHeader and getFilteredItems fall back to the
        // letter groups.
        if (counts.isEmpty()) {
            typeChips = emptyList()
            return
        }

        val entries = counts.entries.sortedWith(ShopScreenBuildTypeChipsInlinedSortedByClosure<Map.Entry<String, String>>())

        typeChips = buildList {
            add(Triple("", "Todos", RankedStyleKit.withAlpha(RankedStyleKit.TEXT_DIM, 220)))
            for ((key, name) in entries) {
                val col = TYPE_COLOR[key] ?: 0xFF888888.toInt()
                add(Triple(key, name, col))
            }
        }
    }

    override fun method_25421(): Boolean = false

    // ── Renderização ──────────────────────────────────────────────────────────

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        RankedStyleKit.drawDimBackground(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Hover fields are cleared before drawing and set by the helpers below. The input handlers
        // therefore read the hover state of the last drawn frame. A field whose helper is skipped
        // stays cleared, as hovItem does while the popup is open.
        hovCat = -1; hovItem = -1; hovClose = false; hovPopupBtn = -1
        hovChipIdx = Int.MIN_VALUE; hovLetterGrp = -1
        hovCatUp = false; hovCatDown = false

        super.method_25394(ctx, mouseX, mouseY, delta)

        val mx = mouseX; val my = mouseY

        // Painel principal
        RankedStyleKit.drawPanel(ctx, guiLeft, guiTop, guiW, guiH, HEADER_H, FOOTER_H)

        // Faixa azul no topo do header
        RankedStyleKit.drawHeaderGradient(ctx, guiLeft, guiTop + 2, guiW, HEADER_H - 2)

        // The popup is drawn last and at a higher third-axis offset than the panels, so it covers
        // the header, columns and footer drawn before it.
        drawHeader(ctx, mx, my)
        drawCategoryPanel(ctx, mx, my)
        drawItemPanel(ctx, mx, my)
        drawFooter(ctx, mx, my)

        // Popup renderizado por último (sobre tudo)
        if (showPopup) {
            drawPopup(ctx, mx, my)
        }
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: class_332, mx: Int, my: Int) {
        val x = guiLeft; val y = guiTop
        // Título
        ctx.method_27535(field_22793, class_2561.method_43470("LOJA"), x + 8, y + 5,
            RankedStyleKit.ACCENT_BLUE)

        // Saldo do jogador
        val balStr = "${fmt(ShopClientData.balance)} $"
        // The balance is right-aligned 56 pixels from the window edge, which keeps it clear of the
        // 44-pixel close button that starts at guiW - 50.
        val balW   = field_22793.method_1727(balStr)
        ctx.method_27535(field_22793, class_2561.method_43470(balStr),
            x + guiW - balW - 56, y + 5, RankedStyleKit.ACCENT_GOLD)

        // Botão Fechar
        hovClose = RankedStyleKit.drawSmallButton(ctx, field_22793,
            x + guiW - 50, y + 4, 44, 18, "Fechar", mx, my)
    }

    // ── Painel de categorias (esquerda) ───────────────────────────────────────

    private fun drawCategoryPanel(ctx: class_332, mx: Int, my: Int) {
        val x = guiLeft + CAT_X
        val y = guiTop + catPanelY

        // Fundo do painel
        ctx.method_25294(x, y, x + CAT_W, y + contentH, RankedStyleKit.SECTION_BG)
        RankedStyleKit.drawBorder(ctx, x, y, CAT_W, contentH, RankedStyleKit.BORDER_COLOR)

        // Cabeçalho
        ctx.method_27535(field_22793, class_2561.method_43470("Categorias"),
            x + 4, y + 4, RankedStyleKit.ACCENT_BLUE)
        ctx.method_25294(x + 2, y + 14, x + CAT_W - 2,
            y + 15, RankedStyleKit.BORDER_COLOR)

        val cats = ShopClientData.categories
        // Buttons are drawn from catScroll for at most visibleCategoryCount() rows. The break also
        // stops any button whose bottom would pass two pixels above the panel bottom. With
        // contentH 248, nine rows fit and the ninth ends at y + 240.
        val maxVis = visibleCategoryCount()
        val maxScroll = maxCategoryScroll()
        val startY = y + 18
        var i = catScroll
        val last = minOf(cats.size, catScroll + maxVis)
        while (i < last) {
            val bx = x + 2; val by = startY + (i - catScroll) * (CAT_BTN_H + CAT_BTN_GAP)
            if (by + CAT_BTN_H > y + contentH - 2) break
            drawCategoryButton(ctx, bx, by, CAT_W - 4, cats[i], mx, my, i)
            i++
        }

        // The arrows appear only when some categories are hidden. Each reports hover only while it
        // can still scroll, so a press on a disabled arrow falls through to the drag-or-select
        // handling of the panel in method_25402.
        if (maxScroll > 0) {
            val btnX = x + CAT_W - 17; val upY = y + 16
            val downY = y + contentH - 17
            hovCatUp = catScroll > 0 &&
                    mx >= btnX && mx < btnX + 14 && my >= upY && my < upY + 12
            hovCatDown = catScroll < maxScroll &&
                    mx >= btnX && mx < btnX + 14 && my >= downY && my < downY + 12
            drawCategoryScrollButton(ctx, btnX, upY, 14, 12, "^", catScroll > 0, hovCatUp)
            drawCategoryScrollButton(ctx, btnX, downY, 14, 12, "v", catScroll < maxScroll, hovCatDown)
        }
    }

    private fun drawCategoryScrollButton(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String,
        enabled: Boolean, hovered: Boolean
    ) {
        val bg = when {
            !enabled -> RankedStyleKit.c(10, 12, 18, 120)
            hovered -> RankedStyleKit.CARD_HOVER_BG
            else -> RankedStyleKit.CARD_BG
        }
        val border = if (enabled && hovered) RankedStyleKit.CARD_HOVER_BORDER else RankedStyleKit.CARD_BORDER
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        RankedStyleKit.drawBorder(ctx, x, y, w, h, border)
        ctx.method_27534(field_22793, class_2561.method_43470(label),
            x + w / 2, y + (h - 8) / 2,
            if (enabled) RankedStyleKit.TEXT_SECONDARY else RankedStyleKit.TEXT_DIM)
    }

    private fun drawCategoryButton(ctx: class_332, x: Int, y: Int, w: Int,
                                   cat: ShopCategoryEntry, mx: Int, my: Int, idx: Int) {
        // hovCat receives the absolute list index, not the visible row, so method_25402 can index
        // ShopClientData.categories with it directly.
        val hov = mx in x until (x + w) && my in y until (y + CAT_BTN_H)
        val sel = cat.id == ShopClientData.selectedCategoryId
        if (hov) hovCat = idx

        val bg = when {
            sel -> RankedStyleKit.c(18, 28, 52, 255)
            hov -> RankedStyleKit.CARD_HOVER_BG
            else -> RankedStyleKit.CARD_BG
        }
        val border = when {
            sel -> RankedStyleKit.CARD_SELECTED_BORDER
            hov -> RankedStyleKit.CARD_HOVER_BORDER
            else -> RankedStyleKit.CARD_BORDER
        }

        // Sombra inferior
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + CAT_BTN_H - 1, bg)
        if (hov || sel) {
            ctx.method_25294(x + 1, y + CAT_BTN_H - 3, x + w - 1, y + CAT_BTN_H - 1,
                RankedStyleKit.darken(bg, 15))
        }

        RankedStyleKit.drawBorder(ctx, x, y, w, CAT_BTN_H, border)

        // Indicador de seleção (barra lateral azul)
        if (sel) {
            ctx.method_25294(x + 1, y + 1, x + 3, y + CAT_BTN_H - 1, RankedStyleKit.ACCENT_BLUE)
        }

        val color = when {
            sel -> RankedStyleKit.CARD_SELECTED_BORDER
            hov -> RankedStyleKit.TEXT_PRIMARY
            else -> RankedStyleKit.TEXT_SECONDARY
        }

        // Truncar texto se necessário
        var txt = cat.name
        val maxTW = w - 10
        // Characters are dropped from the end until the name fits in w - 10 pixels or only two
        // remain. '..' is then appended whenever anything was cut.
        while (field_22793.method_1727(txt) > maxTW && txt.length > 2)
            txt = txt.dropLast(1)
        if (txt != cat.name) txt += ".."

        ctx.method_51433(field_22793, txt, x + 6, y + 7, color, true)
    }

    // ── Painel de itens (direita) ──────────────────────────────────────────────

    private fun drawItemPanel(ctx: class_332, mx: Int, my: Int) {
        val x = guiLeft + contentX
        val y = guiTop + gridY

        // Fundo do painel
        ctx.method_25294(x, y, x + contentW, y + contentH, RankedStyleKit.SECTION_BG)
        RankedStyleKit.drawBorder(ctx, x, y, contentW, contentH, RankedStyleKit.BORDER_COLOR)

        // ── Cabeçalho ───────────────────────────────────────────────────────
        drawItemPanelHeader(ctx, mx, my)

        // While the popup is open, the grid, scrollbar and tooltip are not drawn. hovItem
        // therefore stays -1, and presses on cards under the popup do nothing.
        if (showPopup) return

        val items = getFilteredItems()
        // The message covers three cases: no category selected yet (empty selectedCategoryId), a
        // selected category whose items are still awaited (empty currentItems), and filters that
        // match nothing.
        if (items.isEmpty()) {
            val msg = when {
                ShopClientData.currentItems.isEmpty() && ShopClientData.selectedCategoryId.isEmpty() -> "Selecione uma categoria"
                ShopClientData.currentItems.isEmpty() -> "Carregando..."
                else -> "Nenhum item encontrado"
            }
            ctx.method_27534(field_22793, class_2561.method_43470(msg),
                x + contentW / 2, y + ITEM_HDR_H + gridAvailH / 2 - 4, RankedStyleKit.TEXT_DIM)
            return
        }

        // Grade com scissor
        val gox = x + SB_MARGIN
        val goy = y + ITEM_HDR_H
        // The grid rectangle passed to method_44379 and released by method_44380 bounds the cards,
        // so a partly scrolled card is cut at the panel edges instead of spilling over the filter
        // row.
        ctx.method_44379(gox, goy, x + itemAreaW + SB_MARGIN, y + contentH - 2)
        drawGrid(ctx, gox, goy, items, mx, my)
        ctx.method_44380()

        drawItemScrollbar(ctx, x, y, items)

        // Tooltip ao hover
        if (hovItem >= 0 && hovItem < items.size) {
            drawItemTooltip(ctx, mx, my, items[hovItem])
        }
    }

    /** Cabeçalho do painel de itens — barra de busca + filtros de letra + tipo. */
    private fun drawItemPanelHeader(ctx: class_332, mx: Int, my: Int) {
        val panelX = guiLeft + contentX
        val panelY = guiTop + gridY

        // Separador após a área de header
        ctx.method_25294(panelX + SB_MARGIN, panelY + ITEM_HDR_H - 1,
            panelX + contentW - SB_MARGIN, panelY + ITEM_HDR_H, RankedStyleKit.BORDER_COLOR)

        // ── Barra de busca ──────────────────────────────────────────────────
        val sbBg = if (searchFocused) RankedStyleKit.c(20, 25, 45, 255) else RankedStyleKit.c(12, 14, 24, 255)
        val sbBd = if (searchFocused) RankedStyleKit.ACCENT_BLUE else RankedStyleKit.BORDER_COLOR
        ctx.method_25294(searchBarX, searchBarY, searchBarX + searchBarW,
            searchBarY + searchBarH, sbBg)
        RankedStyleKit.drawBorder(ctx, searchBarX, searchBarY, searchBarW, searchBarH, sbBd)

        ctx.method_27535(field_22793, class_2561.method_43470("\u2315"), // ⌕
            searchBarX + 3, searchBarY + 3, RankedStyleKit.TEXT_DIM)

        // The placeholder appears only while the bar is empty and unfocused. A focused empty bar
        // shows only the cursor.
        val displayText = when {
            searchText.isEmpty() && !searchFocused -> "Pesquisar..."
            else -> searchText
        }
        val textColor = if (searchText.isEmpty() && !searchFocused) RankedStyleKit.TEXT_DIM else RankedStyleKit.TEXT_PRIMARY
        val maxTW = searchBarW - 18
        var shown = displayText
        // Leading characters are dropped until the text fits in searchBarW - 18 pixels. The end of
        // a long query, where typing happens, stays visible, and the cursor is drawn right after
        // it.
        while (field_22793.method_1727(shown) > maxTW && shown.isNotEmpty()) {
            shown = shown.drop(1)
        }
        ctx.method_27535(field_22793, class_2561.method_43470(shown),
            searchBarX + 14, searchBarY + (searchBarH - 8) / 2, textColor)

        // Cursor piscante
        if (searchFocused) {
            val blinkTime = System.currentTimeMillis()
            // The cursor is shown during the first 500 ms of every second counted from lastBlink.
            if ((blinkTime - lastBlink) % 1000 < 500) {
                val cx = searchBarX + 14 + field_22793.method_1727(shown)
                ctx.method_25294(cx, searchBarY + 3, cx + 1,
                    searchBarY + searchBarH - 3, RankedStyleKit.TEXT_PRIMARY)
            }
        }

        // ── Filtros: tipos se preenchidos, grupos de letras como fallback ──
        if (typeChips.isNotEmpty()) {
            drawTypeChips(ctx, mx, my)
        } else {
            drawLetterGroups(ctx, mx, my)
        }
    }

    private fun chipWidth(label: String) = field_22793.method_1727(label) + CHIP_PAD * 2

    private fun drawTypeChips(ctx: class_332, mx: Int, my: Int) {
        val chipH = CHIP_H
        val y     = chipRowY

        // Coordenadas da área de chips na janela principal
        val chipAreaX   = guiLeft + contentX           // começa logo na borda esquerda do painel
        // The chip area ends two pixels inside the panel. The right arrow sits in its last ARROW_W
        // pixels, and chips must end ARROW_W + CHIP_GAP before that edge.
        val chipAreaEnd = chipAreaX + contentW - SB_MARGIN

        val chips     = typeChips
        val totalChips = chips.size

        // ── Seta esquerda ────────────────────────────────────────────────────
        val canScrollLeft = typeChipScroll > 0
        val arrowLeftX    = chipAreaX + SB_MARGIN
        val hovLeftArrow  = mx in arrowLeftX until arrowLeftX + ARROW_W && my in y until y + chipH
        // Hover on the left arrow is recorded even when no earlier chips exist. The click handler
        // checks typeChipScroll > 0 before moving.
        if (hovLeftArrow) hovChipIdx = -100

        val arrowColor = when {
            canScrollLeft && hovLeftArrow -> RankedStyleKit.TEXT_PRIMARY
            canScrollLeft -> RankedStyleKit.TEXT_SECONDARY
            else          -> RankedStyleKit.withAlpha(RankedStyleKit.TEXT_DIM, 60)
        }
        ctx.method_27534(field_22793, class_2561.method_43470("◀"),
            arrowLeftX + ARROW_W / 2, y + (chipH - 8) / 2, arrowColor)

        // ── Chips visíveis ───────────────────────────────────────────────────
        // Descobrir até que índice de chip cabe na largura disponível
        val availEnd    = chipAreaEnd - ARROW_W - CHIP_GAP

        // Calcular quantos chips cabem a partir de typeChipScroll
        var drawX    = chipRowX
        var visIdx   = typeChipScroll
        val visEnd   = mutableListOf<Int>()  // índices visíveis

        // First pass: starting at typeChipScroll, chips are taken while each one still ends before
        // availEnd, and visIdx stops at the first chip that does not fit or at totalChips.
        // Example: 40-pixel labels give 48-pixel chips at a 50-pixel pitch, so 260 pixels from
        // chipRowX hold five, the fifth ending at 248.
        while (visIdx < totalChips) {
            val w = chipWidth(chips[visIdx].second)
            if (drawX + w > availEnd) break
            visEnd.add(visIdx)
            drawX += w + CHIP_GAP
            visIdx++
        }

        // The second pass draws only the chips found above and restarts at chipRowX, so drawn
        // positions match the fit check.
        drawX = chipRowX
        for (i in visEnd) {
            val (key, label, baseColor) = chips[i]
            val cw       = chipWidth(label)
            val sel      = key == selectedTypeKey
            val hov      = mx in drawX until (drawX + cw) && my in y until (y + chipH)
            if (hov) hovChipIdx = i

            // The chip fill alpha marks its state: 220 when selected, 160 when hovered and 80
            // otherwise. The border is lightened or darkened from the same base colour.
            val chipBg     = RankedStyleKit.withAlpha(baseColor, if (sel) 220 else if (hov) 160 else 80)
            val chipBorder = when {
                sel -> RankedStyleKit.lighten(baseColor, 40)
                hov -> RankedStyleKit.lighten(baseColor, 20)
                else -> RankedStyleKit.darken(baseColor, 20)
            }
            ctx.method_25294(drawX, y, drawX + cw, y + chipH, chipBg)
            RankedStyleKit.drawBorder(ctx, drawX, y, cw, chipH, chipBorder)

            if (sel) {
                ctx.method_25294(drawX, y, drawX + 2, y + chipH, RankedStyleKit.lighten(baseColor, 60))
            }

            val textCol = if (sel || hov) 0xFFFFFFFF.toInt() else RankedStyleKit.withAlpha(0xFFFFFFFF.toInt(), 180)
            ctx.method_27535(field_22793, class_2561.method_43470(label),
                drawX + CHIP_PAD, y + 2, textCol)

            drawX += cw + CHIP_GAP
        }

        // ── Seta direita ─────────────────────────────────────────────────────
        val canScrollRight  = visIdx < totalChips
        val arrowRightX     = chipAreaEnd - ARROW_W
        val hovRightArrow   = mx in arrowRightX until arrowRightX + ARROW_W && my in y until y + chipH
        if (hovRightArrow && canScrollRight) hovChipIdx = -101

        val arrowRightColor = when {
            canScrollRight && hovRightArrow -> RankedStyleKit.TEXT_PRIMARY
            canScrollRight -> RankedStyleKit.TEXT_SECONDARY
            else           -> RankedStyleKit.withAlpha(RankedStyleKit.TEXT_DIM, 60)
        }
        ctx.method_27534(field_22793, class_2561.method_43470("▶"),
            arrowRightX + ARROW_W / 2, y + (chipH - 8) / 2, arrowRightColor)
    }

    private fun drawLetterGroups(ctx: class_332, mx: Int, my: Int) {
        val n   = LETTER_GROUPS.size
        // Six equal buttons share chipRowW with 2-pixel gaps. With chipRowW 294, btnW = (294 - 10)
        // / 6 = 47.
        val btnW = (chipRowW - (n - 1) * 2) / n

        for (i in LETTER_GROUPS.indices) {
            val bx  = chipRowX + i * (btnW + 2)
            val by  = chipRowY
            val hov = mx in bx until (bx + btnW) && my in by until (by + CHIP_H)
            val sel = i == selectedLetterGroup
            if (hov) hovLetterGrp = i

            val bg  = when {
                sel -> RankedStyleKit.c(18, 28, 52, 255)
                hov -> RankedStyleKit.CARD_HOVER_BG
                else -> RankedStyleKit.CARD_BG
            }
            val bdr = when {
                sel -> RankedStyleKit.CARD_SELECTED_BORDER
                hov -> RankedStyleKit.CARD_HOVER_BORDER
                else -> RankedStyleKit.CARD_BORDER
            }
            ctx.method_25294(bx + 1, by + 1, bx + btnW - 1, by + CHIP_H - 1, bg)
            RankedStyleKit.drawBorder(ctx, bx, by, btnW, CHIP_H, bdr)
            if (sel) ctx.method_25294(bx + 1, by + 1, bx + 3, by + CHIP_H - 1, RankedStyleKit.ACCENT_BLUE)

            val col = when {
                sel -> RankedStyleKit.CARD_SELECTED_BORDER
                hov -> RankedStyleKit.TEXT_PRIMARY
                else -> RankedStyleKit.TEXT_SECONDARY
            }
            val tw = field_22793.method_1727(LETTER_GROUPS[i])
            ctx.method_51433(field_22793, LETTER_GROUPS[i],
                bx + (btnW - tw) / 2, by + 2, col, false)
        }
    }

    private fun gridRowH() = CARD_H + ROW_GAP

    /**
     * The row count is the item count divided by GRID_COLS, rounded up. For example, 12 items make
     * 3 rows of 67 pixels, 201 in all.
     */
    private fun totalGridH(items: List<ShopItemEntry>): Int =
        ((items.size + GRID_COLS - 1) / GRID_COLS) * gridRowH()

    /**
     * The extra 4 pixels let the last row scroll slightly clear of the bottom edge. With
     * gridAvailH 212, 12 items give max(0, 201 - 212 + 4) = 0, meaning no scrollbar and no drag,
     * while 17 items give 268 - 212 + 4 = 60.
     */
    private fun maxScroll(items: List<ShopItemEntry>): Float =
        maxOf(0f, (totalGridH(items) - gridAvailH + 4).toFloat())

    private fun drawGrid(ctx: class_332, originX: Int, originY: Int,
                         items: List<ShopItemEntry>, mx: Int, my: Int) {
        // Every card position is computed, but cards wholly above or below the visible band are
        // skipped before drawing.
        val scroll = itemScroll.toInt()
        for (idx in items.indices) {
            val col = idx % GRID_COLS
            val row = idx / GRID_COLS
            val cx  = originX + col * (cardW + COL_GAP)
            val cy  = originY + row * gridRowH() - scroll

            if (cy + CARD_H < originY || cy > originY + gridAvailH) continue  // fora da área visível

            // Hover apenas dentro da área visível
            val relX = mx - guiLeft - contentX - SB_MARGIN
            val relY = my - guiTop - gridY - ITEM_HDR_H
            val cardHov = !showPopup &&
                relX in (cx - originX) until (cx - originX + cardW) &&
                relY in (cy - originY) until (cy - originY + CARD_H) &&
                (cy - originY) >= 0 && (cy - originY) + CARD_H <= gridAvailH

            if (cardHov) hovItem = idx
            drawItemCard(ctx, cx, cy, items[idx], cardHov)
        }
    }

    private fun drawItemCard(ctx: class_332, x: Int, y: Int, item: ShopItemEntry, hov: Boolean) {
        val bg = if (hov) RankedStyleKit.CARD_HOVER_BG else RankedStyleKit.CARD_BG
        val bd = if (hov) RankedStyleKit.CARD_HOVER_BORDER else RankedStyleKit.CARD_BORDER

        ctx.method_25294(x + 1, y + 1, x + cardW - 1, y + CARD_H - 1, bg)
        RankedStyleKit.drawBorder(ctx, x, y, cardW, CARD_H, bd)

        // Sombra inferior através de linha mais escura
        if (hov) {
            ctx.method_25294(x + 1, y + CARD_H - 3, x + cardW - 1, y + CARD_H - 1,
                RankedStyleKit.darken(bg, 15))
        }

        // Faixa com a cor do tipo no topo do card
        val itemId = item.identifier
        // The coloured strip comes from itemTypeCache, so only items whose move type resolved get
        // one, and only when TYPE_COLOR has that type.
        val typeKey = itemTypeCache[itemId]
        if (typeKey != null) {
            val typeColor = TYPE_COLOR[typeKey]
            if (typeColor != null) {
                ctx.method_25294(x + 1, y + 1, x + cardW - 1, y + 3,
                    RankedStyleKit.withAlpha(typeColor, 180))
            }
        }

        // Ícone do item (centralizado horizontalmente)
        ctx.method_51448().method_22903()
        // The icon is drawn inside a method_22903/method_22909 pair with an offset of 100 on the
        // third axis. The popup uses 200 and the tooltip 300, which keeps those layers above the
        // card icons.
        ctx.method_51448().method_46416(0f, 0f, 100f)
        ctx.method_51427(item.displayStack, x + (cardW - 16) / 2, y + 5)
        ctx.method_51448().method_22909()

        // Nome (truncado para caber no card)
        val maxTW = cardW - 6
        var name = item.name
        // Unlike category names, item names may be cut down to a single character before '..' is
        // added, because cards are narrower.
        while (field_22793.method_1727(name) > maxTW && name.length > 1)
            name = name.dropLast(1)
        if (name != item.name) name += ".."
        ctx.method_27534(field_22793, class_2561.method_43470(name),
            x + cardW / 2, y + 26, RankedStyleKit.TEXT_PRIMARY)

        // Separador
        ctx.method_25294(x + 4, y + 36, x + cardW - 4, y + 37,
            RankedStyleKit.withAlpha(RankedStyleKit.BORDER_COLOR, 120))

        // Preço de compra
        ctx.method_27534(field_22793, class_2561.method_43470("${fmt(item.buyPrice)} $"),
            x + cardW / 2, y + 40, RankedStyleKit.ACCENT_GOLD)

        // Indicador de venda (bolinha verde no canto superior direito)
        if (item.sellPrice > 0) {
            // The small green square marks sellable items. It uses the same sellPrice > 0 test
            // that enables right-click selling and the tooltip's sell line.
            ctx.method_25294(x + cardW - 7, y + 3, x + cardW - 4, y + 6, RankedStyleKit.ACCENT_GREEN)
        }
    }

    private fun drawItemScrollbar(ctx: class_332, panelX: Int, panelY: Int,
                                   items: List<ShopItemEntry>) {
        // No scrollbar is drawn when the grid fits, which also keeps the thumb position below from
        // dividing by a zero maximum.
        val ms = maxScroll(items)
        if (ms <= 0) return

        val sbX   = panelX + contentW - SB_W - SB_MARGIN
        val sbY   = panelY + ITEM_HDR_H
        val sbH   = gridAvailH - 2

        // Fundo do scrollbar
        ctx.method_25294(sbX, sbY, sbX + SB_W, sbY + sbH,
            RankedStyleKit.withAlpha(RankedStyleKit.BORDER_DARK, 120))

        // Thumb do scrollbar
        val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
        // The thumb height is the visible share of the grid, at least 12 pixels, and its top moves
        // over the remaining track in proportion to itemScroll. With 17 items: sbH 210, thumbH =
        // 210 * 212 / 268 = 166, so the thumb travels 44 pixels while itemScroll goes from 0 to
        // 60.
        val thumbY = sbY + (itemScroll / ms * (sbH - thumbH)).toInt()

        ctx.method_25294(sbX + 1, thumbY, sbX + SB_W - 1, thumbY + thumbH,
            RankedStyleKit.withAlpha(RankedStyleKit.ACCENT_BLUE, 160))
    }

    // ── Tooltip de item ───────────────────────────────────────────────────────

    private fun drawItemTooltip(ctx: class_332, mx: Int, my: Int, item: ShopItemEntry) {
        // Each line pairs its text with a colour. Empty strings are spacer lines that take height
        // but are skipped when drawing. The type line reuses the matching chip's label and colour,
        // so it appears only when typeChips holds that key.
        val lines = mutableListOf<Pair<String, Int>>()
        lines.add(item.name to RankedStyleKit.TEXT_PRIMARY)

        // Tipo do golpe, se disponível via cache
        val typeKey = itemTypeCache[item.identifier]
        if (typeKey != null) {
            val chipEntry = typeChips.firstOrNull { it.first == typeKey }
            if (chipEntry != null) {
                lines.add(chipEntry.second to RankedStyleKit.withAlpha(chipEntry.third, 220))
            }
        }

        lines.add("" to 0)
        lines.add("Comprar: ${fmt(item.buyPrice)} $" to RankedStyleKit.ACCENT_GOLD)
        if (item.sellPrice > 0) {
            lines.add("Vender: ${fmt(item.sellPrice)} $" to RankedStyleKit.ACCENT_GREEN)
        } else {
            lines.add("Não vendável" to RankedStyleKit.TEXT_DIM)
        }
        lines.add("" to 0)
        lines.add("Clique esquerdo → comprar" to RankedStyleKit.TEXT_DIM)
        if (item.sellPrice > 0) {
            lines.add("Clique direito  → vender" to RankedStyleKit.TEXT_DIM)
        }

        // The height is the line count times 10 plus 6 of padding. The box sits 10 pixels right of
        // the pointer unless it would pass field_22789 - 4, and above the pointer unless its top
        // would go above 4.
        val lineH = 10
        val padding = 6
        var maxW = 0
        for ((text, _) in lines) {
            maxW = maxOf(maxW, field_22793.method_1727(text))
        }
        val ttW = maxW + padding * 2
        val ttH = lines.size * lineH + padding
        // Posicionar próximo ao rato, garantindo que caiba na tela
        val ttX = (mx + 10).coerceAtMost(field_22789 - ttW - 4)
        val ttY = (my - ttH - 6).coerceAtLeast(4)

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 300f)

        ctx.method_25294(ttX - 1, ttY - 1, ttX + ttW + 1, ttY + ttH + 1, RankedStyleKit.BORDER_COLOR)
        ctx.method_25294(ttX, ttY, ttX + ttW, ttY + ttH, RankedStyleKit.c(8, 10, 18, 245))

        var ly = ttY + 4
        for ((text, color) in lines) {
            if (text.isNotEmpty()) {
                ctx.method_27535(field_22793, class_2561.method_43470(text), ttX + padding, ly, color)
            }
            ly += lineH
        }

        ctx.method_51448().method_22909()
    }

    // ── Popup de compra/venda ─────────────────────────────────────────────────

    private fun drawPopup(ctx: class_332, mx: Int, my: Int) {
        // The popup is centred on field_22789 and field_22790. handlePopupClick uses the same
        // formula to tell clicks outside the popup.
        val item = popupItem ?: return
        val px = (field_22789 - POP_W) / 2
        val py = (field_22790 - POP_H) / 2

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)

        // Overlay escuro sobre a janela
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH,
            RankedStyleKit.c(0, 0, 0, 160))

        // Fundo do popup
        ctx.method_25294(px, py, px + POP_W, py + POP_H, RankedStyleKit.PANEL_BG)
        ctx.method_25294(px + 2, py, px + POP_W - 2, py + 2, RankedStyleKit.ACCENT_BLUE)
        RankedStyleKit.drawBorder(ctx, px, py, POP_W, POP_H, RankedStyleKit.ACCENT_BLUE)

        // Título
        val titleText = if (sellMode) "Vender " else "Comprar "
        val titleColor = if (sellMode) RankedStyleKit.ACCENT_RED else RankedStyleKit.ACCENT_BLUE
        val titleW = field_22793.method_1727(titleText)
        val nameW  = field_22793.method_1727(item.name)
        val totalTitleW = titleW + nameW
        val tx = px + (POP_W - totalTitleW) / 2
        ctx.method_27535(field_22793, class_2561.method_43470(titleText), tx, py + 8, titleColor)
        ctx.method_27535(field_22793, class_2561.method_43470(item.name), tx + titleW, py + 8,
            RankedStyleKit.TEXT_PRIMARY)

        // Separador
        ctx.method_25294(px + 8, py + 20, px + POP_W - 8, py + 21, RankedStyleKit.BORDER_COLOR)

        // Ícone do item (escala 2.5, centralizado)
        val iconScale = 2.5f
        // The icon is drawn at 0,0 after translating to iconX, iconY and scaling by 2.5, so its
        // 16-pixel size becomes 40 pixels. iconX centres those 40 pixels within POP_W.
        val iconDisplaySize = (16 * iconScale).toInt()
        val iconX = px + (POP_W - iconDisplaySize) / 2
        val iconY = py + 28

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(iconX.toFloat(), iconY.toFloat(), 50f)
        ctx.method_51448().method_22905(iconScale, iconScale, 1f)
        ctx.method_51427(item.displayStack, 0, 0)
        ctx.method_51448().method_22909()

        // Preço unitário
        val unitPrice = if (sellMode) item.sellPrice else item.buyPrice
        ctx.method_27534(field_22793, class_2561.method_43470("Unitário: ${fmt(unitPrice)} $"),
            px + POP_W / 2, iconY + iconDisplaySize + 6, RankedStyleKit.TEXT_DIM)

        // ── Separador antes do spinner de quantidade ────────────────────────
        ctx.method_25294(px + 8, py + 92, px + POP_W - 8, py + 93, RankedStyleKit.BORDER_COLOR)

        // ── Spinner de quantidade ───────────────────────────────────────────
        val qRowY = py + 100
        val btnW  = 28; val btnH = 16; val gap = 4

        // Spinner centralizado no popup (30 = largura do display central)
        val cx = px + POP_W / 2

        // hovPopupBtn is reset here and then set by drawQtyBtn and the confirm/cancel checks. The
        // value left at the end of this frame is what handlePopupClick dispatches on.
        hovPopupBtn = -1
        // Botões -64, -1 ficam à esquerda
        var qx = cx - (btnW * 4 + gap * 3 + 30) / 2
        // The ids 2 to 5 passed to drawQtyBtn are the values handlePopupClick maps to -64, -1, +1
        // and +64.
        drawQtyBtn(ctx, qx, qRowY, btnW, btnH, 2, "-64", mx, my); qx += btnW + gap
        drawQtyBtn(ctx, qx, qRowY, btnW, btnH, 3, "-1",  mx, my); qx += btnW + gap
        // Display da quantidade atual
        ctx.method_25294(qx, qRowY, qx + 30, qRowY + btnH, RankedStyleKit.c(12, 14, 24, 255))
        RankedStyleKit.drawBorder(ctx, qx, qRowY, 30, btnH, RankedStyleKit.BORDER_COLOR)
        ctx.method_27534(field_22793, class_2561.method_43470(popupQty.toString()),
            qx + 15, qRowY + (btnH - 8) / 2, RankedStyleKit.TEXT_PRIMARY)
        qx += 30 + gap
        drawQtyBtn(ctx, qx, qRowY, btnW, btnH, 4, "+1",  mx, my); qx += btnW + gap
        drawQtyBtn(ctx, qx, qRowY, btnW, btnH, 5, "+64", mx, my)

        // ── Separador antes do total ─────────────────────────────────────────
        ctx.method_25294(px + 8, py + 122, px + POP_W - 8, py + 123, RankedStyleKit.BORDER_COLOR)

        // Total estimado
        val totalPrice = unitPrice * popupQty
        // totalPrice is the Long unit price times the Int quantity. For example, a unit of 150
        // with quantity 64 shows 9600.
        val totalLabel  = "Total: ${fmt(totalPrice)} $"
        ctx.method_27534(field_22793, class_2561.method_43470(totalLabel),
            cx, py + 130, RankedStyleKit.ACCENT_GOLD)

        // ── Botões Comprar / Cancelar ────────────────────────────────────────
        val bBtnW = 96; val bBtnH = 20
        // The buttons sit 44 pixels above the popup bottom, leaving the bottom rows free for the
        // feedback message at POP_H - 18.
        val bBtnY = py + POP_H - bBtnH - 24
        val bGap  = 4

        val confirmHov = RankedStyleKit.drawAccentButton(ctx, field_22793,
            px + 8, bBtnY, bBtnW, bBtnH,
            if (sellMode) "Vender" else "Comprar",
            mx, my,
            if (sellMode) RankedStyleKit.ACCENT_GREEN else RankedStyleKit.ACCENT_BLUE)
        val cancelHov  = RankedStyleKit.drawSmallButton(ctx, field_22793,
            px + 8 + bBtnW + bGap, bBtnY, bBtnW, bBtnH, "Cancelar", mx, my)

        if (confirmHov) hovPopupBtn = 0
        if (cancelHov)  hovPopupBtn = 1

        // Mensagem de feedback de compra
        val sd = ShopClientData
        // A result is shown for 3000 ms after lastPurchaseResultTime and is then cleared from this
        // draw call. Confirming does not close the popup, so the message appears under its
        // buttons, and openPopup clears any older result.
        if (sd.lastPurchaseSuccess != null) {
            val elapsed = System.currentTimeMillis() - sd.lastPurchaseResultTime
            if (elapsed < 3000) {
                val msgColor = if (sd.lastPurchaseSuccess == true) RankedStyleKit.ACCENT_GREEN else RankedStyleKit.ACCENT_RED
                ctx.method_27534(field_22793, class_2561.method_43470(sd.lastPurchaseMessage),
                    cx, py + POP_H - 18, msgColor)
            } else {
                sd.clearPurchaseResult()
            }
        }

        ctx.method_51448().method_22909()
    }

    private fun drawQtyBtn(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
                           id: Int, label: String, mx: Int, my: Int) {
        val hov = mx in x until (x + w) && my in y until (y + h)
        if (hov) hovPopupBtn = id
        // Ids up to 3 are the minus buttons and get the red accent. Ids 4 and 5 get green.
        val accent = if (id <= 3) RankedStyleKit.ACCENT_RED else RankedStyleKit.ACCENT_GREEN
        val bg = if (hov) RankedStyleKit.c(24, 30, 48, 255) else RankedStyleKit.c(14, 18, 30, 255)
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg)
        RankedStyleKit.drawBorder(ctx, x, y, w, h, if (hov) RankedStyleKit.lighten(accent, 20) else RankedStyleKit.darken(accent, 30))
        ctx.method_27534(field_22793, class_2561.method_43470(label),
            x + w / 2, y + (h - 8) / 2, if (hov) RankedStyleKit.lighten(accent, 30) else accent)
    }

    // ── Footer ────────────────────────────────────────────────────────────────

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val fy = guiTop + guiH - FOOTER_H
        RankedStyleKit.drawFooterGradient(ctx, guiLeft, fy, guiW, FOOTER_H)

        // Info da categoria selecionada + contagem de itens
        val selCat = ShopClientData.categories.firstOrNull { it.id == ShopClientData.selectedCategoryId }
        // The footer looks up the selected category by id, so an id missing from the current
        // category list shows the "no category" text.
        val info = selCat?.name ?: "Nenhuma categoria selecionada"
        ctx.method_51433(field_22793, info, guiLeft + 8, fy + 6, RankedStyleKit.TEXT_DIM, true)

        // Contagem de itens
        val total = ShopClientData.currentItems.size
        // shown repeats the full filter pass each frame. 'shown/total' appears only while filters
        // hide some items, and nothing is written when the category has no items.
        val shown = getFilteredItems().size
        if (total > 0) {
            val countStr = if (shown < total) "$shown/$total itens" else "$total itens"
            ctx.method_51433(field_22793, countStr,
                guiLeft + guiW - field_22793.method_1727(countStr) - 8, fy + 6,
                RankedStyleKit.TEXT_DIM, true)
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Presses are handled in priority order: right-click sell, other non-left buttons, popup,
        // close button, category panel, search bar, type chips, letter groups, category hover,
        // grid drag, card click and scrollbar. Each branch that handles the press returns true so
        // later ones never see it, and most branches rely on hover fields set during the last
        // draw.
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Clique direito no card → abre popup no modo vender
        if (button == 1 && !showPopup && hovItem >= 0) {
            val items = getFilteredItems()
            if (hovItem < items.size && items[hovItem].sellPrice > 0) {
                openPopup(items[hovItem], sell = true)
                RankedStyleKit.playClick()
            }
            return true
        }

        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // Popup tem prioridade máxima
        if (showPopup) return handlePopupClick(mx, my)

        // Fechar
        if (hovClose) {
            RankedStyleKit.playClick()
            method_25419(); return true
        }

        // A left press in the category panel, other than on an enabled arrow, starts a possible
        // drag. Selection is deferred to method_25406, with the row under the press remembered in
        // pendingCategoryClick.
        if (isInCategoryPanel(mx, my)) {
            if (hovCatUp) {
                if (scrollCategories(-1)) RankedStyleKit.playClick()
                return true
            }
            if (hovCatDown) {
                if (scrollCategories(1)) RankedStyleKit.playClick()
                return true
            }
            dragCategory = true
            categoryDragMoved = false
            categoryDragStartY = mouseY
            categoryDragRemainder = 0.0
            pendingCategoryClick = categoryIndexAt(my)
            return true
        }

        // Foco na barra de busca
        val inSearch = mx in searchBarX until (searchBarX + searchBarW) &&
                       my in searchBarY until (searchBarY + searchBarH)
        if (inSearch) {
            searchFocused = true; return true
        }
        // A left press that reaches this point outside the search bar removes focus. Presses
        // handled by earlier branches leave focus unchanged.
        searchFocused = false

        // Chips de tipo
        if (hovChipIdx == -100 && typeChipScroll > 0) {
            typeChipScroll--
            RankedStyleKit.playClick(); return true
        }
        // The right arrow advances one chip at a time while the first shown chip is not the last
        // one.
        if (hovChipIdx == -101 && typeChipScroll < typeChips.size - 1) {
            typeChipScroll++
            RankedStyleKit.playClick(); return true
        }
        // Choosing a different chip filters by its key and resets the scroll. Clicking the already
        // selected chip is consumed without any change.
        if (hovChipIdx >= 0 && hovChipIdx < typeChips.size) {
            val key = typeChips[hovChipIdx].first
            if (key != selectedTypeKey) {
                selectedTypeKey = key
                itemScroll = 0f
                RankedStyleKit.playClick()
            }
            return true
        }

        // Grupos de letras
        if (hovLetterGrp >= 0 && hovLetterGrp != selectedLetterGroup) {
            selectedLetterGroup = hovLetterGrp
            itemScroll = 0f
            RankedStyleKit.playClick(); return true
        }

        // Categorias
        if (hovCat >= 0) {
            val cats = ShopClientData.categories
            if (hovCat < cats.size && cats[hovCat].id != ShopClientData.selectedCategoryId) {
                ShopClientData.selectedCategoryId = cats[hovCat].id
                ShopClientData.currentItems = emptyList()
                itemScroll = 0f
                searchText = ""
                selectedTypeKey = ""
                selectedLetterGroup = 0
                typeChipScroll  = 0
                ClientPlayNetworking.send(RequestShopItemsPayload(cats[hovCat].id))
                RankedStyleKit.playClick()
            }
            return true
        }

        // Inicia arraste do scroll da grade ou prepara clique do card no mouse-up.
        val items = getFilteredItems()
        // When the grid can scroll, a press on it becomes a possible drag and the card opens on
        // release. When it cannot scroll, the hovItem branch below opens the popup at once.
        if (isInItemGrid(mx, my) && maxScroll(items) > 0f) {
            dragItems = true
            itemDragMoved = false
            itemDragStartY = mouseY
            pendingItemClick = itemIndexAt(mx, my)
            return true
        }

        // Clique esquerdo em card → popup de compra
        if (hovItem >= 0) {
            if (hovItem < items.size) {
                openPopup(items[hovItem], sell = false)
                RankedStyleKit.playClick()
            }
            return true
        }

        // Iniciar drag do scrollbar
        val sbX = guiLeft + contentX + contentW - SB_W - SB_MARGIN
        val sbY = guiTop + gridY + ITEM_HDR_H
        val sbH = gridAvailH - 2
        // A press on the thumb keeps the grabbed point under the pointer. A press on the track
        // uses half the thumb height, so the next drag step centres the thumb on the pointer.
        if (maxScroll(items) > 0f && mx in sbX until (sbX + SB_W) && my in sbY until (sbY + sbH)) {
            dragScrollbar = true
            val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
            val thumbY = sbY + (itemScroll / maxScroll(items) * (sbH - thumbH)).toInt()
            dragOffset = if (my in thumbY until (thumbY + thumbH)) (my - thumbY).toFloat() else thumbH / 2f
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    private fun handlePopupClick(mx: Int, my: Int): Boolean {
        when (hovPopupBtn) {
            // Confirming sends the request and leaves the popup open with the same quantity. The
            // outcome shows up through ShopClientData as the feedback line in drawPopup.
            0 -> { // Confirmar compra/venda
                RankedStyleKit.playClick()
                val item = popupItem ?: return true
                if (sellMode) {
                    ClientPlayNetworking.send(RequestSellPayload(item.identifier, popupQty))
                } else {
                    ClientPlayNetworking.send(RequestPurchasePayload(item.identifier, popupQty))
                }
            }
            1 -> { RankedStyleKit.playClick(); closePopup() }
            // Example: quantity 10 with -64 becomes max(1, -54) = 1.
            2 -> { RankedStyleKit.playClick(); popupQty = maxOf(1, popupQty - 64) }
            3 -> { RankedStyleKit.playClick(); popupQty = maxOf(1, popupQty - 1) }
            4 -> { RankedStyleKit.playClick(); popupQty += 1 }
            5 -> { RankedStyleKit.playClick(); popupQty += 64 }
            else -> {
                // Fechar popup ao clicar fora
                val px = (field_22789 - POP_W) / 2
                val py = (field_22790 - POP_H) / 2
                // Only a click outside the popup rectangle closes it, and clicks inside that hit
                // no button are ignored. The ranges are inclusive, so the pixels at px + POP_W and
                // py + POP_H count as inside.
                if (mx !in px..(px + POP_W) || my !in py..(py + POP_H))
                    closePopup()
            }
        }
        return true
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing ends a category drag. It selects only if the pointer never moved past 3 pixels
        // and is over the same row it was pressed on, so a press that ends over another row
        // selects nothing.
        if (button == 0 && dragCategory) {
            val clickIndex = pendingCategoryClick
            val shouldSelect = !categoryDragMoved &&
                    clickIndex >= 0 &&
                    clickIndex == categoryIndexAt(mouseY.toInt())

            dragCategory = false
            categoryDragMoved = false
            pendingCategoryClick = -1
            categoryDragRemainder = 0.0

            if (shouldSelect) {
                selectCategory(clickIndex)
            }
            return true
        }
        if (button == 0 && dragItems) {
            val clickIndex = pendingItemClick
            // The card opens only when the press did not become a drag and the release lands on
            // the same index. getOrNull guards against the filtered list having shrunk in between.
            val clickedItem = if (!itemDragMoved &&
                clickIndex >= 0 &&
                clickIndex == itemIndexAt(mouseX.toInt(), mouseY.toInt())
            ) {
                getFilteredItems().getOrNull(clickIndex)
            } else {
                null
            }

            dragItems = false
            itemDragMoved = false
            pendingItemClick = -1
            if (clickedItem != null) {
                openPopup(clickedItem, sell = false)
                RankedStyleKit.playClick()
            }
            return true
        }
        // Any other release ends a scrollbar drag.
        dragScrollbar = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int,
                              dX: Double, dY: Double): Boolean {
        if (button == 0 && dragItems) {
            // Movement is measured from the press position and the flag is never cleared during
            // the drag, so moving back within 3 pixels still counts as a drag.
            if (Math.abs(mouseY - itemDragStartY) > 3.0) {
                itemDragMoved = true
            }
            // Subtracting dY makes the content follow the pointer: dragging down 20 pixels lowers
            // itemScroll by 20, clamped to 0..maxScroll.
            itemScroll = (itemScroll - dY.toFloat()).coerceIn(0f, maxScroll(getFilteredItems()))
            return true
        }
        if (button == 0 && dragCategory) {
            if (Math.abs(mouseY - categoryDragStartY) > 3.0) {
                categoryDragMoved = true
            }
            // Dragging down a full row (25 pixels) scrolls one category back, and dragging up
            // scrolls one forward. Example: 60 pixels down from catScroll 3 gives two steps to
            // catScroll 1 and keeps 10 pixels. At a limit the loops stop and the remainder keeps
            // growing.
            categoryDragRemainder += dY
            val rowH = (CAT_BTN_H + CAT_BTN_GAP).toDouble()
            while (categoryDragRemainder >= rowH && scrollCategories(-1)) {
                categoryDragRemainder -= rowH
            }
            while (categoryDragRemainder <= -rowH && scrollCategories(1)) {
                categoryDragRemainder += rowH
            }
            return true
        }
        if (dragScrollbar) {
            val items = getFilteredItems()
            val sbY  = guiTop + gridY + ITEM_HDR_H
            val sbH  = gridAvailH - 2
            val thumbH = maxOf(12, (sbH.toFloat() * gridAvailH / totalGridH(items)).toInt())
            val track  = sbH - thumbH
            // The pointer position minus the grab offset, taken as a share of the free track and
            // clamped to 0..1, maps linearly onto 0..maxScroll.
            val ratio = ((mouseY.toFloat() - sbY - dragOffset) / track).coerceIn(0f, 1f)
            itemScroll = ratio * maxScroll(items)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double,
                               hAmt: Double, vAmt: Double): Boolean {
        // While the popup is open, wheel events are consumed and nothing scrolls.
        if (showPopup) return true
        val mx = mouseX.toInt()

        val relX = mx - guiLeft
        // Only the horizontal position decides whether the wheel scrolls categories. At any height
        // inside that x range it moves one row per event, up when vAmt is positive.
        if (relX in CAT_X until (CAT_X + CAT_W)) {
            scrollCategories(if (vAmt > 0) -1 else 1)
            return true
        }

        // Scroll dos cards
        val items = getFilteredItems()
        val ms = maxScroll(items)
        if (ms > 0) {
            // Each wheel unit moves the grid 32 pixels, clamped to 0..ms. When the grid fits, the
            // event is still consumed.
            itemScroll = (itemScroll - vAmt.toFloat() * 32f).coerceIn(0f, ms)
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Esc closes the innermost layer first: the popup, then search focus, then it calls
        // method_25419 as the close button does.
        if (keyCode == 256) { // ESC
            if (showPopup)        { closePopup(); return true }
            if (searchFocused)    { searchFocused = false; return true }
            method_25419(); return true
        }
        // Backspace and Delete are consumed only while the search bar is focused. Delete clears
        // the whole query instead of one character.
        if (searchFocused) {
            if (keyCode == 259) { // BACKSPACE
                if (searchText.isNotEmpty()) {
                    searchText = searchText.dropLast(1)
                    itemScroll = 0f
                }
                return true
            }
            if (keyCode == 261) { // DELETE
                searchText = ""
                itemScroll = 0f; return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters below code 32 go to the superclass, so only printable input reaches the
        // query. The query has no length limit.
        if (searchFocused && chr.code >= 32) {
            searchText += chr; itemScroll = 0f; return true
        }
        return super.method_25400(chr, modifiers)
    }

    // ── Utilitários ──────────────────────────────────────────────────────────

    private fun visibleCategoryCount(): Int =
        maxOf(1, (contentH - 20) / (CAT_BTN_H + CAT_BTN_GAP))

    /**
     * visibleCategoryCount is (contentH - 20) / 25, at least 1, which gives 9 for contentH 248.
     * With 14 categories the last scroll index is then 5.
     */
    private fun maxCategoryScroll(): Int =
        maxOf(0, ShopClientData.categories.size - visibleCategoryCount())

    private fun isInCategoryPanel(mx: Int, my: Int): Boolean {
        val x = guiLeft + CAT_X
        val y = guiTop + catPanelY
        return mx in x until (x + CAT_W) && my in y until (y + contentH)
    }

    private fun categoryIndexAt(my: Int): Int {
        val y = guiTop + catPanelY
        // Rows start 18 pixels below the panel top. Example: a pointer 47 pixels below that point
        // is in row 1, but 47 % 25 = 22 is past the 22-pixel button, so it is in a gap and gives
        // -1.
        val localY = my - y - 18
        if (localY < 0) return -1

        val row = localY / (CAT_BTN_H + CAT_BTN_GAP)
        if (row >= visibleCategoryCount()) return -1

        val insideButton = localY % (CAT_BTN_H + CAT_BTN_GAP) < CAT_BTN_H
        val idx = catScroll + row
        return if (insideButton && idx in ShopClientData.categories.indices) idx else -1
    }

    /**
     * The result tells whether catScroll changed. Callers use it to play a click only on real
     * movement and to end the drag loops at the limits.
     */
    private fun scrollCategories(delta: Int): Boolean {
        val before = catScroll
        catScroll = (catScroll + delta).coerceIn(0, maxCategoryScroll())
        return catScroll != before
    }

    private fun selectCategory(index: Int): Boolean {
        val cats = ShopClientData.categories
        if (index !in cats.indices) return false
        // Selecting the category that is already selected sends nothing. Otherwise currentItems is
        // emptied before the request, so the grid shows the loading text until new items arrive
        // and onItemsLoaded runs.
        if (cats[index].id == ShopClientData.selectedCategoryId) return true

        ShopClientData.selectedCategoryId = cats[index].id
        ShopClientData.currentItems = emptyList()
        itemScroll = 0f
        searchText = ""
        selectedTypeKey = ""
        selectedLetterGroup = 0
        typeChipScroll = 0
        ClientPlayNetworking.send(RequestShopItemsPayload(cats[index].id))
        RankedStyleKit.playClick()
        return true
    }

    private fun isInItemGrid(mx: Int, my: Int): Boolean {
        val x = guiLeft + contentX + SB_MARGIN
        val y = guiTop + gridY + ITEM_HDR_H
        // The rectangle covers only the visible grid band, excluding the filter header and the
        // scrollbar column.
        return mx in x until (x + itemAreaW) && my in y until (y + gridAvailH)
    }

    private fun itemIndexAt(mx: Int, my: Int): Int {
        if (!isInItemGrid(mx, my)) return -1
        val originX = guiLeft + contentX + SB_MARGIN
        val originY = guiTop + gridY + ITEM_HDR_H
        val localX = mx - originX

        // localY is shifted by itemScroll into content space, so the same card is found at any
        // scroll. Example: cardW 57 gives a 61-pixel column pitch; localX 130 is column 2 at
        // offset 8, inside a card, while localX 57 to 60 falls in a gap.
        val localY = my - originY + itemScroll.toInt()
        if (localX < 0 || localY < 0) return -1

        val col = localX / (cardW + COL_GAP)
        val row = localY / gridRowH()
        if (col !in 0 until GRID_COLS) return -1
        if (localX % (cardW + COL_GAP) >= cardW) return -1
        if (localY % gridRowH() >= CARD_H) return -1

        val idx = row * GRID_COLS + col
        // A point inside the last, partly filled row but past its final card gives an index beyond
        // the list and returns -1.
        return if (idx in getFilteredItems().indices) idx else -1
    }

    private fun getFilteredItems(): List<ShopItemEntry> {
        // A new list is built from ShopClientData.currentItems on each call. It runs several times
        // per frame and per event, so hovItem and the pending click indices refer to the same
        // ordering only while filters and items stay unchanged.
        var list = ShopClientData.currentItems

        // Filtro por tipo ou grupo de letras
        if (typeChips.isNotEmpty()) {
            // Quando chips de tipo estão ativos, letras são ignoradas — tipo tem prioridade
            if (selectedTypeKey.isNotEmpty()) {
                list = list.filter { item -> itemTypeCache[item.identifier] == selectedTypeKey }
            }
        } else {
            if (selectedLetterGroup > 0) {
                val s = LETTER_STARTS[selectedLetterGroup]!!
                val e = LETTER_ENDS[selectedLetterGroup]!!
                list = list.filter {
                    val ch = it.name.trimStart().firstOrNull()?.uppercaseChar()
                    ch != null && ch in s..e
                }
            }
        }

        // Filtro por busca de texto
        val q = searchText.trim().lowercase()
        // The query is trimmed and matched case-insensitively as a substring of the name, after
        // the type or letter filter has been applied.
        if (q.isNotEmpty()) list = list.filter { it.name.lowercase().contains(q) }

        return list
    }

    private fun openPopup(item: ShopItemEntry, sell: Boolean) {
        // The popup always starts at quantity 1. Clearing the last purchase result keeps an old
        // message from showing for the new item.
        showPopup = true; popupItem = item; popupQty = 1; sellMode = sell
        ShopClientData.clearPurchaseResult()
    }

    private fun closePopup() {
        // Resetting hovPopupBtn keeps a stale button id from acting before the next draw
        // recomputes it.
        showPopup = false; popupItem = null; popupQty = 1; hovPopupBtn = -1
    }
}
