/*
 * Defines one permission row of a rank and the codec that moves it through a buffer. The encoder
 * writes name, displayName, enabled, iconItem and mutable in that order. The decoder rebuilds the
 * entry by position from reads in that same order, so the two lambdas must always change together.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Descriptor for a single rank permission node, carrying its name, display name,
 * state and icon item.
 */
data class ClaimPermissionEntry(
    val name: String,
    val displayName: String,
    val enabled: Boolean,
    val iconItem: String,
    val mutable: Boolean,
) {
    companion object {
        val CODEC: class_9139<class_9129, ClaimPermissionEntry> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.name)
                // The decoder turns its first string read into name and its second into
                // displayName, so swapping these writes would swap the fields without any error.
                buf.method_10814(value.displayName)
                buf.method_52964(value.enabled)
                buf.method_10814(value.iconItem)
                buf.method_52964(value.mutable)
            },
            { buf ->
                ClaimPermissionEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.readBoolean(),
                )
            },
        )
    }
}
