/*
 * Drives the player shop's owner and buyer screens through Play. Open payloads from the server
 * open a screen, and clicks land on textures, labels or input fields chosen by index. Keys and
 * typing edit the fields, and every request the screen makes is read from Play.sent. Validation
 * failures show a message and send nothing, so several tests check the sent count after an invalid
 * step. Text read through Play.shown is upper-case, so a message such as §cSem itens. is checked
 * as §CSEM ITENS.
 */
package com.veldanix.playershop

import com.veldanix.playershop.client.PlayerShopBuyerScreen
import com.veldanix.playershop.client.PlayerShopClientData
import com.veldanix.playershop.client.PlayerShopOwnerScreen
import com.veldanix.playershop.common.PlayerShopItem
import com.veldanix.playershop.common.payloads.AddStockPayload
import com.veldanix.playershop.common.payloads.BuyShopItemPayload
import com.veldanix.playershop.common.payloads.CurrencyOptionDto
import com.veldanix.playershop.common.payloads.OpenBuyerScreenPayload
import com.veldanix.playershop.common.payloads.OpenOwnerScreenPayload
import com.veldanix.playershop.common.payloads.PlayerShopDto
import com.veldanix.playershop.common.payloads.RemoveStockPayload
import com.veldanix.playershop.common.payloads.SetInfiniteStockPayload
import com.veldanix.playershop.common.payloads.SetShopActivePayload
import com.veldanix.playershop.common.payloads.SetShopCurrencyPayload
import com.veldanix.playershop.common.payloads.SetShopItemPayload
import com.veldanix.playershop.common.payloads.SetShopPricePayload
import com.veldanix.playershop.common.payloads.ShopActionResultPayload
import com.veldanix.test.Play
import net.minecraft.class_1799
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PlayerShopScreensTest {
    /**
     * Defaults are price 1500, stock 5, active and money; the item defaults to the stack that the
     * last test shows arriving as empty.
     */
    private fun shop(
        price: Long = 1500, stock: Int = 5, infinite: Boolean = false, active: Boolean = true,
        currency: String = "money", currencyName: String = "Dinheiro", item: class_1799 = class_1799.field_8037,
    ) = PlayerShopDto("shop-1", "Ash", price, currency, currencyName, stock, infinite, active, item)

    /**
     * Lists money then bp; the currency button steps through this list in order.
     */
    private val options = listOf(CurrencyOptionDto("money", "Dinheiro"), CurrencyOptionDto("bp", "Battle Points"))

    /**
     * Sends a vertical scroll of amount to the open screen; -1.0 lowers the buyer's quantity by
     * one.
     */
    private fun scroll(amount: Double) = Play.screen!!.method_25401(0.0, 0.0, 0.0, amount)

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.playershop.client.PlayerShopClient" in Play.client())
    }

    @Test
    fun `the owner sets the price with Enter and an invalid price sends nothing`() {
        Play.serverSends(OpenOwnerScreenPayload(shop(), false, options))
        assertTrue(Play.screen is PlayerShopOwnerScreen)
        assertTrue("1.50K" in Play.shown() && "X5" in Play.shown())
        // Input index 2 is the price field. Typing 0 after 1500 gives 15000, which Enter sends.
        Play.clickTexture("input.png", 2)
        Play.type("0")
        assertTrue("15000|" in Play.shown())
        Play.key(257)
        assertEquals(listOf(SetShopPricePayload("shop-1", 15000)), Play.sent)
        Play.clickTexture("input.png", 2)
        // Five presses of key 259 leave no valid price, so Enter shows the error and the sent
        // count stays at 1.
        repeat(5) { Play.key(259) }
        Play.key(257)
        assertTrue("§CPRECO INVALIDO." in Play.shown())
        assertEquals(1, Play.sent.size)
    }

    @Test
    fun `the owner adds and removes stock and an invalid quantity gives its message`() {
        Play.serverSends(OpenOwnerScreenPayload(shop(), false, options))
        Play.clickTexture("input.png", 0)
        Play.key(259)
        // After key 259 and typing 12, the stock field holds 12, which both mais and menos send.
        Play.type("12")
        Play.clickTexture("mais.png")
        Play.clickTexture("menos.png")
        assertEquals(listOf(AddStockPayload("shop-1", 12), RemoveStockPayload("shop-1", 12)), Play.sent)
        Play.clickTexture("input.png", 0)
        // Two presses of key 259 leave no valid quantity, so mais shows the error and nothing
        // joins the two sent payloads.
        repeat(2) { Play.key(259) }
        Play.clickTexture("mais.png")
        assertTrue("§CQUANTIDADE INVALIDA." in Play.shown())
        assertEquals(2, Play.sent.size)
    }

    @Test
    fun `the owner toggles the shop and picks the item, and only an OP sets infinite stock and currency`() {
        Play.serverSends(OpenOwnerScreenPayload(shop(), false, options))
        // Without OP the Finito toggle is not shown.
        assertTrue("FINITO" !in Play.shown())
        Play.clickTexture("loja_on.png")
        Play.clickTexture("slot.png")
        assertEquals(listOf(SetShopActivePayload("shop-1", false), SetShopItemPayload("shop-1")), Play.sent)
        // Reopened as inactive and as OP: loja_off turns the shop on, Finito asks for infinite
        // stock, and the button labelled Dinheiro moves the currency from money to bp.
        Play.serverSends(OpenOwnerScreenPayload(shop(active = false), true, options))
        Play.clickTexture("loja_off.png")
        Play.click("Finito")
        Play.click("Dinheiro")
        assertEquals(
            listOf(SetShopActivePayload("shop-1", true), SetInfiniteStockPayload("shop-1", true), SetShopCurrencyPayload("shop-1", "bp")),
            Play.sent.drop(2),
        )
    }

    @Test
    fun `the buyer chooses a quantity up to the stock and buys it`() {
        Play.serverSends(OpenBuyerScreenPayload(shop(price = 500, stock = 3)))
        assertTrue(Play.screen is PlayerShopBuyerScreen)
        // The quantity starts at 1, so four mais presses would reach 5 but stop at the stock of 3,
        // and 3 × 500 reads $1.50K. One scroll down leaves 2, the amount bought.
        repeat(4) { Play.clickTexture("mais.png") }
        assertTrue("$1.50K" in Play.shown())
        scroll(-1.0)
        Play.clickTexture("comprar.png")
        assertEquals(listOf(BuyShopItemPayload("shop-1", 2)), Play.sent)
    }

    @Test
    fun `a shop that is off or out of stock gives its message and sends nothing`() {
        Play.serverSends(OpenBuyerScreenPayload(shop(active = false)))
        Play.clickTexture("comprar.png")
        assertTrue("§CESTA LOJA ESTA DESLIGADA." in Play.shown())
        Play.serverSends(OpenBuyerScreenPayload(shop(stock = 0)))
        Play.clickTexture("comprar.png")
        assertTrue("§CESTOQUE ESGOTADO." in Play.shown())
        // Both refusals stay on the client, so Play.sent is still empty.
        assertEquals(emptyList<Any>(), Play.sent)
    }

    @Test
    fun `an action result shows its message on the open screen`() {
        Play.serverSends(OpenOwnerScreenPayload(shop(), false, options))
        Play.serverSends(ShopActionResultPayload(false, "§cSem itens."))
        assertTrue("§CSEM ITENS." in Play.shown())
        Play.serverSends(OpenBuyerScreenPayload(shop(price = 500)))
        // One mais press takes the quantity to 2, so 2 × 500 reads $1.00K. The successful result
        // then shows $500, the total for a quantity of 1.
        Play.clickTexture("mais.png")
        assertTrue("$1.00K" in Play.shown())
        Play.serverSends(ShopActionResultPayload(true, "§aComprado!"))
        val shown = Play.shown()
        assertTrue("§ACOMPRADO!" in shown && "$500" in shown, shown)
    }

    @Test
    fun `the currency button moves to the next option, wrapping, from the first when the current one is unknown`() {
        // Each pair is the shown currency and the one sent. money goes to bp, and gold, not among
        // the options, goes to the first option, money. BP also yields money.
        for ((current, next) in listOf("BP" to "money", "money" to "bp", "gold" to "money")) {
            Play.serverSends(OpenOwnerScreenPayload(shop(currency = current, currencyName = current), true, options))
            Play.click(current)
            assertEquals(SetShopCurrencyPayload("shop-1", next), Play.sent.last())
        }
        // With no options the button sends nothing, leaving only the three earlier payloads.
        Play.serverSends(OpenOwnerScreenPayload(shop(currency = "bp", currencyName = "bp"), true, emptyList()))
        Play.click("bp")
        assertEquals(3, Play.sent.size)
    }

    @Test
    fun `the buyer's quantity stays between 1 and the stock, or 64 when the stock is infinite`() {
        // With stock 0, mais and a scroll down still leave the quantity at 1, shown as a total of
        // $1.
        Play.serverSends(OpenBuyerScreenPayload(shop(price = 1, stock = 0)))
        Play.clickTexture("mais.png")
        scroll(-1.0)
        assertTrue("$1" in Play.shown().lines())
        Play.serverSends(OpenBuyerScreenPayload(shop(price = 1, stock = 10)))
        Play.clickTexture("input.png", 2)
        // Typing 9 after the starting 1 gives 19, which is cut to the stock of 10.
        Play.type("9")
        assertTrue("10|" in Play.shown().lines())
        Play.serverSends(OpenBuyerScreenPayload(shop(price = 1, infinite = true)))
        Play.clickTexture("input.png", 2)
        // Typing 999 gives 1999, which an infinite shop cuts to 64.
        Play.type("999")
        Play.clickTexture("comprar.png")
        assertEquals(BuyShopItemPayload("shop-1", 64), Play.sent.last())
    }

    @Test
    fun `the buyer's total is written in the shop's currency`() {
        // Every case passes the same currency name, Gemas. Only gems shows it, as GEMAS; money,
        // bp, tokenseventos and safaricoins get their own labels.
        val cases = listOf("money" to "$2.50K", "bp" to "2.50K BP", "tokenseventos" to "2.50K TOKENS", "safaricoins" to "2.50K SAFARI", "gems" to "2.50K GEMAS")
        for ((currency, total) in cases) {
            Play.serverSends(OpenBuyerScreenPayload(shop(price = 2500, currency = currency, currencyName = "Gemas")))
            assertTrue(total in Play.shown().lines(), "$total in ${Play.shown()}")
        }
    }

    @Test
    fun `the shop's item crosses the wire, and a shop without one comes as the empty stack`() {
        Play.serverSends(OpenBuyerScreenPayload(shop()))
        assertTrue(PlayerShopClientData.currentShop!!.displayItem.method_7960())
        Play.serverSends(OpenBuyerScreenPayload(shop(item = class_1799(PlayerShopItem.ITEM))))
        assertEquals(PlayerShopItem.ITEM, PlayerShopClientData.currentShop!!.displayItem.method_7909())
        // Once the shop has an item, the buyer screen draws it.
        assertTrue(Play.render().ops.any { it is class_332.Item })
    }
}
