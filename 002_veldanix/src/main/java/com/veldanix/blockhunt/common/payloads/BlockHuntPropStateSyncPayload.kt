/*
 * Sends a whole list of prop states as one S2CBlockHuntPayload, reusing the per-prop CODEC for
 * each element.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class BlockHuntPropStateSyncPayload(val props: List<BlockHuntPropStateDto>) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPropStateSyncPayload> =
            class_9139.method_56434(
                BlockHuntPropStateDto.CODEC.method_56433(class_9135.method_56363()),
                BlockHuntPropStateSyncPayload::props,
                ::BlockHuntPropStateSyncPayload
            )
    }
}
