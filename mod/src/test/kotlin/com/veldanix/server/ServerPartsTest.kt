/*
 * Checks which server-side parts the launcher starts. A server run must start the listed entry
 * points and record seven server parts in a fixed order. A client run must start none of them and
 * register no commands, and the castrar initializer must add its command listener just once.
 */
package com.veldanix.server

import com.veldanix.castrar.CastrarMod
import com.veldanix.test.Play
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.impl.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerPartsTest {
    private val entryPoints = listOf(
        "castrar.CastrarMod", "tradecommand.TradeCommandMod", "invsee.InvSeeMain",
        "showpokemon.common.ShowPokemonMain", "catchcombo.common.CatchComboMain", "sts.common.StsMain",
    ).map { "com.veldanix.$it" }

    @Test
    fun `a server run starts each server part and each command registration reaches its command class`() {
        assertTrue(Play.server().containsAll(entryPoints))
        // The order is exact: the four server classes come before the three command classes.
        assertEquals(
            listOf("DaycareServer", "ShowPokemonServer", "CatchComboServer", "StsServer", "CastrarCommand", "TradeCommand", "InvSeeCommand"),
            Launcher.serverParts,
        )
    }

    @Test
    fun `a client run starts none of the server parts`() {
        assertTrue(Play.client().containsAll(entryPoints))
        assertEquals(emptyList<String>(), Launcher.serverParts)
        assertTrue(CommandRegistrationCallback.EVENT.listeners.isEmpty())
    }

    @Test
    fun `the castrar command is registered once however often its initializer runs`() {
        Play.server()
        val before = CommandRegistrationCallback.EVENT.listeners.size
        // Two initializations add only one listener, so the registration must not repeat.
        CastrarMod().apply { onInitialize(); onInitialize() }
        assertEquals(before + 1, CommandRegistrationCallback.EVENT.listeners.size)
    }
}
