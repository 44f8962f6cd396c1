/*
 * Provides the client-side configuration screen where a shop owner sets one player shop's
 * displayed item, open or closed state, unit price and stock, and where operators also pick the
 * currency and infinite-stock mode. Shop state is read from PlayerShopClientData.currentShop on
 * init, on every frame and after each action result. The screen never edits shop values locally:
 * each change goes out as a payload through ClientPlayNetworking, and the screen shows it only
 * once currentShop is replaced. Typed price and quantity are kept as strings in two fields, and at
 * most one of them holds focus. Drawing, clicks and tooltips each repeat the same offsets from
 * guiL/guiT, so moving a widget means editing all three.
 */
package com.veldanix.playershop.client

import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.playershop.common.payloads.AddStockPayload
import com.veldanix.playershop.common.payloads.PlayerShopDto
import com.veldanix.playershop.common.payloads.RemoveStockPayload
import com.veldanix.playershop.common.payloads.SetInfiniteStockPayload
import com.veldanix.playershop.common.payloads.SetShopActivePayload
import com.veldanix.playershop.common.payloads.SetShopCurrencyPayload
import com.veldanix.playershop.common.payloads.SetShopItemPayload
import com.veldanix.playershop.common.payloads.SetShopPricePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Client-only screen; every position below is a pixel offset from guiL/guiT, the top-left corner
 * of a 312x192 area centred on the window.
 */
@Environment(EnvType.CLIENT)
class PlayerShopOwnerScreen : class_437(class_2561.method_43470("Lojinha - Configuração")) {
    /**
     * Set in the init override. For a 480-wide window, guiL = (480 - 312) / 2 = 84.
     */
    private var guiL = 0
    private var guiT = 0
    /**
     * Raw digits typed by the user, with no formatting; CurrencyFormatter is applied only when
     * drawing the unfocused field.
     */
    private var priceText = ""
    private var priceFocused = false
    /**
     * One quantity string shared by both the add and the remove buttons; it defaults to "1".
     */
    private var stockQtyText = "1"
    private var stockQtyFocused = false
    /**
     * Message shown under the panel while feedbackTick is above zero; the counter drops by one on
     * each frame that draws it.
     */
    private var feedback: String? = null
    private var feedbackTick = 0
    /**
     * Nullable snapshot; while null, nothing is drawn and clicks fall through to the base screen.
     */
    private var shop: PlayerShopDto? = PlayerShopClientData.currentShop

    /**
     * Runs on init, so a re-init discards typed text: the price is reloaded from the shop (blank
     * when there is no shop) and the quantity goes back to "1".
     */
    override fun method_25426() {
        guiL = (field_22789 - GUI_W) / 2
        guiT = (field_22790 - GUI_H) / 2
        shop = PlayerShopClientData.currentShop
        priceText = shop?.price?.toString() ?: ""
        stockQtyText = "1"
    }

    /**
     * Overridden to draw nothing, which skips the base screen's background for this hook.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = Unit

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Re-read every frame so toggles sent earlier show up as soon as currentShop changes; with
        // no shop the early return also skips super's widgets and tooltips.
        shop = PlayerShopClientData.currentShop
        val s = shop ?: return
        // Draw order sets layering: the background first, then the awning texture over it, then
        // the buttons.
        context.method_25293(TEX_BG, guiL + 24, guiT + 39, 263, 151, 0.0f, 0.0f, 297, 152, 297, 152)
        context.method_25290(TEX_TENDA, guiL, guiT, 0.0f, 0.0f, TENDA_W, TENDA_H, TENDA_W, TENDA_H)
        // Picks the open or closed texture from s.active; this 79x16 rectangle is the same one the
        // click handler uses to toggle.
        context.method_25290(
            if (s.active) TEX_LOJA_ON else TEX_LOJA_OFF,
            guiL + 36,
            guiT + 161,
            0.0f,
            0.0f,
            79,
            16,
            79,
            16
        )

        // Operator-only controls; the click handler and the tooltips repeat the isOp check for the
        // same rectangles.
        if (PlayerShopClientData.isOp) {
            val economyX = guiL + 36
            val economyY = guiT + 121
            context.method_25294(economyX, economyY, economyX + BTN_W, economyY + BTN_H, -870367912)
            context.method_49601(economyX, economyY, BTN_W, BTN_H, -13421773)
            val economyLabel = s.currencyDisplayName.fitText()
            // Centres the label in the button, e.g. text 40 px wide gives an offset of (79 - 40) /
            // 2 = 19.
            val economyLabelX = economyX + (BTN_W - field_22793.method_1727(economyLabel)) / 2
            context.method_51439(
                field_22793,
                class_2561.method_43470(economyLabel),
                economyLabelX,
                guiT + 125,
                0xFFFFFF,
                false
            )

            val infX = guiL + 36
            val infY = guiT + 140
            // The fill colour follows the current infinite-stock flag, as does the label below.
            val infColor = if (s.infiniteStock) -870548396 else -867941308
            context.method_25294(infX, infY, infX + BTN_W, infY + BTN_H, infColor)
            context.method_49601(infX, infY, BTN_W, BTN_H, -13421773)
            val infLabel = if (s.infiniteStock) "Infinito" else "Finito"
            val infLabelX = infX + (BTN_W - field_22793.method_1727(infLabel)) / 2
            context.method_51439(
                field_22793,
                class_2561.method_43470(infLabel),
                infLabelX,
                guiT + 144,
                0xFFFFFF,
                false
            )
        }

        context.method_25290(
            TEX_SLOT,
            guiL + 189,
            guiT + 59,
            0.0f,
            0.0f,
            SLOT_SIZE,
            SLOT_SIZE,
            SLOT_SIZE,
            SLOT_SIZE
        )
        context.method_25290(TEX_ESTOQUE, guiL + 181, guiT + 87, 0.0f, 0.0f, 43, 5, 43, 5)
        val stockText = if (s.infiniteStock) "Infinito" else "x${s.stock}"
        context.method_25290(TEX_CUSTO, guiL + 186, guiT + 112, 0.0f, 0.0f, 31, 5, 31, 5)
        // Hover uses half-open ranges (until), so the 16 px button covers x 145..160 exclusive;
        // the flag is also passed to the tooltip code.
        val hoverMais = mouseX in (guiL + 145) until (guiL + 160) && mouseY in (guiT + 161) until (guiT + 175)
        val maisAlpha = if (hoverMais) 0.8f else 1.0f
        // Tints the hovered button to 0.8; the tint is reset right after so later draws are not
        // darkened.
        context.method_51422(maisAlpha, maisAlpha, maisAlpha, 1.0f)
        context.method_25290(TEX_MAIS, guiL + 145, guiT + 161, 0.0f, 0.0f, 16, 16, 16, 16)
        context.method_51422(1.0f, 1.0f, 1.0f, 1.0f)
        context.method_25290(TEX_INPUT, guiL + 162, guiT + 160, 0.0f, 0.0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // A trailing bar marks the focused field.
        context.method_51439(
            field_22793,
            class_2561.method_43470(if (stockQtyFocused) "$stockQtyText|" else stockQtyText),
            guiL + 163,
            guiT + 164,
            0xFFFFFF,
            false
        )
        context.method_25290(TEX_INPUT, guiL + 163, guiT + 93, 0.0f, 0.0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        val hoverMenos = mouseX in (guiL + 246) until (guiL + 261) && mouseY in (guiT + 161) until (guiT + 175)
        val menosAlpha = if (hoverMenos) 0.8f else 1.0f
        context.method_51422(menosAlpha, menosAlpha, menosAlpha, 1.0f)
        context.method_25290(TEX_MENOS, guiL + 246, guiT + 161, 0.0f, 0.0f, 16, 16, 16, 16)
        context.method_51422(1.0f, 1.0f, 1.0f, 1.0f)
        context.method_25290(TEX_QTDE, guiL + 137, guiT + 150, 0.0f, 0.0f, 132, 5, 132, 5)
        // An empty stack is not drawn, leaving just the slot frame.
        if (!s.displayItem.method_7960()) context.method_51427(s.displayItem, guiL + 194, guiT + 64)
        context.method_51439(field_22793, class_2561.method_43470(stockText), guiL + 164, guiT + 97, 0xFFFFFF, false)
        context.method_25290(TEX_INPUT, guiL + 163, guiT + 119, 0.0f, 0.0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // Unfocused, typed digits are shown formatted; if they don't parse (e.g. empty), the
        // shop's stored price is formatted instead.
        val priceDisplay = if (priceFocused) priceText + "|"
        else priceText.toLongOrNull()?.let { CurrencyFormatter.format(it) } ?: CurrencyFormatter.format(s.price)
        context.method_51439(field_22793, class_2561.method_43470(priceDisplay), guiL + 164, guiT + 123, 0xFFFFFF, false)
        // The counter is tied to drawn frames, so 90 means 90 renders rather than a fixed time.
        if (feedbackTick > 0) {
            feedback?.let { context.method_51439(field_22793, class_2561.method_43470(it), guiL + 24, guiT + 184, 0xFFFFFF, false); feedbackTick-- }
        }
        // Base widgets are drawn after the custom art, and tooltips last so they sit on top.
        super.method_25394(context, mouseX, mouseY, delta)
        renderClassicTooltips(context, mouseX, mouseY, s, hoverMais, hoverMenos)
    }

    /**
     * Hit tests run in a fixed order and the first match consumes the click; controls before the
     * focus update leave focus unchanged.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val s = shop ?: return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        if (mx in (guiL + 189)..(guiL + 214) && my in (guiT + 59)..(guiT + 84)) {
            // Only the shop id is sent; nothing about an item is supplied from this screen.
            ClientPlayNetworking.send(SetShopItemPayload(s.shopId)); return true
        }
        if (mx in (guiL + 36)..(guiL + 114) && my in (guiT + 161)..(guiT + 176)) {
            // Sends the inverse of the current snapshot's flag, so the value depends on the latest
            // currentShop.
            ClientPlayNetworking.send(SetShopActivePayload(s.shopId, !s.active)); return true
        }
        if (PlayerShopClientData.isOp && mx in (guiL + 36)..(guiL + 114) && my in (guiT + 140)..(guiT + 155)) {
            ClientPlayNetworking.send(SetInfiniteStockPayload(s.shopId, !s.infiniteStock)); return true
        }
        if (PlayerShopClientData.isOp && mx in (guiL + 36)..(guiL + 114) && my in (guiT + 121)..(guiT + 136)) {
            // With no currency options the click is still consumed, but nothing is sent.
            nextCurrencyKey(s)?.let { ClientPlayNetworking.send(SetShopCurrencyPayload(s.shopId, it)) }
            return true
        }
        // Any click reaching here resets focus; clicking outside both fields unfocuses them.
        priceFocused = mx in (guiL + 162)..(guiL + 243) && my in (guiT + 119)..(guiT + 134)
        stockQtyFocused = mx in (guiL + 162)..(guiL + 243) && my in (guiT + 160)..(guiT + 175)
        // Keeps at most one field focused.
        if (priceFocused) stockQtyFocused = false
        if (stockQtyFocused) priceFocused = false
        // The +/- buttons read stockQtyText even though this click has just cleared its focus.
        if (mx in (guiL + 145)..(guiL + 160) && my in (guiT + 161)..(guiT + 176)) {
            commitAddStock(); return true
        }
        if (mx in (guiL + 246)..(guiL + 261) && my in (guiT + 161)..(guiT + 176)) {
            commitRemoveStock(); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Enter commits the focused field, and on the quantity field it always adds stock. Backspace
     * on an empty field, or with no focus, falls through to the base screen.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (priceFocused) {
                    commitPrice(); return true
                }
                if (stockQtyFocused) {
                    commitAddStock(); return true
                }
            }

            GLFW.GLFW_KEY_BACKSPACE -> {
                if (priceFocused && priceText.isNotEmpty()) {
                    priceText = priceText.dropLast(1); return true
                }
                if (stockQtyFocused && stockQtyText.isNotEmpty()) {
                    stockQtyText = stockQtyText.dropLast(1); return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Accepts only digits. Appending stops at 18 characters for price and 6 for quantity, so
        // the largest values (999,999,999,999,999,999 and 999,999) still fit Long and Int, and
        // parsing fails only on empty text.
        return if (priceFocused && chr.isDigit() && priceText.length < 18) {
            priceText += chr; true
        } else if (stockQtyFocused && chr.isDigit() && stockQtyText.length < 6) {
            stockQtyText += chr; true
        } else super.method_25400(chr, modifiers)
    }

    /**
     * Meant to be called from outside when an action result arrives. The message is the pair's
     * second element, and priceText is overwritten with the server price, dropping any unsaved
     * digits.
     */
    fun onActionResult() {
        val actionResult = PlayerShopClientData.actionResult ?: return
        setFeedback(actionResult.second)
        shop = PlayerShopClientData.currentShop
        shop?.let { priceText = it.price.toString() }
    }

    /**
     * On close a typed price is sent only if it is positive and differs from the stored one; e.g.
     * "150" over a stored 100 sends 150, while "" or "0" sends nothing.
     */
    override fun method_25419() {
        val s = shop
        if (s != null) {
            val p = priceText.toLongOrNull()
            if (p != null && p > 0 && p != s.price) ClientPlayNetworking.send(SetShopPricePayload(s.shopId, p))
        }
        super.method_25419()
    }

    /**
     * Returns false, overriding the base screen's flag for this property.
     */
    override fun method_25421(): Boolean = false

    /**
     * Unlike closing, Enter sends the price even when it equals the current one. Focus is cleared
     * only on success, so an invalid entry stays editable.
     */
    private fun commitPrice() {
        val s = shop ?: return
        val p = priceText.toLongOrNull()
        if (p == null || p <= 0) {
            setFeedback("§cPreço inválido."); return
        }
        ClientPlayNetworking.send(SetShopPricePayload(s.shopId, p))
        priceFocused = false
    }

    /**
     * Empty, zero or unparseable text shows the error instead of sending; on success only focus is
     * cleared and the typed quantity is kept for reuse.
     */
    private fun commitAddStock() {
        val s = shop ?: return
        val qty = stockQtyText.toIntOrNull()
        if (qty == null || qty <= 0) {
            setFeedback("§cQuantidade inválida."); return
        }
        ClientPlayNetworking.send(AddStockPayload(s.shopId, qty))
        stockQtyFocused = false
    }

    /**
     * Same validation as adding; the payload carries only the shop id and the positive quantity.
     */
    private fun commitRemoveStock() {
        val s = shop ?: return
        val qty = stockQtyText.toIntOrNull()
        if (qty == null || qty <= 0) {
            setFeedback("§cQuantidade inválida."); return
        }
        ClientPlayNetworking.send(RemoveStockPayload(s.shopId, qty))
        stockQtyFocused = false
    }

    /**
     * Starts a 90-frame display and replaces any message already showing.
     */
    private fun setFeedback(msg: String) {
        feedback = msg; feedbackTick = 90
    }

    private fun maxQuantity(s: PlayerShopDto) =
        if (s.infiniteStock) 1024 else s.stock.coerceAtLeast(1).coerceAtMost(1024)

    /**
     * Checks regions in order and returns after the first match, so where regions overlap the
     * earlier tooltip wins.
     */
    private fun renderClassicTooltips(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        s: PlayerShopDto,
        hoverMais: Boolean,
        hoverMenos: Boolean
    ) {
        // The item tooltip needs a non-empty display item; otherwise the slot area falls through
        // to the later checks.
        if (mouseX in (guiL + 191)..(guiL + 213) && mouseY in (guiT + 60)..(guiT + 84) && !s.displayItem.method_7960()) {
            context.method_51446(field_22793, s.displayItem, mouseX, mouseY); return
        }
        if (mouseX in (guiL + 163)..(guiL + 242) && mouseY in (guiT + 86)..(guiT + 107)) {
            context.method_51434(
                field_22793, listOf(
                    class_2561.method_43470("§6Estoque"),
                    class_2561.method_43470("§7A quantia disponível.")
                ), mouseX, mouseY
            ); return
        }
        if (mouseX in (guiL + 163)..(guiL + 243) && mouseY in (guiT + 111)..(guiT + 135)) {
            context.method_51434(
                field_22793, listOf(
                    class_2561.method_43470("§6Custo Unitário"),
                    class_2561.method_43470("§7Valor de cada unidade do item.")
                ), mouseX, mouseY
            ); return
        }
        // Covers the quantity label strip above the +/- row.
        if (mouseX in (guiL + 135)..(guiL + 269) && mouseY in (guiT + 148)..(guiT + 156)) {
            context.method_51434(
                field_22793, listOf(
                    class_2561.method_43470("§6Quanto quer adicionar?"),
                    class_2561.method_43470("§7Escolha a quantia que deseja"),
                    class_2561.method_43470("§7retirar ou adicionar ao estoque.")
                ), mouseX, mouseY
            ); return
        }
        if (mouseX in (guiL + 36)..(guiL + 115) && mouseY in (guiT + 161)..(guiT + 177)) {
            context.method_51434(
                field_22793,
                if (s.active) listOf(
                    class_2561.method_43470("§6Clique para fechar!"),
                    class_2561.method_43470("§7Atualmente sua loja está aberta.")
                )
                else listOf(
                    class_2561.method_43470("§6Clique para abrir!"),
                    class_2561.method_43470("§7Atualmente sua loja está fechada.")
                ), mouseX, mouseY
            ); return
        }
        // Reuses the hover flags from rendering, so the tooltip and the dimmed button always
        // agree.
        if (hoverMais) {
            context.method_51434(field_22793, listOf(class_2561.method_43470("§aAdicionar ao estoque")), mouseX, mouseY); return
        }
        if (hoverMenos) {
            context.method_51434(field_22793, listOf(class_2561.method_43470("§cRemover do estoque")), mouseX, mouseY); return
        }
        // Shows the full currency name, which the button label may have shortened with fitText.
        if (PlayerShopClientData.isOp && mouseX in (guiL + 36)..(guiL + 115) && mouseY in (guiT + 121)..(guiT + 137)) {
            context.method_51434(
                field_22793,
                listOf(
                    class_2561.method_43470("§6Economia da loja"),
                    class_2561.method_43470("§7Atual: §e${s.currencyDisplayName}"),
                    class_2561.method_43470("§7Clique para alternar."),
                    class_2561.method_43470("§8Visível apenas para OPs")
                ),
                mouseX,
                mouseY
            )
            return
        }
        if (PlayerShopClientData.isOp && mouseX in (guiL + 36)..(guiL + 115) && mouseY in (guiT + 140)..(guiT + 156)) {
            context.method_51434(
                field_22793, listOf(
                    class_2561.method_43470("§6∞ Estoque Infinito"),
                    if (s.infiniteStock) class_2561.method_43470("§aAtivado §7- Clique para desativar")
                    else class_2561.method_43470("§cDesativado §7- Clique para ativar"),
                    class_2561.method_43470("§8Visível apenas para OPs")
                ), mouseX, mouseY
            )
        }
    }

    // Cycles to the option after the shop's current currency, wrapping to the first one.
    private fun nextCurrencyKey(s: PlayerShopDto): String? {
        val options = PlayerShopClientData.currencyOptions
        if (options.isEmpty()) return null
        val current = options.indexOfFirst { it.key.equals(s.currencyKey, ignoreCase = true) }
        // Matching ignores case. With options [a, b, c] and current c (index 2), (2 + 1) % 3 = 0
        // picks a; an unknown key gives -1 and falls back to index 0.
        val next = ((if (current >= 0) current + 1 else 0) % options.size)
        return options[next].key
    }

    /**
     * Text up to 73 px (BTN_W - 6) is kept; longer text is trimmed to 70 px and a dot appended.
     */
    private fun String.fitText(): String =
        if (field_22793.method_1727(this) <= BTN_W - 6) this else field_22793.method_27523(this, BTN_W - 9) + "."

    /**
     * Texture ids and pixel sizes; BTN_W also sets the width used by fitText and label centring.
     */
    companion object {
        private val TEX_BG = class_2960.method_60655("lean-gts", "textures/gui/playershop/background.png")
        private val TEX_TENDA = class_2960.method_60655("lean-gts", "textures/gui/playershop/tenda.png")
        private val TEX_LOJA_ON = class_2960.method_60655("lean-gts", "textures/gui/playershop/loja_on.png")
        private val TEX_LOJA_OFF = class_2960.method_60655("lean-gts", "textures/gui/playershop/loja_off.png")
        private val TEX_SLOT = class_2960.method_60655("lean-gts", "textures/gui/playershop/slot.png")
        private val TEX_ESTOQUE = class_2960.method_60655("lean-gts", "textures/gui/playershop/estoque.png")
        private val TEX_CUSTO = class_2960.method_60655("lean-gts", "textures/gui/playershop/custo.png")
        private val TEX_MAIS = class_2960.method_60655("lean-gts", "textures/gui/playershop/mais.png")
        private val TEX_INPUT = class_2960.method_60655("lean-gts", "textures/gui/playershop/input.png")
        private val TEX_MENOS = class_2960.method_60655("lean-gts", "textures/gui/playershop/menos.png")
        private val TEX_QTDE = class_2960.method_60655("lean-gts", "textures/gui/playershop/quanto_quer_adicionar.png")
        private const val GUI_W = 312
        private const val GUI_H = 192
        private const val BG_W = 297
        private const val BG_H = 152
        private const val TENDA_W = 311
        private const val TENDA_H = 77
        private const val SLOT_SIZE = 26
        private const val INPUT_W = 79
        private const val INPUT_H = 14
        private const val BTN_W = 79
        private const val BTN_H = 16
        private const val ARROW_SIZE = 16
    }
}
