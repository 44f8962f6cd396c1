/*
 * On a dedicated server only, attaches TradeCommand to the dispatcher whenever Fabric fires
 * command registration.
 */
package com.veldanix.tradecommand

import com.veldanix.tradecommand.server.command.TradeCommand
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader

class TradeCommandMod : ModInitializer {
    override fun onInitialize() {
        // A singleplayer world's integrated server reports the client environment, so the command
        // is not registered there.
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            CommandRegistrationCallback.EVENT.register { dispatcher, registryAccess, environment ->
                TradeCommand.register(dispatcher)
            }
        }
    }
}
