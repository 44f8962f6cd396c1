/*
 * Checks the GTS wire format and the summary conversion. The first test sends every
 * client-to-server and server-to-client payload through Network.wire and expects an equal object
 * back. The second builds a Pokemon, wraps it in a listing, and checks what PokemonSummary.from
 * keeps and what toPokemon restores.
 */
package com.veldanix.gts

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.GtsListing
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import com.veldanix.gts.common.payloads.*
import com.veldanix.test.Play
import java.util.UUID
import net.fabricmc.fabric.impl.networking.Network
import net.fabricmc.fabric.impl.networking.Network.Direction
import net.minecraft.class_2561
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class GtsCodecTest {
    @BeforeEach
    fun start() {
        // Only the client setup is needed here; unlike the other tests, its result is not checked.
        Play.client()
    }

    @Test
    fun `every GTS payload comes through the wire whole`() {
        val id = UUID.randomUUID()
        val spec = PokemonSpec("pikachu", 30, true, null, "Static", mapOf("speed" to 31))
        // The bid listing gives the optional fields non-default values, so each of them has to
        // survive encoding.
        val bid = Gts.listing(type = AuctionType.BID_AUCTION, currentBid = 2000, expiresAt = 99).copy(
            status = "poison", highestBidderName = "Misty", nickname = "Fofo", types = listOf("Normal"), teraType = "fairy",
            scaleModifier = 1.25f, aspects = setOf("shiny"), isNeutered = true,
        )
        val c2s = listOf(
            ListPokemonPayload(1, 500), TradePokemonPayload(2, spec), PurchasePokemonPayload(id), FulfillTradePayload(id, 3),
            WithdrawListingPayload(id), WonderTradePayload(4), CancelWonderTradePayload, RequestListingDetailPayload(id),
            PlaceBidPayload(id, 1100), ListAuctionPayload(5, 100, 600), RequestPlayerHistoryPayload,
        )
        val history = PlayerHistoryEntry(1, "SOLD", "Brock", "onix", 12, false, 300, "")
        val bids = listOf(BidHistoryEntry(5, "Misty", id, 2000))
        // The open payload carries a listing with a spec and one without, and the bid update below
        // carries a null bidder name.
        val s2c = listOf(
            OpenGtsScreenPayload(listOf(bid, Gts.listing(spec = spec)), emptyList()), WonderTradeSearchPayload(bid),
            WonderTradeMatchPayload("Gary", bid), WonderTradeCancelledPayload, WonderTradeCompletePayload,
            StartGtsTradeAnimationPayload(bid, bid, "Gary"), SyncBalancePayload(7),
            SyncListingDetailPayload(bid, listOf(PricePoint(1, 2)), listOf(SaleHistoryEntry(1, "Ash", "Gary", 9, "eevee", true)), bids, 8),
            SyncBidUpdatePayload(id, 2000, null, 5, bids), SyncPlayerHistoryPayload(listOf(history)),
        )
        c2s.forEach { assertEquals(it, Network.wire(Direction.C2S, it)) }
        s2c.forEach { assertEquals(it, Network.wire(Direction.S2C, it)) }
        // The bid result is compared field by field, with its message checked through its string,
        // rather than by equality of the whole payload.
        val result = Network.wire(Direction.S2C, SyncBidResultPayload(id, true, class_2561.method_43470("Lance feito"), 42))
        assertEquals(listOf(id, true, "Lance feito", 42L), listOf(result.listingId, result.success, result.message.string, result.newBalance))
    }

    @Test
    fun `a listing's Pokemon becomes its summary`() {
        // A bare Stat whose identifier path is speed; the summary keys IVs by that path, giving
        // speed to 31.
        val stat = object : Stat { override val identifier = class_2960.method_60655("cobblemon", "speed") }
        val pokemon = Pokemon().apply {
            // The !! fails the test if the species registry has no mr.mime.
            species = PokemonSpecies.getByName("mr.mime")!!
            shiny = true
            gender = Gender.MALE
            level = 42
            form = FormData(labels = setOf("legendary"))
            ability = Ability(AbilityTemplate("soundproof"))
            moveSet = MoveSet(listOf(Move(MoveTemplate("psychic", ElementalType("psychic", class_2561.method_43470("Psychic"))))))
            ivs[stat] = 31
            forcedAspects = setOf("shiny")
            updateAspects()
        }
        val listing = GtsListing(UUID.randomUUID(), UUID.randomUUID(), "Ash", pokemon, 900, null, 77, AuctionType.BID_AUCTION, 88, currentBid = 950)
        val s = PokemonSummary.from(listing)
        // Fields left unset come back as poke_ball and Hardy, and the lowercase ability and move
        // names come back capitalized.
        assertEquals(listOf("mr.mime", true, 42, "poke_ball", "Hardy", "Soundproof", listOf("Psychic"), mapOf("speed" to 31)),
            listOf(s.species, s.shiny, s.level, s.caughtBall, s.nature, s.ability, s.moves, s.ivs))
        // Labels come from the form and aspects from the forced aspects. The auction type,
        // expiresAt and currentBid are copied from the listing.
        assertEquals(listOf(setOf("legendary"), setOf("shiny"), AuctionType.BID_AUCTION, 88L, 950L, false),
            listOf(s.labels, s.aspects, s.auctionType, s.expiresAt, s.currentBid, s.isNeutered))
        val back = s.toPokemon()
        // toPokemon restores species, shininess, level and aspects from the summary.
        assertEquals(listOf("mr.mime", true, 42, setOf("shiny")), listOf(back.species.name, back.shiny, back.level, back.aspects))
    }
}
