/*
 * Describes one player as a spectator sees them: UUID, name, role, alive flag and current-target
 * flag, with a codec that the spectator state list reuses for each entry.
 */
package com.veldanix.blockhunt.common.payloads

import java.util.UUID

import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntSpectatorPlayerDto(
    val uuid: UUID,
    val name: String,
    val role: BlockHuntRole,
    val alive: Boolean,
    val currentTarget: Boolean,
) {
    companion object {
        /**
         * Encodes uuid, name, role, alive and currentTarget in that order, and decodes in the same
         * order; the two booleans are told apart only by position, so swapping them on one side
         * silently swaps the flags.
         */
        val CODEC: class_9139<class_9129, BlockHuntSpectatorPlayerDto> = class_9139.method_56438(
            { value, buf ->
                buf.method_10797(value.uuid)
                buf.method_10814(value.name)
                buf.method_10817(value.role)
                buf.method_52964(value.alive)
                buf.method_52964(value.currentTarget)
            },
            { buf ->
                BlockHuntSpectatorPlayerDto(
                    buf.method_10790(),
                    buf.method_19772(),
                    buf.method_10818(BlockHuntRole::class.java),
                    buf.readBoolean(),
                    buf.readBoolean(),
                )
            },
        )
    }
}
