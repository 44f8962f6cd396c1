/*
 * Keeps the client's claim state in one singleton: updateBlocks stores the block totals and the
 * claim list, and updateChunkMap replaces the nearby chunk entries, rebuilds the keyed lookup that
 * getChunk reads, and bumps the version.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.ClaimEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ClaimMapData {

    // ── Block statistics ──────────────────────────────────────────────────────
    var defaultBlocks: Int = 100
    var bonusBlocks:   Int = 0
    var usedBlocks:    Int = 0
    var claims:        List<ClaimEntry> = emptyList()
    /**
     * Never negative: with 100 default, 20 bonus and 150 used, the sum is -30, which is reported
     * as 0.
     */
    val availableBlocks: Int get() = (defaultBlocks + bonusBlocks - usedBlocks).coerceAtLeast(0)

    // ── Nearby-chunk map data ─────────────────────────────────────────────────
    var playerChunkX: Int = 0
    var playerChunkZ: Int = 0

    // Convenience HashMap for O(1) per-chunk lookups
    val chunkMap = HashMap<Long, ChunkMapEntry>(2048)

    // List of entries as received (maintained alongside chunkMap)
    var mapEntries: List<ChunkMapEntry> = emptyList()
    var mapDataVersion: Long = 0   // incremented on every chunk map update

    // ── Claim-detail cache ───────────────────────────────────────────────────
    var claimDetail: ClaimDetailData? = null

    fun updateBlocks(defaultBlocks: Int, bonus: Int, used: Int, claimList: List<ClaimEntry>) {
        this.defaultBlocks = defaultBlocks
        this.bonusBlocks   = bonus
        this.usedBlocks    = used
        this.claims        = claimList
    }

    fun updateChunkMap(pCX: Int, pCZ: Int, chunks: List<ChunkMapEntry>) {
        playerChunkX = pCX
        playerChunkZ = pCZ
        mapEntries   = chunks
        // Clearing first drops chunks missing from the new list. If two entries share coordinates,
        // the later one wins here, while mapEntries keeps both.
        chunkMap.clear()
        chunks.forEach { chunkMap[chunkKey(it.chunkX, it.chunkZ)] = it }
        mapDataVersion++
    }

    /**
     * Puts x in the high 32 bits and z in the low 32. The mask keeps a negative z from
     * sign-extending over x, so (1, -1) gives 0x00000001FFFFFFFF.
     */
    fun chunkKey(x: Int, z: Int): Long = (x.toLong() shl 32) or (z.toLong() and 0xFFFFFFFFL)

    fun getChunk(cx: Int, cz: Int): ChunkMapEntry? = chunkMap[chunkKey(cx, cz)]
}
