/*
 * Starts the catch combo server logic via CatchComboServer.init only when Fabric reports a
 * dedicated server environment; clients skip it.
 */
package com.veldanix.catchcombo.common

import com.veldanix.catchcombo.server.CatchComboServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader

class CatchComboMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            CatchComboServer.init()
        }
    }
}
