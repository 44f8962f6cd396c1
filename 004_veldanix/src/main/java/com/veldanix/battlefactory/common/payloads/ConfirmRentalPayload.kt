/*
 * Carries a rental confirmation as a C2SBattleFactoryPayload: the chosen pool indices and a mode
 * string. Its codec writes the list first and then the string.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ConfirmRentalPayload(
    val selectedPoolIndices: List<Int>,
    val mode: String
) : C2SBattleFactoryPayload {

    companion object {
        val DIRECT_CODEC: class_9139<class_9129, ConfirmRentalPayload> = class_9139.method_56438(
            { value, buf ->
                class_9135.field_49675.method_56433(class_9135.method_56363()).encode(buf, value.selectedPoolIndices)
                // A new list codec is built on every encode and decode call. The decoder must read
                // the index list before the mode string, matching the order written here.
                buf.method_10814(value.mode)
            },
            { buf ->
                val indices: List<Int> = class_9135.field_49675.method_56433(class_9135.method_56363()).decode(buf)
                val mode = buf.method_19772()
                ConfirmRentalPayload(indices, mode)
            }
        )
    }
}
