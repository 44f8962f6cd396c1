/*
 * Registers the server-to-client and client-to-server play payload types with their codecs, then
 * starts the server-side handling only when the game runs as a dedicated server, so a client skips
 * that step.
 */
package com.veldanix.vipupgrade.common

import com.veldanix.vipupgrade.common.payloads.C2SVipUpgradePayload
import com.veldanix.vipupgrade.common.payloads.S2CVipUpgradePayload
import com.veldanix.vipupgrade.server.VipUpgradeServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.api.FabricLoader

class VipUpgradeMain : ModInitializer {
	override fun onInitialize() {
		// Registration happens before and outside the environment check, so both client and server
		// have these codecs.
		PayloadTypeRegistry.playS2C().register(S2CVipUpgradePayload.ID, S2CVipUpgradePayload.CODEC)
		PayloadTypeRegistry.playC2S().register(C2SVipUpgradePayload.ID, C2SVipUpgradePayload.CODEC)

		if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
			VipUpgradeServer.init()
		}
	}
}
