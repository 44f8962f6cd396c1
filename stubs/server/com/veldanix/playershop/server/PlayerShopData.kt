// Stand-in for the game server's record of one player shop, with the fields the block entity builds it with.
package com.veldanix.playershop.server

import java.util.UUID

data class PlayerShopData(
    val shopId: String,
    val ownerUuid: UUID,
    val ownerName: String,
    val worldId: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val itemSerialized: String,
    val itemDisplayName: String,
    val stock: Int,
    val price: Long,
    val currencyKey: String,
    val active: Boolean,
    val infiniteStock: Boolean,
    val createdAt: Long,
)
