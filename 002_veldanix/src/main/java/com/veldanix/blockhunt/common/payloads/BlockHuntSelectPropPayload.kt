/*
 * Lets the client ask the server to select a prop, identified only by a string id.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class BlockHuntSelectPropPayload(
    val propId: String,
) : C2SBlockHuntPayload {
    override fun method_56479(): class_8710.class_9154<out C2SBlockHuntPayload> = C2SBlockHuntPayload.ID

    companion object {
        /**
         * Uses the string codec from class_9135 for propId. Any check that the id names a real
         * prop happens outside this codec.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntSelectPropPayload> = class_9139.method_56434(
            class_9135.field_48554,
            BlockHuntSelectPropPayload::propId,
            ::BlockHuntSelectPropPayload
        )
    }
}
