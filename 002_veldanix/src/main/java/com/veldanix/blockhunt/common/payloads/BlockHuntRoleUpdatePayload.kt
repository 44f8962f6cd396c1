/*
 * Tells the client its role together with a text message. Both fields are encoded by hand, the
 * role first and then the message, and decoded in that same order.
 */
package com.veldanix.blockhunt.common.payloads

import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BlockHuntRoleUpdatePayload(
    val role: BlockHuntRole,
    val message: String,
) : S2CBlockHuntPayload {
    override fun method_56479(): class_8710.class_9154<out S2CBlockHuntPayload> = S2CBlockHuntPayload.ID

    companion object {
        /**
         * Encoder and decoder are separate lambdas, so any added field must be written and read at
         * the same position in both.
         */
        val DIRECT_CODEC: class_9139<class_9129, BlockHuntRoleUpdatePayload> = class_9139.method_56438(
            { value: BlockHuntRoleUpdatePayload, buf: class_9129 ->
                buf.method_10817(value.role)
                // The message follows the role, and reading them in the other order would misparse
                // the buffer.
                buf.method_10814(value.message)
            },
            { buf: class_9129 ->
                BlockHuntRoleUpdatePayload(
                    role = buf.method_10818(BlockHuntRole::class.java),
                    message = buf.method_19772(),
                )
            }
        )
    }
}
