/*
 * Sent through S2CBattleFactoryPayload.CODEC under the SYNC_ACTIVE_PLAYERS tag. DIRECT_CODEC
 * encodes the players list through ActivePlayerEntry.CODEC adapted with method_56433 and
 * class_9135.method_56363(), and decodes it back into the constructor.
 */
package com.veldanix.battlefactory.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class SyncActivePlayersPayload(
    val players: List<ActivePlayerEntry>
) : S2CBattleFactoryPayload {
    companion object {
        val DIRECT_CODEC: class_9139<class_9129, SyncActivePlayersPayload> = class_9139.method_56434(
            ActivePlayerEntry.CODEC.method_56433(class_9135.method_56363()), SyncActivePlayersPayload::players,
            ::SyncActivePlayersPayload,
        )
    }
}
