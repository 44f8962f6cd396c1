package com.veldanix.pokemoninspect.common

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → Client: open the inspect UI for a Pokémon.
 */
data class OpenPokemonInspectScreenPayload(val data: PokemonInspectData) : class_8710 {

    /**
     * Reports the shared ID, which decides which registered codec and receiver handle this
     * payload.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The namespace and path together name the channel, and both sides must register this same
         * ID for the payload to be matched.
         */
        val ID: class_8710.class_9154<OpenPokemonInspectScreenPayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "pokemon_inspect_open"))

        /**
         * Encodes the packet by delegating to [PokemonInspectData]'s own codec.
         */
        val CODEC: class_9139<class_9129, OpenPokemonInspectScreenPayload> = class_9139.method_56438(
            { value, buf -> PokemonInspectData.CODEC.encode(buf, value.data) },
            { buf -> OpenPokemonInspectScreenPayload(PokemonInspectData.CODEC.decode(buf)) },
        )
    }
}
