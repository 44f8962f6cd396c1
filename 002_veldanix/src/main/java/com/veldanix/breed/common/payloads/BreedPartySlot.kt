/*
 * Pairs a UUID with a BreedPokemonInfo and provides a codec that writes the UUID, then the info
 * through BreedPokemonInfo.CODEC, and reads them back in that same order.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BreedPartySlot(
    val uuid: UUID,
    val info: BreedPokemonInfo
) {
    companion object {
        val CODEC: class_9139<class_9129, BreedPartySlot> = class_9139.method_56438<class_9129, BreedPartySlot>(
            { v: BreedPartySlot, buf: class_9129 ->
                buf.method_10797(v.uuid)
                BreedPokemonInfo.CODEC.encode(buf, v.info)
            },
            { buf: class_9129 ->
                BreedPartySlot(
                    buf.method_10790(),
                    BreedPokemonInfo.CODEC.decode(buf)
                )
            }
        )
    }
}
