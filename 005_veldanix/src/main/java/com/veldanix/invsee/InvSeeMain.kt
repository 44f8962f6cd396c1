/*
 * Hooks InvSeeCommand into Fabric's command registration, but only when the loader reports a
 * dedicated server environment.
 */
package com.veldanix.invsee

import com.veldanix.invsee.server.InvSeeCommand
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader

class InvSeeMain : ModInitializer {
    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            // The build context and environment arguments go unused, so each registration pass
            // adds the same command tree.
            CommandRegistrationCallback.EVENT.register { dispatcher, buildContext, env ->
                InvSeeCommand.register(dispatcher)
            }
        }
    }
}
