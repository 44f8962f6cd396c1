/*
 * Sends all server-to-client Mercado messages over a single channel. Each payload variant reports
 * the same ID, and CODEC frames it as an enum tag followed by that variant's own DIRECT_CODEC
 * body. Decoding reads the tag first, then hands the rest of the buffer to the matching decoder.
 * Adding a variant means adding a constant here and a branch in both lambdas.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The tag is written as the constant's ordinal, so client and server must use the same constant
 * order; inserting or reordering constants changes the meaning of every tag.
 */
private enum class S2CMercadoActionType {
    OPEN_SCREEN,
    SYNC_LISTINGS,
    ACTION_RESULT,
    SYNC_HISTORY
}

sealed interface S2CMercadoPayload : class_8710 {
    /**
     * Because every variant returns this one ID, a single registration and a single codec cover
     * all of them.
     */
    override fun method_56479(): class_8710.class_9154<out S2CMercadoPayload> = ID

    companion object {
        val ID = class_8710.class_9154<S2CMercadoPayload>(
            class_2960.method_60655("leanloja", "mercado_s2c")
        )

        val CODEC: class_9139<class_9129, S2CMercadoPayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is OpenMercadoScreenPayload -> {
                        buf.method_10817(S2CMercadoActionType.OPEN_SCREEN)
                        OpenMercadoScreenPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncMercadoListingsPayload -> {
                        buf.method_10817(S2CMercadoActionType.SYNC_LISTINGS)
                        SyncMercadoListingsPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is MercadoActionResultPayload -> {
                        buf.method_10817(S2CMercadoActionType.ACTION_RESULT)
                        MercadoActionResultPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is SyncMercadoHistoryPayload -> {
                        buf.method_10817(S2CMercadoActionType.SYNC_HISTORY)
                        SyncMercadoHistoryPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                }
            },
            { buf ->
                val type = buf.method_10818(S2CMercadoActionType::class.java)
                // The tag chosen on encode selects the decoder here, so each constant must map to
                // the same payload type in both lambdas.
                when (type) {
                    S2CMercadoActionType.OPEN_SCREEN -> OpenMercadoScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CMercadoActionType.SYNC_LISTINGS -> SyncMercadoListingsPayload.DIRECT_CODEC.decode(buf)
                    S2CMercadoActionType.ACTION_RESULT -> MercadoActionResultPayload.DIRECT_CODEC.decode(buf)
                    S2CMercadoActionType.SYNC_HISTORY -> SyncMercadoHistoryPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
