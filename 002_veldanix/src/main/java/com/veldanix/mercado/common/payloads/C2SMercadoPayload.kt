/*
 * Defines the single client-to-server channel for every Mercado action. Each subtype reports the
 * shared ID. CODEC writes an action tag and then any body, and on the other side it reads the tag
 * back to choose which subtype to rebuild. Refresh, history and mochila requests carry no body, so
 * only their tag is sent. Buy and remove requests hand their fields to their own DIRECT_CODEC.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

// Tipo da ação enviada antes do corpo de cada payload C2S.
private enum class C2SMercadoActionType { REQUEST_REFRESH, BUY_LISTING, REMOVE_LISTING, REQUEST_HISTORY, REQUEST_MOCHILA }

sealed interface C2SMercadoPayload : class_8710 {
    /**
     * Every subtype returns the same ID, so MercadoGtsMain needs to register C2SMercadoPayload.ID
     * only once instead of once per action.
     */
    override fun method_56479(): class_8710.class_9154<out C2SMercadoPayload> = ID

    companion object {
        val ID: class_8710.class_9154<C2SMercadoPayload> =
            class_8710.class_9154(class_2960.method_60655("leanloja", "mercado_c2s"))

        @Suppress("UNCHECKED_CAST")
        val CODEC: class_9139<class_9129, C2SMercadoPayload> =
            class_9139.method_56438(
                { o, b ->
                    when (o) {
                        is RequestMercadoRefreshPayload -> {
                            // No body follows this tag, and the decoder returns the
                            // RequestMercadoRefreshPayload object itself.
                            b.method_10817(C2SMercadoActionType.REQUEST_REFRESH)
                        }
                        is BuyMercadoListingPayload -> {
                            b.method_10817(C2SMercadoActionType.BUY_LISTING)
                            // The tag has to come before the body because the decoder reads the
                            // tag first and only then calls DIRECT_CODEC.decode on what follows.
                            BuyMercadoListingPayload.DIRECT_CODEC.encode(b, o)
                        }
                        is RemoveMercadoListingPayload -> {
                            b.method_10817(C2SMercadoActionType.REMOVE_LISTING)
                            RemoveMercadoListingPayload.DIRECT_CODEC.encode(b, o)
                        }
                        is RequestMercadoHistoryPayload -> {
                            b.method_10817(C2SMercadoActionType.REQUEST_HISTORY)
                        }
                        is RequestMochilaPayload -> {
                            b.method_10817(C2SMercadoActionType.REQUEST_MOCHILA)
                        }
                    }
                },
                { b ->
                    when (b.method_10818(C2SMercadoActionType::class.java)) {
                        C2SMercadoActionType.REQUEST_REFRESH -> RequestMercadoRefreshPayload
                        C2SMercadoActionType.BUY_LISTING -> BuyMercadoListingPayload.DIRECT_CODEC.decode(b)
                        C2SMercadoActionType.REMOVE_LISTING -> RemoveMercadoListingPayload.DIRECT_CODEC.decode(b)
                        C2SMercadoActionType.REQUEST_HISTORY -> RequestMercadoHistoryPayload
                        // The decoding when is an expression over the enum, so adding a constant
                        // without a branch here fails to compile.
                        C2SMercadoActionType.REQUEST_MOCHILA -> RequestMochilaPayload
                    }
                }
            )
    }
}
