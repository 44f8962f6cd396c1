/*
 * Defines the one server-to-client claim channel. Every variant reports the same ID, and CODEC
 * writes an S2CClaimAction tag followed by that variant's DIRECT body. The decoder reads the tag
 * back first and rebuilds the matching subtype.
 */
package com.veldanix.claim.common

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CClaimPayload : class_8710 {
    /**
     * None of the shown variants override this, so all of them share the one ID and are told apart
     * only by the action tag.
     */
    override fun method_56479(): class_8710.class_9154<out S2CClaimPayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CClaimPayload> =
            class_8710.class_9154(class_2960.method_60655("leangrief", "claim_s2c"))

        // Each payload is prefixed with its action so the decoder can pick the matching codec
        val CODEC: class_9139<class_9129, S2CClaimPayload> = class_9139.method_56438(
            { payload, buf ->
                @Suppress("USELESS_CAST")
                when (payload) {
                    is OpenClaimScreenPayload -> {
                        // A new subtype of the sealed interface needs a branch here and one in the
                        // decoder, because this when must cover every subtype.
                        buf.method_10817(S2CClaimAction.OPEN_SCREEN)
                        OpenClaimScreenPayload.DIRECT.encode(buf, payload)
                    }

                    is ClaimActionResultPayload -> {
                        buf.method_10817(S2CClaimAction.ACTION_RESULT)
                        ClaimActionResultPayload.DIRECT.encode(buf, payload)
                    }

                    is SyncChunkMapPayload -> {
                        buf.method_10817(S2CClaimAction.SYNC_CHUNK_MAP)
                        SyncChunkMapPayload.DIRECT.encode(buf, payload)
                    }

                    is SyncClaimDetailPayload -> {
                        buf.method_10817(S2CClaimAction.SYNC_CLAIM_DETAIL)
                        SyncClaimDetailPayload.DIRECT.encode(buf, payload)
                    }
                } as Any
            },
            { buf ->
                when (buf.method_10818(S2CClaimAction::class.java)) {
                    // Each branch must match the encoder branch that writes the same action.
                    // Otherwise the wrong codec reads the body and its fields come out misaligned.
                    S2CClaimAction.OPEN_SCREEN -> OpenClaimScreenPayload.DIRECT.decode(buf)
                    S2CClaimAction.ACTION_RESULT -> ClaimActionResultPayload.DIRECT.decode(buf)
                    S2CClaimAction.SYNC_CHUNK_MAP -> SyncChunkMapPayload.DIRECT.decode(buf)
                    S2CClaimAction.SYNC_CLAIM_DETAIL -> SyncClaimDetailPayload.DIRECT.decode(buf)
                }
            }
        )
    }
}
