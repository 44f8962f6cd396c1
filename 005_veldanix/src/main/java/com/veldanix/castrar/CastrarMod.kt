/*
 * Adds the castrar command on dedicated servers only, by listening to Fabric's command
 * registration event so CastrarCommand.register runs whenever the dispatcher is built. The atomic
 * flag lets only the first onInitialize call register the listener, so a repeated call cannot add
 * it twice.
 */
package com.veldanix.castrar

import com.veldanix.castrar.server.CastrarCommand
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader
import java.util.concurrent.atomic.AtomicBoolean

class CastrarMod : ModInitializer {
    private val initialized = AtomicBoolean(false)

    override fun onInitialize() {
        if (FabricLoader.getInstance().environmentType == EnvType.SERVER) {
            if (initialized.getAndSet(true)) return
            CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
                CastrarCommand.register(dispatcher)
            }
        }
    }
}
