/*
 * Describes one chunk on the claim map with its owner, claim and clan details, and supplies CODEC
 * to send it over the network. The encoder writes all fifteen fields in constructor order. The
 * decoder reads them back in that same order and passes them positionally to the constructor, so
 * both lambdas and the parameter list must change together.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Clan fields have defaults so personal claims can be built without them. The defaults are still
 * encoded, so a decoded entry always carries the values that were sent.
 */
data class ChunkMapEntry(
    val chunkX: Int,
    val chunkZ: Int,
    val state: Int,        // sent as a single byte
    val ownerName: String,
    val claimName: String,
    val claimId: String,
    // Clan claim fields:
    val scope: String = "PERSONAL",
    val clanId: String = "",
    val clanName: String = "",
    val clanTag: String = "",
    val minX: Int = 0, val minZ: Int = 0, val maxX: Int = 0, val maxZ: Int = 0,
    val claimType: String = "BASIC",
) {
    companion object {
        val CODEC: class_9139<class_9129, ChunkMapEntry> = class_9139.method_56438(
            { v: ChunkMapEntry, buf: class_9129 ->
                buf.method_53002(v.chunkX)
                buf.method_53002(v.chunkZ)
                // The decoder reads this field with readByte, which is signed, so only state
                // values from -128 to 127 come back unchanged.
                buf.method_52997(v.state)
                buf.method_10814(v.ownerName)
                buf.method_10814(v.claimName)
                buf.method_10814(v.claimId)
                buf.method_10814(v.scope)
                buf.method_10814(v.clanId)
                buf.method_10814(v.clanName)
                buf.method_10814(v.clanTag)
                buf.method_53002(v.minX)
                buf.method_53002(v.minZ)
                buf.method_53002(v.maxX)
                buf.method_53002(v.maxZ)
                buf.method_10814(v.claimType)
                Unit
            },
            { buf: class_9129 ->
                ChunkMapEntry(
                    buf.readInt(),
                    buf.readInt(),
                    buf.readByte().toInt(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.method_19772(),
                )
            },
        )
    }
}
