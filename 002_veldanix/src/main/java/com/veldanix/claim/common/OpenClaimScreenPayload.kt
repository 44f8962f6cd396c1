/*
 * Server-to-client payload carrying three block counts and the player's claim list, with DIRECT as
 * the codec that writes and reads it.
 */
package com.veldanix.claim.common

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class OpenClaimScreenPayload(
    val defaultBlocks: Int,
    val bonusBlocks: Int,
    val usedBlocks: Int,
    val claims: List<ClaimEntry>
) : S2CClaimPayload {
    companion object {
        /**
         * The encoder and decoder must mirror each other: three ints, then the list; editing one
         * without the other misaligns every later read.
         */
        val DIRECT: class_9139<class_9129, OpenClaimScreenPayload> = class_9139.method_56438(
            { value, buffer ->
                buffer.method_53002(value.defaultBlocks)
                buffer.method_53002(value.bonusBlocks)
                buffer.method_53002(value.usedBlocks)
                ClaimEntry.CODEC.method_56433(class_9135.method_56363()).encode(buffer, value.claims)
            },
            { buffer ->
                val defaultBlocks = buffer.readInt()
                val bonusBlocks = buffer.readInt()
                val usedBlocks = buffer.readInt()
                // The claim list is decoded last because it is encoded after the three ints.
                val claims = ClaimEntry.CODEC.method_56433(class_9135.method_56363()).decode(buffer)
                OpenClaimScreenPayload(defaultBlocks, bonusBlocks, usedBlocks, claims)
            }
        )
    }
}
