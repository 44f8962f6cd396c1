/*
 * Each of the four methods sends one fixed payload object through ClientPlayNetworking and takes
 * no arguments. A caller picks the request only by which method it calls and attaches no data. The
 * client holds no queue state here, so calling joinQueue twice sends two identical join requests.
 */
package com.veldanix.ranked.client

import com.veldanix.ranked.common.payloads.JoinRankedQueuePayload
import com.veldanix.ranked.common.payloads.LeaveRankedQueuePayload
import com.veldanix.ranked.common.payloads.RequestRankedHistoryPayload
import com.veldanix.ranked.common.payloads.RequestRankedLeaderboardPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Sends the client's ranked requests and queue actions to the server.
 */
@Environment(EnvType.CLIENT)
object RankedNetworking {

    fun requestLeaderboard() {
        ClientPlayNetworking.send(RequestRankedLeaderboardPayload)
    }

    fun requestHistory() {
        ClientPlayNetworking.send(RequestRankedHistoryPayload)
    }

    fun joinQueue() {
        ClientPlayNetworking.send(JoinRankedQueuePayload)
    }

    fun leaveQueue() {
        ClientPlayNetworking.send(LeaveRankedQueuePayload)
    }
}
