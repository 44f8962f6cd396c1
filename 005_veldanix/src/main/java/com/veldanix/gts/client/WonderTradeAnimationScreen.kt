/*
 * Keeps the trade animation open until the server confirms the trade and ticks has passed
 * totalDuration by more than 60.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WonderTradeAnimationScreen(
    ownPokemon: PokemonSummary,
    partnerPokemon: PokemonSummary,
    partnerName: String
) : BaseTradeAnimationScreen(ownPokemon, partnerPokemon, partnerName) {

    private var tradeConfirmed = false

    /**
     * This alone does not allow closing; canClose also waits on the tick count.
     */
    fun onTradeConfirmedByServer() {
        tradeConfirmed = true
    }

    override fun canClose(): Boolean {
        return ticks > totalDuration + 60 && tradeConfirmed
    }
}
