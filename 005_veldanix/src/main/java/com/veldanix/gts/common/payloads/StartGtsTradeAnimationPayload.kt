/*
 * Carries the data a client needs to play a trade animation: both Pokemon summaries and the
 * partner's name, sent from server to client.
 */
package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSummary
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/** Starts the trade animation with both Pokemon summaries and the partner's name. */
data class StartGtsTradeAnimationPayload(
    val ownPokemon: PokemonSummary,
    val partnerPokemon: PokemonSummary,
    val partnerName: String,
) : S2CGtsPayload {
    companion object {
        /**
         * Each field codec is paired with its getter, so fields are written in this order, read
         * back in the same order, and passed to the constructor.
         */
        val DIRECT_CODEC: class_9139<class_9129, StartGtsTradeAnimationPayload> = class_9139.method_56436(
            PokemonSummary.CODEC, StartGtsTradeAnimationPayload::ownPokemon,
            PokemonSummary.CODEC, StartGtsTradeAnimationPayload::partnerPokemon,
            class_9135.field_48554, StartGtsTradeAnimationPayload::partnerName,
            ::StartGtsTradeAnimationPayload,
        )
    }
}
