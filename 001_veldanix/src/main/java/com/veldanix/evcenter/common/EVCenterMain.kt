/*
 * Registers the EV center payload types for both directions when the mod initializes, and starts
 * the server-side logic only in a server environment.
 */
package com.veldanix.evcenter.common

import com.veldanix.evcenter.common.payload.C2SEvCenterPayload
import com.veldanix.evcenter.common.payload.S2CEvCenterPayload
import com.veldanix.evcenter.server.EVCenterServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class EVCenterMain : ModInitializer {

  override fun onInitialize() {
    PayloadTypeRegistry.playS2C().register(S2CEvCenterPayload.ID, S2CEvCenterPayload.CODEC)
    PayloadTypeRegistry.playC2S().register(C2SEvCenterPayload.ID, C2SEvCenterPayload.CODEC)
    // Codecs are registered on every side, but the server handlers are started only here.
    if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
      EVCenterServer.init()
    }
  }
}
