/*
 * Describes a child claim by id, name and its X/Z bounds, with a codec that writes and reads these
 * six fields in the same fixed order.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

/** Leichter Eintrag für einen untergeordneten Claim. */
data class ClaimChildEntry(
    val claimId: String,
    val name: String,
    val minX: Int, val minZ: Int,
    val maxX: Int, val maxZ: Int
) {
    /**
     * Blank names fall back to the bounds, e.g. min 0,0 and max 15,15 give "0,0 -> 15,15".
     */
    val displayName: String
        get() = name.ifBlank { "$minX,$minZ -> $maxX,$maxZ" }

    companion object {
        val CODEC: class_9139<class_9129, ClaimChildEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.claimId)
                // The decoder reads two strings then four ints, so this write order must stay
                // unchanged.
                buf.method_10814(v.name)
                buf.method_53002(v.minX)
                buf.method_53002(v.minZ)
                buf.method_53002(v.maxX)
                buf.method_53002(v.maxZ)
            },
            { buf ->
                ClaimChildEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
                )
            }
        )
    }
}
