// Stand-in for the game server's side of the trade command, which is in none of the parts: the mod
// registers it only on a dedicated server. It only reports itself to the launcher.
package com.veldanix.tradecommand.server.command

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.loader.impl.Launcher
import net.minecraft.class_2168

object TradeCommand {
    fun register(dispatcher: CommandDispatcher<class_2168>) = Launcher.serverPartStarted("TradeCommand")
}
