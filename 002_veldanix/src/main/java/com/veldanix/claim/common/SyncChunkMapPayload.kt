/*
 * Carries the player's chunk coordinates and a list of chunk entries, written as three ints and
 * then each entry's codec body.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9139

data class SyncChunkMapPayload(
    val playerChunkX: Int,
    val playerChunkZ: Int,
    val chunks: List<ChunkMapEntry>
) : S2CClaimPayload {
    companion object {
        val DIRECT: class_9139<class_9129, SyncChunkMapPayload> = class_9139.method_56438(
            { v, buf ->
                buf.method_53002(v.playerChunkX)
                buf.method_53002(v.playerChunkZ)
                // For player chunk (3, -1) with two entries, the ints go 3, -1, 2, and the decoder
                // reads them back in that order.
                buf.method_53002(v.chunks.size)
                v.chunks.forEach { ChunkMapEntry.CODEC.encode(buf, it) }
            },
            { buf ->
                val px = buf.readInt()
                val pz = buf.readInt()
                val n  = buf.readInt()
                // A count of zero or below gives an empty range, so the list comes back empty.
                val chunks = (0 until n).map { ChunkMapEntry.CODEC.decode(buf) }
                SyncChunkMapPayload(px, pz, chunks)
            }
        )
    }
}
