/*
 * Draws a client-side shop screen where the player picks how many units of one player-shop item to
 * buy, then sends a buy request to the server. The shop shown is re-read from
 * PlayerShopClientData.currentShop on open, on every frame and after each action result, so server
 * updates appear without reopening. The quantity can change through the arrow buttons (with
 * hold-to-repeat driven by the tick method), the scroll wheel or typed digits. Every change is
 * clamped by maxQuantity. Feedback text comes from local checks or from onActionResult and fades
 * out after a fixed tick count.
 */
package com.veldanix.playershop.client

import com.veldanix.breed.client.KitTooltip
import com.veldanix.gts.common.util.CurrencyFormatter
import com.veldanix.playershop.common.payloads.BuyShopItemPayload
import com.veldanix.playershop.common.payloads.PlayerShopDto

import java.util.Locale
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
     * Top-left origin of the layout, set in init. Every draw offset and hit box below is relative
     * to it.
     */
    private var guiL = 0
    private var guiT = 0
    private var quantity = 1
    /**
     * Mirrors quantity, except after a backspace, when it may be empty or hold a value that was
     * clamped.
     */
    private var quantityText = "1"
    private var quantityFocused = false
    // -1 = nothing held, 0 = plus button held, 1 = minus button held
    private var holdingButton = -1
    /**
     * Ticks since an arrow was pressed. Repeating starts once it reaches 10.
     */
    private var holdTicks = 0
    /**
     * Null when no shop data has arrived. Drawing and input then do nothing or defer to the
     * superclass.
     */
    private var shop: PlayerShopDto? = PlayerShopClientData.currentShop
    private var feedback: String? = null
    /**
     * Remaining ticks for the feedback line. It is set to 90 and decremented once per tick.
     */
    private var feedbackTick = 0

    /**
     * Recenters the GUI_W x GUI_H layout on the current screen size and resets all input state. A
     * reopened or resized screen therefore starts at quantity 1 with no held button.
     */
    override fun method_25426() {
        guiL = (field_22789 - GUI_W) / 2
        guiT = (field_22790 - GUI_H) / 2
        quantity = 1
        quantityText = "1"
        quantityFocused = false
        holdingButton = -1
        holdTicks = 0
        shop = PlayerShopClientData.currentShop
    }

    /**
     * Left empty, so the default screen background is not drawn behind the textures.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Re-read each frame so stock and price follow the latest server data.
        shop = PlayerShopClientData.currentShop
        val s = shop ?: return

        context.method_25290(TEX_BG, guiL + 24, guiT + 39, 0f, 0f, BG_W, BG_H, BG_W, BG_H)
        context.method_25290(TEX_TENDA, guiL, guiT, 0f, 0f, TENDA_W, TENDA_H, TENDA_W, TENDA_H)

        context.method_25290(TEX_SLOT, guiL + 194, guiT + 62, 0f, 0f, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE)
        if (!s.displayItem.method_7960()) {
            context.method_51427(s.displayItem, guiL + 199, guiT + 67)
        }

        context.method_25290(TEX_ESTOQUE, guiL + 186, guiT + 95, 0f, 0f, 43, 5, 43, 5)
        context.method_25290(TEX_INPUT, guiL + 168, guiT + 102, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // Stock of zero or below shows as x0. Infinite stock ignores the number.
        val stockText = if (s.infiniteStock) "Ilimitado" else if (s.stock <= 0) "x0" else "x${s.stock}"
        context.method_51439(field_22793, class_2561.method_43470(stockText), guiL + 169, guiT + 106, 0xFFFFFF, false)

        context.method_25290(TEX_CUSTO, guiL + 191, guiT + 119, 0f, 0f, 31, 5, 31, 5)
        context.method_25290(TEX_INPUT, guiL + 168, guiT + 126, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // Shows the total, not the unit price. For example, a price of 150 at quantity 3 displays
        // the formatted 450.
        context.method_51439(field_22793, class_2561.method_43470(formatPrice(s.price * quantity, s)), guiL + 169, guiT + 130, 0xFFFFFF, false)

        val comprarX = guiL + 168
        val comprarY = guiT + 173
        val comprarHover = mouseX in comprarX until (comprarX + BTN_W) && mouseY in comprarY until (comprarY + BTN_H)
        context.method_25290(if (comprarHover) TEX_COMPRAR_HOVER else TEX_COMPRAR, guiL + 168, guiT + 173, 0f, 0f, BTN_W, BTN_H, BTN_W, BTN_H)

        val maisX = guiL + 151
        val maisY = guiT + 192
        val maisHover = mouseX in maisX until (maisX + ARROW_SIZE) && mouseY in maisY until (maisY + ARROW_SIZE)
        val menosX = guiL + 248
        val menosY = guiT + 192
        val menosHover = mouseX in menosX until (menosX + ARROW_SIZE) && mouseY in menosY until (menosY + ARROW_SIZE)

        context.method_25290(if (maisHover) TEX_MAIS_HOVER else TEX_MAIS, guiL + 151, guiT + 192, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)
        context.method_25290(TEX_INPUT, guiL + 168, guiT + 192, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // A trailing bar marks the focused field, standing in for a caret.
        context.method_51439(field_22793, class_2561.method_43470(if (quantityFocused) "$quantityText|" else quantityText), guiL + 169, guiT + 196, 0xFFFFFF, false)
        context.method_25290(if (menosHover) TEX_MENOS_HOVER else TEX_MENOS, guiL + 248, guiT + 192, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)

        // Only shown while the countdown is running. The message itself is kept afterwards.
        feedback?.takeIf { feedbackTick > 0 }?.let {
            context.method_51439(field_22793, class_2561.method_43470(it), guiL + 168, guiT + 213, 0xFFFFFF, false)
        }
        super.method_25394(context, mouseX, mouseY, delta)
        // Drawn after super so tooltips sit on top of the widgets.
        renderClassicTooltips(context, mouseX, mouseY, s)
    }

    override fun method_25421(): Boolean = false

    /**
     * Hit tests run in order: plus, minus, text field focus, then buy. An arrow click returns
     * before focus is updated, so the field keeps its focus state.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val s = shop ?: return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()

        val maisX = guiL + 151
        val maisY = guiT + 192
        if (mx in maisX until (maisX + ARROW_SIZE) && my in maisY until (maisY + ARROW_SIZE)) {
            // Applies one step right away. The tick method then repeats it while holdingButton
            // stays set.
            adjustQuantity(1, s)
            holdingButton = 0
            holdTicks = 0
            return true
        }

        val menosX = guiL + 248
        val menosY = guiT + 192
        if (mx in menosX until (menosX + ARROW_SIZE) && my in menosY until (menosY + ARROW_SIZE)) {
            adjustQuantity(-1, s)
            holdingButton = 1
            holdTicks = 0
            return true
        }

        // Any other click, including the buy button, sets focus only if it lands inside the
        // quantity box.
        quantityFocused = mx in (guiL + 168) until (guiL + 247) && my in (guiT + 192) until (guiT + 207)

        val comprarX = guiL + 168
        val comprarY = guiT + 173
        if (mx in comprarX until (comprarX + BTN_W) && my in comprarY until (comprarY + BTN_H)) {
            // These checks are local only. The request carries just shopId and quantity, and the
            // outcome arrives later through onActionResult.
            if (!s.active) {
                setFeedback("§cEsta loja está desligada.")
                return true
            }
            if (!s.infiniteStock && s.stock <= 0) {
                setFeedback("§cEstoque esgotado.")
                return true
            }
            ClientPlayNetworking.send(BuyShopItemPayload(s.shopId, quantity))
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Stops hold-to-repeat on the release of any mouse button.
        holdingButton = -1
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val s = shop ?: return false
        // Any non-positive vertical amount, including zero, counts as a step down.
        val delta = if (verticalAmount > 0) 1 else -1
        adjustQuantity(delta, s)
        return true
    }

    override fun method_25393() {
        super.method_25393()
        // Counts down before the null-shop check, so feedback still expires when no shop is
        // loaded.
        if (feedbackTick > 0) feedbackTick--
        val s = shop ?: return
        if (holdingButton == -1) return
        holdTicks++
        if (holdTicks >= 10) {
            if (holdingButton == 0) {
                adjustQuantity(1, s)
            } else {
                adjustQuantity(-1, s)
            }
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 259 drops the last digit. Clearing the text gives quantity 1 while the field
        // stays visibly empty. The text has already been shortened when a null shop makes it
        // return early.
        if (keyCode == 259 && quantityFocused && quantityText.isNotEmpty()) {
            quantityText = quantityText.dropLast(1)
            quantity = quantityText.toIntOrNull()?.coerceIn(1, maxQuantity(shop ?: return true)) ?: 1
            return true
        }
        // Key codes 257 and 335 only remove focus. They do not submit the purchase.
        if ((keyCode == 257 || keyCode == 335) && quantityFocused) {
            quantityFocused = false
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val s = shop ?: return super.method_25400(chr, modifiers)
        // The limit of 10 digits keeps the text short enough for toIntOrNull. Longer values would
        // fail to parse and fall back to 1.
        if (quantityFocused && chr.isDigit() && quantityText.length < 10) {
            quantityText += chr
            quantity = (quantityText.toIntOrNull() ?: 1).coerceIn(1, maxQuantity(s))
            // The text is rewritten to the clamped value. With stock 5, typing 2 after 1 gives 12,
            // which is clamped to 5 and shows as "5".
            quantityText = quantity.toString()
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Expects actionResult as a pair of a success flag and a message. Only a success resets the
     * quantity, so after a failure the player can retry with the same amount.
     */
    fun onActionResult() {
        val result = PlayerShopClientData.actionResult ?: return
        setFeedback(result.second)
        if (result.first) {
            quantity = 1
            quantityText = "1"
        }
        shop = PlayerShopClientData.currentShop
    }

    private fun adjustQuantity(delta: Int, s: PlayerShopDto) {
        // Example: at quantity 64 with infinite stock, +1 stays at 64. At quantity 1, -1 stays at
        // 1.
        quantity = (quantity + delta).coerceIn(1, maxQuantity(s))
        quantityText = quantity.toString()
    }

    /**
     * Upper bound for any quantity. Infinite stock gives 64. Stock 200 gives 64, stock 5 gives 5,
     * and stock 0 or below gives 1, so the range 1..max is never empty.
     */
    private fun maxQuantity(s: PlayerShopDto): Int = if (s.infiniteStock) 64 else min(64, max(1, s.stock))

    private fun setFeedback(msg: String) {
        feedback = msg
        feedbackTick = 90
    }

    /**
     * Only the first region containing the mouse gets a tooltip, because each branch returns. The
     * ranges are inclusive and reach a pixel or two past the matching click boxes.
     */
    private fun renderClassicTooltips(context: class_332, mouseX: Int, mouseY: Int, s: PlayerShopDto) {
        val addX = guiL + 150
        val addY = guiT + 191
        if (mouseX in addX..(guiL + 168) && mouseY in addY..(guiT + 208)) {
            KitTooltip.drawSimples(
                context,
                field_22793,
                listOf(class_2561.method_43470("§aAdicionar unidade")),
                mouseX,
                mouseY,
                field_22789,
                field_22790,
                ACCENT_LOJA,
            )
            return
        }

        val removeX = guiL + 247
        val removeY = guiT + 191
        if (mouseX in removeX..(guiL + 265) && mouseY in removeY..(guiT + 208)) {
            KitTooltip.drawSimples(
                context,
                field_22793,
                listOf(class_2561.method_43470("§cRemover unidade")),
                mouseX,
                mouseY,
                field_22789,
                field_22790,
                ACCENT_LOJA,
            )
            return
        }

        val confirmX = guiL + 168
        val confirmY = guiT + 172
        if (mouseX in confirmX..(guiL + 247) && mouseY in confirmY..(guiT + 189)) {
            KitTooltip.drawSimples(
                context,
                field_22793,
                listOf(
                    class_2561.method_43470("§6Confirmar compra"),
                    class_2561.method_43470("§7Comprará a quantidade que foi"),
                    class_2561.method_43470("§7especificada logo abaixo."),
                ),
                mouseX,
                mouseY,
                field_22789,
                field_22790,
                ACCENT_LOJA,
            )
            return
        }

        val stockX = guiL + 168
        val stockY = guiT + 94
        if (mouseX in stockX..(guiL + 247) && mouseY in stockY..(guiT + 117)) {
            KitTooltip.drawSimples(
                context,
                field_22793,
                listOf(
                    class_2561.method_43470("§6Estoque"),
                    class_2561.method_43470("§7A quantia disponível."),
                ),
                mouseX,
                mouseY,
                field_22789,
                field_22790,
                ACCENT_LOJA,
            )
            return
        }

        val costX = guiL + 168
        val costY = guiT + 117
        if (mouseX in costX..(guiL + 247) && mouseY in costY..(guiT + 140)) {
            KitTooltip.drawSimples(
                context,
                field_22793,
                listOf(
                    class_2561.method_43470("§6Custo"),
                    class_2561.method_43470("§7Custo de cada unidade."),
                ),
                mouseX,
                mouseY,
                field_22789,
                field_22790,
                ACCENT_LOJA,
            )
            return
        }

        val itemX = guiL + 194
        val itemY = guiT + 62
        // Shows the item's own tooltip, and only when the displayed stack is not empty.
        if (mouseX in itemX..(guiL + 220) && mouseY in itemY..(guiT + 88) && !s.displayItem.method_7960()) {
            context.method_51446(this.field_22793, s.displayItem, mouseX, mouseY)
        }
    }

    /**
     * The currency key "money", in any case, puts a dollar sign before the amount. Other keys get
     * a suffix instead. For example, "bp" gives the formatted amount followed by " BP", and
     * unknown keys use currencyDisplayName.
     */
    private fun formatPrice(amount: Long, s: PlayerShopDto): String {
        val formatted = CurrencyFormatter.format(amount)
        return if (s.currencyKey.equals("money", ignoreCase = true)) "$$formatted"
        else formatted + " " + when (s.currencyKey.lowercase(Locale.ROOT)) {
            "bp" -> "BP"
            "tokenseventos" -> "Tokens"
            "safaricoins" -> "Safari"
            else -> s.currencyDisplayName
        }
    }

    companion object {
        /**
         * The hex literal does not fit in an Int, so it is written as a Long and converted to the
         * signed ARGB Int.
         */
        private const val ACCENT_LOJA = 0xFFE8A33D.toInt()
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
         * Size of the whole layout, used only for centering. The tent texture spans the full
         * width.
         */
        private const val GUI_W = 311
        private const val GUI_H = 222
        private const val BG_W = 263
        private const val BG_H = 182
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
