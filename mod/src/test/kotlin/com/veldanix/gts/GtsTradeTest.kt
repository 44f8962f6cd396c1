/*
 * Drives the GTS and wonder-trade client screens by injecting server payloads through Play,
 * pressing buttons by label and advancing animations with tick. Each test then asserts on the open
 * screen, the shown text and the payloads gathered in Play.sent. Party contents are rewritten in
 * client storage before the tests that need them, and every test first checks that the GTS client
 * class is among what Play.client() reports.
 */
package com.veldanix.gts

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Nature
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.client.GtsTradeAnimationScreen
import com.veldanix.gts.client.GtsTradeFulfillmentScreen
import com.veldanix.gts.client.WonderTradeAnimationScreen
import com.veldanix.gts.client.WonderTradePartyScreen
import com.veldanix.gts.client.WonderTradeScreen
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.payloads.*
import com.veldanix.test.Play
import net.minecraft.class_2960
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class GtsTradeTest {
    private val own = Gts.listing(species = "eevee")
    private val partner = Gts.listing(species = "pidgey")

    @BeforeEach
    fun start() {
        assertTrue("com.veldanix.gts.client.GtsClient" in Play.client())
    }

    /**
     * Builds a Gengar that meets tradeListing's spec by default: level 30 against 20, shiny,
     * adamant, cursedbody and speed IV 31 against 25. Each parameter lets a test break exactly one
     * requirement.
     */
    private fun gengar(level: Int = 30, shiny: Boolean = true, nature: String = "adamant", ability: String = "cursedbody", speed: Int = 31) =
        Pokemon().apply {
            species = PokemonSpecies.getByName("gengar")!!
            this.level = level
            this.shiny = shiny
            this.nature = Nature(class_2960.method_60655("cobblemon", nature))
            this.ability = Ability(AbilityTemplate(ability))
            ivs[Stats.SPEED] = speed
        }

    /**
     * Clears the slots before adding, so the vararg positions become the slot indices that
     * payloads carry: the first Pokemon is slot 0.
     */
    private fun party(vararg pokemon: Pokemon) = CobblemonClient.storage.party.slots.run { clear(); addAll(pokemon) }

    /**
     * The spec asks for a shiny Gengar of level 20 or more with a speed IV of 25 or more. Nature
     * and ability are written in mixed case, yet the lower-case ids from gengar() still match.
     */
    private fun tradeListing() = Gts.listing(
        species = "mew", type = AuctionType.TRADE, spec = PokemonSpec("gengar", 20, true, "Adamant", "CursedBody", mapOf("speed" to 25)),
    )

    /** Ticks the open screen [n] times, as the game does every 1/20 s. */
    private fun tick(n: Int) = repeat(n) { Play.screen?.method_25393() }

    @Test
    fun `a trade listing opens the fulfilment screen, where a matching party Pokemon is offered`() {
        party(gengar(level = 10), gengar())
        val listing = tradeListing()
        Play.serverSends(OpenGtsScreenPayload(listOf(listing), emptyList()))
        Play.press("Mew")
        assertTrue(Play.screen is GtsTradeFulfillmentScreen)
        assertTrue("POKEMON ELEGIVEIS: 1" in Play.shown())
        // The first Gengar is slot 0, which at level 10 is not eligible, so pressing it keeps the
        // screen open and sends nothing. Index 1 presses slot 1, whose index goes into the
        // payload.
        Play.press("✨ Gengar")
        assertTrue(Play.screen is GtsTradeFulfillmentScreen && Play.sent.isEmpty())
        Play.press("✨ Gengar", 1)
        assertEquals(listOf(FulfillTradePayload(listing.listingId, 1)), Play.sent)
        assertNull(Play.screen)
    }

    @Test
    fun `wonder trade sends the picked slot, searches, and cancels on close or when the server cancels`() {
        party(gengar())
        Play.serverSends(OpenGtsScreenPayload(listOf(own), emptyList()))
        Play.press("Wonder Trade")
        assertTrue(Play.screen is WonderTradePartyScreen)
        // WonderTradePayload(0) carries the party slot of the pressed Gengar.
        Play.press("✨ Gengar")
        assertEquals(WonderTradePayload(0), Play.sent.last())
        Play.serverSends(WonderTradeSearchPayload(own))
        assertTrue(Play.screen is WonderTradeScreen && "WONDER TRADE - PROCURANDO PARCEIRO" in Play.shown())
        Play.press("CANCELAR")
        assertEquals(CancelWonderTradePayload, Play.sent.last())
        assertNull(Play.screen)
        // Reopening the search and then a server cancellation closes the screen, and that close
        // also sends a cancel. This is why two cancels are counted in all.
        Play.serverSends(WonderTradeSearchPayload(own))
        Play.serverSends(WonderTradeCancelledPayload)
        assertNull(Play.screen)
        assertEquals(2, Play.sent.count { it == CancelWonderTradePayload })
    }

    @Test
    fun `a wonder trade match plays the animation, which closes once the server completes the trade`() {
        Play.serverSends(WonderTradeSearchPayload(own))
        Play.serverSends(WonderTradeMatchPayload("Gary", partner))
        assertTrue(Play.screen is WonderTradeAnimationScreen)
        assertTrue("GARY" in Play.shown() && "PLAYER" in Play.shown())
        // 200 ticks runs past the 160-tick animation, but without the completion payload the
        // screen stays open.
        tick(200)
        assertTrue(Play.screen is WonderTradeAnimationScreen)
        Play.serverSends(WonderTradeCompletePayload)
        tick(1)
        assertNull(Play.screen)
        // Match and completion both come from the server, so the client sends nothing during the
        // exchange.
        assertTrue(Play.sent.isEmpty())
    }

    @Test
    fun `the GTS trade animation plays to its end and closes`() {
        Play.serverSends(StartGtsTradeAnimationPayload(own, partner, "Gary"))
        assertTrue(Play.screen is GtsTradeAnimationScreen && "GARY" in Play.shown())
        // The screen survives 160 ticks and closes on the 161st.
        tick(160)
        assertTrue(Play.screen is GtsTradeAnimationScreen)
        tick(1)
        assertNull(Play.screen)
    }

    @Test
    fun `a party Pokemon is eligible only when species, level, shiny, nature, ability and IVs all match`() {
        // Hands the client a new fulfilment screen built on the given party and keeps only the
        // check and cross marks, one per party Pokemon in order.
        fun chips(vararg pokemon: Pokemon): List<String> {
            party(*pokemon)
            class_310.method_1551().method_1507(GtsTradeFulfillmentScreen(tradeListing()))
            return Play.render().texts.map { it.text }.filter { it == "✓" || it == "✗" }
        }
        val haunter = gengar().apply { species = PokemonSpecies.getByName("haunter")!! }
        // Each Gengar breaks exactly one requirement: level 19 under 20, not shiny, bold nature,
        // levitate ability, speed 24 under 25. The haunter breaks the species.
        assertEquals(List(6) { "✗" },
            chips(haunter, gengar(level = 19), gengar(shiny = false), gengar(nature = "bold"), gengar(ability = "levitate"), gengar(speed = 24)))
        assertTrue("NENHUM POKEMON ELEGIVEL NA SUA PARTY." in Play.shown())
        // Level 20 and speed 25 sit exactly on the spec's values, so both limits are inclusive.
        assertEquals(listOf("✓"), chips(gengar(level = 20, speed = 25)))
    }

    @Test
    fun `the wonder trade animation closes only after both its 160 ticks and the server's confirmation`() {
        Play.serverSends(WonderTradeSearchPayload(own))
        Play.serverSends(WonderTradeMatchPayload("Gary", partner))
        // Here completion arrives before any tick, so the 160 ticks alone decide the close: the
        // screen is still open after 160 and closed on the 161st.
        Play.serverSends(WonderTradeCompletePayload)
        tick(160)
        assertTrue(Play.screen is WonderTradeAnimationScreen)
        tick(1)
        assertNull(Play.screen)
    }
}
