/*
 * Wraps one ClaimDetailData for the client. Its body is exactly that data's CODEC encoding with no
 * extra fields, placed after the S2CClaimPayload action tag.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SyncClaimDetailPayload(val detail: ClaimDetailData) : S2CClaimPayload {
    companion object {
        val DIRECT: class_9139<class_9129, SyncClaimDetailPayload> = class_9139.method_56438(
            { v, buf -> ClaimDetailData.CODEC.encode(buf, v.detail) },
            { buf -> SyncClaimDetailPayload(ClaimDetailData.CODEC.decode(buf)) }
        )
    }
}
