/*
 * Carries a player's balance from server to client; DIRECT_CODEC writes the single long through
 * LONG_CODEC and rebuilds the payload with its constructor.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → Client: syncs a player's GTS balance.
 */
data class SyncBalancePayload(val balance: Long) : S2CGtsPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncBalancePayload> =
            class_9139.method_56434(
                LONG_CODEC, SyncBalancePayload::balance,
                ::SyncBalancePayload
            )
    }
}
