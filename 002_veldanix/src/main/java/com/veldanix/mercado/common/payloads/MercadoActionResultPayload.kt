/*
 * Server reply to a client action that carries whether it succeeded, a message and the new
 * balance. DIRECT_CODEC writes these three fields in that order and reads them back in the same
 * order.
 */
package com.veldanix.mercado.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class MercadoActionResultPayload(
    val success: Boolean,
    val message: String,
    val newBalance: Long
) : S2CMercadoPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, MercadoActionResultPayload> =
            class_9139.method_56438(
                { o, b -> b.method_52964(o.success); b.method_10814(o.message); b.method_52974(o.newBalance) },
                { b -> MercadoActionResultPayload(b.readBoolean(), b.method_19772(), b.readLong()) }
            )
    }
}
