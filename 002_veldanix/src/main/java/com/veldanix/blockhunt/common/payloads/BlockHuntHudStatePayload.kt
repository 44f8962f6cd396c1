/*
 * Wraps one BlockHuntHudDto as a payload whose codec reuses the DTO's CODEC, reading it through
 * hud and rebuilding the payload through the constructor.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntHudStatePayload(
    val hud: BlockHuntHudDto,
) : S2CBlockHuntPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntHudStatePayload> =
            class_9139.method_56434(BlockHuntHudDto.CODEC, BlockHuntHudStatePayload::hud, ::BlockHuntHudStatePayload)
    }
}
