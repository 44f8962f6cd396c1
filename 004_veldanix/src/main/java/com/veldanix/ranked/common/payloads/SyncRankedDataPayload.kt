/*
 * Carries one player's RankedPlayerInfo from server to client. Its codec only delegates to
 * RankedPlayerInfo.CODEC, so the body bytes are exactly that codec's output, following the
 * SYNC_DATA tag.
 */
package com.veldanix.ranked.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SyncRankedDataPayload(
    val playerInfo: RankedPlayerInfo,
) : S2CRankedPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncRankedDataPayload> =
            class_9139.method_56438(
                { value, buf ->
                    RankedPlayerInfo.CODEC.encode(buf, value.playerInfo)
                },
                { buf ->
                    SyncRankedDataPayload(
                        playerInfo =
                            RankedPlayerInfo.CODEC.decode(buf),
                    )
                },
            )
    }
}
