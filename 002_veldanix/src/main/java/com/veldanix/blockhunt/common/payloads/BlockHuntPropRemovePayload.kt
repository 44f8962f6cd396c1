/*
 * Carries one prop UUID as an S2CBlockHuntPayload; DIRECT_CODEC encodes it with UUID_CODEC through
 * the uuid getter and decodes it back through the constructor.
 */
package com.veldanix.blockhunt.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntPropRemovePayload(val uuid: UUID) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntPropRemovePayload> =
            class_9139.method_56434(UUID_CODEC, BlockHuntPropRemovePayload::uuid, ::BlockHuntPropRemovePayload)
    }
}
