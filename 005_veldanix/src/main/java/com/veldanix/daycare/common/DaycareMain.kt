/*
 * Starts the daycare server logic via DaycareServer.init only when running as a dedicated server;
 * on a client it does nothing.
 */
package com.veldanix.daycare.common

import com.veldanix.daycare.server.DaycareServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader

class DaycareMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            DaycareServer.init()
        }
    }
}
