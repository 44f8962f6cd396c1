// Stand-in for the game server's side of the castrar command, which is in none of the parts: the mod
// registers it only on a dedicated server. It only reports itself to the launcher.
package com.veldanix.castrar.server

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.loader.impl.Launcher
import net.minecraft.class_2168

object CastrarCommand {
    fun register(dispatcher: CommandDispatcher<class_2168>) = Launcher.serverPartStarted("CastrarCommand")
}
