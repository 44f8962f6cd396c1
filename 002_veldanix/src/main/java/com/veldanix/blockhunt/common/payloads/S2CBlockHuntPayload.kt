/*
 * Mirrors the client-to-server channel for messages sent from server to client: every subtype of
 * the sealed interface travels under one payload ID. CODEC writes an S2CActionType tag followed by
 * that subtype's DIRECT_CODEC output. Decoding reads the tag first and passes the rest of the
 * buffer to the matching DIRECT_CODEC, except for CLEAR, which returns its singleton directly
 * because it carries no fields. Each tag must select the same class in both lambdas. If a pairing
 * is swapped on one side, the other side reads the bytes with the wrong codec.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Being sealed, its implementations are fixed at compile time, which lets the encoder's when below
 * match each one by type without an else branch.
 */
sealed interface S2CBlockHuntPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<out S2CBlockHuntPayload> = ID

    companion object {
        /**
         * Uses the path bh_s2c under the blockhunt namespace, distinct from the bh_c2s ID, so each
         * direction has its own ID and codec.
         */
        val ID: class_8710.class_9154<S2CBlockHuntPayload> =
            class_8710.class_9154(class_2960.method_60655("blockhunt", "bh_s2c"))

        // Each packet starts with its action type, followed by the payload's own fields.
        val CODEC: class_9139<class_9129, S2CBlockHuntPayload> =
            class_9139.method_56438(
                { payload: S2CBlockHuntPayload, buf: class_9129 ->
                    when (payload) {
                        is BlockHuntClientProtocolPayload -> {
                            // Every encoder branch takes the same two steps in this order. The tag
                            // comes first, so the decoder can choose a codec before reading
                            // anything else, and then the payload's own fields follow through its
                            // DIRECT_CODEC.
                            buf.method_10817(S2CActionType.CLIENT_PROTOCOL)
                            BlockHuntClientProtocolPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntOpenPropMenuPayload -> {
                            buf.method_10817(S2CActionType.OPEN_PROP_MENU)
                            BlockHuntOpenPropMenuPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPropOptionsPayload -> {
                            buf.method_10817(S2CActionType.PROP_OPTIONS)
                            BlockHuntPropOptionsPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPropSelectedPayload -> {
                            buf.method_10817(S2CActionType.PROP_SELECTED)
                            BlockHuntPropSelectedPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPropDeniedPayload -> {
                            buf.method_10817(S2CActionType.PROP_DENIED)
                            BlockHuntPropDeniedPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntHudStatePayload -> {
                            buf.method_10817(S2CActionType.HUD_STATE)
                            BlockHuntHudStatePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPhaseUpdatePayload -> {
                            buf.method_10817(S2CActionType.PHASE_UPDATE)
                            BlockHuntPhaseUpdatePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntRoleUpdatePayload -> {
                            buf.method_10817(S2CActionType.ROLE_UPDATE)
                            BlockHuntRoleUpdatePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPropStateSyncPayload -> {
                            // Tag names do not always repeat the class names, as here where
                            // PROP_SYNC selects BlockHuntPropStateSyncPayload. The pairings are
                            // kept only by these branches and the matching decoder branches, not
                            // by naming.
                            buf.method_10817(S2CActionType.PROP_SYNC)
                            BlockHuntPropStateSyncPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntPropRemovePayload -> {
                            buf.method_10817(S2CActionType.PROP_REMOVE)
                            BlockHuntPropRemovePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntSolidifyStatePayload -> {
                            buf.method_10817(S2CActionType.SOLIDIFY_STATE)
                            BlockHuntSolidifyStatePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntHitFeedbackPayload -> {
                            buf.method_10817(S2CActionType.HIT_FEEDBACK)
                            BlockHuntHitFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntAimFeedbackPayload -> {
                            buf.method_10817(S2CActionType.AIM_FEEDBACK)
                            BlockHuntAimFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntTauntFeedbackPayload -> {
                            buf.method_10817(S2CActionType.TAUNT_FEEDBACK)
                            BlockHuntTauntFeedbackPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntScannerResultPayload -> {
                            buf.method_10817(S2CActionType.SCANNER_RESULT)
                            BlockHuntScannerResultPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntOpenSpectatorPayload -> {
                            buf.method_10817(S2CActionType.OPEN_SPECTATOR)
                            BlockHuntOpenSpectatorPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntSpectatorStatePayload -> {
                            buf.method_10817(S2CActionType.SPECTATOR_STATE)
                            BlockHuntSpectatorStatePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntMessagePayload -> {
                            buf.method_10817(S2CActionType.MESSAGE)
                            BlockHuntMessagePayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        // Matched by equality because it is a singleton object. Only the CLEAR tag
                        // goes on the wire, and the decoder returns this same instance.
                        BlockHuntClearClientStatePayload -> {
                            buf.method_10817(S2CActionType.CLEAR)
                        }
                    }
                },
                { buf: class_9129 ->
                    when (buf.method_10818(S2CActionType::class.java)) {
                        // This when is the value of the decoding lambda, so it must handle every
                        // S2CActionType constant. A new constant without a branch fails to compile
                        // instead of failing when a message arrives.
                        S2CActionType.CLIENT_PROTOCOL ->
                            BlockHuntClientProtocolPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.OPEN_PROP_MENU ->
                            BlockHuntOpenPropMenuPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PROP_OPTIONS ->
                            BlockHuntPropOptionsPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PROP_SELECTED ->
                            BlockHuntPropSelectedPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PROP_DENIED ->
                            BlockHuntPropDeniedPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.HUD_STATE ->
                            BlockHuntHudStatePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PHASE_UPDATE ->
                            BlockHuntPhaseUpdatePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.ROLE_UPDATE ->
                            BlockHuntRoleUpdatePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PROP_SYNC ->
                            BlockHuntPropStateSyncPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.PROP_REMOVE ->
                            BlockHuntPropRemovePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SOLIDIFY_STATE ->
                            BlockHuntSolidifyStatePayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.HIT_FEEDBACK ->
                            BlockHuntHitFeedbackPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.AIM_FEEDBACK ->
                            BlockHuntAimFeedbackPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.TAUNT_FEEDBACK ->
                            BlockHuntTauntFeedbackPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SCANNER_RESULT ->
                            BlockHuntScannerResultPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.OPEN_SPECTATOR ->
                            BlockHuntOpenSpectatorPayload.DIRECT_CODEC.decode(buf)
                        S2CActionType.SPECTATOR_STATE ->
                            BlockHuntSpectatorStatePayload.DIRECT_CODEC.decode(buf)
                        // As a round-trip example, encoding a BlockHuntMessagePayload writes the
                        // MESSAGE tag and then its DIRECT_CODEC fields. Here the MESSAGE tag is
                        // read back, and the same DIRECT_CODEC reads those fields into a new
                        // instance.
                        S2CActionType.MESSAGE ->
                            BlockHuntMessagePayload.DIRECT_CODEC.decode(buf)
                        // Returns the shared object instead of decoding anything, so receivers
                        // that compare against BlockHuntClearClientStatePayload by equality or
                        // identity still match.
                        S2CActionType.CLEAR ->
                            BlockHuntClearClientStatePayload
                    }
                }
            )
    }
}
