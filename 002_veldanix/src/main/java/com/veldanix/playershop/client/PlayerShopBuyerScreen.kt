/*
 * Shows one player shop to a buyer, lets them pick how many units to buy and sends the purchase
 * request to the server. The shop snapshot comes from PlayerShopClientData.currentShop. It is
 * re-read on init, on every render and after each server result, so the screen draws whatever the
 * networking code stored last. Quantity is held twice, as the number quantity and the text
 * quantityText. Plus and minus clicks, holding, scrolling and typing clamp the number to
 * 1..maxQuantity and rewrite the text; deleting clamps only the number. Click hit boxes are
 * hard-coded offsets from guiL and guiT that match the drawing positions.
 */
package com.veldanix.playershop.client

import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.playershop.common.payloads.BuyShopItemPayload
import com.veldanix.playershop.common.payloads.PlayerShopDto

import kotlin.math.max
import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PlayerShopBuyerScreen : class_437(class_2561.method_43470("Lojinha - Comprar")) {

    /**
     * Each texture draw below passes the same width and height twice, once as the drawn size and
     * once as the texture size.
     */
    companion object {
        private val TEX_BG = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/background.png")
        private val TEX_TENDA = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/tenda.png")
        private val TEX_SLOT = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/slot.png")
        private val TEX_ESTOQUE = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/estoque.png")
        private val TEX_INPUT = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/input.png")
        private val TEX_CUSTO = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/custo.png")
        private val TEX_MAIS = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/mais.png")
        private val TEX_MAIS_HOVER = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/mais_encima.png")
        private val TEX_MENOS = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/menos.png")
        private val TEX_MENOS_HOVER = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/menos_encima.png")
        private val TEX_COMPRAR = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/comprar.png")
        private val TEX_COMPRAR_HOVER = class_2960.method_60655("lean-gts", "textures/gui/playershop/buyer/comprar_encima.png")

        /**
         * The awning spans the full GUI_W width at the top, while the smaller background is drawn
         * offset by 24, 39 inside the GUI_W by GUI_H area.
         */
        private const val GUI_W = 311; private const val GUI_H = 222
        private const val BG_W = 263; private const val BG_H = 182
        private const val TENDA_W = 311; private const val TENDA_H = 77
        private const val SLOT_SIZE = 26
        private const val INPUT_W = 79; private const val INPUT_H = 14
        private const val BTN_W = 79; private const val BTN_H = 16
        private const val ARROW_SIZE = 16
    }

    /**
     * Top-left corner of the centred GUI, computed on init; every draw position and hit box is an
     * offset from it.
     */
    private var guiL = 0; private var guiT = 0
    private var quantity = 1; private var quantityText = "1"; private var quantityFocused = false
    /**
     * holdingButton is -1 when no arrow is held, 0 for plus and 1 for minus; holdTicks counts
     * ticks since the last press.
     */
    private var holdingButton = -1; private var holdTicks = 0
    private var shop: PlayerShopDto? = PlayerShopClientData.currentShop
    /**
     * feedbackTick is decremented in the render method rather than the tick method, so a message
     * set to 90 stays for 90 drawn frames.
     */
    private var feedback: String? = null; private var feedbackTick = 0

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        // Centres the GUI, e.g. a width of 427 gives (427 - 311) / 2 = 58 for guiL.
        guiL = (this.field_22789 - GUI_W) / 2; guiT = (this.field_22790 - GUI_H) / 2
        // Each time this runs, the quantity, focus and hold state return to their defaults.
        quantity = 1; quantityText = "1"; quantityFocused = false
        holdingButton = -1; holdTicks = 0
        shop = PlayerShopClientData.currentShop
    }

    /**
     * Left empty, so this method draws nothing behind the panel.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // With no shop stored, nothing is drawn, including the base class widgets and the
        // tooltips.
        shop = PlayerShopClientData.currentShop; val s = shop ?: return

        context.method_25290(TEX_BG, guiL + 24, guiT + 39, 0f, 0f, BG_W, BG_H, BG_W, BG_H)
        context.method_25290(TEX_TENDA, guiL, guiT, 0f, 0f, TENDA_W, TENDA_H, TENDA_W, TENDA_H)

        val slotX = guiL + 194; val slotY = guiT + 62
        context.method_25290(TEX_SLOT, slotX, slotY, 0f, 0f, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE)
        if (!s.displayItem.method_7960()) {
            context.method_51427(s.displayItem, slotX + 5, slotY + 5)
        }

        val estoqueX = guiL + 186; val estoqueY = guiT + 95
        context.method_25290(TEX_ESTOQUE, estoqueX, estoqueY, 0f, 0f, 43, 5, 43, 5)

        val estoqueBoxX = guiL + 168; val estoqueBoxY = guiT + 102
        context.method_25290(TEX_INPUT, estoqueBoxX, estoqueBoxY, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // Zero or negative stock both show "x0"; infinite stock ignores the stock number.
        val stockText = if (s.infiniteStock) "Ilimitado" else if (s.stock <= 0) "x0" else "x${s.stock}"
        context.method_51439(field_22793, class_2561.method_43470(stockText), estoqueBoxX + 1, estoqueBoxY + 4, 0xFFFFFF, false)

        val custoX = guiL + 191; val custoY = guiT + 119
        context.method_25290(TEX_CUSTO, custoX, custoY, 0f, 0f, 31, 5, 31, 5)

        val priceX = guiL + 168; val priceY = guiT + 126
        context.method_25290(TEX_INPUT, priceX, priceY, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // The total shown is unit price times quantity, e.g. price 250 and quantity 3 pass 750 to
        // formatPrice.
        val priceText = formatPrice(s.price * quantity, s)
        context.method_51439(field_22793, class_2561.method_43470(priceText), priceX + 1, priceY + 4, 0xFFFFFF, false)

        val buyX = guiL + 168; val buyY = guiT + 173
        // Half-open ranges make the hover area exactly BTN_W by BTN_H pixels, the same box the
        // click handler uses for buying.
        val buyHov = mouseX in buyX until (buyX + BTN_W) && mouseY in buyY until (buyY + BTN_H)
        context.method_25290(if (buyHov) TEX_COMPRAR_HOVER else TEX_COMPRAR, buyX, buyY, 0f, 0f, BTN_W, BTN_H, BTN_W, BTN_H)

        // The plus arrow sits left of the quantity box at +151 and the minus arrow right of it at
        // +248, both in the same row as the box at +168.
        val maisX = guiL + 151; val maisY = guiT + 192
        val maisHov = mouseX in maisX until (maisX + ARROW_SIZE) && mouseY in maisY until (maisY + ARROW_SIZE)
        val menosX = guiL + 248; val menosY = guiT + 192
        val menosHov = mouseX in menosX until (menosX + ARROW_SIZE) && mouseY in menosY until (menosY + ARROW_SIZE)

        context.method_25290(if (maisHov) TEX_MAIS_HOVER else TEX_MAIS, maisX, maisY, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)

        val qX = guiL + 168; val qY = guiT + 192
        context.method_25290(TEX_INPUT, qX, qY, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // A trailing "|" marks the box as focused for typing.
        context.method_51439(field_22793, class_2561.method_43470(if (quantityFocused) "$quantityText|" else quantityText), qX + 1, qY + 4, 0xFFFFFF, false)

        context.method_25290(if (menosHov) TEX_MENOS_HOVER else TEX_MENOS, menosX, menosY, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)

        if (feedbackTick > 0) {
            feedback?.let { context.method_51439(field_22793, class_2561.method_43470(it), guiL + 168, guiT + 213, 0xFFFFFF, false); feedbackTick-- }
        }

        // Base class drawing runs after the panel, and tooltips come last so they overlay
        // everything.
        super.method_25394(context, mouseX, mouseY, partialTick)
        renderClassicTooltips(context, mouseX, mouseY, s)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val s = shop ?: return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Each arrow press changes the quantity once immediately and starts hold tracking, which
        // the tick method continues and the release handler stops.
        if (mx in (guiL + 151) until (guiL + 167) && my in (guiT + 192) until (guiT + 208)) { adjustQuantity(1, s); holdingButton = 0; holdTicks = 0; return true }
        if (mx in (guiL + 248) until (guiL + 264) && my in (guiT + 192) until (guiT + 208)) { adjustQuantity(-1, s); holdingButton = 1; holdTicks = 0; return true }

        // Any click that misses the arrows sets focus by whether it hit the quantity box, so
        // clicking the buy button or anywhere else unfocuses it.
        quantityFocused = mx in (guiL + 168) until (guiL + 247) && my in (guiT + 192) until (guiT + 207)

        // The active and stock checks use the local snapshot before sending; the server's answer
        // arrives later through onActionResult.
        if (mx in (guiL + 168) until (guiL + 247) && my in (guiT + 173) until (guiT + 189)) {
            if (!s.active) { setFeedback("§cEsta loja está desligada."); return true }
            if (!s.infiniteStock && s.stock <= 0) { setFeedback("§cEstoque esgotado."); return true }
            // The quantity sent is already clamped to 1..maxQuantity by every path that changes
            // it.
            ClientPlayNetworking.send(BuyShopItemPayload(s.shopId, quantity))
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Any mouse release ends a hold, whichever button was pressed.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { holdingButton = -1; return super.method_25406(mouseX, mouseY, button) }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val s = shop ?: return false
        // Positive vertical scroll adds one; zero or negative scroll removes one.
        adjustQuantity(if (verticalAmount > 0) 1 else -1, s); return true
    }

    override fun method_25393() {
        super.method_25393(); val s = shop ?: return
        // After 10 ticks of holding a button, the quantity keeps changing every tick
        if (holdingButton != -1) { holdTicks++; if (holdTicks >= 10) { if (holdingButton == 0) adjustQuantity(1, s) else adjustQuantity(-1, s) } }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return when {
            // Deleting trims the text and re-parses it, e.g. "10" becomes "1" and quantity 1.
            // Deleting from "1" leaves "", which fails to parse, so quantity is 1 while the box
            // shows nothing until a digit is typed.
            keyCode == 259 && quantityFocused && quantityText.isNotEmpty() -> { quantityText = quantityText.dropLast(1); val parsed = quantityText.toIntOrNull(); if (parsed != null) { val current = shop ?: return true; quantity = parsed.coerceIn(1, maxQuantity(current)) } else { quantity = 1 }; true }
            (keyCode == 257 || keyCode == 335) && quantityFocused -> { quantityFocused = false; true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val s = shop ?: return super.method_25400(chr, modifiers)
        // Because the text is rewritten to the clamped value after each digit, it never grows past
        // the two digits of 64; a value too large for Int would parse as null and fall back to 1.
        return if (quantityFocused && chr.isDigit() && quantityText.length < 10) {
            // Example: text "1", typing "5" gives "15"; with stock 10 this clamps to 10 and the
            // box shows "10".
            quantityText += chr; quantity = (quantityText.toIntOrNull() ?: 1).coerceIn(1, maxQuantity(s))
            quantityText = quantity.toString(); true
        } else super.method_25400(chr, modifiers)
    }

    fun onActionResult() {
        // Returns without changes if no result pair has been stored.
        val (success, message) = PlayerShopClientData.actionResult ?: return
        // Only a successful purchase resets the quantity; a failed one keeps the buyer's choice.
        setFeedback(message); if (success) { quantity = 1; quantityText = "1" }
        // Picks up the shop snapshot stored before this call, such as a reduced stock.
        shop = PlayerShopClientData.currentShop
    }

    /**
     * Example: quantity 64 with infinite stock plus one stays at 64, and quantity 1 minus one
     * stays at 1.
     */
    private fun adjustQuantity(delta: Int, s: PlayerShopDto) { quantity = (quantity + delta).coerceIn(1, maxQuantity(s)); quantityText = quantity.toString() }

    /**
     * Infinite stock allows 64; stock 5 allows 5; stock 200 allows 64; stock 0 still allows 1 so
     * the clamp range is never empty.
     */
    private fun maxQuantity(s: PlayerShopDto): Int = if (s.infiniteStock) 64 else min(64, max(1, s.stock))

    private fun setFeedback(msg: String) { feedback = msg; feedbackTick = 90 }

    /**
     * Checks run in order and the first match shows its tooltip and returns. Ranges are inclusive,
     * and the item tooltip appears only over a non-empty display item.
     */
    private fun renderClassicTooltips(context: class_332, mouseX: Int, mouseY: Int, s: PlayerShopDto) {
        if (mouseX in (guiL + 150)..(guiL + 168) && mouseY in (guiT + 191)..(guiT + 208)) { context.method_51434(field_22793, listOf(class_2561.method_43470("§aAdicionar unidade")), mouseX, mouseY); return }
        if (mouseX in (guiL + 247)..(guiL + 265) && mouseY in (guiT + 191)..(guiT + 208)) { context.method_51434(field_22793, listOf(class_2561.method_43470("§cRemover unidade")), mouseX, mouseY); return }
        if (mouseX in (guiL + 168)..(guiL + 247) && mouseY in (guiT + 172)..(guiT + 189)) { context.method_51434(field_22793, listOf(class_2561.method_43470("§6Confirmar compra"), class_2561.method_43470("§7Comprará a quantidade que foi"), class_2561.method_43470("§7especificada logo abaixo.")), mouseX, mouseY); return }
        if (mouseX in (guiL + 168)..(guiL + 247) && mouseY in (guiT + 94)..(guiT + 117)) { context.method_51434(field_22793, listOf(class_2561.method_43470("§6Estoque"), class_2561.method_43470("§7A quantia disponível.")), mouseX, mouseY); return }
        if (mouseX in (guiL + 168)..(guiL + 247) && mouseY in (guiT + 117)..(guiT + 140)) { context.method_51434(field_22793, listOf(class_2561.method_43470("§6Custo"), class_2561.method_43470("§7Custo de cada unidade.")), mouseX, mouseY); return }
        if (mouseX in (guiL + 194)..(guiL + 220) && mouseY in (guiT + 62)..(guiT + 88) && !s.displayItem.method_7960()) { context.method_51446(field_22793, s.displayItem, mouseX, mouseY) }
    }

    /**
     * "money" (any case) is written as "$" before the amount. Other keys put a name after the
     * amount: a short label for the three known keys, otherwise the shop's currencyDisplayName.
     */
    private fun formatPrice(amount: Long, s: PlayerShopDto): String {
        val formatted = CurrencyFormatter.format(amount)
        return if (s.currencyKey.equals("money", true)) "$$formatted"
        else { val name = when (s.currencyKey.lowercase()) { "bp" -> "BP"; "tokenseventos" -> "Tokens"; "safaricoins" -> "Safari"; else -> s.currencyDisplayName }; "$formatted $name" }
    }
}
