/*
 * Keeps a client-side copy of the claim block quota and claim list, and update overwrites all four
 * fields at once. availableBlocks is recomputed on each read and is not clamped, so 100 + 0 - 120
 * gives -20.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ClaimEntry

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * 客户端领地额度快照。
 */
@Environment(EnvType.CLIENT)
object ClaimClientData {

    var defaultBlocks: Int = 100
    var bonusBlocks: Int = 0
    var usedBlocks: Int = 0
    var claims: List<ClaimEntry> = emptyList()

    val availableBlocks: Int
        get() = (defaultBlocks + bonusBlocks - usedBlocks)

    fun update(defaultBlocks: Int, bonusBlocks: Int, usedBlocks: Int, claims: List<ClaimEntry>) {
        this.defaultBlocks = defaultBlocks
        this.bonusBlocks = bonusBlocks
        this.usedBlocks = usedBlocks
        this.claims = claims
    }
}
