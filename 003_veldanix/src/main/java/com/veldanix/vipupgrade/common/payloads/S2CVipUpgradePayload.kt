/*
 * Defines the server-to-client payload family for the VIP upgrade flow. Every subtype reports the
 * same ID, so CODEC handles all of them as one payload type. CODEC writes an S2CVipUpgradeType
 * tag, then the subtype's own DIRECT_CODEC body. Decoding reads the tag first and hands the rest
 * of the buffer to the matching subtype codec.
 */
package com.veldanix.vipupgrade.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CVipUpgradePayload : class_8710 {
    /**
     * Returning the shared ID instead of a per-subtype one is what routes every subtype through
     * CODEC's tag dispatch.
     */
    override fun method_56479(): class_8710.class_9154<out S2CVipUpgradePayload> = ID

    companion object {
        val ID: class_8710.class_9154<S2CVipUpgradePayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "vipupgrade_s2c"))

        // Each payload is prefixed with its type tag so the decoder can pick the matching codec.
        val CODEC: class_9139<class_9129, S2CVipUpgradePayload> = class_9139.method_56438(
            { value, buf ->
                when (value) {
                    is OpenOriginScreenPayload -> {
                        buf.method_10817(S2CVipUpgradeType.OPEN_ORIGIN)
                        // The body has no marker of its own, so the tag written just above is the
                        // only thing that tells the reader which codec consumes these bytes.
                        OpenOriginScreenPayload.DIRECT_CODEC.encode(buf, value)
                    }

                    is OpenTargetScreenPayload -> {
                        buf.method_10817(S2CVipUpgradeType.OPEN_TARGET)
                        OpenTargetScreenPayload.DIRECT_CODEC.encode(buf, value)
                    }

                    is OpenConfirmScreenPayload -> {
                        buf.method_10817(S2CVipUpgradeType.OPEN_CONFIRM)
                        OpenConfirmScreenPayload.DIRECT_CODEC.encode(buf, value)
                    }

                    is VipUpgradeResultPayload -> {
                        buf.method_10817(S2CVipUpgradeType.RESULT)
                        VipUpgradeResultPayload.DIRECT_CODEC.encode(buf, value)
                    }

                    is CloseVipUpgradePayload -> {
                        buf.method_10817(S2CVipUpgradeType.CLOSE)
                        CloseVipUpgradePayload.DIRECT_CODEC.encode(buf, value)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(S2CVipUpgradeType::class.java)) {
                    // This decoder switch and the encoder's switch over the sealed interface must
                    // stay in step. A new payload needs an enum constant and a branch in each
                    // lambda.
                    S2CVipUpgradeType.OPEN_ORIGIN -> OpenOriginScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CVipUpgradeType.OPEN_TARGET -> OpenTargetScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CVipUpgradeType.OPEN_CONFIRM -> OpenConfirmScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CVipUpgradeType.RESULT -> VipUpgradeResultPayload.DIRECT_CODEC.decode(buf)
                    S2CVipUpgradeType.CLOSE -> CloseVipUpgradePayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
