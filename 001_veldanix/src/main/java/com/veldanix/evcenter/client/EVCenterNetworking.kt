/*
 * Client-side senders for EV-center requests. Each call sends exactly one payload and returns at
 * once. Any response arrives later through EVCenterClient.
 */
package com.veldanix.evcenter.client

import com.veldanix.evcenter.common.payload.RequestEvCenterSyncPayload
import com.veldanix.evcenter.common.payload.ResetEvsPayload
import com.veldanix.evcenter.common.payload.RetrieveEvFromBagPayload
import com.veldanix.evcenter.common.payload.STATS
import com.veldanix.evcenter.common.payload.StartTrainingPayload
import com.veldanix.evcenter.common.payload.WithdrawTrainingPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
object EVCenterNetworking {

    fun requestSync() {
        ClientPlayNetworking.send(RequestEvCenterSyncPayload)
    }

    /**
     * The stat is sent by its name, taken from STATS, so statIdx must be a valid STATS index.
     * indiceDoStat always returns a value of at least 0.
     */
    fun start(uuid: UUID, statIdx: Int, amount: Int) {
        ClientPlayNetworking.send(StartTrainingPayload(uuid, STATS[statIdx], amount))
    }

    /**
     * Both withdraw and retrieve identify the target by entry ID, while start and reset take the
     * Pokémon's UUID.
     */
    fun withdraw(entryId: UUID) {
        ClientPlayNetworking.send(WithdrawTrainingPayload(entryId))
    }

    fun retrieve(entryId: UUID) {
        ClientPlayNetworking.send(RetrieveEvFromBagPayload(entryId))
    }

    fun reset(uuid: UUID) {
        ClientPlayNetworking.send(ResetEvsPayload(uuid))
    }
}
