/*
 * Defines one sealed client-to-server payload type under a single id, so the four daycare requests
 * share one channel and one codec. When encoding, a C2SDaycareType tag is written and then any
 * data the request carries. When decoding, the tag is read and the matching payload is built.
 * Adding a request means adding a subtype, a C2SDaycareType constant and a branch in both the
 * encoding and decoding lambdas.
 */
package com.veldanix.daycare.common.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

sealed interface C2SDaycarePayload : class_8710 {

    /**
     * Every subtype reports this one shared ID, which ties each of them to the single registered
     * CODEC.
     */
    override fun method_56479(): class_8710.class_9154<out C2SDaycarePayload> = ID

    companion object {
        val ID: class_8710.class_9154<C2SDaycarePayload> =
            class_8710.class_9154(class_2960.method_60655("lean-gts", "daycare_c2s"))

        // Wire format: the type as an enum constant, followed by a UUID for every type except REQUEST_SYNC.
        val CODEC: class_9139<class_9129, C2SDaycarePayload> =
            class_9139.method_56438<class_9129, C2SDaycarePayload>(
                { payload, buf ->
                    when (payload) {
                        is RequestDaycareSyncPayload -> {
                            // A sync request carries no data, so only the tag is written. On
                            // decoding, the RequestDaycareSyncPayload object itself is returned.
                            buf.method_10817(C2SDaycareType.REQUEST_SYNC)
                        }
                        is DepositPokemonPayload -> {
                            buf.method_10817(C2SDaycareType.DEPOSIT)
                            buf.method_10797(payload.pokemonUuid)
                        }
                        is WithdrawPokemonPayload -> {
                            buf.method_10817(C2SDaycareType.WITHDRAW)
                            buf.method_10797(payload.pokemonUuid)
                        }
                        is RetrieveFromBagPayload -> {
                            buf.method_10817(C2SDaycareType.RETRIEVE)
                            buf.method_10797(payload.entryId)
                        }
                    }
                },
                { buf ->
                    when (buf.method_10818(C2SDaycareType::class.java)) {
                        // Reads happen in the same order as the writes above: the tag first, then
                        // the UUID.
                        C2SDaycareType.REQUEST_SYNC -> RequestDaycareSyncPayload
                        C2SDaycareType.DEPOSIT -> DepositPokemonPayload(buf.method_10790())
                        C2SDaycareType.WITHDRAW -> WithdrawPokemonPayload(buf.method_10790())
                        C2SDaycareType.RETRIEVE -> RetrieveFromBagPayload(buf.method_10790())
                    }
                }
            )
    }
}
