package com.veldanix.gts.common.payloads

import com.veldanix.gts.common.PokemonSpec
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/** Requests a trade of the Pokemon in [slot] for one matching [request]. */
data class TradePokemonPayload(
    val slot: Int,
    val request: PokemonSpec,
) : C2SGtsPayload {
    companion object {
        /**
         * Fields are written and read in listed order, slot then request; this codec accepts any
         * int for slot.
         */
        val DIRECT_CODEC: class_9139<class_9129, TradePokemonPayload> = class_9139.method_56435(
            class_9135.field_49675, TradePokemonPayload::slot,
            PokemonSpec.CODEC, TradePokemonPayload::request,
            ::TradePokemonPayload,
        )
    }
}
