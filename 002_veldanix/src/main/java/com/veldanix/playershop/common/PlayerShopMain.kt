/*
 * Mod entry point: it registers both shop payload codecs, then the shop block, block entity and
 * item, and starts the server side only on a dedicated server.
 */
package com.veldanix.playershop.common

import com.veldanix.playershop.common.payloads.C2SPlayerShopPayload
import com.veldanix.playershop.common.payloads.S2CPlayerShopPayload
import com.veldanix.playershop.server.PlayerShopServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class PlayerShopMain : ModInitializer {

    override fun onInitialize() {
        PayloadTypeRegistry.playS2C().register(S2CPlayerShopPayload.ID, S2CPlayerShopPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(C2SPlayerShopPayload.ID, C2SPlayerShopPayload.CODEC)
        PlayerShopItem.register()
        // A client that hosts a single-player world reports CLIENT here, so server init is skipped
        // there.
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            PlayerShopServer.init()
        }
    }
}
