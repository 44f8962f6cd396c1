/*
 * Carries one text message; DIRECT_CODEC hands both encoding and decoding of it to the codec in
 * class_8824.field_48540, so the wire format is entirely that codec's.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntMessagePayload(val message: class_2561) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntMessagePayload> =
            class_9139.method_56438(
                { value, buf -> class_8824.field_48540.encode(buf, value.message) },
                { buf -> BlockHuntMessagePayload(class_8824.field_48540.decode(buf)) },
            )
    }
}
