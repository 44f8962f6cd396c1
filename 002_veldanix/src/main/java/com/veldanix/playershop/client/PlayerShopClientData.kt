/*
 * Holds the client's current shop view in one mutable singleton: the shop, an isOp flag, currency
 * options and the last action result, all reset together by clear.
 */
package com.veldanix.playershop.client

import com.veldanix.playershop.common.payloads.CurrencyOptionDto
import com.veldanix.playershop.common.payloads.PlayerShopDto

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object PlayerShopClientData {
    var currentShop: PlayerShopDto? = null
    var isOp: Boolean = false
    var currencyOptions: List<CurrencyOptionDto> = emptyList()
    var actionResult: Pair<Boolean, String>? = null

    /**
     * Each property goes back to its initializer value, so after clear the object reads as it did
     * before any shop was loaded.
     */
    fun clear() {
        currentShop = null
        isOp = false
        currencyOptions = emptyList()
        actionResult = null
    }
}
