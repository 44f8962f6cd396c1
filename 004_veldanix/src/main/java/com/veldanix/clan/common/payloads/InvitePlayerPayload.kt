/*
 * Wraps a player name String in a C2SClanPayload, with a codec for that one field.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class InvitePlayerPayload(val playerName: String) : C2SClanPayload {
    companion object {
        /**
         * Pairs class_9135.field_48554 with the playerName getter; on decode, the value it reads
         * goes to the constructor.
         */
        val DIRECT_CODEC: class_9139<class_9129, InvitePlayerPayload> = class_9139.method_56434(
            class_9135.field_48554, InvitePlayerPayload::playerName,
            ::InvitePlayerPayload
        )
    }
}
