/*
 * Sends the player's history entries to the client as one list field, with the entry codec wrapped
 * as a list codec and the payload rebuilt through its constructor.
 */
package com.veldanix.gts.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncPlayerHistoryPayload(val entries: List<PlayerHistoryEntry>) : S2CGtsPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncPlayerHistoryPayload> = class_9139.method_56434(
            PlayerHistoryEntry.CODEC.method_56433(class_9135.method_56363()),
            SyncPlayerHistoryPayload::entries,
            ::SyncPlayerHistoryPayload,
        )
    }
}
