/*
 * Pairs a currency key with its display name and carries a codec that writes and reads both
 * strings, in that fixed order, so options can travel inside larger payloads.
 */
package com.veldanix.playershop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class CurrencyOptionDto(
    val key: String,
    val displayName: String
) {
    companion object {
        val CODEC: class_9139<class_9129, CurrencyOptionDto> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.key)
                buf.method_10814(v.displayName)
            },
            { buf ->
                CurrencyOptionDto(
                    buf.method_19772(),
                    buf.method_19772()
                )
            }
        )
    }
}
