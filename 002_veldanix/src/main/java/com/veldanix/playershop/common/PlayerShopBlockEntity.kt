/*
 * Stores one shop's state on its block and converts it between three forms: PlayerShopData through
 * applyData and toData, NBT through the private write and read helpers, and the update packet
 * built from method_16887. applyData ends in sync, which calls method_5431. When a world is set
 * and its field_9236 is false, sync also calls method_8413 so the new state is pushed out. A blank
 * currency key becomes "money" on each of these paths, and reading NBT also restores a nonpositive
 * price to 1000.
 */
package com.veldanix.playershop.common

import com.veldanix.playershop.server.PlayerShopData
import com.veldanix.playershop.server.PlayerShopManager

import java.util.UUID

import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_7225
import net.minecraft.server.MinecraftServer

class PlayerShopBlockEntity(pos: class_2338, state: class_2680) : class_2586(
    PlayerShopItem.BLOCK_ENTITY_TYPE, pos, state,
) {
    /**
     * A blank shopId makes toData refuse to export this entity.
     */
    var shopId: String = ""
    var ownerUuid: UUID? = null
    var ownerName: String = ""
    var itemSerialized: String = ""
    var itemDisplayName: String = ""
    var stock: Int = 0
    /**
     * 1000 is also the value readShopNbt restores when the stored price is zero or negative.
     */
    var price: Long = 1000L
    var currencyKey: String = "money"
    var active: Boolean = false
    var infiniteStock: Boolean = false
    var createdAt: Long = 0L

    fun applyData(data: PlayerShopData) {
        shopId = data.shopId
        ownerUuid = data.ownerUuid
        ownerName = data.ownerName
        itemSerialized = data.itemSerialized
        itemDisplayName = data.itemDisplayName
        stock = data.stock
        price = data.price
        // Null and blank both map to "money"; for example, "" or "  " give "money", while "gems"
        // is kept.
        currencyKey = data.currencyKey?.takeIf { it.isNotBlank() } ?: "money"
        active = data.active
        infiniteStock = data.infiniteStock
        createdAt = data.createdAt
        sync()
    }

    fun toData(worldId: String): PlayerShopData? {
        // Returns null when the owner is missing or shopId is blank. Coordinates come from
        // field_11867 as Doubles; for example, a block at 10, 64, -3 gives x=10.0, y=64.0, z=-3.0.
        val owner = ownerUuid ?: return null
        if (shopId.isBlank()) return null
        return PlayerShopData(
            shopId = shopId,
            ownerUuid = owner,
            ownerName = ownerName,
            worldId = worldId,
            x = field_11867.method_10263().toDouble(),
            y = field_11867.method_10264().toDouble(),
            z = field_11867.method_10260().toDouble(),
            itemSerialized = itemSerialized,
            itemDisplayName = itemDisplayName,
            stock = stock,
            price = price,
            currencyKey = currencyKey.ifBlank { "money" },
            active = active,
            infiniteStock = infiniteStock,
            createdAt = createdAt,
        )
    }

    /**
     * Only itemSerialized decides this; stock, price and owner play no part.
     */
    val isConfigured: Boolean get() = itemSerialized.isNotBlank()

    fun sync() {
        method_5431()
        // Without a world, only method_5431 runs and nothing is sent. method_8413 receives the
        // same state twice, with flag 3.
        val w = field_11863 ?: return
        if (!w.field_9236) {
            w.method_8413(field_11867, method_11010(), method_11010(), 3)
        }
    }

    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        // Shop keys are written after the base keys, into the same compound.
        writeShopNbt(nbt)
    }

    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        readShopNbt(nbt)
    }

    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    /**
     * Builds a fresh compound that holds only shop keys, skipping the base write that method_11007
     * performs.
     */
    override fun method_16887(registryLookup: class_7225.class_7874): class_2487 =
        class_2487().also { writeShopNbt(it) }

    private fun writeShopNbt(nbt: class_2487) {
        nbt.method_10582("shopId", shopId)
        // A null owner writes no ownerUuid key at all.
        ownerUuid?.let { nbt.method_10582("ownerUuid", it.toString()) }
        nbt.method_10582("ownerName", ownerName)
        nbt.method_10582("itemSerialized", itemSerialized)
        nbt.method_10582("itemDisplayName", itemDisplayName)
        nbt.method_10569("stock", stock)
        nbt.method_10544("price", price)
        nbt.method_10582("currencyKey", currencyKey.ifBlank { "money" })
        nbt.method_10556("active", active)
        nbt.method_10556("infiniteStock", infiniteStock)
        nbt.method_10544("createdAt", createdAt)
    }

    private fun readShopNbt(nbt: class_2487) {
        shopId = nbt.method_10558("shopId")
        val uuidText = nbt.method_10558("ownerUuid")
        // A blank or malformed UUID string becomes null instead of throwing, because runCatching
        // absorbs the parse failure.
        ownerUuid = if (uuidText.isNotBlank()) runCatching { UUID.fromString(uuidText) }.getOrNull() else null
        ownerName = nbt.method_10558("ownerName")
        itemSerialized = nbt.method_10558("itemSerialized")
        itemDisplayName = nbt.method_10558("itemDisplayName")
        stock = nbt.method_10550("stock")
        // For example, a stored price of 0 or -5 loads as 1000, while 250 loads unchanged.
        price = nbt.method_10537("price").takeIf { it > 0 } ?: 1000L
        currencyKey = nbt.method_10558("currencyKey").takeIf { it.isNotBlank() } ?: "money"
        active = nbt.method_10577("active")
        infiniteStock = nbt.method_10577("infiniteStock")
        createdAt = nbt.method_10537("createdAt")
    }

    fun displayStack(server: MinecraftServer?): class_1799 {
        // Returns field_8037 when no item is set or no server is given; otherwise
        // PlayerShopManager decodes itemSerialized.
        if (itemSerialized.isBlank() || server == null) return class_1799.field_8037
        return PlayerShopManager.deserializeItem(itemSerialized, server)
    }
}
