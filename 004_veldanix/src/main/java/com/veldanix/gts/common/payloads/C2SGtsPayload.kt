/*
 * Sends every client-to-server request through one payload type and one channel ID, using a codec
 * that puts a C2SActionType tag in front of each message. On encode, the concrete payload's class
 * picks the tag, and the matching DIRECT_CODEC then writes that payload's fields. On decode, the
 * tag is read first and selects either the DIRECT_CODEC or the fieldless singleton that rebuilds
 * the payload. The encoder and decoder must stay in step, tag for tag.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SGtsPayload : class_8710 {
    /**
     * Every implementer reports the same ID, so the ID alone cannot tell requests apart; the
     * action tag inside CODEC does that.
     */
    override fun method_56479(): class_8710.class_9154<out C2SGtsPayload> = ID

    companion object {
        val ID: class_8710.class_9154<C2SGtsPayload> = class_8710.class_9154(class_2960.method_60655("gts", "gts_c2s"))

        // Each payload is written as its action type followed by the payload's own fields.
        val CODEC: class_9139<class_9129, C2SGtsPayload> = class_9139.method_56438(
            { payload, buf ->
                when (payload) {
                    is ListPokemonPayload -> {
                        // The tag goes first because the decoder reads it before anything else to
                        // choose the field codec; writing the fields first would misalign every
                        // later read.
                        buf.method_10817(C2SActionType.LIST_POKEMON)
                        ListPokemonPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is TradePokemonPayload -> {
                        buf.method_10817(C2SActionType.TRADE_POKEMON)
                        TradePokemonPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is PurchasePokemonPayload -> {
                        buf.method_10817(C2SActionType.PURCHASE_POKEMON)
                        PurchasePokemonPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is FulfillTradePayload -> {
                        buf.method_10817(C2SActionType.FULFILL_TRADE)
                        FulfillTradePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is WithdrawListingPayload -> {
                        buf.method_10817(C2SActionType.WITHDRAW_LISTING)
                        WithdrawListingPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is WonderTradePayload -> {
                        buf.method_10817(C2SActionType.WONDER_TRADE)
                        WonderTradePayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is CancelWonderTradePayload -> {
                        // This request has no fields, so only the tag is written, and the decoder
                        // returns the object without reading anything more.
                        buf.method_10817(C2SActionType.CANCEL_WONDER_TRADE)
                    }
                    is RequestListingDetailPayload -> {
                        buf.method_10817(C2SActionType.REQUEST_LISTING_DETAIL)
                        RequestListingDetailPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is PlaceBidPayload -> {
                        buf.method_10817(C2SActionType.PLACE_BID)
                        PlaceBidPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is ListAuctionPayload -> {
                        buf.method_10817(C2SActionType.LIST_AUCTION)
                        ListAuctionPayload.DIRECT_CODEC.encode(buf, payload)
                    }
                    is RequestPlayerHistoryPayload -> {
                        // This request is also fieldless, so the tag alone identifies it.
                        buf.method_10817(C2SActionType.REQUEST_PLAYER_HISTORY)
                    }
                }
            },
            { buf ->
                when (buf.method_10818(C2SActionType::class.java)) {
                    // Each branch must use the same DIRECT_CODEC that the encoder used for that
                    // tag, or the remaining bytes are read with a different layout.
                    C2SActionType.LIST_POKEMON -> ListPokemonPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.TRADE_POKEMON -> TradePokemonPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.PURCHASE_POKEMON -> PurchasePokemonPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.FULFILL_TRADE -> FulfillTradePayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.WITHDRAW_LISTING -> WithdrawListingPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.WONDER_TRADE -> WonderTradePayload.DIRECT_CODEC.decode(buf)
                    // Returns the singleton itself, because nothing after the tag belongs to this
                    // request.
                    C2SActionType.CANCEL_WONDER_TRADE -> CancelWonderTradePayload
                    C2SActionType.REQUEST_LISTING_DETAIL -> RequestListingDetailPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.PLACE_BID -> PlaceBidPayload.DIRECT_CODEC.decode(buf)
                    C2SActionType.LIST_AUCTION -> ListAuctionPayload.DIRECT_CODEC.decode(buf)
                    // This when is used as a value over an enum, so any new C2SActionType constant
                    // needs a branch here before the code compiles.
                    C2SActionType.REQUEST_PLAYER_HISTORY -> RequestPlayerHistoryPayload
                }
            }
        )
    }
}
