/*
 * Carries a list of player-name strings from server to client, written and read by a single codec
 * kept in the companion object.
 */
package com.veldanix.clan.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/** Server → Client: sends the server's player name list. */
data class SyncPlayerNamesPayload(
    val names: List<String>
) : S2CClanPayload {
    companion object {
        /**
         * The encoder and decoder build the same list-of-strings codec on each call, so a payload
         * is always read back in the format it was written in.
         */
        val DIRECT_CODEC: class_9139<class_9129, SyncPlayerNamesPayload> = class_9139.method_56438(
            { value: SyncPlayerNamesPayload, buf: class_9129 ->
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, value.names)
            },
            { buf: class_9129 ->
                SyncPlayerNamesPayload(class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf))
            }
        )
    }
}
