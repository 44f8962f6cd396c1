package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSummary

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * S2C — carries the player's own Pokémon while a match is being searched for.
 */
data class WonderTradeSearchPayload(val ownPokemon: PokemonSummary) : S2CGtsPayload {
    companion object {
        /**
         * Encoding is wholly PokemonSummary.CODEC, so any change there changes this packet's
         * format too.
         */
        val DIRECT_CODEC: class_9139<class_9129, WonderTradeSearchPayload> = class_9139.method_56434(
            PokemonSummary.CODEC, WonderTradeSearchPayload::ownPokemon,
            ::WonderTradeSearchPayload
        )
    }
}
