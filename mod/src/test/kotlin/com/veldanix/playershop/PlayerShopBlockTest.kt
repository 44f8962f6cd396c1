/*
 * Exercises the player-shop block and its block entity: NBT round trips and fallbacks, placing and
 * breaking under the server's permission flag, and the floating text its renderer draws. Shops
 * come from shop(), a fully filled entity whose fields each test overrides. render() installs a
 * new client world and player, then asks the registered renderer to draw into a buffer that
 * records texts and items. PlayerShopManager.canBreak is shared state that one test changes and
 * the after-each hook restores.
 */
package com.veldanix.playershop

import com.veldanix.playershop.common.PlayerShopBlockEntity
import com.veldanix.playershop.common.PlayerShopItem
import com.veldanix.playershop.server.PlayerShopManager
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.minecraft.class_1269
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_310
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_327
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_5614
import net.minecraft.class_638
import net.minecraft.class_7225
import net.minecraft.class_746
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PlayerShopBlockTest {
    /**
     * Implements the interface with nothing overridden and is passed to every NBT write and read
     * below.
     */
    private val lookup = object : class_7225.class_7874 {}
    private val state get() = PlayerShopItem.BLOCK.method_9564()

    /**
     * Price 2500, stock 7 and currency bp give the default hologram lines BP 2.50K and x7.
     */
    private fun shop(pos: class_2338 = class_2338(1, 0, 1)) = PlayerShopBlockEntity(pos, state).apply {
        shopId = "shop-1"; ownerUuid = UUID(1, 2); ownerName = "Ash"; itemDisplayName = "Lojinha"
        itemSerialized = """{id:"lean-gts:player_shop",count:1}"""
        stock = 7; price = 2500; currencyKey = "bp"; active = true; createdAt = 42
    }

    /** Renders [shop] as the game does, for a player standing at the origin of a client world. */
    private fun render(shop: PlayerShopBlockEntity): class_4597.class_4598 {
        // Assigns new instances to both client fields on every call, so no render sees state left
        // by an earlier one.
        class_310.method_1551().apply { field_1687 = class_638(); field_1724 = class_746() }
        val renderer = BlockEntityRendererRegistry.factory(PlayerShopItem.BLOCK_ENTITY_TYPE)!!.method_32144(class_5614.class_5615())
        return class_4597.class_4598().also { renderer.method_3569(shop, 0f, class_4587(), it, 0, 0) }
    }

    private fun lines(shop: PlayerShopBlockEntity) =
        render(shop).texts.filter { it.layer == class_327.class_6415.field_33993 }.map { it.text to it.color }

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.playershop.common.PlayerShopMain" in Play.client())
    }

    @AfterEach
    fun serverAllowsBreaking() {
        // Restores the shared flag even when a test fails while it is false, so later tests can
        // still break blocks.
        PlayerShopManager.canBreak = true
    }

    @Test
    fun `the block entity writes its shop into NBT and reads it back`() {
        val nbt = class_2487()
        val written = shop()
        written.method_11007(nbt, lookup)
        val read = PlayerShopBlockEntity(class_2338(1, 0, 1), state)
        read.method_11014(nbt, lookup)
        // The comparison goes through toData, so every field it carries must survive the write and
        // the read.
        assertEquals(written.toData("overworld"), read.toData("overworld"))
    }

    @Test
    fun `breaking the block is refused with a message when the server says so`() {
        val world = class_3218()
        val player = class_3222()
        val block = PlayerShopItem.BLOCK
        val pos = class_2338(1, 0, 1)
        assertEquals(state, block.method_9605(class_1750(world, player)))
        block.method_9567(world, pos, state, player, class_1799(PlayerShopItem.ITEM))
        world.method_8438(shop())
        assertEquals(class_1269.field_5812, block.method_55766(state, world, pos, player, class_3965()))
        // While breaking is refused, method_9594 returns 0, method_9576 hands back the state and
        // the player gets exactly one message.
        PlayerShopManager.canBreak = false
        assertEquals(0f, block.method_9594(state, player, world, pos))
        assertEquals(state, block.method_9576(world, pos, state, player))
        assertEquals(listOf("§cVocê não pode quebrar esta loja."), player.messages.map { it.string })
        PlayerShopManager.canBreak = true
        // Once breaking is allowed again, method_9594 turns positive and another method_9576 adds
        // no message, so the count stays at 1.
        assertTrue(block.method_9594(state, player, world, pos) > 0f)
        block.method_9576(world, pos, state, player)
        assertEquals(1, player.messages.size)
    }

    @Test
    fun `the renderer draws the shop's item with its price and stock lines`() {
        val drawn = render(shop())
        assertEquals(PlayerShopItem.ITEM, drawn.items.single().method_7909())
        assertEquals(listOf("BP 2.50K" to 0xFFFFFF55.toInt(), "x7" to 0xFFAAAAAA.toInt()), lines(shop()))
    }

    @Test
    fun `NBT without a price, currency or valid owner reads as 1000 money and gives no shop data`() {
        val read = shop()
        // Price 0 reads as 1000, the missing currency as money, and an owner that is not a UUID
        // makes toData return null.
        read.method_11014(class_2487().apply { method_10582("shopId", "shop-1"); method_10544("price", 0); method_10582("ownerUuid", "not-a-uuid") }, lookup)
        assertEquals(1000L, read.price)
        assertEquals("money", read.currencyKey)
        assertNull(read.toData("overworld"))
    }

    @Test
    fun `the hologram tells an empty, closed, sold-out and infinite shop apart, within 16 blocks only`() {
        val gray = 0xFFAAAAAA.toInt()
        val red = 0xFFFF5555.toInt()
        val yellow = 0xFFFFFF55.toInt()
        // An empty item string draws two gray lines and a fallback item. An inactive shop turns
        // both lines red, a finite stock of 0 turns x0 yellow, and infinite stock writes Ilimitado
        // in gray.
        assertEquals(listOf("Nada" to gray, "(...)" to gray), lines(shop().apply { itemSerialized = "" }))
        assertEquals(class_1802.field_8357, render(shop().apply { itemSerialized = "" }).items.single().method_7909())
        assertEquals(listOf("$2.50K" to red, "x7" to red), lines(shop().apply { active = false; currencyKey = "money" }))
        assertEquals(listOf("GEMS 2.50K" to yellow, "x0" to yellow), lines(shop().apply { stock = 0; currencyKey = "gems" }))
        assertEquals(listOf("BP 2.50K" to yellow, "Ilimitado" to gray), lines(shop().apply { infiniteStock = true }))
        // At 16 blocks along x from the player at the origin nothing is drawn, so the 16-block
        // limit is exclusive.
        assertTrue(render(shop(class_2338(16, 0, 0))).texts.isEmpty())
    }

    @Test
    fun `an infinite shop with no stock is not drawn as sold out`() {
        // Infinite stock takes precedence over stock 0: the line stays Ilimitado in gray rather
        // than a yellow x0.
        assertEquals(listOf("BP 2.50K" to 0xFFFFFF55.toInt(), "Ilimitado" to 0xFFAAAAAA.toInt()), lines(shop().apply { infiniteStock = true; stock = 0 }))
    }
}
