/*
 * Starts the breeding server logic through BreedServer.init, but only when Fabric reports a
 * dedicated server; on a client install it does nothing.
 */
package com.veldanix.breed.common

import com.veldanix.breed.server.BreedServer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader

class BreedMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            BreedServer.init()
        }
    }
}
