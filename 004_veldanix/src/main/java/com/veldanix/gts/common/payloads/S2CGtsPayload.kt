/*
 * Carries every server-to-client GTS message through one payload type and one registered ID. The
 * encoder tags each message with an S2CActionType constant, then hands it to that subtype's
 * DIRECT_CODEC. The decoder reads the tag back and picks the matching codec or singleton. The
 * encoder branches on the concrete sealed subtype and the decoder on the enum, so the two `when`
 * blocks must stay paired case for case. A payload encoded under one tag but decoded under another
 * would misread every byte after the tag.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

// Base sealed interface for S2C payloads
sealed interface S2CGtsPayload : class_8710 {
    /**
     * Every subtype reports the same shared ID, so the network layer sees a single channel and
     * CODEC alone decides which concrete payload a message holds.
     */
    override fun method_56479(): class_8710.class_9154<out S2CGtsPayload> = ID

    companion object {
        /**
         * Both sides must register this exact namespace and path; if either side changes it, the
         * client and server stop recognising each other's messages.
         */
        val ID: class_8710.class_9154<S2CGtsPayload> =
            class_8710.class_9154(class_2960.method_60655("gts", "gts_s2c"))

        // Writes an action type tag before each payload so the decoder knows which codec to use
        val CODEC: class_9139<class_9129, S2CGtsPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    when (payload) {
                        is OpenGtsScreenPayload -> {
                            // The tag goes first because the decoder reads it before anything else
                            // to choose a codec.
                            buf.method_10817(S2CActionType.OPEN_GTS_SCREEN)
                            OpenGtsScreenPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is GtsFeedbackPayload -> {
                            buf.method_10817(S2CActionType.GTS_FEEDBACK)
                            GtsFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is WonderTradeSearchPayload -> {
                            buf.method_10817(S2CActionType.WONDER_TRADE_SEARCH)
                            WonderTradeSearchPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is WonderTradeMatchPayload -> {
                            buf.method_10817(S2CActionType.WONDER_TRADE_MATCH)
                            WonderTradeMatchPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is WonderTradeCancelledPayload -> {
                            // This payload has no fields, so only the tag is written and the
                            // decoder returns the object itself.
                            buf.method_10817(S2CActionType.WONDER_TRADE_CANCELLED)
                        }

                        is WonderTradeCompletePayload -> {
                            // Like the cancelled case, nothing but the tag is written for this
                            // object.
                            buf.method_10817(S2CActionType.WONDER_TRADE_COMPLETE)
                        }

                        is StartGtsTradeAnimationPayload -> {
                            buf.method_10817(S2CActionType.START_GTS_TRADE_ANIMATION)
                            StartGtsTradeAnimationPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is SyncListingDetailPayload -> {
                            buf.method_10817(S2CActionType.SYNC_LISTING_DETAIL)
                            SyncListingDetailPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is SyncBidResultPayload -> {
                            buf.method_10817(S2CActionType.SYNC_BID_RESULT)
                            SyncBidResultPayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is SyncBidUpdatePayload -> {
                            buf.method_10817(S2CActionType.SYNC_BID_UPDATE)
                            SyncBidUpdatePayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is SyncBalancePayload -> {
                            buf.method_10817(S2CActionType.SYNC_BALANCE)
                            SyncBalancePayload.DIRECT_CODEC.encode(buf, payload)
                        }

                        is SyncPlayerHistoryPayload -> {
                            buf.method_10817(S2CActionType.SYNC_PLAYER_HISTORY)
                            SyncPlayerHistoryPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                    }
                },
                { buf ->
                    val type = buf.method_10818(S2CActionType::class.java)
                    // This `when` is used as a value, so it must cover every constant. Adding a
                    // constant to S2CActionType therefore forces a branch here, and the encoder
                    // also needs a matching branch for the new subtype.
                    when (type) {
                        S2CActionType.OPEN_GTS_SCREEN -> OpenGtsScreenPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.GTS_FEEDBACK -> GtsFeedbackPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.WONDER_TRADE_SEARCH -> WonderTradeSearchPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.WONDER_TRADE_MATCH -> WonderTradeMatchPayload.DIRECT_CODEC.decode(buf)
                        // The object is returned without reading further bytes, matching the
                        // encoder, which wrote nothing after this tag.
                        S2CActionType.WONDER_TRADE_CANCELLED -> WonderTradeCancelledPayload
                        S2CActionType.WONDER_TRADE_COMPLETE -> WonderTradeCompletePayload
                        S2CActionType.START_GTS_TRADE_ANIMATION -> StartGtsTradeAnimationPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SYNC_LISTING_DETAIL -> SyncListingDetailPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SYNC_BID_RESULT -> SyncBidResultPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SYNC_BID_UPDATE -> SyncBidUpdatePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SYNC_BALANCE -> SyncBalancePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SYNC_PLAYER_HISTORY -> SyncPlayerHistoryPayload.DIRECT_CODEC.decode(buf)
                    }
                },
            )
    }
}

// Enum for S2C payload types
private enum class S2CActionType {
    /**
     * Client and server must be built with the same list of constants, since the tag read back is
     * mapped onto this enum.
     */
    OPEN_GTS_SCREEN,
    GTS_FEEDBACK,
    WONDER_TRADE_SEARCH,
    WONDER_TRADE_MATCH,
    WONDER_TRADE_CANCELLED,
    WONDER_TRADE_COMPLETE,
    START_GTS_TRADE_ANIMATION,
    SYNC_LISTING_DETAIL,
    SYNC_BID_RESULT,
    /**
     * The enum keeps SYNC_BID_UPDATE separate from SYNC_BID_RESULT, and each tag is paired with
     * its own codec in both directions.
     */
    SYNC_BID_UPDATE,
    SYNC_BALANCE,
    /**
     * Any new constant added after this one still needs a subtype and a branch in both `when`
     * blocks of CODEC.
     */
    SYNC_PLAYER_HISTORY
}
