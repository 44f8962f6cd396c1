/*
 * Carries a list of egg UUIDs to claim together. The codec writes a count followed by each UUID,
 * and the reader uses that count to read the same number back.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Sent client → server to claim a selected set of egg ids. */
data class C2SClaimSelectedEggsPayload(val eggIds: List<UUID>) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<C2SClaimSelectedEggsPayload>(class_2960.method_60655("lean-gts", "breed_claim_selected"))
        val CODEC: class_9139<class_9129, C2SClaimSelectedEggsPayload> = class_9139.method_56438(
            { v, buf ->
                buf.method_53002(v.eggIds.size)
                v.eggIds.forEach { buf.method_10797(it) }
            },
            { buf ->
                val list = (0 until buf.readInt()).map { buf.method_10790() }
                C2SClaimSelectedEggsPayload(list)
            },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
