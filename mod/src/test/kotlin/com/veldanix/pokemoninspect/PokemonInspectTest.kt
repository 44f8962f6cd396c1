/*
 * Drives the Pokemon inspect screen through the Play harness: the server payload opens the screen,
 * the test reads what it draws as folded text, colours and ops, and clicks its stat chips and
 * close button. Each test first starts a client run, and the payload is also checked for a
 * lossless trip over the wire.
 */
package com.veldanix.pokemoninspect

import com.veldanix.pokemoninspect.client.PokemonInspectScreen
import com.veldanix.pokemoninspect.client.PokemonInspectUi
import com.veldanix.pokemoninspect.common.OpenPokemonInspectScreenPayload
import com.veldanix.pokemoninspect.common.PokemonInspectData
import com.veldanix.pokemoninspect.common.PokemonInspectStats
import com.veldanix.test.Play
import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_2960
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PokemonInspectTest {
    /**
     * The six IVs sum to 101 and the six EVs to 510, so the screen shows 101 of 186 (6 × 31),
     * which is 54.3% and is shown as 54%, and 510/510.
     */
    private val data = PokemonInspectData(
        "Charizard", "charizard", "§6Charizard", "Blaze", "Normal", 50, "FEMALE", true,
        listOf("shiny", "mega-x"), listOf("Fire", "Dragon"), "Adamant", "Solar Power", true, "Dragon",
        PokemonInspectStats(31, 25, 24, 11, 10, 0), PokemonInspectStats(6, 252, 0, 0, 0, 252), "Charizardite X", 1.25f,
    )

    private fun assertShown(vararg parts: String) {
        val shown = Play.shown()
        for (s in parts) assertTrue(s in shown, "$s in $shown")
    }

    /** The colour the open screen draws [text] in (the second draw, after its shadow). */
    private fun colourOf(text: String) = Play.find(text, nth = 1).color

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.pokemoninspect.client.PokemonInspectClient" in Play.client())
    }

    @Test
    fun `the open payload shows the Pokemon, and the stat chips switch the stat shown`() {
        Play.serverSends(OpenPokemonInspectScreenPayload(data))
        assertTrue(Play.screen is PokemonInspectScreen)
        // Exactly one model op is drawn, and its species equals the id built from cobblemon and
        // the lowercase species field.
        assertEquals(class_2960.method_60655("cobblemon", "charizard"), Play.render().ops.filterIsInstance<class_332.Model>().single().species)
        assertShown("CHARIZARD", "LV.50", "SHINY", "FEMEA", "MEGA X", "APELIDO:", "BLAZE", "CHARIZARDITE X",
            "FIRE / DRAGON", "ADAMANT", "SOLAR POWER (HA)", "1.25", "IVS: 101/186 (54%)", "510/510")
        assertTrue("FORMA:" !in Play.shown())
        // The HP IV shows first. After the ATK chip, that stat's IV of 25 and EV of 252 are drawn
        // instead.
        Play.find("31")
        Play.click("ATK")
        Play.find("25")
        Play.find("252")
        Play.click("Fechar")
        assertNull(Play.screen)
    }

    @Test
    fun `IVs read gold at 31, green from 25, red at 10 or less, plain between`() {
        Play.serverSends(OpenPokemonInspectScreenPayload(data))
        val colours = listOf("HP" to "31", "ATK" to "25", "DEF" to "24", "SPA" to "11", "SPD" to "10", "SPE" to "0").map { (chip, iv) ->
            Play.click(chip, nth = Play.render().texts.count { it.text == chip } - 2)
            colourOf(iv)
        }
        val ui = PokemonInspectUi
        // In chip order, 31 reads gold, 25 green, 24 and 11 plain, and 10 and 0 red.
        assertEquals(listOf(ui.DOURADO, ui.ESMERALDA, ui.TEXT_PRIMARY, ui.TEXT_PRIMARY, ui.VERMELHO, ui.VERMELHO), colours)
    }

    @Test
    fun `the payload comes back from the wire as it was sent`() {
        val p = OpenPokemonInspectScreenPayload(data)
        assertEquals(p, Network.wire(Network.Direction.S2C, p))
    }
}
