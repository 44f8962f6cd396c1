/*
 * Carries one UUID from client to server, naming the player who should receive clan ownership.
 */
package com.veldanix.clan.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Client → Server: transfers clan ownership to the given player. */
data class TransferOwnershipPayload(
    val targetUuid: UUID
) : C2SClanPayload {

    companion object {
        /**
         * Only targetUuid is written, and the decoder reads that single value back into a new
         * payload.
         */
        val DIRECT_CODEC: class_9139<class_9129, TransferOwnershipPayload> = class_9139.method_56438(
            { value: TransferOwnershipPayload, buf: class_9129 -> buf.method_10797(value.targetUuid) },
            { buf: class_9129 -> TransferOwnershipPayload(buf.method_10790()) }
        )
    }
}
