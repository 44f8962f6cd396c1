/*
 * Carries one boolean claim setting, with its labels and whether it may be changed, plus its
 * buffer codec. The fields go out as two strings and then two booleans, and they are read back by
 * position in the same order.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Descriptor for a single boolean claim setting, carrying its name, display name
 * and toggle state.
 */
data class ClaimSettingEntry(
    val name: String,
    val displayName: String,
    val enabled: Boolean,
    val mutable: Boolean,
) {
    companion object {
        val CODEC: class_9139<class_9129, ClaimSettingEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.name)
                buf.method_10814(v.displayName)
                buf.method_52964(v.enabled)
                // The last boolean read becomes mutable, so enabled and mutable must stay in this
                // order on both sides.
                buf.method_52964(v.mutable)
            },
            { buf ->
                ClaimSettingEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                )
            },
        )
    }
}
