/*
 * Wraps one balance value with a codec that writes it as a single long and reads it back.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SyncShopBalancePayload(val balance: Long) : S2CShopPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncShopBalancePayload> =
            class_9139.method_56438(
                { obj, buf -> buf.method_52974(obj.balance) },
                { buf -> SyncShopBalancePayload(buf.readLong()) }
            )
    }
}
