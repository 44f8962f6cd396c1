/*
 * S2CClanPayload that wraps a SyncClanDataPayload and adds no fields of its own.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenClanScreenPayload(val data: SyncClanDataPayload) : S2CClanPayload {
    companion object {
        /**
         * Both directions go straight through SyncClanDataPayload.DIRECT_CODEC, so the bytes are
         * the same as those of a bare SyncClanDataPayload.
         */
        val DIRECT_CODEC: class_9139<class_9129, OpenClanScreenPayload> = class_9139.method_56438(
            { value, buf -> SyncClanDataPayload.DIRECT_CODEC.encode(buf, value.data) },
            { buf -> OpenClanScreenPayload(SyncClanDataPayload.DIRECT_CODEC.decode(buf)) }
        )
    }
}
