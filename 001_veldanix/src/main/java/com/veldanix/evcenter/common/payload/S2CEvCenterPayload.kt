/*
 * Puts every server-to-client EV center message under one payload ID and one codec. Encoding
 * writes an S2CEvType tag first, then the body through the matching subtype's DIRECT_CODEC.
 * Decoding reads the tag and hands the rest of the buffer to that subtype's codec. Because the
 * interface is sealed, the encoder's when must cover every subtype, so adding one forces a new
 * branch here.
 */
package com.veldanix.evcenter.common.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CEvCenterPayload : class_8710 {
    /**
     * Every subtype returns this same shared ID rather than one of its own.
     */
    override fun method_56479(): class_8710.class_9154<out S2CEvCenterPayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CEvCenterPayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "evcenter_s2c"))

        val CODEC: class_9139<class_9129, S2CEvCenterPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    when (payload) {
                        is OpenEvCenterScreenPayload -> {
                            buf.method_10817(S2CEvType.OPEN_SCREEN)
                            OpenEvCenterScreenPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is SyncEvCenterDataPayload -> {
                            buf.method_10817(S2CEvType.SYNC_DATA)
                            SyncEvCenterDataPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is EvCenterActionResultPayload -> {
                            buf.method_10817(S2CEvType.ACTION_RESULT)
                            EvCenterActionResultPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                    }
                },
                { buf ->
                    when (buf.method_10818(S2CEvType::class.java)) {
                        // The tag read here picks the body codec, so it must match the tag the
                        // encoder wrote for that subtype, or the body is misread.
                        S2CEvType.OPEN_SCREEN  -> OpenEvCenterScreenPayload.DIRECT_CODEC.decode(buf)
                        S2CEvType.SYNC_DATA    -> SyncEvCenterDataPayload.DIRECT_CODEC.decode(buf)
                        S2CEvType.ACTION_RESULT -> EvCenterActionResultPayload.DIRECT_CODEC.decode(buf)
                    }
                },
            )
    }
}

/**
 * Used by both the encoder and decoder above, so a new entry needs a branch in each.
 */
private enum class S2CEvType { OPEN_SCREEN, SYNC_DATA, ACTION_RESULT }
