/*
 * Fabric entry point that calls StsServer.init once at mod initialization, and only on a dedicated
 * server.
 */
package com.veldanix.sts.common

import com.veldanix.sts.server.StsServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader

class StsMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            StsServer.init()
        }
    }
}
