/*
 * Server-to-client reply that carries a BlockHuntClientProtocolDto, an accepted flag and a
 * message. Encoding hands the nested protocol to the DTO's codec first and then writes the flag
 * and the message. Decoding follows the same sequence.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntClientProtocolPayload(
    val protocol: BlockHuntClientProtocolDto,
    val accepted: Boolean,
    val message: String,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntClientProtocolPayload> = class_9139.method_56438(
            { value, buf ->
                BlockHuntClientProtocolDto.CODEC.encode(buf, value.protocol)
                buf.method_52964(value.accepted)
                buf.method_10814(value.message)
            },
            { buf ->
                BlockHuntClientProtocolPayload(
                    protocol = BlockHuntClientProtocolDto.CODEC.decode(buf),
                    accepted = buf.readBoolean(),
                    message = buf.method_19772(),
                )
            },
        )
    }
}
