/*
 * Client request carrying a slot number and a price. Its codec writes the slot, then the price.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ListPokemonPayload(
    val slot: Int,
    val price: Long
) : C2SGtsPayload {

    override fun method_56479(): class_8710.class_9154<out C2SGtsPayload> = C2SGtsPayload.ID

    companion object {
        /**
         * Decoding reads the slot through class_9135.field_49675 and then the price through
         * LONG_CODEC. By this point the shared codec has already consumed the LIST_POKEMON tag.
         */
        val DIRECT_CODEC: class_9139<class_9129, ListPokemonPayload> =
            class_9139.method_56435<class_9129, ListPokemonPayload, Int, Long>(
                class_9135.field_49675, { it.slot },
                LONG_CODEC, { it.price },
                ::ListPokemonPayload
            )
    }
}
