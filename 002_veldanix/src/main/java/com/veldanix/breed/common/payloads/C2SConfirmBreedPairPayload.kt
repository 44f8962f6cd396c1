/*
 * Carries two UUIDs under the breed_confirm_pair id, with a codec that moves them through a
 * buffer.
 */
package com.veldanix.breed.common.payloads

import java.util.UUID

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class C2SConfirmBreedPairPayload(val p1Uuid: UUID, val p2Uuid: UUID) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<C2SConfirmBreedPairPayload> = class_8710.class_9154(class_2960.method_60655("lean-gts", "breed_confirm_pair"))
        /**
         * The encoder writes p1Uuid then p2Uuid, and the decoder's reads fill the constructor
         * arguments left to right, so both sides must keep that order.
         */
        val CODEC: class_9139<class_9129, C2SConfirmBreedPairPayload> = class_9139.method_56438(
            { v, buf -> buf.method_10797(v.p1Uuid); buf.method_10797(v.p2Uuid) },
            { buf -> C2SConfirmBreedPairPayload(buf.method_10790(), buf.method_10790()) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
