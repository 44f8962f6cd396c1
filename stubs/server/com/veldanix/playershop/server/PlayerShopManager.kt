// Stand-in for the game server's keeper of the player shops, which is in none of the parts. It keeps no
// shops: it lets every shop be created and broken, unless told otherwise through [canBreak].
package com.veldanix.playershop.server

import com.veldanix.playershop.common.PlayerShopBlockEntity
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PlayerShopManager {
    /** What the server answers when a player tries to break a shop. */
    var canBreak = true

    fun createShopBlock(player: class_3222, world: class_3218, pos: class_2338) {}

    fun openScreenAt(player: class_3222, pos: class_2338) {}

    fun canBreakShop(player: class_3222, pos: class_2338): Boolean = canBreak

    fun breakShopBlock(player: class_3222, world: class_3218, pos: class_2338, shop: PlayerShopBlockEntity) {}

    fun canCreateShop(player: class_3222, notify: Boolean): Boolean = true

    fun deserializeItem(serialized: String, server: MinecraftServer): class_1799 = class_1799.field_8037
}
