/*
 * Holds the client's copy of market state: listings, balance, slot counts, the last action result
 * and trade history. The network receiver writes it and the screen reads it. beginHistoryLoad
 * marks a request as pending, and updateHistory clears that mark when entries arrive.
 */
package com.veldanix.mercado.client

import com.veldanix.mercado.common.payloads.MercadoHistoryEntry
import com.veldanix.mercado.common.payloads.MercadoListingDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object MercadoClientData {
    var listings: List<MercadoListingDto> = emptyList()
    var balance: Long = 0
    var playerListingCount: Int = 0
    var maxSlots: Int = 5
    /**
     * null means there is no result to show; true or false is the outcome of the latest action.
     */
    var lastActionSuccess: Boolean? = null
    var lastActionMessage: String = ""
    var lastActionResultTime: Long = 0
    var mochilaItemCount: Int = 0
    var history: List<MercadoHistoryEntry> = emptyList()
    var historyLoading: Boolean = false

    fun clearActionResult() {
        lastActionSuccess = null
        lastActionMessage = ""
    }

    fun setActionResult(success: Boolean, message: String, newBalance: Long) {
        lastActionSuccess = success
        lastActionMessage = message
        lastActionResultTime = System.currentTimeMillis()
        balance = newBalance
    }

    fun beginHistoryLoad() {
        historyLoading = true
    }

    fun updateHistory(entries: List<MercadoHistoryEntry>) {
        history = entries
        historyLoading = false
    }

    /**
     * Restores every default except lastActionResultTime, which keeps its last value.
     */
    fun reset() {
        listings = emptyList()
        balance = 0
        playerListingCount = 0
        maxSlots = 5
        clearActionResult()
        mochilaItemCount = 0
        history = emptyList()
        historyLoading = false
    }
}
