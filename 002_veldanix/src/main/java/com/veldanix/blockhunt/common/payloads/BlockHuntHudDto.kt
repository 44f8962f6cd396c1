/*
 * Bundles one HUD snapshot: game phase, role, time left, hider and seeker counts, current prop,
 * solidify state and progress, three cooldowns and a quick message. CODEC writes these twelve
 * fields in declaration order and reads them back in that same order to build a new DTO.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntHudDto(
    val phase: BlockHuntPhase,
    val role: BlockHuntRole,
    val secondsRemaining: Int,
    val hidersAlive: Int,
    val seekers: Int,
    val currentProp: String,
    val solidifyState: BlockHuntSolidifyState,
    val solidifyProgress: Float,
    val tauntCooldownSeconds: Int,
    val scannerCooldownSeconds: Int,
    val swapCooldownSeconds: Int,
    val quickMessage: String,
) {
    companion object {
        /**
         * The stream carries no field tags, so the writer and reader lambdas must list the fields
         * in the same order with the same value kinds, and a new field must be added to both.
         */
        val CODEC: class_9139<class_9129, BlockHuntHudDto> = class_9139.method_56438(
            { value, buf ->
                buf.method_10817(value.phase)
                buf.method_10817(value.role)
                // Each int written here pairs with a readInt at the same position in the reader,
                // and the code sets no range on these values.
                buf.method_53002(value.secondsRemaining)
                buf.method_53002(value.hidersAlive)
                buf.method_53002(value.seekers)
                buf.method_10814(value.currentProp)
                buf.method_10817(value.solidifyState)
                // Progress is written as a float and read back with readFloat, and the code places
                // no bounds on it.
                buf.method_52941(value.solidifyProgress)
                buf.method_53002(value.tauntCooldownSeconds)
                buf.method_53002(value.scannerCooldownSeconds)
                buf.method_53002(value.swapCooldownSeconds)
                buf.method_10814(value.quickMessage)
            },
            { buf ->
                BlockHuntHudDto(
                    phase = buf.method_10818(BlockHuntPhase::class.java),
                    role = buf.method_10818(BlockHuntRole::class.java),
                    secondsRemaining = buf.readInt(),
                    hidersAlive = buf.readInt(),
                    seekers = buf.readInt(),
                    currentProp = buf.method_19772(),
                    solidifyState = buf.method_10818(BlockHuntSolidifyState::class.java),
                    solidifyProgress = buf.readFloat(),
                    tauntCooldownSeconds = buf.readInt(),
                    scannerCooldownSeconds = buf.readInt(),
                    swapCooldownSeconds = buf.readInt(),
                    quickMessage = buf.method_19772(),
                )
            }
        )
    }
}
