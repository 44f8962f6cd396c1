/*
 * Client-to-server payload that wraps only a BlockHuntClientProtocolDto. Its codec is built from
 * the DTO codec, the protocol getter and the constructor.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntClientReadyPayload(val protocol: BlockHuntClientProtocolDto) : C2SBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntClientReadyPayload> = class_9139.method_56434(
            BlockHuntClientProtocolDto.CODEC,
            BlockHuntClientReadyPayload::protocol,
            ::BlockHuntClientReadyPayload,
        )
    }
}
