/*
 * Walks the shop screen through server payloads and mouse and key input. Opening sends the request
 * for the first category's items, and an items sync fills the grid. Presses on cards, quantity
 * buttons, letter groups, the search and type chips change what is drawn and what is sent. cards()
 * reads item names straight from the drawn texts in draw order, so it reflects both filtering and
 * order.
 */
package com.veldanix.shop

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalType
import com.veldanix.shop.client.ShopScreen
import com.veldanix.shop.common.payloads.OpenShopScreenPayload
import com.veldanix.shop.common.payloads.RequestPurchasePayload
import com.veldanix.shop.common.payloads.RequestSellPayload
import com.veldanix.shop.common.payloads.RequestShopItemsPayload
import com.veldanix.shop.common.payloads.ShopCategoryEntry
import com.veldanix.shop.common.payloads.ShopItemEntry
import com.veldanix.shop.common.payloads.ShopPurchaseResultPayload
import com.veldanix.shop.common.payloads.SyncShopBalancePayload
import com.veldanix.shop.common.payloads.SyncShopItemsPayload
import com.veldanix.test.Play
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ShopTest {
    /**
     * The stack comes from the item registry by id, and a lookup that gives null fails at !!.
     */
    private fun item(name: String, buy: Long, sell: Long = 0, id: String = "minecraft:${name.lowercase()}") =
        ShopItemEntry(id, name, buy, sell, 10, class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id))!!))

    private val items = listOf(item("Bola", 10, sell = 4), item("Fruta", 30), item("Pocao", 60), item("Ultra", 90))

    private val opening =
        OpenShopScreenPayload(listOf(ShopCategoryEntry("bolas", "Bolas", "x"), ShopCategoryEntry("curas", "Curas", "y")), 800)

    private fun open(sync: List<ShopItemEntry> = items) {
        Play.serverSends(opening)
        // Items fill the screen only when their category matches the selected one, so the opening
        // must come before the sync.
        Play.serverSends(SyncShopItemsPayload("bolas", sync))
    }

    private fun cards(of: List<ShopItemEntry> = items): List<String> =
        Play.render().texts.map { it.text }.filter { t -> of.any { it.name == t } }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.shop.client.ShopClient" in Play.client())
    }

    @Test
    fun `the open payload opens the screen with the categories and asks for the first one's items`() {
        Play.serverSends(opening)
        assertTrue(Play.screen is ShopScreen)
        assertEquals(listOf(RequestShopItemsPayload("bolas")), Play.sent)
        val shown = Play.shown()
        for (s in listOf("800 $", "BOLAS", "CURAS", "CARREGANDO...")) assertTrue(s in shown, "$s in $shown")
    }

    @Test
    fun `the items sync fills the screen only for the selected category`() {
        open(sync = emptyList())
        Play.serverSends(SyncShopItemsPayload("curas", items))
        // The curas sync is ignored while bolas is selected. 90 $ is the dearest item's price.
        assertTrue("CARREGANDO..." in Play.shown())
        Play.serverSends(SyncShopItemsPayload("bolas", items))
        assertEquals(items.map { it.name }, cards())
        assertTrue("4 ITENS" in Play.shown() && "90 $" in Play.shown())
    }

    @Test
    fun `picking a category asks for its items and resets the filters`() {
        open()
        Play.press("F–J")
        Play.press("Curas")
        assertEquals(RequestShopItemsPayload("curas"), Play.sent.last())
        Play.serverSends(SyncShopItemsPayload("curas", items))
        // All four cards return, so picking a category cleared the F–J letter group.
        assertEquals(items.map { it.name }, cards())
    }

    @Test
    fun `buying sends the item and the quantity, never below one`() {
        open()
        Play.press("Bola")
        // Quantity starts at one. Whatever the upper limit, the second -64 hits the floor of one
        // and the last +1 leaves two, so the total is 2 × 10 = 20.
        for (b in listOf("+64", "+1", "-64", "-64", "+1")) Play.press(b)
        val shown = Play.shown()
        // The newlines pin whole texts: \n2\n matches only a text that is exactly 2.
        for (s in listOf("COMPRAR \nBOLA", "UNITARIO: 10 $", "\n2\n", "TOTAL: 20 $")) assertTrue(s in shown, "$s in $shown")
        Play.press("Comprar")
        assertEquals(RequestPurchasePayload("minecraft:bola", 2), Play.sent.last())
    }

    @Test
    fun `a right click sells what the shop buys back`() {
        open()
        Play.press("Fruta", button = 1)
        // Fruta has no sell price, so a right click on it opens no sell popup, while Bola's sell
        // price of 4 does.
        assertFalse("VENDER " in Play.shown())
        Play.press("Bola", button = 1)
        assertTrue("UNITARIO: 4 $" in Play.shown())
        Play.press("Vender")
        assertEquals(RequestSellPayload("minecraft:bola", 1), Play.sent.last())
    }

    @Test
    fun `the purchase result shows in the open popup and the balance syncs`() {
        open()
        Play.press("Bola")
        Play.press("Comprar")
        Play.serverSends(ShopPurchaseResultPayload(true, "Comprado!", 790))
        assertTrue("COMPRADO!" in Play.shown() && "790 $" in Play.shown())
        Play.serverSends(SyncShopBalancePayload(5))
        // The leading newline makes the balance text start with 5, so a price such as 15 $ cannot
        // match.
        assertTrue("\n5 $" in Play.shown())
    }

    @Test
    fun `letter groups and the search filter by name`() {
        open()
        Play.press("F–J")
        assertEquals(listOf("Fruta"), cards())
        Play.press("Todos")
        Play.press("Pesquisar...")
        // The search ignores case: ul matches Ultra.
        Play.type("ul")
        assertEquals(listOf("Ultra"), cards())
        // Key 259 drops the last letter and leaves u, which both Fruta and Ultra contain. 2/4
        // ITENS counts the items shown against the items loaded.
        Play.screen!!.method_25404(259, 0, 0)
        assertEquals(listOf("Fruta", "Ultra"), cards())
        assertTrue("2/4 ITENS" in Play.shown())
        // After key 261 the search no longer filters, and all four items show again.
        Play.screen!!.method_25404(261, 0, 0)
        assertEquals(items.map { it.name }, cards())
    }

    @Test
    fun `TMs and TRs get type chips by their move's type, and the chip row stops at its last chip`() {
        Moves.register(MoveTemplate("flamethrower", ElementalType("fire", class_2561.method_43470("Fogo"))))
        Moves.register(MoveTemplate("surf", ElementalType("water", class_2561.method_43470("Agua"))))
        val tms = listOf(item("Chama", 1, id = "simpletms:tm_flamethrower"), item("Onda", 1, id = "simpletms:tr_surf"),
            item("Poder", 1, id = "simpletms:tm_hiddenpower"))
        open(sync = tms)
        // hiddenpower has no registered move, and its item gets the NORMAL chip.
        assertTrue("TODOS\nFOGO\nNORMAL\nAGUA" in Play.shown())
        Play.press("Agua")
        assertEquals(listOf("Onda"), cards(tms))
        // Five presses would pass the end of the row, but the row stops with its last chip, AGUA,
        // still drawn.
        repeat(5) { Play.press("▶") }
        assertTrue("AGUA" in Play.shown())
    }

    @Test
    fun `the dim right arrow does not scroll the chips when they all fit`() {
        open(sync = listOf(item("Poder", 1, id = "simpletms:tm_hiddenpower")))
        Play.press("▶")
        assertTrue("TODOS\nNORMAL" in Play.shown())
    }

    @Test
    fun `a late sync for another category keeps the search just typed`() {
        open()
        Play.press("Pesquisar...")
        Play.type("ul")
        Play.serverSends(SyncShopItemsPayload("curas", items))
        // The curas sync neither touches the bolas list nor resets the typed search.
        assertEquals(listOf("Ultra"), cards())
    }
}
