/*
 * Carries one player's name and floor number, with a stream codec that writes the name and then
 * the floor and reads them back in the same order.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ActivePlayerEntry(val name: String, val floor: Int) {
    companion object {
        val CODEC: class_9139<class_9129, ActivePlayerEntry> = class_9139.method_56435(
            class_9135.field_48554, ActivePlayerEntry::name,
            class_9135.field_49675, ActivePlayerEntry::floor,
            ::ActivePlayerEntry,
        )
    }
}
