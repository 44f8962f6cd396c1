/*
 * Renders the owner's configuration screen for a player shop and turns clicks and keystrokes into
 * network payloads that ask the server to change the shop. The shop snapshot is reread from
 * PlayerShopClientData on init, on every frame and in onActionResult, so the display follows
 * server updates rather than local edits. Price and quantity are kept as local digit-only strings
 * and are parsed only when a payload is sent. The currency and infinite-stock controls are drawn,
 * given tooltips and made clickable only while PlayerShopClientData.isOp is true. Every position
 * is a fixed pixel offset from guiL and guiT.
 */
package com.veldanix.playershop.client

import com.veldanix.breed.client.KitTooltip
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

/**
 * Client-only screen. Beyond the snapshot in shop, it holds only the unsent text of its two input
 * fields, their focus flags and the current feedback message.
 */
@Environment(EnvType.CLIENT)
class PlayerShopOwnerScreen : class_437(class_2561.method_43470("Lojinha - Configuração")) {

    /**
     * Top-left corner of the fixed-size panel, set in method_25426. Every drawing offset and hit
     * test is measured from it.
     */
    private var guiL = 0
    private var guiT = 0

    // preço
    private var priceText: String = ""
    /**
     * True while the price field receives typed digits. method_25402 keeps at most one of the two
     * fields focused.
     */
    private var priceFocused = false

    // quanto quer adicionar (stockQty)
    private var stockQtyText: String = "1"
    /**
     * True while the quantity field takes input. Pressing Enter in this field adds stock; it never
     * removes.
     */
    private var stockQtyFocused = false

    // feedback
    private var feedback: String? = null
    /**
     * Counts down once per tick in method_25393. The message is drawn only while this is above
     * zero, so setFeedback's 90 shows it for 90 ticks.
     */
    private var feedbackTick = 0

    // state local
    private var shop: PlayerShopDto? = PlayerShopClientData.currentShop

    /**
     * Centers the 312x192 panel: a 400-wide window gives guiL = (400 - 312) / 2 = 44. It also
     * reloads the price text from the current snapshot, leaving it empty when no shop is known.
     */
    override fun method_25426() {
        guiL = (field_22789 - GUI_W) / 2
        guiT = (field_22790 - GUI_H) / 2
        shop  = PlayerShopClientData.currentShop
        priceText = shop?.price?.toString() ?: ""
        // The quantity is reset to 1 whenever init runs, so anything typed in this field is
        // replaced.
        stockQtyText = "1"
    }

    // ----------------------------------------------------------
    // Render
    // ----------------------------------------------------------

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) { }

    /**
     * Draws back to front: textures, the OP controls, labels and fields, then the screen's widgets
     * through super, and tooltips last so they sit over everything. The background hook above is
     * overridden empty, so the base class draws nothing behind the panel.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Rereading the snapshot every frame lets server updates appear without reopening the
        // screen, and gives the click handlers a current shop.
        shop = PlayerShopClientData.currentShop
        // Nothing is drawn until a shop snapshot exists.
        val s = shop ?: return

        // 1) fundo e tenda
        context.method_25293(TEX_BG, guiL + 24, guiT + 39, 263, 151, 0f, 0f, 297, 152, 297, 152)
        // The awning is drawn after the background, so where the two overlap the awning is on top.
        context.method_25290(TEX_TENDA, guiL, guiT, 0f, 0f, TENDA_W, TENDA_H, TENDA_W, TENDA_H)

        // 2) botão loja abrir/fechar (estado do servidor)
        context.method_25290(
            if (s.active) TEX_LOJA_ON else TEX_LOJA_OFF,
            guiL + 36, guiT + 161, 0f, 0f, BTN_W, BTN_H, BTN_W, BTN_H
        )

        // 3) botão economia (OP-only)
        if (PlayerShopClientData.isOp) {
            // Botão da moeda (clicável)
            context.method_25294(guiL + 36, guiT + 121, guiL + 36 + 79, guiT + 121 + 16, 0xCC1F3D58.toInt())
            context.method_49601(guiL + 36, guiT + 121, 79, 16, 0xFF333333.toInt())
            // fitText shortens long currency names to fit the 79-pixel box.
            val economyLabel = fitText(s.currencyDisplayName)
            // The label is centered in the box: a 40-pixel label lands at 36 + (79 - 40) / 2 = 55
            // pixels from guiL.
            context.method_51439(
                field_22793,
                class_2561.method_43470(economyLabel),
                guiL + 36 + (79 - field_22793.method_1727(economyLabel)) / 2,
                guiT + 125, 0xFFFFFF, false
            )

            // Botão de Infinito (OP-only)
            val infBgColor = if (s.infiniteStock) 0xCC1C7C54.toInt() else 0xCC444444.toInt()
            // The fill color follows infiniteStock as last received in the snapshot, not any
            // pending toggle.
            context.method_25294(guiL + 36, guiT + 140, guiL + 36 + 79, guiT + 140 + 16, infBgColor)
            context.method_49601(guiL + 36, guiT + 140, 79, 16, 0xFF333333.toInt())
            val infLabel = if (s.infiniteStock) "Infinito" else "Finito"
            context.method_51439(
                field_22793,
                class_2561.method_43470(infLabel),
                guiL + 36 + (79 - field_22793.method_1727(infLabel)) / 2,
                guiT + 144, 0xFFFFFF, false
            )
        }

        // 4) slot e labels fixos (estoque, custo unitário)
        context.method_25290(TEX_SLOT,    guiL + 189, guiT + 59, 0f, 0f, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE)
        context.method_25290(TEX_ESTOQUE, guiL + 181, guiT +  87, 0f, 0f, 43, 5, 43, 5)
        // Computed here but drawn in step 8, after the display item.
        val stockText = if (s.infiniteStock) "Infinito" else "x${s.stock}"
        context.method_25290(TEX_CUSTO,   guiL + 186, guiT + 112, 0f, 0f, 31, 5, 31, 5)

        // 5) botão +/-
        // + (área de hover de 15x14, menor que o ícone)
        val hoverMais = run {
            val btnPX = guiL + 145; val btnPY = guiT + 161
            val hovers = mouseX in btnPX until (btnPX + 15) && mouseY in btnPY until (btnPY + 14)
            val alpha = if (hovers) 0.8f else 1.0f
            // On hover, tinting the shader color darkens the icon to 80% brightness.
            context.method_51422(alpha, alpha, alpha, 1f)
            context.method_25290(TEX_MAIS, btnPX, btnPY, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)
            // Resets the tint to white. Without this reset, every later draw in the frame would
            // stay darkened.
            context.method_51422(1f, 1f, 1f, 1f)
            // The run block yields the hover flag, which is passed to renderClassicTooltips.
            hovers
        }

        // campo de quantidade
        context.method_25290(TEX_INPUT, guiL + 162, guiT + 160, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // A trailing bar acts as the text cursor of the focused field.
        context.method_51439(
            field_22793,
            class_2561.method_43470(if (stockQtyFocused) stockQtyText + "|" else stockQtyText),
            guiL + 163, guiT + 164, 0xFFFFFF, false
        )

        // campo do estoque e botão - (mesma área de hover do +)
        context.method_25290(TEX_INPUT, guiL + 163, guiT + 93, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        val hoverMenos = run {
            val btnMX = guiL + 246; val btnMY = guiT + 161
            val hoversM = mouseX in btnMX until (btnMX + 15) && mouseY in btnMY until (btnMY + 14)
            val alphaM = if (hoversM) 0.8f else 1.0f
            context.method_51422(alphaM, alphaM, alphaM, 1f)
            context.method_25290(TEX_MENOS, btnMX, btnMY, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE)
            context.method_51422(1f, 1f, 1f, 1f)
            hoversM
        }

        // 6) label "quanto quer adicionar?"
        context.method_25290(TEX_QTDE, guiL + 137, guiT + 150, 0f, 0f, 132, 5, 132, 5)

        // 7) item de exibição (decorativo)
        if (!s.displayItem.method_7960()) {
            // The item stack is drawn only when it is non-empty.
            context.method_51427(s.displayItem, guiL + 194, guiT + 64)
        }

        // 8) texto do estoque
        context.method_51439(field_22793, class_2561.method_43470(stockText), guiL + 164, guiT + 97, 0xFFFFFF, false)

        // 9) campo preço
        context.method_25290(TEX_INPUT, guiL + 163, guiT + 119, 0f, 0f, INPUT_W, INPUT_H, INPUT_W, INPUT_H)
        // While editing, the raw digits are shown. Otherwise the typed value is formatted, falling
        // back to the server price when the text does not parse; for example, an empty field shows
        // CurrencyFormatter.format(s.price).
        val priceDisplay = if (priceFocused) "$priceText|"
        else CurrencyFormatter.format(priceText.toLongOrNull() ?: s.price)
        context.method_51439(
            field_22793, class_2561.method_43470(priceDisplay),
            guiL + 164, guiT + 123, 0xFFFFFF, false
        )

        // 10) Feedback
        if (feedbackTick > 0 && feedback != null) {
            // The message sits at the bottom edge of the panel until feedbackTick reaches zero.
            context.method_51439(field_22793, class_2561.method_43470(feedback!!), guiL + 24, guiT + 184, 0xFFFFFF, false)
        }

        // 11) widgets da tela
        super.method_25394(context, mouseX, mouseY, delta)

        // 12) Tooltips clássicos
        renderClassicTooltips(context, mouseX, mouseY, s, hoverMais, hoverMenos)
    }

    // Tooltips das áreas da tela
    private fun renderClassicTooltips(context: class_332, mouseX: Int, mouseY: Int, shop: PlayerShopDto, hoverAdd: Boolean, hoverRemove: Boolean) {
        // 1) Item decorativo
        if (mouseX in (guiL + 191)..<(guiL + 191 + 23) && mouseY in (guiT + 60)..<(guiT + 60 + 25) && !shop.displayItem.method_7960()) {
            // This branch and every branch below return after drawing. Only one tooltip appears
            // per frame, and where areas overlap the earlier check wins.
            context.method_51446(field_22793, shop.displayItem, mouseX, mouseY)
            return
        }
        // 2) Label ESTOQUE (imagem)
        if (mouseX in (guiL + 163)..<(guiL + 163 + 80) && mouseY in (guiT + 86)..<(guiT + 86 + 22)) {
            KitTooltip.drawSimples(
                context, field_22793,
                listOf(
                    class_2561.method_43470("§6Estoque"),
                    class_2561.method_43470("§7A quantia disponível.")
                ),
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        // 3) Label CUSTO UNITÁRIO (imagem)
        if (mouseX in (guiL + 163)..<(guiL + 163 + 81) && mouseY in (guiT + 111)..<(guiT + 111 + 25)) {
            KitTooltip.drawSimples(
                context, field_22793,
                listOf(
                    class_2561.method_43470("§6Custo Unitário"),
                    class_2561.method_43470("§7Valor de cada unidade do item.")
                ),
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        // 4) Label QUANTO QUER ADICIONAR? (imagem)
        if (mouseX in (guiL + 135)..<(guiL + 135 + 135) && mouseY in (guiT + 148)..<(guiT + 148 + 9)) {
            KitTooltip.drawSimples(
                context, field_22793,
                listOf(
                    class_2561.method_43470("§6Quanto quer adicionar?"),
                    class_2561.method_43470("§7Escolha a quantia que deseja"),
                    class_2561.method_43470("§7retirar ou adicionar ao estoque.")
                ),
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        // 5) Botão loja (aberto/fechado - estado)
        if (mouseX in (guiL + 36)..<(guiL + 36 + 80) && mouseY in (guiT + 161)..<(guiT + 161 + 17)) {
            // The wording matches what a click would request, which is the opposite of
            // shop.active.
            val lines = if (shop.active) listOf(
                class_2561.method_43470("§6Clique para fechar!"),
                class_2561.method_43470("§7Atualmente sua loja está aberta.")
            ) else listOf(
                class_2561.method_43470("§6Clique para abrir!"),
                class_2561.method_43470("§7Atualmente sua loja está fechada.")
            )
            KitTooltip.drawSimples(
                context, field_22793, lines,
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        // 6) Botões adicionar e retirar
        if (hoverAdd) {
            // The hover flags come from the render pass, so these tooltips use exactly the 15x14
            // areas that darken the icons.
            KitTooltip.drawSimples(
                context, field_22793,
                listOf(
                    class_2561.method_43470("§aAdicionar ao estoque"),
                ),
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        if (hoverRemove) {
            KitTooltip.drawSimples(
                context, field_22793,
                listOf(
                    class_2561.method_43470("§cRemover do estoque"),
                ),
                mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
            )
            return
        }
        // 7) [OP] Botão de economia
        if (PlayerShopClientData.isOp) {
            if (mouseX in (guiL + 36)..<(guiL + 36 + 80) && mouseY in (guiT + 121)..<(guiT + 121 + 17)) {
                // Shows the currency currently stored on the shop. The next currency in the cycle
                // is chosen only on click.
                KitTooltip.drawSimples(
                    context, field_22793,
                    listOf(
                        class_2561.method_43470("§6Economia da loja"),
                        class_2561.method_43470("§7Atual: §e${shop.currencyDisplayName}"),
                        class_2561.method_43470("§7Clique para alternar."),
                        class_2561.method_43470("§8Visível apenas para OPs")
                    ),
                    mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
                )
                return
            }
        }
        // 8) [OP] Botão Infinito
        if (PlayerShopClientData.isOp) {
            if (mouseX in (guiL + 36)..<(guiL + 36 + 80) && mouseY in (guiT + 140)..<(guiT + 140 + 17)) {
                KitTooltip.drawSimples(
                    context, field_22793,
                    listOf(
                        class_2561.method_43470("§6∞ Estoque Infinito"),
                        if (shop.infiniteStock)
                            class_2561.method_43470("§aAtivado §7- Clique para desativar")
                        else
                            class_2561.method_43470("§cDesativado §7- Clique para ativar"),
                        class_2561.method_43470("§8Visível apenas para OPs")
                    ),
                    mouseX, mouseY, field_22789, field_22790, PlayerShopOwnerScreen.ACCENT_LOJA
                )
                return
            }
        }
    }

    // ----------------------------------------------------------
    // Mouse
    // ----------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Without a snapshot, all clicks go to the base screen.
        val s = shop ?: return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // Clicking the item slot sends only the shop id; this screen supplies no item in the
        // payload.
        if (mx in (guiL + 189)..<(guiL + 189 + 26) && my in (guiT + 59)..<(guiT + 59 + 26)) {
            ClientPlayNetworking.send(SetShopItemPayload(s.shopId))
            return true
        }
        if (mx in (guiL + 36)..<(guiL + 36 + BTN_W) && my in (guiT + 161)..<(guiT + 161 + BTN_H)) {
            // Requests the opposite of the last known state. The texture switches only when a new
            // snapshot arrives.
            ClientPlayNetworking.send(SetShopActivePayload(s.shopId, !s.active))
            return true
        }
        // [OP] Botão Infinito
        if (PlayerShopClientData.isOp) {
            if (mx in (guiL + 36)..<(guiL + 36 + BTN_W) && my in (guiT + 140)..<(guiT + 140 + BTN_H)) {
                // Like the shop toggle, this sends the inverse of the snapshot's infiniteStock
                // flag.
                ClientPlayNetworking.send(SetInfiniteStockPayload(s.shopId, !s.infiniteStock))
                return true
            }
        }
        // [OP] Botão de economia
        if (PlayerShopClientData.isOp) {
            if (mx in (guiL + 36)..<(guiL + 36 + BTN_W) && my in (guiT + 121)..<(guiT + 121 + BTN_H)) {
                // When nextCurrencyKey finds no options, the click is still consumed but nothing
                // is sent.
                val currencyKey = nextCurrencyKey(s) ?: return true
                ClientPlayNetworking.send(SetShopCurrencyPayload(s.shopId, currencyKey))
                return true
            }
        }
        // Every click that reaches this point recomputes both focus flags. Clicking anywhere
        // outside the two fields, including on the + and - buttons below, drops focus.
        priceFocused = mx in (guiL + 162)..<(guiL + 244) && my in (guiT + 119)..<(guiT + 135)
        stockQtyFocused = mx in (guiL + 162)..<(guiL + 244) && my in (guiT + 160)..<(guiT + 176)
        // These two lines keep at most one field focused, even if the two rectangles were ever
        // made to overlap.
        if (priceFocused) stockQtyFocused = false
        if (stockQtyFocused) priceFocused = false
        // [+] adiciona estoque
        if (mx in (guiL + 145)..<(guiL + 145 + ARROW_SIZE) && my in (guiT + 161)..<(guiT + 161 + ARROW_SIZE)) {
            // Add and remove both read stockQtyText, so one quantity serves both directions.
            commitAddStock()
            return true
        }
        // [-] remove estoque
        if (mx in (guiL + 246)..<(guiL + 246 + ARROW_SIZE) && my in (guiT + 161)..<(guiT + 161 + ARROW_SIZE)) {
            commitRemoveStock()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // ----------------------------------------------------------
    // Teclado
    // ----------------------------------------------------------

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The first branch commits the focused field, saving the price or adding stock. The second
        // deletes the last character of the focused field. Both fall through to the base screen
        // when no field is focused, and the deletion also falls through when the focused field is
        // empty.
        when (keyCode) {
            257, 335 -> {
                if (priceFocused) { commitPrice(); return true }
                if (stockQtyFocused) { commitAddStock(); return true }
            }
            259 -> {
                if (priceFocused && priceText.isNotEmpty()) { priceText = priceText.dropLast(1); return true }
                if (stockQtyFocused && stockQtyText.isNotEmpty()) { stockQtyText = stockQtyText.dropLast(1); return true }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only digits are accepted, so neither field can hold a sign or a decimal point. At most
        // 18 digits always fit in a Long and at most 6 in an Int, so the parse calls return null
        // only for an empty field.
        if (priceFocused && chr.isDigit() && priceText.length < 18) { priceText += chr; return true }
        if (stockQtyFocused && chr.isDigit() && stockQtyText.length < 6) { stockQtyText += chr; return true }
        return super.method_25400(chr, modifiers)
    }

    // ----------------------------------------------------------
    // Resultado de ação
    // ----------------------------------------------------------

    fun onActionResult() {
        // The first component of actionResult is ignored, so the message is shown whatever the
        // outcome.
        val (_, msg) = PlayerShopClientData.actionResult ?: return
        setFeedback(msg)
        shop = PlayerShopClientData.currentShop
        // Overwrites the price field with the server's price, discarding any unsent digits the
        // user had typed.
        shop?.let { priceText = it.price.toString() }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25393() {
        super.method_25393()
        // Drives the feedback timeout, one step per tick.
        if (feedbackTick > 0) feedbackTick--
    }

    /**
     * On close, a typed price is sent if it parses, is positive and differs from the snapshot, so
     * leaving without pressing Enter still saves it. Empty, zero or unchanged values send nothing.
     */
    override fun method_25419() {
        val s = shop
        if (s != null) {
            val newPrice = priceText.toLongOrNull()
            if (newPrice != null && newPrice > 0 && newPrice != s.price) {
                ClientPlayNetworking.send(SetShopPricePayload(s.shopId, newPrice))
            }
        }
        super.method_25419()
    }

    // privados
    private fun commitPrice() {
        // Empty, zero or negative input gets a message and keeps focus so it can be corrected. On
        // success, focus is dropped and the text stays until onActionResult replaces it.
        val s = shop ?: return
        val price = priceText.toLongOrNull()
        if (price == null || price <= 0) { setFeedback("§cPreço inválido."); return }
        ClientPlayNetworking.send(SetShopPricePayload(s.shopId, price))
        priceFocused = false
    }
    /**
     * Sends the request only. The shown stock changes when a new snapshot with a different stock
     * arrives.
     */
    private fun commitAddStock() {
        val s = shop ?: return
        val qty = stockQtyText.toIntOrNull()
        if (qty == null || qty <= 0) { setFeedback("§cQuantidade inválida."); return }
        ClientPlayNetworking.send(AddStockPayload(s.shopId, qty))
        stockQtyFocused = false
    }
    /**
     * Uses the same validation as commitAddStock. The quantity is not compared with s.stock before
     * sending.
     */
    private fun commitRemoveStock() {
        val s = shop ?: return
        val qty = stockQtyText.toIntOrNull()
        if (qty == null || qty <= 0) { setFeedback("§cQuantidade inválida."); return }
        ClientPlayNetworking.send(RemoveStockPayload(s.shopId, qty))
        stockQtyFocused = false
    }

    /**
     * Sets the message and restarts its 90-tick display window.
     */
    private fun setFeedback(msg: String) { feedback = msg; feedbackTick = 90 }
    private fun maxQuantity(s: PlayerShopDto): Int = if (s.infiniteStock) 1024 else minOf(1024, maxOf(1, s.stock))
    /**
     * Cycles through currencyOptions by finding the current key case-insensitively and returning
     * the next one, wrapping to the first. With options a, b, c: current b gives c, and current c
     * gives (2 + 1) % 3 = 0, so a. A key not in the list also gives a.
     */
    private fun nextCurrencyKey(s: PlayerShopDto): String? {
        val options = PlayerShopClientData.currencyOptions
        if (options.isEmpty()) return null
        val idx = options.indexOfFirst { it.key.equals(s.currencyKey, ignoreCase = true) }
        return options[(if (idx >= 0) idx + 1 else 0) % options.size].key
    }
    /**
     * Labels up to 73 pixels wide are kept as they are. Longer labels are cut to 70 pixels and
     * given a trailing dot, which leaves room inside the 79-pixel box.
     */
    private fun fitText(text: String): String {
        val tr = field_22793
        if (tr.method_1727(text) <= 73) return text
        return tr.method_27523(text, 70) + "."
    }

    companion object {
        /**
         * Accent color passed to every KitTooltip.drawSimples call on this screen.
         */
        private const val ACCENT_LOJA = 0xFFE8A33D.toInt()

        /**
         * All texture identifiers share the lean-gts namespace and the textures/gui/playershop
         * folder, and are drawn at the fixed offsets in method_25394.
         */
        private val TEX_BG        = class_2960.method_60655("lean-gts", "textures/gui/playershop/background.png")
        private val TEX_TENDA     = class_2960.method_60655("lean-gts", "textures/gui/playershop/tenda.png")
        private val TEX_LOJA_ON   = class_2960.method_60655("lean-gts", "textures/gui/playershop/loja_on.png")
        private val TEX_LOJA_OFF  = class_2960.method_60655("lean-gts", "textures/gui/playershop/loja_off.png")
        private val TEX_SLOT      = class_2960.method_60655("lean-gts", "textures/gui/playershop/slot.png")
        private val TEX_ESTOQUE   = class_2960.method_60655("lean-gts", "textures/gui/playershop/estoque.png")
        private val TEX_CUSTO     = class_2960.method_60655("lean-gts", "textures/gui/playershop/custo.png")
        private val TEX_MAIS      = class_2960.method_60655("lean-gts", "textures/gui/playershop/mais.png")
        private val TEX_INPUT     = class_2960.method_60655("lean-gts", "textures/gui/playershop/input.png")
        private val TEX_MENOS     = class_2960.method_60655("lean-gts", "textures/gui/playershop/menos.png")
        private val TEX_QTDE      = class_2960.method_60655("lean-gts", "textures/gui/playershop/quanto_quer_adicionar.png")

        /**
         * The panel size is used only for centering in method_25426. Drawing offsets are
         * hard-coded relative to guiL and guiT.
         */
        private const val GUI_W = 312
        private const val GUI_H = 192
        private const val BG_W  = 297
        private const val BG_H  = 152
        private const val TENDA_W = 311
        private const val TENDA_H = 77
        private const val SLOT_SIZE = 26
        private const val INPUT_W = 79
        private const val INPUT_H = 14
        /**
         * BTN_W and BTN_H size the shop toggle texture and the click areas of the shop, infinite
         * and currency buttons in method_25402.
         */
        private const val BTN_W = 79
        private const val BTN_H = 16
        /**
         * Draw size of the + and - icons, and the side of the square click area for each.
         */
        private const val ARROW_SIZE = 16
    }
}
