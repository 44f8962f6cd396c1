/*
 * A payload that S2CGtsPayload's codec handles, carrying two lists of Pokemon summaries, listings
 * and myListings, that are encoded after its action tag.
 */
package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSummary
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenGtsScreenPayload(val listings: List<PokemonSummary>, val myListings: List<PokemonSummary>) :
    S2CGtsPayload {

    override fun method_56479(): class_8710.class_9154<out S2CGtsPayload> {
        return S2CGtsPayload.Companion.ID
    }

    companion object {
        /**
         * Listings are written before myListings and read back in the same order into the
         * constructor, so reordering one side alone would swap the lists.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenGtsScreenPayload> =
            class_9139.method_56435(
                PokemonSummary.Companion.CODEC.method_56433(class_9135.method_56363()),
                OpenGtsScreenPayload::listings,
                PokemonSummary.Companion.CODEC.method_56433(class_9135.method_56363()),
                OpenGtsScreenPayload::myListings,
                ::OpenGtsScreenPayload
            )
    }
}
