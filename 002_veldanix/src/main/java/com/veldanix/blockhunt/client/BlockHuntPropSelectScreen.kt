/*
 * Shows a client-side picker for the player's Block Hunt prop, built from the option list,
 * categories, arena name, current prop and hiding time in BlockHuntClientData. Each frame the
 * options are filtered by category tab, favorites flag and typed search text, then drawn as a
 * scrolling column of cards with a preview of the selected block, footer buttons and a hover
 * tooltip. Drawing and input handlers repeat the same layout arithmetic, so hit areas follow what
 * is drawn, and they share selection, scroll and drag state. Choosing or randomizing sends a
 * BlockHuntSelectPropPayload carrying the prop id and then closes the screen.
 */
package com.veldanix.blockhunt.client

import com.veldanix.battlefactory.client.BattleFactoryStyleKit
import com.veldanix.blockhunt.common.payloads.BlockHuntPropDto
import com.veldanix.blockhunt.common.payloads.BlockHuntSelectPropPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
class BlockHuntPropSelectScreen : class_437(class_2561.method_43470("Block Hunt Props")) {
    /**
     * Panel size starts at the maximum and is recomputed in method_25426 from the window size;
     * left and top centre the panel and anchor every other coordinate.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX
    private var left = 0
    private var top = 0

    private var search = ""
    /**
     * selectedIndex and scroll index into filteredOptions(), not the full option list, so they go
     * stale when filters change; drawGrid clamps both every frame.
     */
    private var selectedIndex = 0
    private var scroll = 0
    private var category = "all"
    private var favoritesOnly = false

    /**
     * Drag state exists only between a press on a scrollable grid and the release;
     * pendingOptionIndex is the card under the press, or -1 for none.
     */
    private var draggingGrid = false
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var dragRemainder = 0.0
    private var pendingOptionIndex = -1

    /**
     * Puts selection and scroll back at the top of the filtered list.
     */
    fun refresh() {
        selectedIndex = 0
        scroll = 0
    }

    override fun method_25426() {
        super.method_25426()
        // Size is window minus margin, clamped to the min/max range: a 1000-wide window gives 984,
        // clamped to 460, so left is 270; a 300-wide window gives guiW 340 and left -20, so the
        // panel overhangs.
        guiW = minOf(GUI_W_MAX, maxOf(GUI_W_MIN, this.field_22789 - SCREEN_MARGIN))
        guiH = minOf(GUI_H_MAX, maxOf(GUI_H_MIN, this.field_22790 - SCREEN_MARGIN))
        left = (this.field_22789 - guiW) / 2
        top = (this.field_22790 - guiH) / 2
    }

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        BattleFactoryStyleKit.drawDimBackground(ctx, this.field_22789, this.field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Order matters: the panel is drawn first and the tooltip last so it sits over the cards
        // and preview.
        super.method_25394(ctx, mouseX, mouseY, delta)
        BattleFactoryStyleKit.drawPanel(ctx, left, top, guiW, guiH)
        drawHeader(ctx)
        drawCategories(ctx, mouseX, mouseY)
        drawGrid(ctx, mouseX, mouseY)
        drawPreview(ctx)
        drawFooter(ctx, mouseX, mouseY)
        drawHoverTooltip(ctx, mouseX, mouseY)
    }

    private fun drawHeader(ctx: class_332) {
        // The search box is 140 wide, 156 from the right edge; titles get the space left of it, at
        // least 96. With guiW 460, titleMaxW is 280.
        val searchX = left + guiW - 156
        val titleMaxW = (searchX - left - 24).coerceAtLeast(96)
        ctx.method_27535(field_22793, class_2561.method_43470(clip("Block Hunt - Escolha seu Prop", titleMaxW)), left + 12, top + 10, 0xFFFFFF)
        ctx.method_27535(field_22793, class_2561.method_43470(clip("Arena: ${BlockHuntClientData.arenaName}", titleMaxW)), left + 12, top + 24, 0xAFC0D8)
        // substringAfter returns the whole string when there is no colon, so ids without a
        // namespace show unchanged.
        ctx.method_27535(field_22793, class_2561.method_43470(clip("Atual: ${BlockHuntClientData.currentProp.substringAfter(":")}", titleMaxW)), left + 12, top + 36, 0xFFE08A)
        val sy = top + 10
        ctx.method_25294(searchX, sy, searchX + 140, sy + 18, 0xFF101622.toInt())
        BattleFactoryStyleKit.drawBorder(ctx, searchX, sy, 140, 18, 0xFF2F3D58.toInt())
        // The box only displays the search text; typing is handled in method_25400 and deletion in
        // method_25404.
        ctx.method_27535(field_22793, class_2561.method_43470(clip(if (search.isBlank()) "Buscar..." else search, 126)), searchX + 6, sy + 5, if (search.isBlank()) 0x7F8FA8 else 0xFFFFFF)
    }

    private fun drawCategories(ctx: class_332, mx: Int, my: Int) {
        val baseY = top + 50
        var x = left + 12
        val maxX = left + guiW - 12
        // Two fixed tabs come before the server categories. handleCategoryClick builds the same
        // list with the same widths, so both must change together.
        val entries = listOf("all" to "Todos", "favorites" to "Favoritos") +
            BlockHuntClientData.categories.map { it.id to it.displayName }
        for ((id, label) in entries) {
            // Tab width is label width plus 14, clamped to 44..92; the first tab that would pass
            // the right edge ends the row, so later categories are neither drawn nor clickable.
            val w = (field_22793.method_1727(label) + 14).coerceIn(44, 92)
            if (x + w > maxX) break
            // While favoritesOnly is set, only the favorites tab is highlighted, even though the
            // previous category still filters the list.
            val active = (id == "favorites" && favoritesOnly) || (!favoritesOnly && id == category)
            ctx.method_25294(x, baseY, x + w, baseY + 16, if (active) 0xFF24364B.toInt() else 0xFF101622.toInt())
            BattleFactoryStyleKit.drawBorder(ctx, x, baseY, w, 16, if (active) 0xFF43D17A.toInt() else 0xFF2F3D58.toInt())
            ctx.method_27535(field_22793, class_2561.method_43470(clip(label, w - 12)), x + 7, baseY + 4, if (active) 0xFFFFFF else 0xAFC0D8)
            x += w + 5
        }
    }

    private fun drawGrid(ctx: class_332, mx: Int, my: Int) {
        val options = filteredOptions()
        val gridX = left + 12
        val gridY = top + 74
        val cardW = 118
        val cardH = 28
        val visible = visibleRows()
        // Typing and list changes do not reset scroll, so it is clamped here: 10 options with 5
        // visible allow scroll 0..5; an empty list forces 0.
        scroll = scroll.coerceIn(0, maxOf(0, options.size - visible))
        selectedIndex = selectedIndex.coerceIn(0, maxOf(0, options.size - 1))

        if (options.isEmpty()) {
            ctx.method_25294(gridX, gridY, gridX + cardW, gridY + 28, 0xFF101622.toInt())
            BattleFactoryStyleKit.drawBorder(ctx, gridX, gridY, cardW, 28, 0xFF2F3D58.toInt())
            ctx.method_27535(field_22793, class_2561.method_43470(clip("Nenhum prop", cardW - 14)), gridX + 8, gridY + 10, 0xAFC0D8)
            return
        }

        // The grid ends at the lower of the footer limit and the rows' height: with guiH 300, 5
        // rows give gridY + 165, above top + 256.
        val gridBottom = minOf(top + guiH - 44, gridY + visible * (cardH + 5))
        ctx.method_44379(gridX, gridY, gridX + cardW, gridBottom)
        options.drop(scroll).take(visible).forEachIndexed { idx, option ->
            val realIndex = scroll + idx
            val y = gridY + idx * (cardH + 5)
            val hov = mx in gridX until gridX + cardW && my in y until y + cardH
            val selected = realIndex == selectedIndex
            // Fill priority is locked, then selected, then hovered; the border instead ranks
            // selected over locked.
            val color = when {
                option.locked -> 0xFF24181C.toInt()
                selected -> 0xFF24364B.toInt()
                hov -> 0xFF1D2838.toInt()
                else -> 0xFF141B28.toInt()
            }
            ctx.method_25294(gridX, y, gridX + cardW, y + cardH, color)
            BattleFactoryStyleKit.drawBorder(ctx, gridX, y, cardW, cardH, if (selected) 0xFF43D17A.toInt() else if (option.locked) 0xFF7A2C3B.toInt() else 0xFF2F3D58.toInt())
            val name = if (option.favorite) "* ${option.displayName}" else option.displayName
            ctx.method_27535(field_22793, class_2561.method_43470(clip(name, cardW - 14)), gridX + 8, y + 6, if (option.locked) 0xA87878 else 0xFFFFFF)
            ctx.method_27535(field_22793, class_2561.method_43470(clip(option.category, cardW - 14)), gridX + 8, y + 17, 0x8FA0B8)
        }
        ctx.method_44380()
        drawScrollbar(ctx, gridX + cardW + 3, gridY, gridBottom - gridY, options.size, visible)
    }

    private fun drawScrollbar(ctx: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int) {
        // No scrollbar when everything fits or the track is 12 pixels or less.
        if (total <= visible || h <= 12) return
        val maxScroll = (total - visible).coerceAtLeast(1)
        // Thumb height is proportional, at least 14: total 10, visible 5, h 165 gives 82; at
        // scroll 5 (maxScroll 5) thumbY is y + 83, the bottom.
        val thumbH = ((visible.toFloat() / total.toFloat()) * h).toInt().coerceAtLeast(14)
        val thumbY = y + ((scroll.toFloat() / maxScroll.toFloat()) * (h - thumbH)).toInt()
        ctx.method_25294(x, y, x + 4, y + h, 0x66101622)
        ctx.method_25294(x, thumbY, x + 4, thumbY + thumbH, 0xFF43D17A.toInt())
    }

    private fun drawPreview(ctx: class_332) {
        // Nothing is drawn without a selection or when the area is too small; at the minimum
        // 340x230 panel it is 174x100, so it still shows.
        val option = filteredOptions().getOrNull(selectedIndex) ?: return
        val px = left + 150
        val py = top + 74
        val pw = guiW - 166
        val ph = guiH - 130
        if (pw <= 40 || ph <= 60) return

        ctx.method_25294(px, py, px + pw, py + ph, 0xFF101622.toInt())
        BattleFactoryStyleKit.drawBorder(ctx, px, py, pw, ph, if (option.locked) 0xFF7A2C3B.toInt() else 0xFF2F3D58.toInt())

        ctx.method_27534(field_22793, class_2561.method_43470(clip(option.displayName, pw - 16)), px + pw / 2, py + 12, 0xFFFFFF)
        ctx.method_27534(field_22793, class_2561.method_43470(clip(option.id, pw - 16)), px + pw / 2, py + 26, 0xAFC0D8)

        val id = class_2960.method_12829(option.id)
        // An id that fails to parse or is not in the block registry falls back to
        // class_2246.field_10161, so the preview always has a stack.
        val block = if (id != null && class_7923.field_41175.method_10250(id)) class_7923.field_41175.method_10223(id) else class_2246.field_10161
        val stack = block.method_8389().method_7854()
        drawPropPreview(ctx, px, py, pw, ph, stack)

        val status = when {
            option.current -> "Prop atual"
            option.locked -> option.lockReason.ifBlank { "Bloqueado" }
            else -> "Disponível"
        }
        ctx.method_27534(field_22793, class_2561.method_43470(clip(status, pw - 16)), px + pw / 2, py + ph - 24, if (option.locked) 0xFF7A7A else 0x6F8098)
    }

    private fun drawPropPreview(ctx: class_332, px: Int, py: Int, pw: Int, ph: Int, stack: class_1799) {
        val cx = px + pw / 2
        val cy = py + ph / 2
        // tick runs 0..23, one step per 120 ms; pulse rises 0..12 and falls back, e.g. tick 18
        // gives 6.
        val tick = ((System.currentTimeMillis() / 120L) % 24L).toInt()
        val pulse = if (tick > 12) 24 - tick else tick

        // Plataforma + brilho pulsante atrás do item.
        ctx.method_25294(cx - 34, cy + 22, cx + 34, cy + 26, 0x66000000)
        // pulse shifted by 16 is added to the red byte of the glow colour, moving it between 0x10
        // and 0x1C.
        ctx.method_25294(cx - 27, cy - 29, cx + 27, cy + 25, (0x22102030 + (pulse shl 16)).toInt())

        ctx.method_51448().method_22903()
        // The stack is moved to the centre, raised on z and scaled 3x; drawing at -8,-8 centres
        // the 16-pixel item. The push and pop around it keep the transform from leaking into later
        // drawing.
        ctx.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 120.0f)
        ctx.method_51448().method_22905(3.0f, 3.0f, 1.0f)
        ctx.method_51427(stack, -8, -8)
        ctx.method_51448().method_22909()

        if (ph >= 118) ctx.method_27534(field_22793, class_2561.method_43470("preview 3D"), cx, cy + 38, 0x6F8098)
    }

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val y = top + guiH - 34
        BattleFactoryStyleKit.drawAccentButton(ctx, field_22793, left + guiW - 116, y, 96, 22, "Escolher", mx, my, 0xFF43D17A.toInt())
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + guiW - 196, y, 70, 22, "Aleatório", mx, my)
        BattleFactoryStyleKit.drawSmallButton(ctx, field_22793, left + 12, y, 70, 22, "Fechar", mx, my)
        // The time label uses the gap between the close button, which ends at left + 82, and the
        // random button, which starts at left + guiW - 196: guiW - 298, i.e. 42 at the minimum
        // width.
        val timeMaxW = (left + guiW - 204) - (left + 94)
        if (timeMaxW > 34) {
            ctx.method_27535(field_22793, class_2561.method_43470(clip("Tempo: ${BlockHuntClientData.hidingSecondsRemaining}s", timeMaxW)), left + 94, y + 7, 0xAFC0D8)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val options = filteredOptions()

        // The result is ignored; the tab row lies above the grid and footer, so the checks below
        // cannot match the same point.
        handleCategoryClick(mx, my)

        val gridX = left + 12
        val gridY = top + 74
        val cardW = 118
        val cardH = 28
        val gridBottom = minOf(top + guiH - 44, gridY + visibleRows() * (cardH + 5))

        // When the list scrolls, a press on the grid starts a drag and defers selection to
        // release; otherwise the loop below selects on press.
        if (options.size > visibleRows() && mx in gridX until gridX + cardW && my in gridY until gridBottom) {
            draggingGrid = true
            gridDragMoved = false
            gridDragStartY = mouseY
            dragRemainder = 0.0
            pendingOptionIndex = optionIndexAt(mx, my)
            return true
        }

        options.drop(scroll).take(visibleRows()).forEachIndexed { idx, _ ->
            val y = gridY + idx * (cardH + 5)
            if (mx in gridX until gridX + cardW && my in y until y + cardH) {
                selectedIndex = scroll + idx
                return true
            }
        }

        val buttonY = top + guiH - 34
        if (mx in (left + guiW - 116) until (left + guiW - 20) && my in buttonY until (top + guiH - 12)) {
            // A locked selection consumes the click without sending anything or closing.
            options.getOrNull(selectedIndex)?.let {
                if (!it.locked) {
                    ClientPlayNetworking.send(BlockHuntSelectPropPayload(it.id))
                    method_25419()
                }
            }
            return true
        }
        if (mx in (left + guiW - 196) until (left + guiW - 126) && my in buttonY until (top + guiH - 12)) {
            // Picks among unlocked options in the current filter; if none, nothing is sent but the
            // click is still consumed.
            options.filter { !it.locked }.randomOrNull()?.let {
                ClientPlayNetworking.send(BlockHuntSelectPropPayload(it.id))
                method_25419()
            }
            return true
        }
        if (mx in (left + 12) until (left + 82) && my in buttonY until (top + guiH - 12)) {
            method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only a left-button drag that began on the grid scrolls; other drags go to the default
        // handler.
        if (button != 0 || !draggingGrid) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)

        // Moving more than 3 pixels from the press turns the gesture into a scroll, so release
        // will not select.
        if (kotlin.math.abs(mouseY - gridDragStartY) > 3.0) gridDragMoved = true

        val rowH = 28 + 5
        val maxScroll = maxOf(0, filteredOptions().size - visibleRows())
        // Dragging up adds to the remainder and scrolls forward one row per 33 pixels: 70 pixels
        // up gives 2 rows with 4 left. Rows are consumed even when clamped at an end, so
        // over-dragging does not bank scroll.
        dragRemainder -= deltaY
        while (dragRemainder >= rowH) {
            scroll = (scroll + 1).coerceIn(0, maxScroll)
            dragRemainder -= rowH.toDouble()
        }
        while (dragRemainder <= -rowH) {
            scroll = (scroll - 1).coerceIn(0, maxScroll)
            dragRemainder += rowH.toDouble()
        }
        return true
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && draggingGrid) {
            val clicked = optionIndexAt(mouseX.toInt(), mouseY.toInt())
            // Selects only for an unmoved press released over the same card it started on.
            if (!gridDragMoved && pendingOptionIndex >= 0 && clicked == pendingOptionIndex) {
                selectedIndex = clicked
            }
            draggingGrid = false
            gridDragMoved = false
            pendingOptionIndex = -1
            dragRemainder = 0.0
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Must mirror drawCategories' tab list, widths and cut-off, or clicks land on the wrong tab.
     */
    private fun handleCategoryClick(mx: Int, my: Int): Boolean {
        val baseY = top + 50
        if (my !in baseY until baseY + 16) return false
        var x = left + 12
        val maxX = left + guiW - 12
        val entries = listOf("all" to "Todos", "favorites" to "Favoritos") +
            BlockHuntClientData.categories.map { it.id to it.displayName }
        for ((id, label) in entries) {
            val w = (field_22793.method_1727(label) + 14).coerceIn(44, 92)
            if (x + w > maxX) break
            if (mx in x until x + w) {
                favoritesOnly = id == "favorites"
                // Choosing favorites keeps the previous category, so favorites are shown within
                // that category, not across all props.
                category = if (id == "favorites") category else id
                selectedIndex = 0
                scroll = 0
                return true
            }
            x += w + 5
        }
        return false
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val options = filteredOptions()
        // The wheel amount is truncated to an Int, so fractional deltas below 1 do not scroll;
        // positive amounts move towards the top.
        scroll = (scroll - verticalAmount.toInt()).coerceIn(0, maxOf(0, options.size - visibleRows()))
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only letters, digits, underscore, colon and space are appended, with no length limit;
        // scroll is left to drawGrid's clamp.
        if (!Character.isLetterOrDigit(chr) && chr != '_' && chr != ':' && chr != ' ') return super.method_25400(chr, modifiers)
        search += chr.toString()
        selectedIndex = 0
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 259 removes one character while search is non-empty; otherwise the key goes to
        // the default handler.
        if (keyCode == 259 && search.isNotEmpty()) {
            search = search.dropLast(1)
            selectedIndex = 0
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * All three conditions must hold; search matches display name or id without regard to case.
     * The list is rebuilt on every call, several times per frame.
     */
    private fun filteredOptions(): List<BlockHuntPropDto> = BlockHuntClientData.propsOptions.filter {
        val categoryOk = category == "all" || it.category == category
        val favoriteOk = !favoritesOnly || it.favorite
        val searchOk = search.isBlank() || it.displayName.contains(search, true) || it.id.contains(search, true)
        categoryOk && favoriteOk && searchOk
    }

    /**
     * One row is 28 high plus a 5 gap: guiH 230 gives 3 rows, guiH 300 gives 5, never fewer than
     * 1.
     */
    private fun visibleRows(): Int = ((guiH - 122) / (28 + 5)).coerceAtLeast(1)

    private fun hoveredOption(mx: Int, my: Int): BlockHuntPropDto? {
        val gridX = left + 12
        val gridY = top + 74
        val cardW = 118
        val cardH = 28
        val gridBottom = minOf(top + guiH - 44, gridY + visibleRows() * (cardH + 5))
        if (mx !in gridX until gridX + cardW || my !in gridY until gridBottom) return null
        val row = (my - gridY) / (cardH + 5)
        // Points in the 5-pixel gap between cards hit no card.
        if ((my - gridY) % (cardH + 5) >= cardH) return null
        val idx = scroll + row
        return filteredOptions().getOrNull(idx)
    }

    /**
     * Same hit test as hoveredOption but returns the filtered-list index, or -1 outside the grid,
     * in a gap or past the list end.
     */
    private fun optionIndexAt(mx: Int, my: Int): Int {
        val gridX = left + 12
        val gridY = top + 74
        val cardW = 118
        val cardH = 28
        val gridBottom = minOf(top + guiH - 44, gridY + visibleRows() * (cardH + 5))
        if (mx !in gridX until gridX + cardW || my !in gridY until gridBottom) return -1
        val rel = my - gridY
        val row = rel / (cardH + 5)
        if (rel % (cardH + 5) >= cardH) return -1
        val idx = scroll + row
        return if (idx in 0 until filteredOptions().size) idx else -1
    }

    private fun drawHoverTooltip(ctx: class_332, mx: Int, my: Int) {
        val option = hoveredOption(mx, my) ?: return
        val lines = buildList {
            add(option.displayName)
            add(option.id)
            add("Categoria: ${option.category}")
            if (option.locked) add(option.lockReason.ifBlank { "Bloqueado" })
            if (option.current) add("Prop atual")
        }.map { clip(it, 180) }
        // Lines are clipped to 180 pixels; the box is then kept on screen with a 4-pixel margin,
        // never left of or above 4.
        val w = (lines.maxOfOrNull { field_22793.method_1727(it) } ?: 0) + 10
        val h = lines.size * 10 + 6
        val x = minOf(mx + 10, this.field_22789 - w - 4).coerceAtLeast(4)
        val y = minOf(my + 10, this.field_22790 - h - 4).coerceAtLeast(4)
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF2F3D58.toInt())
        ctx.method_25294(x, y, x + w, y + h, 0xF0101622.toInt())
        lines.forEachIndexed { i, line ->
            ctx.method_27535(field_22793, class_2561.method_43470(line), x + 5, y + 4 + i * 10, if (i == 0) 0xFFFFFF else 0xAFC0D8)
        }
    }

    /**
     * Drops characters until the text plus "..." fits; if only 3 characters remain they are
     * returned without the ellipsis, even if still too wide.
     */
    private fun clip(raw: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(raw) <= maxW) return raw
        var s = raw
        while (s.length > 3 && field_22793.method_1727("$s...") > maxW) s = s.dropLast(1)
        return if (s.length <= 3) s.take(3) else "$s..."
    }

    companion object {
        private const val GUI_W_MAX = 460
        private const val GUI_H_MAX = 300
        private const val GUI_W_MIN = 340
        private const val GUI_H_MIN = 230
        private const val SCREEN_MARGIN = 16
    }
}
