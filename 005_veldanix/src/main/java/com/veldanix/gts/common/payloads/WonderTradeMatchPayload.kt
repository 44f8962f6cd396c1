package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSummary

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * S2C — sent when a match has been found.
 * Tells the client who they are trading with.
 */
data class WonderTradeMatchPayload(
    val partnerName: String,
    val partnerPokemon: PokemonSummary
) : S2CGtsPayload {
    companion object {
        /**
         * Fields are written and read in the listed order, name then summary; changing the order
         * changes the wire format both sides must share.
         */
        val DIRECT_CODEC: class_9139<class_9129, WonderTradeMatchPayload> = class_9139.method_56435(
            class_9135.field_48554, WonderTradeMatchPayload::partnerName,
            PokemonSummary.CODEC, WonderTradeMatchPayload::partnerPokemon,
            ::WonderTradeMatchPayload
        )
    }
}
