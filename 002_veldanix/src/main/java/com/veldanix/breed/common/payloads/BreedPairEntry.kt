/*
 * Describes a breeding pair, with its id, two parents' info, and start and finish times, plus its
 * network codec. Each parent goes through BreedPokemonInfo.CODEC. The decoder reads the fields in
 * write order, relying on Kotlin's left-to-right argument evaluation.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BreedPairEntry(
    val id: UUID,
    val p1: BreedPokemonInfo,
    val p2: BreedPokemonInfo,
    val startTime: Long,
    val finishTime: Long
) {
    companion object {
        val CODEC: class_9139<class_9129, BreedPairEntry> = class_9139.method_56438<class_9129, BreedPairEntry>(
            { v: BreedPairEntry, buf: class_9129 ->
                buf.method_10797(v.id)
                BreedPokemonInfo.CODEC.encode(buf, v.p1)
                BreedPokemonInfo.CODEC.encode(buf, v.p2)
                buf.method_52974(v.startTime)
                buf.method_52974(v.finishTime)
            },
            { buf: class_9129 ->
                BreedPairEntry(
                    buf.method_10790(),
                    BreedPokemonInfo.CODEC.decode(buf),
                    BreedPokemonInfo.CODEC.decode(buf),
                    buf.readLong(),
                    buf.readLong()
                )
            }
        )
    }
}
