/*
 * Holds the client's shop state in one shared object that the network receiver writes and the shop
 * screen reads.
 */
package com.veldanix.shop.client

import com.veldanix.shop.common.payloads.ShopCategoryEntry
import com.veldanix.shop.common.payloads.ShopItemEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ShopClientData {
    var categories: List<ShopCategoryEntry> = emptyList()
    var currentItems: List<ShopItemEntry> = emptyList()
    var selectedCategoryId: String = ""
    var balance: Long = 0

    // Purchase result feedback
    var lastPurchaseSuccess: Boolean? = null
    var lastPurchaseMessage: String = ""
    /**
     * Only setPurchaseResult sets this time, and clearing the result leaves it unchanged.
     */
    var lastPurchaseResultTime: Long = 0L

    fun clearPurchaseResult() {
        // A null value means no purchase result is waiting to be shown.
        lastPurchaseSuccess = null
        lastPurchaseMessage = ""
    }

    fun setPurchaseResult(success: Boolean, message: String, newBalance: Long) {
        lastPurchaseSuccess = success
        lastPurchaseMessage = message
        lastPurchaseResultTime = System.currentTimeMillis()
        // A purchase result also replaces the balance with the server's newBalance.
        balance = newBalance
    }

    fun reset() {
        categories = emptyList()
        currentItems = emptyList()
        selectedCategoryId = ""
        balance = 0
        clearPurchaseResult()
    }
}
