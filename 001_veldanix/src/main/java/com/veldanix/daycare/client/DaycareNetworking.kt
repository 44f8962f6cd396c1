/*
 * Sends client requests to the server: a sync request and the deposit, withdraw and retrieve
 * actions. Each is wrapped as a payload and encoded by C2SDaycarePayload.CODEC. Replies arrive as
 * server payloads that DaycareClient handles.
 */
package com.veldanix.daycare.client

import com.veldanix.daycare.common.payload.DepositPokemonPayload
import com.veldanix.daycare.common.payload.RequestDaycareSyncPayload
import com.veldanix.daycare.common.payload.RetrieveFromBagPayload
import com.veldanix.daycare.common.payload.WithdrawPokemonPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
object DaycareNetworking {

    fun requestSync() {
        ClientPlayNetworking.send(RequestDaycareSyncPayload)
    }

    fun deposit(uuid: UUID) {
        ClientPlayNetworking.send(DepositPokemonPayload(uuid))
    }

    fun withdraw(uuid: UUID) {
        ClientPlayNetworking.send(WithdrawPokemonPayload(uuid))
    }

    /**
     * Takes a bag entry id, not the Pokémon UUID that deposit and withdraw send.
     */
    fun retrieve(entryId: UUID) {
        ClientPlayNetworking.send(RetrieveFromBagPayload(entryId))
    }
}
