/*
 * Receives every server-to-client claim payload through one global handler registered under
 * S2CClaimPayload.ID and routes it by concrete subtype. The whole dispatch runs inside
 * context.client().execute, so ClaimMapData and the screen are touched on the client thread rather
 * than the network thread. Open-screen payloads refresh the quota and claim list in ClaimMapData
 * before showing a ClaimMapScreen. Chunk-map payloads drop ClaimTerrainCache before the map is
 * replaced, detail payloads set claimDetail, and action results go to an open ClaimMapScreen and
 * to method_1812.
 */
package com.veldanix.claim.client

import com.veldanix.claim.common.ClaimActionResultPayload
import com.veldanix.claim.common.OpenClaimScreenPayload
import com.veldanix.claim.common.S2CClaimPayload
import com.veldanix.claim.common.SyncChunkMapPayload
import com.veldanix.claim.common.SyncClaimDetailPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
class ClaimClient : ClientModInitializer {
    override fun onInitializeClient() {
        // ── 网络接收 ──
        ClientPlayNetworking.registerGlobalReceiver(
            S2CClaimPayload.ID
        ) { payload, context ->
            context.client().execute {
                // There is no else branch, so a payload of any other subtype is ignored.
                when (payload) {
                    is OpenClaimScreenPayload -> {
                        ClaimMapData.updateBlocks(
                            payload.defaultBlocks, payload.bonusBlocks,
                            payload.usedBlocks, payload.claims
                        )
                        // A new ClaimMapScreen is created only when field_1755 is not one already,
                        // so an open map keeps its instance and just reads the refreshed
                        // ClaimMapData.
                        if (context.client().field_1755 !is ClaimMapScreen) {
                            context.client().method_1507(ClaimMapScreen())
                        }
                    }

                    is SyncChunkMapPayload -> {
                        // 新区块数据到达 → 清空旧地形缓存
                        ClaimTerrainCache.clear()
                        ClaimMapData.updateChunkMap(
                            payload.playerChunkX, payload.playerChunkZ,
                            payload.chunks
                        )
                    }

                    is SyncClaimDetailPayload -> {
                        ClaimMapData.claimDetail = payload.detail
                    }

                    is ClaimActionResultPayload -> {
                        val screen = context.client().field_1755
                        if (screen is ClaimMapScreen) {
                            screen.onActionResult(payload.success, payload.message)
                        }
                        // This runs on success and on failure, even when no map screen is open; §a
                        // prefixes successful messages and §c failed ones.
                        context.client().field_1705.method_1743().method_1812(
                            class_2561.method_43470(
                                if (payload.success) "§a${payload.message}"
                                else "§c${payload.message}"
                            )
                        )
                    }
                }
            }
        }


    }
}
