/*
 * Holds a protocol version, a mod version string and an integer capabilities value, with a codec
 * that other payloads reuse to embed these fields. Encoding writes int, string, int, and decoding
 * reads them back in that same order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntClientProtocolDto(
    val protocolVersion: Int,
    val modVersion: String,
    val capabilities: Int,
) {
    companion object {
        val CODEC: class_9139<class_9129, BlockHuntClientProtocolDto> = class_9139.method_56438(
            { value, buf ->
                buf.method_53002(value.protocolVersion)
                buf.method_10814(value.modVersion)
                buf.method_53002(value.capabilities)
            },
            { buf ->
                BlockHuntClientProtocolDto(
                    protocolVersion = buf.readInt(),
                    modVersion = buf.method_19772(),
                    capabilities = buf.readInt(),
                )
            },
        )
    }
}
