/*
 * Reports the outcome of a bid to the client: which listing, whether it succeeded, a text message
 * and the resulting balance. DIRECT_CODEC is written by hand as an encode lambda and a decode
 * lambda over the same buffer.
 */
package com.veldanix.gts.common.payloads

import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → Client: result of a bid action.
 */
data class SyncBidResultPayload(
    val listingId: UUID,
    val success: Boolean,
    val message: class_2561,
    val newBalance: Long,
) : S2CGtsPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncBidResultPayload> =
            class_9139.method_56438(
                { value: SyncBidResultPayload, buf: class_9129 ->
                    buf.method_10797(value.listingId)
                    buf.method_52964(value.success)
                    class_8824.field_48540.encode(buf, value.message)
                    buf.method_52974(value.newBalance)
                },
                { buf: class_9129 ->
                    val listingId = buf.method_10790()
                    // Reads must follow the writer's order exactly: id, success flag, message,
                    // balance; swapping any step shifts every later field.
                    val success = buf.readBoolean()
                    val message = class_8824.field_48540.decode(buf)
                    val newBalance = buf.readLong()
                    SyncBidResultPayload(listingId, success, message, newBalance)
                }
            )
    }
}
