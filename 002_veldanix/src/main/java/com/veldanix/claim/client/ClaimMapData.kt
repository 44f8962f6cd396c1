/*
 * Holds the client's map snapshot: block quota, claim list, the chunk grid around the player keyed
 * by packed coordinates, and the selected claim detail. Each update replaces its group of fields
 * whole, and availableBlocks clamps at zero, so 100 + 0 - 120 reads as 0.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ChunkMapEntry
import com.veldanix.claim.common.ClaimDetailData
import com.veldanix.claim.common.ClaimEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * 客户端地图快照 —— 由服务端同步包在客户端主线程写入。
 */
@Environment(EnvType.CLIENT)
object ClaimMapData {
    // ── 领地数据 ──
    var defaultBlocks = 100
    var bonusBlocks = 0
    var usedBlocks = 0
    var claims: List<ClaimEntry> = emptyList()

    // ── 地图区块数据 ──
    var playerChunkX = 0
    var playerChunkZ = 0
    val chunkMap = HashMap<Long, ChunkMapEntry>(2048)
    var mapDataVersion = 0L  // 每次区块数据更新 +1

    // ── 领地详情（管理器数据）──
    var claimDetail: ClaimDetailData? = null

    // ── 查询 ──
    val availableBlocks: Int get() = (defaultBlocks + bonusBlocks - usedBlocks).coerceAtLeast(0)

    fun updateBlocks(defaultBlocks: Int, bonus: Int, used: Int, claimList: List<ClaimEntry>) {
        this.defaultBlocks = defaultBlocks
        this.bonusBlocks = bonus
        this.usedBlocks = used
        this.claims = claimList
    }

    fun updateChunkMap(pCX: Int, pCZ: Int, chunks: List<ChunkMapEntry>) {
        this.playerChunkX = pCX
        this.playerChunkZ = pCZ
        // The map is cleared first, so chunks missing from the new list disappear; if the list
        // repeats a coordinate, the later entry wins.
        chunkMap.clear()
        chunks.forEach { chunkMap[chunkKey(it.chunkX, it.chunkZ)] = it }
        mapDataVersion++
    }

    /**
     * x fills the high 32 bits and z the low 32; masking z stops a negative z from sign-extending
     * over x, so (1, -1) packs to 0x00000001FFFFFFFF.
     */
    fun chunkKey(x: Int, z: Int): Long = (x.toLong() shl 32) or (z.toLong() and 0xFFFFFFFFL)

    /**
     * Returns null for any chunk that was not in the last updateChunkMap list.
     */
    fun getChunk(cx: Int, cz: Int): ChunkMapEntry? = chunkMap[chunkKey(cx, cz)]
}
