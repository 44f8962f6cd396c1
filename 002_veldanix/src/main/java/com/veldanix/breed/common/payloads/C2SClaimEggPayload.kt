/*
 * Carries one egg's UUID as a request to claim that egg; the codec writes the UUID and reads it
 * back into a new payload.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Sent client → server to claim a single egg. */
data class C2SClaimEggPayload(val eggId: UUID) : class_8710 {
    companion object {
        val ID = class_8710.class_9154<C2SClaimEggPayload>(class_2960.method_60655("lean-gts", "breed_claim_egg"))
        /**
         * No check on the id happens here, so any UUID decodes.
         */
        val CODEC: class_9139<class_9129, C2SClaimEggPayload> = class_9139.method_56438(
            { v, buf -> buf.method_10797(v.eggId) },
            { buf -> C2SClaimEggPayload(buf.method_10790()) },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
