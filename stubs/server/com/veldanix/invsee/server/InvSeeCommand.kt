// Stand-in for the game server's side of the invsee command, which is in none of the parts: the mod
// registers it only on a dedicated server. It only reports itself to the launcher.
package com.veldanix.invsee.server

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.loader.impl.Launcher
import net.minecraft.class_2168

object InvSeeCommand {
    fun register(dispatcher: CommandDispatcher<class_2168>) = Launcher.serverPartStarted("InvSeeCommand")
}
