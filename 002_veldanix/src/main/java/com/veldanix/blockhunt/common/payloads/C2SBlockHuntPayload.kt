/*
 * Carries every client-to-server message of the game mode over one channel: all subtypes of the
 * sealed interface share a single payload ID, and CODEC tells them apart by writing a
 * C2SActionType tag before each message's own fields. On encode, the payload's runtime type picks
 * the tag and the matching DIRECT_CODEC. On decode, the tag read first picks which DIRECT_CODEC
 * reads the rest, or which singleton to return. Encoder and decoder branches must stay paired,
 * since a mismatch makes the decoder read every following byte with the wrong codec.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SBlockHuntPayload : class_8710 {
    /**
     * Every subtype reports the shared ID, so any message sent goes through CODEC below rather
     * than through a per-type codec.
     */
    override fun method_56479(): class_8710.class_9154<out C2SBlockHuntPayload> = ID

    companion object {
        /**
         * Uses the blockhunt namespace and the path bh_c2s, which is distinct from the bh_s2c ID
         * used for the other direction.
         */
        val ID: class_8710.class_9154<C2SBlockHuntPayload> =
            class_8710.class_9154(class_2960.method_60655("blockhunt", "bh_c2s"))

        // Each packet starts with its action type, followed by the payload's own fields.
        val CODEC: class_9139<class_9129, C2SBlockHuntPayload> =
            class_9139.method_56438(
                { payload: C2SBlockHuntPayload, buf: class_9129 ->
                    when (payload) {
                        is BlockHuntClientReadyPayload -> {
                            buf.method_10817(C2SActionType.CLIENT_READY)
                            BlockHuntClientReadyPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        // Matched by equality rather than an is-check because it is a singleton
                        // object. Only the tag is written, and the decoder returns this same
                        // object, so there are no fields to keep in sync.
                        BlockHuntRequestPropMenuPayload -> {
                            buf.method_10817(C2SActionType.REQUEST_PROP_MENU)
                        }
                        is BlockHuntSelectPropPayload -> {
                            buf.method_10817(C2SActionType.SELECT_PROP)
                            BlockHuntSelectPropPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        BlockHuntUseTauntPayload -> {
                            buf.method_10817(C2SActionType.USE_TAUNT)
                        }
                        BlockHuntUseScannerPayload -> {
                            buf.method_10817(C2SActionType.USE_SCANNER)
                        }
                        is BlockHuntRequestSpectatorTargetPayload -> {
                            buf.method_10817(C2SActionType.REQUEST_SPECTATOR_TARGET)
                            BlockHuntRequestSpectatorTargetPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                        is BlockHuntClientSettingsPayload -> {
                            buf.method_10817(C2SActionType.CLIENT_SETTINGS)
                            BlockHuntClientSettingsPayload.DIRECT_CODEC.encode(buf, payload)
                        }
                    }
                },
                { buf: class_9129 ->
                    when (buf.method_10818(C2SActionType::class.java)) {
                        // This when is the decoding lambda's result, so it must cover every
                        // C2SActionType constant. Adding a constant without a branch here fails to
                        // compile.
                        C2SActionType.CLIENT_READY ->
                            BlockHuntClientReadyPayload.DIRECT_CODEC.decode(buf)
                        C2SActionType.REQUEST_PROP_MENU ->
                            BlockHuntRequestPropMenuPayload
                        C2SActionType.SELECT_PROP ->
                            BlockHuntSelectPropPayload.DIRECT_CODEC.decode(buf)
                        C2SActionType.USE_TAUNT ->
                            BlockHuntUseTauntPayload
                        C2SActionType.USE_SCANNER ->
                            BlockHuntUseScannerPayload
                        C2SActionType.REQUEST_SPECTATOR_TARGET ->
                            BlockHuntRequestSpectatorTargetPayload.DIRECT_CODEC.decode(buf)
                        C2SActionType.CLIENT_SETTINGS ->
                            BlockHuntClientSettingsPayload.DIRECT_CODEC.decode(buf)
                    }
                }
            )
    }
}
