/*
 * Wraps a SyncDaycareDataPayload as its own message kind. DIRECT_CODEC simply delegates to the
 * sync codec, so after the tag the bytes match those of a plain sync.
 */
package com.veldanix.daycare.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenDaycareScreenPayload(val data: SyncDaycareDataPayload) : S2CDaycarePayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenDaycareScreenPayload> = class_9139.method_56438(
            { v, buf -> SyncDaycareDataPayload.DIRECT_CODEC.encode(buf, v.data) },
            { buf -> OpenDaycareScreenPayload(SyncDaycareDataPayload.DIRECT_CODEC.decode(buf)) }
        )
    }
}
