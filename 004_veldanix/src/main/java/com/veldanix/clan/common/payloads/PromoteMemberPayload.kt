/*
 * Carries one target UUID as a C2SClanPayload, with a hand-written codec for it.
 */
package com.veldanix.clan.common.payloads

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

data class PromoteMemberPayload(val targetUuid: UUID) : C2SClanPayload {
    companion object {
        /**
         * Writes targetUuid with method_10797 and reads it back with method_10790, so the read
         * order must match the write order.
         */
        val DIRECT_CODEC: class_9139<class_9129, PromoteMemberPayload> = class_9139.method_56438(
            { value, buf -> buf.method_10797(value.targetUuid) },
            { buf -> PromoteMemberPayload(buf.method_10790()) }
        )
    }
}
