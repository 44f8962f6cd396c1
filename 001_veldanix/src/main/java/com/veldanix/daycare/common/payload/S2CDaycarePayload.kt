/*
 * Groups three daycare message kinds under one sealed payload type with one shared codec. Each
 * subtype reports the same ID, so all of them share a single channel. CODEC writes an
 * S2CDaycareType tag and then hands off to the subtype's DIRECT_CODEC, and decoding reads the tag
 * first to choose the matching codec.
 */
package com.veldanix.daycare.common.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CDaycarePayload : class_8710 {
    /**
     * Because every subtype returns the same ID, the tag is the only thing that tells the kinds
     * apart on the wire.
     */
    override fun method_56479(): class_8710.class_9154<out S2CDaycarePayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CDaycarePayload> = class_8710.class_9154(
            class_2960.method_60655("lean-gts", "daycare_s2c")
        )

        // Each payload is written after its S2CDaycareType tag.
        val CODEC: class_9139<class_9129, S2CDaycarePayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is OpenDaycareScreenPayload -> {
                        buf.method_10817(S2CDaycareType.OPEN_SCREEN)
                        OpenDaycareScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncDaycareDataPayload -> {
                        buf.method_10817(S2CDaycareType.SYNC_DATA)
                        SyncDaycareDataPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is DaycareActionResultPayload -> {
                        buf.method_10817(S2CDaycareType.ACTION_RESULT)
                        DaycareActionResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(S2CDaycareType::class.java)) {
                    S2CDaycareType.OPEN_SCREEN -> OpenDaycareScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CDaycareType.SYNC_DATA -> SyncDaycareDataPayload.DIRECT_CODEC.decode(buf)
                    S2CDaycareType.ACTION_RESULT -> DaycareActionResultPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
