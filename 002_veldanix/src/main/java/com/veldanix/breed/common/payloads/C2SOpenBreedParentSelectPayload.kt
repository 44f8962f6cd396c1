/*
 * Signals a request under the breed_open_select id and carries no data, so the codec writes
 * nothing and the decoder reads nothing.
 */
package com.veldanix.breed.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * This is not a data class, so each decode yields a new instance that equals only itself.
 */
class C2SOpenBreedParentSelectPayload : class_8710 {
    companion object {
        val ID: class_8710.class_9154<C2SOpenBreedParentSelectPayload> = class_8710.class_9154(class_2960.method_60655("lean-gts", "breed_open_select"))
        val CODEC: class_9139<class_9129, C2SOpenBreedParentSelectPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> C2SOpenBreedParentSelectPayload() }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
