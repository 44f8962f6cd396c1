/*
 * Builds GTS listing summaries for the tests. Every listing shares the same female Pokemon
 * details, IV map and EVs, and only the arguments of listing vary.
 */
package com.veldanix.gts

import com.cobblemon.mod.common.pokemon.Gender
import com.veldanix.gts.common.AuctionType
import com.veldanix.gts.common.PokemonSpec
import com.veldanix.gts.common.PokemonSummary
import java.util.UUID

/** GTS listings as the game server sends them. */
object Gts {
    val IVS = mapOf("hp" to 31, "attack" to 20, "defence" to 10, "special_attack" to 31, "special_defence" to 5, "speed" to 31)

    /**
     * Each call draws a fresh listing id. The defaults make a buy-now listing stamped with the
     * current time, with no bid and expiresAt 0.
     */
    fun listing(
        species: String = "eevee", seller: String = "Ash", price: Long = 1500, type: AuctionType = AuctionType.BUY_NOW,
        shiny: Boolean = false, level: Int = 20, labels: Set<String> = emptySet(), timestamp: Long = System.currentTimeMillis(),
        spec: PokemonSpec? = null, currentBid: Long = 0, expiresAt: Long = 0,
    ) = PokemonSummary(
        UUID.randomUUID(), seller, species, shiny, Gender.FEMALE, level, price, "poke_ball", "Adamant", "Run Away", null,
        listOf("Tackle"), IVS, mapOf("hp" to 252), spec, false, false, timestamp, labels,
        auctionType = type, currentBid = currentBid, expiresAt = expiresAt,
    )
}
