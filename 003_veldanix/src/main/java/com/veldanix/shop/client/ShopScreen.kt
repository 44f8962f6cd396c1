/*
 * Draws a client-side shop screen on a fixed 664×424 canvas and turns mouse and keyboard input on
 * it into category selection, item filtering, and buy or sell requests sent to the server. On each
 * call method_25394 recomputes the canvas transform, clears the hover fields and draws the header,
 * category list, item grid, footer and, when open, the quantity popup. Input handlers convert raw
 * coordinates with tf.localX and tf.localY into the same canvas space and re-derive hits with
 * geometry that mirrors the drawing code, so layout numbers must change in both places together.
 * Categories, items, balance and purchase results are read from ShopClientData. Selecting a
 * category empties currentItems and sends RequestShopItemsPayload, and onItemsLoaded then rebuilds
 * the type chips from the new list. A short left press on a category, or on an item in a
 * scrollable grid, is resolved on release, so moving more than 3 canvas pixels turns it into a
 * scroll.
 */
package com.veldanix.shop.client

import com.cobblemon.mod.common.api.moves.Moves
import com.veldanix.breed.client.CanvasTransform
import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.shop.common.payloads.RequestPurchasePayload
import com.veldanix.shop.common.payloads.RequestSellPayload
import com.veldanix.shop.common.payloads.RequestShopItemsPayload
import com.veldanix.shop.common.payloads.ShopItemEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Restricted to the client environment; the class draws with the client text renderer field_22793
 * and sends its requests through ClientPlayNetworking.
 */
@Environment(EnvType.CLIENT)
class ShopScreen : class_437(ShopUi.kit("Loja")) {
    // Canvas virtual 664×424, escalado para a janela.
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    override fun method_25421(): Boolean = false

    /** Painel principal. */
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    /** Painel de categorias (esquerda) e painel de itens (direita). */
    private val catX = guiLeft + 15
    private val catY = guiTop + 40
    /**
     * With PANEL_H 380 this gives 283 px, so the column runs from canvas y 74 to 357, which is 17
     * px above the footer row at guiTop + 340.
     */
    private val catH = guiH - 40 - 57          // altura útil até o rodapé

    private val itemX = catX + CAT_W + 8
    /**
     * itemX works out to 12 + 15 + 150 + 8 = 185, so the 452-px item panel spans 185..637 and
     * leaves the same 15-px margin before the main panel's right edge at 652.
     */
    private val itemY = catY
    private val itemW = guiW - 30 - CAT_W - 8  // panel width minus both 15-px margins, the category column and the gap
    private val itemH = catH

    /** Área útil de itens dentro do painel (abaixo do header de busca/chips).
     *  Busca 10..28, chips 34..48 e primeira fileira da grade a partir de 56. */
    private val gridOriginX = itemX + 8
    private val gridOriginY = itemY + 56
    /**
     * 452 − 16 − 10 − 4×6 = 402, and 402 / 5 = 80 px per card (integer division drops any
     * remainder). The extra 10 px keeps the last column, which ends at itemX + 432, clear of the
     * grid scrollbar drawn at itemX + 440.
     */
    private val cardW = (itemW - 16 - 10 - GRID_GAP * (GRID_COLS - 1)) / GRID_COLS
    /**
     * 283 − 56 − 8 = 219 px of visible grid. Rows are 74 px apart, so 11 items (3 rows, 222 px)
     * already exceed it and make the grid scrollable.
     */
    private val gridAvailH = itemH - 56 - 8

    // --- Search bar ---
    private val searchBarX = itemX + 8
    private val searchBarY = itemY + 10
    private val searchBarW = 240
    private val searchBarH = 18
    /**
     * Filters by case-insensitive substring. It is edited only while searchFocused is set, through
     * method_25400 and method_25404, and it is cleared by onItemsLoaded and selectCategory.
     */
    private var searchText = ""
    /**
     * Set by a left click inside the bar. It is cleared by Esc and by any later left click that
     * gets past the close-button and category-panel checks in method_25402.
     */
    private var searchFocused = false

    // --- Type chips ---
    private var typeChips: List<Triple<String, String, Int>> = emptyList()
    private var selectedTypeKey = ""
    /**
     * Index of the first chip drawn after the left arrow; the arrows move it by one.
     */
    private var typeChipScroll = 0

    // --- Items cache with type info ---
    private var itemTypeCache: Map<String, String> = emptyMap()  // identifier → type key

    // --- Letter groups (fallback when no type chips) ---
    private var selectedLetterGroup = 0   // 0 = "Todos"

    /**
     * Itens filtrados: categoria → tipo (chips) ou grupo de letras → busca por texto.
     */
    private fun getFilteredItems(): List<ShopItemEntry> {
        // Filters are applied in order, and each step keeps the order of the previous list. Type
        // chips take precedence: when any chip exists, the letter groups are ignored even if
        // selectedLetterGroup is non-zero.
        var items = ShopClientData.currentItems

        if (typeChips.isNotEmpty()) {
            if (selectedTypeKey.isNotEmpty()) {
                // Items with no entry in itemTypeCache (non-TM/TR items) never match a chosen
                // type.
                items = items.filter { itemTypeCache[it.identifier] == selectedTypeKey }
            }
        } else if (selectedLetterGroup > 0) {
            // The !! cannot fail here, because index 0 is the only null slot and the branch
            // requires selectedLetterGroup > 0.
            val start = LETTER_STARTS[selectedLetterGroup]!!
            val end = LETTER_ENDS[selectedLetterGroup]!!
            // Compares the first non-blank character, uppercased, by character code. "Éter" is
            // therefore excluded from A-E because 'É' sorts after 'Z', and names starting with a
            // digit fall in no group.
            items = items.filter { item ->
                val first = item.name.trimStart().firstOrNull()?.uppercaseChar()
                first != null && first in start..end
            }
        }

        val query = searchText.trim().lowercase()
        if (query.isNotEmpty()) {
            items = items.filter { it.name.lowercase().contains(query) }
        }

        return items
    }

    private var itemScroll = 0f
    /**
     * 68 + 6 = 74 px from the top of one grid row to the next.
     */
    private fun gridRowH(): Int = CARD_H + GRID_GAP

    // --- Estado de interação ---
    private var dragScrollbar = false
    private var dragOffset = 0f
    private var showPopup = false
    private var popupItem: ShopItemEntry? = null
    private var popupQty = 1
    private var sellMode = false
    private var hovCat = -1
    private var hovItem = -1
    private var hovClose = false
    private var hovPopupBtn = -1  // 0=confirm,1=cancel,2=qty-64,3=qty-1,4=qty+1,5=qty+64

    /** Chip/grupo sob o mouse: índice de chip ou código sentinela. */
    private var hovChipIdx = Int.MIN_VALUE   // chip real sob o mouse
    /**
     * Letter-group index under the mouse, or -1; set only while the letter groups are drawn.
     */
    private var hovLetterGrp = -1

    /** Índice da categoria no topo da faixa visível (memória da rolagem). */
    private var catScroll = 0

    /**
     * Category rows start 24 px below catY and repeat every 26 px (a 22-px button plus a 4-px
     * gap). (283 − 24 − 6) / 26 = 9 rows, and maxOf keeps at least one.
     */
    private fun visibleCategoryCount(): Int = maxOf(1, ((catH - 24 - 6) / 26))

    /**
     * For example, 12 categories with 9 visible allow catScroll to range over 0..3.
     */
    private fun maxCategoryScroll(): Int =
        maxOf(0, ShopClientData.categories.size - visibleCategoryCount())

    /**
     * Computes the transform from field_22789 and field_22790 before the first draw; method_25394
     * recomputes it on every call, so the two stay in step if those values change.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)
    }

    /**
     * Reads ShopClientData.currentItems through buildTypeChips, so the new list must already be
     * stored. It resets every item filter and the grid scroll, but leaves catScroll and the
     * selected category unchanged.
     */
    fun onItemsLoaded() {
        buildTypeChips()
        selectedTypeKey = ""
        selectedLetterGroup = 0
        typeChipScroll = 0
        searchText = ""
        itemScroll = 0f
    }

    /** Monta o cache item → tipo e os chips de tipo (primeiro "Todos"). */
    private fun buildTypeChips() {
        // Maps item identifier to lowercase type key, one entry for each TM/TR item whose move
        // resolves.
        val cache = mutableMapOf<String, String>()
        // Maps type key to display label, filled only from the first item seen with that key.
        val typeSet = mutableMapOf<String, String>()
        for (item in ShopClientData.currentItems) {
            val typeKey = resolveTypeKey(item) ?: continue
            cache[item.identifier] = typeKey
            if (!typeSet.containsKey(typeKey)) {
                val moveName = moveNameFromIdentifier(item) ?: continue
                // Falls back to the raw key as the label (for example "fire") when no display name
                // is found.
                val label = Moves.getByName(moveName)?.elementalType?.displayName?.string ?: typeKey
                typeSet[typeKey] = label
            }
        }
        itemTypeCache = cache
        // With no typed items at all, the chip row is empty, and drawItemPanel and
        // getFilteredItems switch to letter groups.
        if (typeSet.isEmpty()) {
            typeChips = emptyList()
            return
        }
        // Entries are ordered by ShopScreenBuildTypeChipsInlinedSortedByClosure before being
        // turned into chips.
        val sorted = typeSet.entries.sortedWith(ShopScreenBuildTypeChipsInlinedSortedByClosure())
        typeChips = buildList<Triple<String, String, Int>> {
            add(Triple("", "Todos", ShopUi.TEXT_MUTED))
            for ((key, label) in sorted) {
                add(Triple(key, label, TYPE_COLOR[key] ?: 0xFF888888.toInt()))
            }
        }
    }

    /** Nome do golpe a partir do id do item TM/TR; null para outros itens. */
    private fun moveNameFromIdentifier(item: ShopItemEntry): String? {
        // Builds the id string of the display stack's item from class_7923.field_41178. For
        // "simpletms:tr_thunderbolt" the result is "thunderbolt", and any other namespace or
        // prefix gives null.
        val id = class_7923.field_41178.method_10221(item.displayStack.method_7909()).toString()
        return when {
            id.startsWith("simpletms:tm_") -> id.removePrefix("simpletms:tm_")
            id.startsWith("simpletms:tr_") -> id.removePrefix("simpletms:tr_")
            else -> null
        }
    }

    /**
     * Returns the move's elemental type name in lowercase, the same form as the TYPE_COLOR keys.
     * It returns null for non-TM/TR items and for unknown moves; "hiddenpower" is fixed to
     * "normal" without a lookup.
     */
    private fun resolveTypeKey(item: ShopItemEntry): String? {
        val moveName = moveNameFromIdentifier(item) ?: return null
        if (moveName == "hiddenpower") return "normal"
        return Moves.getByName(moveName)?.elementalType?.name?.lowercase()
    }

    /**
     * Overridden with an empty body, so the explicit call in method_25394 draws nothing behind the
     * panel.
     */
    override fun method_25420(ctx: net.minecraft.class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(ctx: net.minecraft.class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        // All hover tests below compare these canvas-space coordinates against canvas-space
        // constants.
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // The hover fields are cleared here and set again by the draw methods for whatever lies
        // under the mouse in this pass.
        hovCat = -1; hovItem = -1; hovClose = false
        hovPopupBtn = -1; hovChipIdx = Int.MIN_VALUE; hovLetterGrp = -1
        method_25420(ctx, mouseX, mouseY, delta)
        // The superclass drawing runs before tf.begin, outside the canvas transform; everything up
        // to tf.end is drawn in canvas coordinates.
        super.method_25394(ctx, mouseX, mouseY, delta)
        tf.begin(ctx)

        ShopUi.drawMainPanel(ctx, guiLeft, guiTop, guiW, guiH)
        ShopUi.drawDecos(ctx, guiLeft, guiTop, guiW)
        ShopUi.drawPlaca(ctx, field_22793, "LOJA", guiLeft + guiW / 2, guiTop - 7)
        drawHeader(ctx)
        drawCategoryPanel(ctx, mx, my)
        drawItemPanel(ctx, mx, my)
        drawFooter(ctx, mx, my)
        // The popup is drawn last so its overlay and panel cover everything drawn before it.
        if (showPopup) drawPopup(ctx, mx, my)

        tf.end(ctx)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Cabeçalho: título à esquerda; ÚNICO chip de saldo à direita (no gold).
    // ─────────────────────────────────────────────────────────────────────────

    private fun drawHeader(ctx: net.minecraft.class_332) {
        val tr = field_22793
        ShopUi.drawTexto(ctx, tr, "MERCADO DE ITENS", guiLeft + 15, guiTop + 22, ShopUi.TEXT_DIM)

        // Saldo único na cor DOURADA.
        val balStr = fmt(ShopClientData.balance) + " $"
        // The chip is at least 80 px wide; for a balance string 70 px wide it becomes 86 px, and
        // chipX moves left so the right margin stays 15 px.
        val chipW = maxOf(80, ShopUi.larguraTexto(tr, balStr) + 16)
        val chipX = guiLeft + guiW - 15 - chipW
        ShopUi.drawCard(ctx, chipX, guiTop + 16, chipW, 16, false, ShopUi.DOURADO)
        ShopUi.drawTextoCentrado(ctx, tr, balStr, chipX + chipW / 2, guiTop + 21, ShopUi.DOURADO)
    }

    /** Remove os códigos de formatação § + caractere. */
    private fun String.semCodigos(): String = replace(Regex("§."), "")

    // ─────────────────────────────────────────────────────────────────────────
    // Categorias: painel palco com botões roláveis.
    // ─────────────────────────────────────────────────────────────────────────

    private fun drawCategoryPanel(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        ShopUi.drawCardPalco(ctx, catX, catY, CAT_W, catH, false, ShopUi.VERDE)
        ShopUi.drawTexto(ctx, tr, "CATEGORIAS", catX + 10, catY + 10, ShopUi.VERDE_CLARO)

        val cats = ShopClientData.categories
        val visible = visibleCategoryCount()
        val start = catScroll
        // end is clamped to the list size, so the last page may show fewer than visible rows.
        val end = minOf(cats.size, start + visible)
        tf.scissor(ctx, catX + 1, catY + 20, catX + CAT_W - 1, catY + catH - 1)
        for (i in start until end) {
            // Row position relative to the top of the visible range: with catScroll 3, category 5
            // is drawn at catY + 24 + 2×26.
            val by = catY + 24 + (i - start) * 26
            val cat = cats[i]
            val hov = mx in (catX + 8) until (catX + CAT_W - 8) && my in by until (by + 22)
            val sel = cat.id == ShopClientData.selectedCategoryId
            // hovCat holds the absolute list index, not the row position.
            if (hov) hovCat = i
            ShopUi.drawCard(ctx, catX + 8, by, CAT_W - 16, 22, hov || sel, if (sel) ShopUi.VERDE else null)
            ShopUi.drawTexto(ctx, tr, ShopUi.truncateKit(tr, cat.name.semCodigos(), CAT_W - 32),
                catX + 16, by + 7, if (sel) ShopUi.VERDE_CLARO else if (hov) ShopUi.TEXT_PRIMARY else ShopUi.TEXT_DIM)
        }
        ctx.method_44380()

        val maxScroll = maxCategoryScroll()
        if (maxScroll > 0) {
            // Thumb size is visible/size and position is catScroll/maxScroll. With 9 of 12 visible
            // and catScroll 3, the thumb covers 75% of the track and sits at the bottom.
            ShopUi.drawScrollbar(ctx, catX + CAT_W - 7, catY + 24, catH - 32,
                visible / cats.size.toFloat(), catScroll / maxScroll.toFloat())
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Painel de itens: busca, filtros e grade.
    // ─────────────────────────────────────────────────────────────────────────

    private fun drawItemPanel(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        ShopUi.drawCardPalco(ctx, itemX, itemY, itemW, itemH, false, ShopUi.DOURADO)

        drawSearchBar(ctx)

        // Chips de filtro (tipos) — scroll horizontal; senão, grupos de letras por pontas.
        if (typeChips.isNotEmpty()) drawTypeChips(ctx, mx, my) else drawLetterGroups(ctx, mx, my)

        // While the popup is open, the grid and tooltip are not drawn; the search bar and chips
        // still are, under the overlay.
        if (showPopup) return

        val items = getFilteredItems()
        if (items.isEmpty()) {
            // An empty list with no category selected prompts for a choice. An empty list with a
            // selected category is the state left by selectCategory until items arrive. Otherwise
            // the filters removed everything.
            val msg = when {
                ShopClientData.currentItems.isEmpty() && ShopClientData.selectedCategoryId.isEmpty() -> "Selecione uma categoria"
                ShopClientData.currentItems.isEmpty() -> "Carregando..."
                else -> "Nenhum item encontrado"
            }
            ShopUi.drawTextoCentrado(ctx, tr, msg,
                itemX + itemW / 2, gridOriginY + gridAvailH / 2 - 4, ShopUi.TEXT_DIM)
            return
        }

        tf.scissor(ctx, itemX + 1, gridOriginY, itemX + itemW - 1, itemY + itemH - 1)
        // Scroll is truncated to whole pixels, the same way itemIndexAt truncates it for hit
        // tests.
        val scrollPx = itemScroll.toInt()
        items.forEachIndexed { i, item ->
            val col = i % GRID_COLS
            val row = i / GRID_COLS
            val cx = gridOriginX + col * (cardW + GRID_GAP)
            val cy = gridOriginY + row * gridRowH() - scrollPx
            // Skips cards entirely above or below the visible band; partly visible cards are drawn
            // and clipped by the scissor.
            if (cy + CARD_H < gridOriginY || cy > gridOriginY + gridAvailH) return@forEachIndexed
            // Limits the hover area to the visible part of the card, so the hidden top of a card
            // scrolled under the chip row does not count.
            val hov = !showPopup && mx in cx until (cx + cardW) && my < minOf(cy + CARD_H, gridOriginY + gridAvailH) && my >= maxOf(cy, gridOriginY)
            if (hov) hovItem = i
            drawItemCard(ctx, cx, cy, item, hov)
        }
        ctx.method_44380()

        val maxS = maxScroll(items)
        if (maxS > 0f) {
            // Thumb ratio is visible height over total height. With 222 px total, 219/222 ≈ 0.99,
            // and itemScroll/maxS places it.
            ShopUi.drawScrollbar(ctx, itemX + itemW - 12, gridOriginY, gridAvailH,
                gridAvailH / totalGridH(items).toFloat(), itemScroll / maxS)
        }

        // Tooltip customizado VINDO POR ÚLTIMO
        if (hovItem in items.indices) drawItemTooltip(ctx, mx, my, items[hovItem])
    }

    /** Barra de pesquisa: lupa à esquerda, placeholder ou texto + cursor. */
    private fun drawSearchBar(ctx: net.minecraft.class_332) {
        val tr = field_22793
        ShopUi.drawCard(ctx, searchBarX, searchBarY, searchBarW, searchBarH, searchFocused)

        // Lupa à esquerda
        ShopUi.drawLupa(ctx, searchBarX + 6, searchBarY + 6)

        // The placeholder appears only when the bar is both empty and unfocused; a focused empty
        // bar shows just the cursor.
        val display = if (searchText.isEmpty() && !searchFocused) "Pesquisar..." else searchText
        val textColor = when {
            searchText.isEmpty() && !searchFocused -> ShopUi.TEXT_MUTED
            else -> ShopUi.TEXT_PRIMARY
        }
        val shown = ShopUi.truncateKit(tr, display, searchBarW - 26)
        ShopUi.drawTexto(ctx, tr, shown, searchBarX + 18, searchBarY + 6, textColor)

        // The cursor is on for 500 ms and off for 500 ms of every second of wall-clock time.
        if (searchFocused && System.currentTimeMillis() % 1000 < 500) {
            val cx = searchBarX + 20 + ShopUi.larguraTexto(tr, shown)
            // Both edges of the cursor are clamped so it stays inside the bar even when the text
            // fills it.
            ctx.method_25294(cx.coerceAtMost(searchBarX + searchBarW - 5), searchBarY + 4,
                (cx + 2).coerceAtMost(searchBarX + searchBarW - 3), searchBarY + searchBarH - 4,
                ShopUi.TEXT_PRIMARY)
        }
    }

    /** Largura necessária de um chip (texto + 6 padding de cada lado). */
    private fun chipWidth(label: String): Int {
        val tr = field_22793
        return ShopUi.larguraTexto(tr, label) + 12
    }

    /** Chips de tipo com scroll horizontal e setas. */
    private fun drawTypeChips(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        val chipY = itemY + 34
        val innerX = itemX + 8
        val innerR = itemX + itemW - 8
        val chipH = 14
        val arrowW = 10
        val arrowRX = innerR - arrowW
        // The first chip starts 2 px after the 10-px left arrow, and chips must end 2 px before
        // the right arrow at innerR − 10.
        var x = innerX + arrowW + 2

        // Seta esquerda
        val canPrev = typeChipScroll > 0
        val arrowLHov = mx in innerX until (innerX + arrowW) && my in chipY until (chipY + chipH)
        // -100 and -101 are the same sentinels chipHitAt returns for the left and right arrows.
        if (arrowLHov) hovChipIdx = -100
        ShopUi.drawTexto(ctx, tr, "<", innerX + 1, chipY + 4, if (!canPrev) ShopUi.TEXT_MUTED else if (arrowLHov) ShopUi.TEXT_PRIMARY else ShopUi.TEXT_SECONDARY)

        // Chips (do scroll até caber na área)
        var i = typeChipScroll
        while (i < typeChips.size) {
            val (key, label, baseColor) = typeChips[i]
            val cw = chipWidth(label)
            // Stops at the first chip that does not fit, even if later chips are narrower. i is
            // left at the first hidden chip, which canNext uses.
            if (x + cw > arrowRX - 2) break
            val selected = key == selectedTypeKey
            val hov = mx in x until (x + cw) && my in chipY until (chipY + chipH)
            if (hov) hovChipIdx = i
            ShopUi.drawCard(ctx, x, chipY, cw, chipH, selected, baseColor)
            ShopUi.drawTextoCentrado(ctx, tr, label, x + cw / 2, chipY + 4, if (selected || hov) ShopUi.lighten(baseColor, 40) else baseColor)
            x += cw + 4
            i++
        }

        // Seta direita
        val canNext = i < typeChips.size
        val arrowRHov = mx in arrowRX until (arrowRX + arrowW) && my in chipY until (chipY + chipH)
        if (arrowRHov) hovChipIdx = -101
        ShopUi.drawTexto(ctx, tr, ">", arrowRX + 1, chipY + 4, if (!canNext) ShopUi.TEXT_MUTED else if (arrowRHov) ShopUi.TEXT_PRIMARY else ShopUi.TEXT_SECONDARY)
    }

    /** Grupos de letras (fallback para itens sem tipo) — partilham largura na faixa. */
    private fun drawLetterGroups(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        val groupY = itemY + 34
        val totalW = itemW - 16
        // (452 − 16 − 5×4) / 6 = 69 px per button, with six buttons in the row.
        val btnW = (totalW - (LETTER_GROUPS.size - 1) * 4) / LETTER_GROUPS.size
        LETTER_GROUPS.forEachIndexed { i, label ->
            val bx = itemX + 8 + i * (btnW + 4)
            val hov = mx in bx until (bx + btnW) && my in groupY until (groupY + 14)
            val sel = i == selectedLetterGroup
            if (hov) hovLetterGrp = i
            ShopUi.drawCard(ctx, bx, groupY, btnW, 14, sel, if (sel) ShopUi.VERDE else null)
            ShopUi.drawTextoCentrado(ctx, tr, label, bx + btnW / 2, groupY + 4,
                if (sel) ShopUi.VERDE_CLARO else if (hov) ShopUi.TEXT_PRIMARY else ShopUi.TEXT_DIM)
        }
    }

    /**
     * Card de item: 68px de altura, borda na cor do tipo (dourada quando desconhecido);
     * ícone, nome, linha DIVISOR e preço de compra.
     */
    private fun drawItemCard(ctx: net.minecraft.class_332, x: Int, y: Int, item: ShopItemEntry, hov: Boolean) {
        val tr = field_22793
        val typeKey = itemTypeCache[item.identifier]
        val typeColor = typeKey?.let { TYPE_COLOR[it] }
        // Items without a type, or whose key is missing from TYPE_COLOR, get a gold border.
        val border = typeColor ?: ShopUi.DOURADO
        ShopUi.drawCard(ctx, x, y, cardW, CARD_H, hov, border)

        // Ícone 16×16px
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 100f)
        ctx.method_51427(item.displayStack, x + (cardW - 16) / 2, y + 8)
        ctx.method_51448().method_22909()

        // Nunca fazer wrap: reticências se necessário
        ShopUi.drawTextoCentrado(ctx, tr, ShopUi.truncateKit(tr, item.name, cardW - 8),
            x + cardW / 2, y + 30, ShopUi.TEXT_PRIMARY)

        // Linha DIVISOR sutil
        ctx.method_25294(x + 6, y + 42, x + cardW - 6, y + 43, ShopUi.DIVISOR)

        // Preço de compra em dourado
        ShopUi.drawTextoCentrado(ctx, tr, "${fmt(item.buyPrice)} $",
            x + cardW / 2, y + 50, ShopUi.DOURADO)

        // Marcador VERDE SOMENTE se o item pode ser vendido.
        if (item.sellPrice > 0) ctx.method_25294(x + cardW - 9, y + 7, x + cardW - 6, y + 10, ShopUi.VERDE)
    }

    private fun totalGridH(items: List<ShopItemEntry>): Int {
        // Ceiling division: 11 items give (11 + 4) / 5 = 3 rows, so 3 × 74 = 222 px.
        val rows = (items.size + GRID_COLS - 1) / GRID_COLS
        return rows * gridRowH()
    }

    /**
     * Never negative. With 222 px of rows and 219 visible, the grid can scroll 3 px.
     */
    private fun maxScroll(items: List<ShopItemEntry>): Float =
        maxOf(0f, (totalGridH(items) - gridAvailH).toFloat())

    /** Tooltip customizado: nome, tipo, preços e dicas de clique. */
    private fun drawItemTooltip(ctx: net.minecraft.class_332, mx: Int, my: Int, item: ShopItemEntry) {
        val tr = field_22793
        val lines = mutableListOf<Pair<String, Int>>()
        lines.add(item.name to ShopUi.TEXT_PRIMARY)
        val typeKey = itemTypeCache[item.identifier]
        if (typeKey != null) {
            // Takes the label and colour from the chip list, so the tooltip shows exactly the
            // chip's text.
            val typeChip = typeChips.firstOrNull { it.first == typeKey }
            if (typeChip != null) lines.add(typeChip.second to typeChip.third)
        }
        // Empty entries are spacer rows: they are counted in the height but skipped when drawing,
        // so their colour is never used.
        lines.add("" to 0)
        lines.add("Comprar: ${fmt(item.buyPrice)} $" to ShopUi.DOURADO)
        if (item.sellPrice > 0)
            lines.add("Vender: ${fmt(item.sellPrice)} $" to ShopUi.VERDE)
        else
            lines.add("Não vendável" to ShopUi.TEXT_DIM)
        lines.add("" to 0)
        lines.add("Clique esquerdo: comprar" to ShopUi.TEXT_DIM)
        if (item.sellPrice > 0)
            lines.add("Clique direito: vender" to ShopUi.TEXT_DIM)

        // Width is the widest line plus 20 px, and height is 12 px per line plus 12; for example,
        // 9 lines give 120 px.
        val tw = lines.maxOf { ShopUi.larguraTexto(tr, it.first) } + 20
        val th = lines.size * 12 + 12
        // Keeps the tooltip 6 px inside the canvas. coerceAtLeast runs last, so the left edge wins
        // if the tooltip is wider than the canvas.
        val tx = (mx + 10).coerceAtMost(CANVAS_W - tw - 6).coerceAtLeast(6)
        // Placed above the cursor, and pushed down to y 6 when there is no room.
        val ty = (my - th - 6).coerceAtLeast(6)

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 700f)
        ShopUi.drawTooltipPanel(ctx, tx, ty, tw, th)
        var ly = ty + 8
        for ((text, color) in lines) {
            if (text.isNotEmpty()) ShopUi.drawTexto(ctx, tr, text, tx + 10, ly, color)
            ly += 12
        }
        ctx.method_51448().method_22909()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Popup de compra/venda — mesma linguagem visual.
    // ─────────────────────────────────────────────────────────────────────────

    private fun drawPopup(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        // With no popup item, nothing is drawn even if showPopup is set.
        val item = popupItem ?: return
        val pw = 250
        val ph = 176
        // px = 12 + (640 − 250)/2 = 207 and py = 34 + (380 − 176)/2 = 136. handlePopupClick
        // recomputes these same values, so both must change together.
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        val accent = if (sellMode) ShopUi.VERMELHO else ShopUi.VERDE

        // Overlay
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)
        // The translucent overlay covers only the main panel area, not the whole canvas.
        ctx.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH, ShopUi.c(0, 0, 0, 150))

        ShopUi.drawCardPalco(ctx, px, py, pw, ph, false, accent)

        // Título + nome do item
        val actionTitle = (if (sellMode) "Vender " else "Comprar ") + item.name
        ShopUi.drawTextoCentrado(ctx, tr, ShopUi.truncateKit(tr, actionTitle, pw - 20),
            px + pw / 2, py + 12, if (sellMode) ShopUi.VERMELHO else ShopUi.VERDE_CLARO)

        // Ícone do item ampliado (2×)
        ctx.method_51448().method_22903()
        // The icon is scaled 2×, so it is 32 px wide; subtracting 16 from the centre centres it.
        ctx.method_51448().method_46416((px + pw / 2 - 16).toFloat(), (py + 28).toFloat(), 50f)
        ctx.method_51448().method_22905(2f, 2f, 1f)
        ctx.method_51427(item.displayStack, 0, 0)
        ctx.method_51448().method_22909()

        // Preço unitário
        val unitPrice = if (sellMode) item.sellPrice else item.buyPrice
        ShopUi.drawTextoCentrado(ctx, tr, "Unitário: ${fmt(unitPrice)} $", px + pw / 2, py + 64, ShopUi.TEXT_DIM)

        // Quantidade com botões
        val qy = py + 80
        val btnW = intArrayOf(34, 26, 40, 26, 34)  // -64, -1, qty display, +1, +64
        // 160 px of boxes plus four 6-px gaps gives 184 px, so the first button starts 33 px
        // inside the popup.
        val totalW = btnW.sum() + 6 * 4  // 4 gaps
        var bx = px + (pw - totalW) / 2
        hovPopupBtn = -1

        // The codes follow the mapping noted on hovPopupBtn: 2 to 5 are the four quantity buttons,
        // left to right.
        if (drawQtyBtn(ctx, bx, qy, btnW[0], "-64", ShopUi.VERMELHO, mx, my)) hovPopupBtn = 2
        bx += btnW[0] + 6
        if (drawQtyBtn(ctx, bx, qy, btnW[1], "-1", ShopUi.VERMELHO, mx, my)) hovPopupBtn = 3
        bx += btnW[1] + 6

        // Quantidade central
        ShopUi.drawCard(ctx, bx, qy, btnW[2], 18)
        ShopUi.drawTextoCentrado(ctx, tr, popupQty.toString(), bx + btnW[2] / 2, qy + 6, ShopUi.TEXT_PRIMARY)
        bx += btnW[2] + 6

        if (drawQtyBtn(ctx, bx, qy, btnW[3], "+1", ShopUi.VERDE, mx, my)) hovPopupBtn = 4
        bx += btnW[3] + 6
        if (drawQtyBtn(ctx, bx, qy, btnW[4], "+64", ShopUi.VERDE, mx, my)) hovPopupBtn = 5

        // Total = unitPrice × quantidade
        val totalCost = unitPrice * popupQty
        ShopUi.drawTextoCentrado(ctx, tr, "Total: ${fmt(totalCost)} $", px + pw / 2, py + 110, ShopUi.DOURADO)

        // Mensagem de resultado (compra/venda)
        if (ShopClientData.lastPurchaseSuccess != null) {
            // A result stays visible for 3 s after lastPurchaseResultTime, and the first draw
            // after that clears it.
            val elapsed = System.currentTimeMillis() - ShopClientData.lastPurchaseResultTime
            if (elapsed < 3000) {
                val col = if (ShopClientData.lastPurchaseSuccess == true) ShopUi.VERDE else ShopUi.VERMELHO
                ShopUi.drawTextoCentrado(ctx, tr, ShopUi.truncateKit(tr, ShopClientData.lastPurchaseMessage, pw - 20), px + pw / 2, py + 126, col)
            } else {
                ShopClientData.clearPurchaseResult()
            }
        }

        // Botões de ação
        val btnBarY = py + ph - 32
        val leftBtnX = px + 12
        // The right button starts at px + 130, matching the px + pw − 120 bound used by
        // handlePopupClick.
        val rightBtnX = px + pw - 12 - 108

        val actLabel = if (sellMode) "Vender" else "Comprar"
        val actColor = if (sellMode) ShopUi.VERMELHO else ShopUi.VERDE
        val hovLeft = ShopUi.drawActionButton(ctx, tr, leftBtnX, btnBarY, 108, 20, actLabel, mx, my, actColor)
        val hovRight = ShopUi.drawActionButton(ctx, tr, rightBtnX, btnBarY, 108, 20, "Cancelar", mx, my, ShopUi.TEXT_DIM)
        if (hovLeft) hovPopupBtn = 0
        if (hovRight) hovPopupBtn = 1

        ctx.method_51448().method_22909()
    }

    /** Botão de quantidade do popup (18px de altura); retorna se está sob o mouse. */
    private fun drawQtyBtn(ctx: net.minecraft.class_332, x: Int, y: Int, w: Int, label: String, accent: Int, mx: Int, my: Int): Boolean =
        ShopUi.drawActionButton(ctx, field_22793, x, y, w, 18, label, mx, my, accent)

    /**
     * Rodapé: categoria ativa, botão Fechar e CONTADOR
     * "N/N ITENS" à direita.
     */
    private fun drawFooter(ctx: net.minecraft.class_332, mx: Int, my: Int) {
        val tr = field_22793
        // Footer row at canvas y 374. The close button spans x 290..374 and y 374..394, and
        // method_25402 tests the same rectangle.
        val footerY = guiTop + 340

        val selCat = ShopClientData.categories.find { it.id == ShopClientData.selectedCategoryId }
        val catLabel = selCat?.name ?: "Nenhuma"
        ShopUi.drawTexto(ctx, tr, ShopUi.truncateKit(tr, "Categoria: ${catLabel.semCodigos()}", 220),
            guiLeft + 15, footerY + 6, ShopUi.TEXT_DIM)

        val closeW = 84
        val closeX = guiLeft + (guiW - closeW) / 2
        hovClose = ShopUi.drawActionButton(ctx, tr, closeX, footerY, closeW, 20, "Fechar", mx, my, ShopUi.TEXT_DIM)

        // Contador "N/N ITENS" à direita
        val totalItems = ShopClientData.currentItems.size
        val filteredCount = getFilteredItems().size
        if (totalItems > 0) {
            // Shows "7/20 ITENS" while filters hide items and "20 ITENS" otherwise; nothing is
            // shown for an empty category.
            val countStr = if (filteredCount < totalItems) "$filteredCount/$totalItems ITENS" else "$totalItems ITENS"
            val countX = guiLeft + guiW - 15 - ShopUi.larguraTexto(tr, countStr)
            ShopUi.drawTexto(ctx, tr, countStr, countX, footerY + 6, ShopUi.TEXT_DIM)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Interações
    // ─────────────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = tf.localX(mouseX).toInt(); val my = tf.localY(mouseY).toInt()

        // Clique direito no card do item: abre popup em modo VENDA
        if (button == 1 && !showPopup) {
            val itemIdx = itemIndexAt(mx, my)
            val filtered = getFilteredItems()
            if (itemIdx in filtered.indices && filtered[itemIdx].sellPrice > 0) {
                openPopup(filtered[itemIdx], sell = true)
                ShopUi.playClick()
            }
            return true
        }

        // Other non-left buttons go to the superclass, as do right clicks made while the popup is
        // open.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // Popup tem prioridade total
        if (showPopup) return handlePopupClick(mx, my)

        // Fechar
        val closeW = 84; val closeX = guiLeft + (guiW - closeW) / 2
        if (mx in closeX until (closeX + closeW) && my in (guiTop + 340) until (guiTop + 360)) {
            ShopUi.playClick(); method_25419(); return true
        }

        // Categorias: arrastar rola; clique curto seleciona no mouseReleased
        if (isInCategoryPanel(mx, my)) {
            dragCategory = true
            categoryDragMoved = false
            categoryDragStartY = tf.localY(mouseY)
            categoryDragRemainder = 0.0
            pendingCategoryClick = categoryIndexAt(my)
            return true
        }

        // Search bar (click to focus/unfocus)
        val searchHit = mx in searchBarX until (searchBarX + searchBarW) && my in searchBarY until (searchBarY + searchBarH)
        if (searchHit) { searchFocused = true; return true }
        // Clicks handled above (close button, category panel) return before this line, so they
        // leave the search focus unchanged.
        searchFocused = false

        // Chips de tipo: scroll horizontal por hit de seta, senão seleciona o tipo
        val chipHit = chipHitAt(mx, my)
        if (chipHit == -100 && typeChipScroll > 0) {
            typeChipScroll--; ShopUi.playClick()
            return true
        }
        // The right arrow can advance only up to the last chip index.
        if (chipHit == -101 && typeChipScroll < typeChips.size - 1) {
            typeChipScroll++; ShopUi.playClick()
            return true
        }
        // Clicking the already selected chip consumes the click without sound or reset.
        if (chipHit >= 0 && chipHit < typeChips.size) {
            val chipKey = typeChips[chipHit].first
            if (chipKey != selectedTypeKey) {
                selectedTypeKey = chipKey
                itemScroll = 0f
                ShopUi.playClick()
            }
            return true
        }

        // Grupos de letras (fallback para itens sem tipo)
        val groupIdx = letterGroupAt(mx, my)
        // A click on the already selected group is not consumed here and falls through to the grid
        // checks.
        if (groupIdx >= 0 && groupIdx != selectedLetterGroup) {
            selectedLetterGroup = groupIdx
            itemScroll = 0f
            ShopUi.playClick()
            return true
        }

        // Itens (clique curto abre compra no mouseReleased; drag rola a grade)
        val filtered = getFilteredItems()
        // Only a scrollable grid defers the click to release; a grid that fits opens the buy popup
        // immediately on press, below.
        if (isInItemGrid(mx, my) && maxScroll(filtered) > 0f) {
            dragItems = true
            itemDragMoved = false
            itemDragStartY = tf.localY(mouseY)
            pendingItemClick = itemIndexAt(mx, my)
            return true
        }

        val itemIdx = itemIndexAt(mx, my)
        if (itemIdx >= 0) {
            if (itemIdx < filtered.size) {
                openPopup(filtered[itemIdx], sell = false)
                ShopUi.playClick()
            }
            return true
        }

        // Scrollbar da grade: faixa de 4px
        val sbX = itemX + itemW - 12
        // The 4-px strip at itemX + 440 lies outside isInItemGrid, which ends at itemX + 432, so
        // the drag branch above never takes it.
        if (maxScroll(filtered) > 0f && mx in sbX until (sbX + 4) && my in gridOriginY until (gridOriginY + gridAvailH)) {
            dragScrollbar = true
            // The thumb is at least 18 px tall; with 222 px total it is 219×219/222 ≈ 216 px.
            val thumbH = maxOf(18, (gridAvailH * gridAvailH / totalGridH(filtered).toFloat()).toInt())
            val thumbY = gridOriginY + (itemScroll / maxScroll(filtered) * (gridAvailH - thumbH)).toInt()
            // Pressing on the thumb keeps the grab point; pressing elsewhere on the track centres
            // the thumb under the mouse.
            dragOffset = if (my in thumbY until (thumbY + thumbH)) (my - thumbY).toFloat() else thumbH / 2f
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    private fun handlePopupClick(mx: Int, my: Int): Boolean {
        val pw = 250; val ph = 176
        val px = guiLeft + (guiW - pw) / 2
        val py = guiTop + (guiH - ph) / 2
        val qy = py + 80

        // Clicar nos botões de quantidade
        if (my in qy until (qy + 18)) {
            val btnW = intArrayOf(34, 26, 40, 26, 34)
            val totalW = btnW.sum() + 6 * 4
            var bx = px + (pw - totalW) / 2
            // Each button skips past the ones before it, and the +1 step also skips the 40-px
            // quantity box. The quantity never drops below 1: −64 from 10 gives 1.
            if (mx in bx until (bx + btnW[0])) { ShopUi.playClick(); popupQty = maxOf(1, popupQty - 64); return true }; bx += btnW[0] + 6
            if (mx in bx until (bx + btnW[1])) { ShopUi.playClick(); popupQty = maxOf(1, popupQty - 1); return true }; bx += btnW[1] + 6 + btnW[2] + 6
            if (mx in bx until (bx + btnW[3])) { ShopUi.playClick(); popupQty += 1; return true }; bx += btnW[3] + 6
            if (mx in bx until (bx + btnW[4])) { ShopUi.playClick(); popupQty += 64; return true }
        }

        val btnBarY = py + ph - 32

        // Confirmar (esquerda): compra ou venda; Cancelar (direita)
        if (my in btnBarY until (btnBarY + 20)) {
            // Sends the request with the current quantity and leaves the popup open; the outcome
            // appears through ShopClientData.lastPurchaseSuccess and lastPurchaseMessage.
            if (mx in (px + 12) until (px + 120)) {
                ShopUi.playClick()
                val item = popupItem ?: return true
                if (sellMode) {
                    ClientPlayNetworking.send(RequestSellPayload(item.identifier, popupQty))
                } else {
                    ClientPlayNetworking.send(RequestPurchasePayload(item.identifier, popupQty))
                }
                return true
            }
            if (mx in (px + pw - 120) until (px + pw - 12)) {
                ShopUi.playClick(); closePopup(); return true
            }
        }

        // Clique fora do popup fecha
        if (mx < px || mx > px + pw || my < py || my > py + ph) closePopup()
        return true
    }

    // Drags da lista de categorias e da grade de itens.
    private var dragCategory = false
    private var categoryDragStartY = 0.0
    private var categoryDragRemainder = 0.0
    private var categoryDragMoved = false
    private var pendingCategoryClick = -1
    private var dragItems = false
    private var itemDragStartY = 0.0
    private var itemDragMoved = false
    private var pendingItemClick = -1

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && dragCategory) {
            val clickedIdx = pendingCategoryClick
            // Selects only when the pointer did not move past 3 px and was released over the same
            // row it was pressed on.
            val selectIt = !categoryDragMoved &&
                clickedIdx >= 0 &&
                clickedIdx == categoryIndexAt(tf.localY(mouseY).toInt())
            // Drag state is cleared before selectCategory runs, so selection sees no leftover
            // drag.
            dragCategory = false
            categoryDragMoved = false
            pendingCategoryClick = -1
            categoryDragRemainder = 0.0
            if (selectIt) selectCategory(clickedIdx)
            return true
        }
        if (button == 0 && dragItems) {
            val clickedIdx = pendingItemClick
            // Same rule as for categories: no movement and the same card under the release point.
            val clicked = if (!itemDragMoved && clickedIdx >= 0 &&
                clickedIdx == itemIndexAt(tf.localX(mouseX).toInt(), tf.localY(mouseY).toInt()))
                getFilteredItems().getOrNull(clickedIdx) else null
            dragItems = false
            itemDragMoved = false
            pendingItemClick = -1
            if (clicked != null) {
                openPopup(clicked, sell = false)
                ShopUi.playClick()
            }
            return true
        }
        // Reached only when neither drag above was active, so this is where a scrollbar drag ends.
        dragScrollbar = false
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        dX: Double,
        dY: Double,
    ): Boolean {
        if (button == 0 && dragItems) {
            // Movement is measured from the press point, so moving more than 3 px and back still
            // counts as a drag. Scroll moves opposite to dY, so content follows the pointer.
            if (kotlin.math.abs(tf.localY(mouseY) - itemDragStartY) > 3.0) itemDragMoved = true
            itemScroll = (itemScroll - (dY / tf.scale).toFloat()).coerceIn(0f, maxScroll(getFilteredItems()))
            return true
        }
        if (button == 0 && dragCategory) {
            if (kotlin.math.abs(tf.localY(mouseY) - categoryDragStartY) > 3.0) categoryDragMoved = true
            // Drag distance accumulates and moves one row per 26 canvas px. Dragging down 60 px
            // moves up two rows and leaves 8 px. The loops stop at either end, where
            // scrollCategories returns false, and keep the remainder.
            categoryDragRemainder += dY / tf.scale
            val rowPixels = 26.0
            while (categoryDragRemainder >= rowPixels && scrollCategories(-1)) {
                categoryDragRemainder -= rowPixels
            }
            while (categoryDragRemainder <= -rowPixels && scrollCategories(1)) {
                categoryDragRemainder += rowPixels
            }
            return true
        }
        if (dragScrollbar) {
            val filtered = getFilteredItems()
            val my = tf.localY(mouseY).toFloat()
            val thumbH = maxOf(18, (gridAvailH * gridAvailH / totalGridH(filtered).toFloat()).toInt())
            // Maps the thumb's top (mouse minus grab offset) to a 0..1 fraction of the track, then
            // to 0..maxScroll.
            itemScroll = ((my - gridOriginY - dragOffset) / (gridAvailH - thumbH)).coerceIn(0f, 1f) * maxScroll(filtered)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        if (showPopup) return true
        val mx = tf.localX(mouseX).toInt()
        // Any wheel event within the category column's x range scrolls categories by one row,
        // whatever the y position.
        if (mx in catX until catX + CAT_W) {
            scrollCategories(if (vAmt > 0.0) -1 else 1)
            return true
        }
        val filtered = getFilteredItems()
        val maxS = maxScroll(filtered)
        if (maxS > 0f) {
            // 34 px per wheel unit, clamped to 0..maxS; positive vAmt scrolls toward the top.
            itemScroll = (itemScroll - vAmt.toFloat() * 34f).coerceIn(0f, maxS)
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Esc first closes the popup, then drops search focus, and only then closes the screen.
        if (keyCode == 256) {  // Esc
            if (showPopup) { closePopup(); return true }
            if (searchFocused) { searchFocused = false; return true }
            method_25419(); return true
        }
        if (searchFocused) {
            when (keyCode) {
                // Backspace removes one character and Delete clears the whole query; both reset
                // the grid to the top.
                259 -> { if (searchText.isNotEmpty()) { searchText = searchText.dropLast(1); itemScroll = 0f }; return true }  // Backspace
                261 -> { searchText = ""; itemScroll = 0f; return true }  // Delete
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Control characters below code 32 are ignored.
        if (searchFocused && chr.code >= 32) {
            searchText += chr
            itemScroll = 0f
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    private fun isInCategoryPanel(mx: Int, my: Int): Boolean =
        mx in catX until (catX + 150) && my in catY until (catY + catH)

    /**
     * For example, my = catY + 84 gives rel 60, row position 2 and offset 8 < 22, so it returns
     * catScroll + 2. Offsets 22..25 are the gap between buttons and return -1.
     */
    private fun categoryIndexAt(my: Int): Int {
        val rel = my - (catY + 24)
        if (rel < 0) return -1
        val position = rel / 26
        if (position >= visibleCategoryCount()) return -1
        if (rel % 26 >= 22) return -1
        val idx = catScroll + position
        return if (idx in ShopClientData.categories.indices) idx else -1
    }

    /**
     * Returns whether catScroll changed, which lets the drag loops in method_25403 stop at either
     * end.
     */
    private fun scrollCategories(delta: Int): Boolean {
        val before = catScroll
        catScroll = (catScroll + delta).coerceIn(0, maxCategoryScroll())
        return catScroll != before
    }

    private fun selectCategory(index: Int): Boolean {
        val cats = ShopClientData.categories
        if (index !in cats.indices) return false
        // Reselecting the current category does nothing and sends no request.
        if (cats[index].id == ShopClientData.selectedCategoryId) return true
        ShopClientData.selectedCategoryId = cats[index].id
        // Emptying the list makes the grid show "Carregando..." until items arrive. typeChips and
        // itemTypeCache stay as they are until onItemsLoaded rebuilds them.
        ShopClientData.currentItems = emptyList()
        itemScroll = 0f
        searchText = ""
        selectedTypeKey = ""
        selectedLetterGroup = 0
        typeChipScroll = 0
        ClientPlayNetworking.send(RequestShopItemsPayload(cats[index].id))
        ShopUi.playClick()
        return true
    }

    /** Hit do scroll de chips de tipo: retorna índice do chip, -100 (seta esquerda) ou -101 (seta direita). */
    private fun chipHitAt(mx: Int, my: Int): Int {
        // Int.MIN_VALUE means no hit, the same value method_25394 uses to reset hovChipIdx.
        if (typeChips.isEmpty()) return Int.MIN_VALUE
        val chipY = itemY + 34
        if (my !in chipY until (chipY + 14)) return Int.MIN_VALUE
        val innerX = itemX + 8
        val innerR = itemX + itemW - 8
        val arrowW = 10
        if (mx in innerX until (innerX + arrowW)) return -100
        if (mx in (innerR - arrowW) until innerR) return -101
        var x = innerX + arrowW + 2
        var i = typeChipScroll
        while (i < typeChips.size) {
            val cw = chipWidth(typeChips[i].second)
            // Same fit rule as drawTypeChips (arrowRX − 2), so clickable chips match the drawn
            // ones.
            if (x + cw > innerR - arrowW - 2) break
            if (mx in x until (x + cw)) return i
            x += cw + 4
            i++
        }
        return Int.MIN_VALUE
    }

    private fun letterGroupAt(mx: Int, my: Int): Int {
        // Letter groups are hit only when no type chips exist, matching what drawItemPanel draws.
        if (typeChips.isNotEmpty()) return -1
        val groupY = itemY + 34
        if (my !in groupY until (groupY + 14)) return -1
        val totalW = itemW - 16
        val btnW = (totalW - (LETTER_GROUPS.size - 1) * 4) / LETTER_GROUPS.size
        for (i in LETTER_GROUPS.indices) {
            val bx = itemX + 8 + i * (btnW + 4)
            if (mx in bx until (bx + btnW)) return i
        }
        return -1
    }

    /**
     * The horizontal span is 5×86 − 6 = 424 px, and the vertical span is the visible grid band.
     */
    private fun isInItemGrid(mx: Int, my: Int): Boolean =
        mx in gridOriginX until (gridOriginX + GRID_COLS * (cardW + GRID_GAP) - GRID_GAP) &&
            my in gridOriginY until (gridOriginY + gridAvailH)

    private fun itemIndexAt(mx: Int, my: Int): Int {
        if (!isInItemGrid(mx, my)) return -1
        val rx = mx - gridOriginX
        // Adds the scroll offset so ry is measured in content space.
        val ry = my - gridOriginY + itemScroll.toInt()
        if (rx < 0 || ry < 0) return -1
        val col = rx / (cardW + GRID_GAP)
        val row = ry / gridRowH()
        if (col !in 0 until GRID_COLS) return -1
        // Clicks in the gaps between cards return -1. For example, rx 100 gives column 1 with
        // offset 14 < 80, and ry 80 gives row 1 with offset 6 < 68, so the index is 6.
        if (rx % (cardW + GRID_GAP) >= cardW || ry % gridRowH() >= CARD_H) return -1
        val idx = row * GRID_COLS + col
        return if (idx in getFilteredItems().indices) idx else -1
    }

    /**
     * Clears any earlier purchase result so an old message is not shown in the new popup.
     */
    private fun openPopup(item: ShopItemEntry, sell: Boolean) {
        showPopup = true
        popupItem = item
        popupQty = 1
        sellMode = sell
        ShopClientData.clearPurchaseResult()
    }

    private fun closePopup() {
        showPopup = false; popupItem = null; popupQty = 1; hovPopupBtn = -1
    }

    companion object {
        /**
         * Formats balances and prices through CurrencyFormatter; every screen amount is followed
         * by " $".
         */
        private fun fmt(v: Long) = CurrencyFormatter.format(v)

        // ── Canvas compacto (664×424): painel 640×380 mais as margens ──
        private const val CANVAS_W = 664
        /**
         * 424 = 34 (panel top) + 380 (panel height) + 10 px below; 664 = 640 plus 12 px on each
         * side.
         */
        private const val CANVAS_H = 424

        // ── Layout do painel principal ──
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 640
        private const val PANEL_H = 380

        // Colunas: categorias 150 · gap 8 · itens 452.
        private const val CAT_W = 150
        private const val CAT_BTN_H = 22
        private const val CAT_STRIDE = 26

        // Grade de itens (5×N): célula 68px de altura, gap 6, margem interna 8.
        private const val GRID_COLS = 5
        private const val CARD_H = 68
        private const val GRID_GAP = 6

        // Chips/grupos: 14px de altura, gap 4.
        private const val CHIP_H = 14
        private const val CHIP_GAP = 4

        private const val POP_W = 250
        private const val POP_H = 176

        // Grupos de letras (fallback): "Todos" nulo, A-E, F-J, K-O, P-T, U-Z
        private val LETTER_GROUPS = arrayOf("Todos", "A-E", "F-J", "K-O", "P-T", "U-Z")
        private val LETTER_STARTS: Array<Char?> = arrayOf(null, 'A', 'F', 'K', 'P', 'U')
        private val LETTER_ENDS: Array<Char?> = arrayOf(null, 'E', 'J', 'O', 'T', 'Z')

        // Mapa tipo→cor: chaves em inglês minúsculas; o rótulo vem do ElementalType.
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
            "fairy"    to 0xFFD685AD.toInt(),
        )
    }
}
