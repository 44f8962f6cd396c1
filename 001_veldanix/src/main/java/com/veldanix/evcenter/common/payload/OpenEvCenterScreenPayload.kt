/*
 * Wraps a full sync snapshot and encodes it with SyncEvCenterDataPayload's own codec, so its body
 * bytes are identical to a sync. Only the tag written by S2CEvCenterPayload.CODEC tells the two
 * apart.
 */
package com.veldanix.evcenter.common.payload

import net.minecraft.class_9129
import net.minecraft.class_9139

data class OpenEvCenterScreenPayload(val data: SyncEvCenterDataPayload) : S2CEvCenterPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, OpenEvCenterScreenPayload> =
            class_9139.method_56438(
                { v, buf -> SyncEvCenterDataPayload.DIRECT_CODEC.encode(buf, v.data) },
                { buf -> OpenEvCenterScreenPayload(SyncEvCenterDataPayload.DIRECT_CODEC.decode(buf)) },
            )
    }
}
