/*
 * Holds one claim's rectangular bounds, owner, member counts and clan details as an immutable
 * value, plus a codec that moves it through a buffer. The first lambda passes each field to the
 * buffer in constructor order, and the second rebuilds the entry by reading them back in that same
 * order. displayName and area are recomputed on each access.
 */
package com.veldanix.claim.common

import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9139

data class ClaimEntry(
    val id: UUID,
    val name: String,
    val type: String,
    val ownerName: String,
    val minX: Int,
    val minZ: Int,
    val maxX: Int,
    val maxZ: Int,
    val worldName: String,
    val isOwner: Boolean,
    val managerCount: Int,
    val builderCount: Int,
    val containerCount: Int,
    val accessorCount: Int,
    val residentCount: Int,
    val scope: String = "PERSONAL",
    val clanId: String = "",
    val clanName: String = "",
    val clanTag: String = "",
    val isMyClan: Boolean = false
) {
    /**
     * Blank names fall back to the corners, so bounds 0,0 to 15,31 display as "0,0 → 15,31".
     */
    val displayName: String get() = name.ifBlank { "$minX,$minZ → $maxX,$maxZ" }
    /**
     * Bounds are inclusive, hence the +1: 0..15 by 0..31 gives 16 × 32 = 512, and the 1L makes the
     * multiplication Long.
     */
    val area: Long get() = (maxX - minX + 1L) * (maxZ - minZ + 1L)

    companion object {
        // Reads carry no field tags, so an added or reordered field must change both lambdas the
        // same way, or later values are read from the wrong position.
        val CODEC: class_9139<class_9129, ClaimEntry> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.id)
                buf.method_10814(v.name)
                buf.method_10814(v.type)
                buf.method_10814(v.ownerName)
                buf.method_53002(v.minX)
                buf.method_53002(v.minZ)
                buf.method_53002(v.maxX)
                buf.method_53002(v.maxZ)
                buf.method_10814(v.worldName)
                buf.method_52964(v.isOwner)
                buf.method_53002(v.managerCount)
                buf.method_53002(v.builderCount)
                buf.method_53002(v.containerCount)
                buf.method_53002(v.accessorCount)
                buf.method_53002(v.residentCount)
                // The defaulted scope and clan fields are always written, so the decoder never
                // relies on the defaults.
                buf.method_10814(v.scope)
                buf.method_10814(v.clanId)
                buf.method_10814(v.clanName)
                buf.method_10814(v.clanTag)
                buf.method_52964(v.isMyClan)
            },
            { buf ->
                ClaimEntry(buf.method_10790(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.method_19772(), buf.readBoolean(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readBoolean())
            }
        )
    }
}
