/*
 * Gives every payload implementing this sealed interface one shared ID and one wire format.
 * Because they all report the same ID, CODEC writes an S2CActionType tag before each body. On
 * decode it reads that tag first and uses it to pick which DIRECT_CODEC reads the rest. The encode
 * and decode branches must stay paired tag for tag, since a body decoded under the wrong tag would
 * be misread.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface S2CGtsPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<out S2CGtsPayload> = ID

    companion object {
        /**
         * Built from namespace gts and path gts_s2c, and shared by every implementation.
         */
        val ID: class_8710.class_9154<S2CGtsPayload> = class_8710.class_9154(
            class_2960.method_60655("gts", "gts_s2c")
        )

        // Each payload is written as its action type followed by its own body, if it has one
        val CODEC: class_9139<class_9129, S2CGtsPayload> = class_9139.method_56438(
            { value, buf ->
                when (value) {
                    is OpenGtsScreenPayload -> { buf.method_10817(S2CActionType.OPEN_GTS_SCREEN); OpenGtsScreenPayload.DIRECT_CODEC.encode(buf, value) }
                    is GtsFeedbackPayload -> { buf.method_10817(S2CActionType.GTS_FEEDBACK); GtsFeedbackPayload.DIRECT_CODEC.encode(buf, value) }
                    is WonderTradeSearchPayload -> { buf.method_10817(S2CActionType.WONDER_TRADE_SEARCH); WonderTradeSearchPayload.DIRECT_CODEC.encode(buf, value) }
                    is WonderTradeMatchPayload -> { buf.method_10817(S2CActionType.WONDER_TRADE_MATCH); WonderTradeMatchPayload.DIRECT_CODEC.encode(buf, value) }
                    is WonderTradeCancelledPayload -> { buf.method_10817(S2CActionType.WONDER_TRADE_CANCELLED) }
                    is WonderTradeCompletePayload -> { buf.method_10817(S2CActionType.WONDER_TRADE_COMPLETE) }
                    is StartGtsTradeAnimationPayload -> { buf.method_10817(S2CActionType.START_GTS_TRADE_ANIMATION); StartGtsTradeAnimationPayload.DIRECT_CODEC.encode(buf, value) }
                }
            },
            { buf ->
                when (buf.method_10818(S2CActionType::class.java)) {
                    // This when is used as an expression, so it must cover every S2CActionType
                    // constant, and adding a constant needs a branch here to compile.
                    S2CActionType.OPEN_GTS_SCREEN -> OpenGtsScreenPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.GTS_FEEDBACK -> GtsFeedbackPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.WONDER_TRADE_SEARCH -> WonderTradeSearchPayload.DIRECT_CODEC.decode(buf)
                    S2CActionType.WONDER_TRADE_MATCH -> WonderTradeMatchPayload.DIRECT_CODEC.decode(buf)
                    // These two tags carry no body, so decoding consumes only the tag and returns
                    // the object instance itself.
                    S2CActionType.WONDER_TRADE_CANCELLED -> WonderTradeCancelledPayload
                    S2CActionType.WONDER_TRADE_COMPLETE -> WonderTradeCompletePayload
                    S2CActionType.START_GTS_TRADE_ANIMATION -> StartGtsTradeAnimationPayload.DIRECT_CODEC.decode(buf)
                }
            }
        )
    }
}
