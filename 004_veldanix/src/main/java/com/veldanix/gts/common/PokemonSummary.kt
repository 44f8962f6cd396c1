/*
 * Holds the searchable fields of one GTS listing and its Pokemon and carries them through a buffer
 * codec. from builds a summary out of a GtsListing, turning species, ball, nature, moves and stats
 * into strings. CODEC writes every field in one fixed order and reads them back in that same
 * order. toPokemon rebuilds a Pokemon from only the species, shiny, gender, level and aspect
 * fields. Defaults on the trailing constructor parameters let callers leave the auction, nickname,
 * type, tera and scale fields unset.
 */
package com.veldanix.gts.common

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.castrar.server.util.isHiddenAbility
import com.veldanix.castrar.server.util.isNeutered
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139
import java.util.Optional
import java.util.UUID

/**
 * Lightweight Pokemon data for listings
 * Does NOT contain full Pokemon NBT - only searchable fields
 */
data class PokemonSummary(
    val listingId: UUID,
    val sellerName: String,
    val species: String,
    val shiny: Boolean,
    val gender: Gender,
    val level: Int,
    val price: Long,
    val caughtBall: String,
    val nature: String,
    val ability: String,
    val status: String?,
    val moves: List<String>,
    val ivs: Map<String, Int>,
    val evs: Map<String, Int>,
    val requestedPokemonSpec: PokemonSpec?,
    val isNeutered: Boolean,
    val isHiddenAbility: Boolean,
    val timestamp: Long,
    val labels: Set<String>,
    val aspects: Set<String> = emptySet(),
    val auctionType: AuctionType = AuctionType.BUY_NOW,
    val expiresAt: Long = 0L, // Auction end time
    val currentBid: Long = 0L, // Highest bid so far
    val highestBidderName: String? = null,
    val nickname: String? = null,
    val types: List<String> = emptyList(),
    val teraType: String = "normal",
    val scaleModifier: Float = 1.0f
) {
    companion object {
        /**
         * Map codec for the IV and EV maps. The lambda gets a size and creates a LinkedHashMap
         * with that initial capacity, so decoded entries keep the order they were written in;
         * field_48554 serves as the key codec and field_49675 as the value codec.
         */
        private val STRING_INT_MAP_CODEC: class_9139<class_9129, Map<String, Int>> =
            class_9135.method_56377(
                { LinkedHashMap<String, Int>(it) },
                class_9135.field_48554,
                class_9135.field_49675
            )

        /**
         * The decoder passes values to the constructor by position, so its read order must match
         * both the write order below and the constructor's parameter order. A new field must be
         * appended in all three places, or every later field is read from the wrong bytes.
         */
        val CODEC: class_9139<class_9129, PokemonSummary> = class_9139.method_56438(
            { summary: PokemonSummary, buf: class_9129 ->
                buf.method_10797(summary.listingId)
                buf.method_10814(summary.sellerName)
                buf.method_10814(summary.species)
                buf.method_52964(summary.shiny)
                buf.method_10817(summary.gender)
                buf.method_53002(summary.level)
                buf.method_52974(summary.price)
                buf.method_10814(summary.caughtBall)
                buf.method_10814(summary.nature)
                buf.method_10814(summary.ability)
                // Status goes through Optional, so a null status is written as absent and comes
                // back as null through orElse(null).
                buf.method_37435(Optional.ofNullable(summary.status)) { b, s -> b.method_10814(s) }
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, summary.moves)
                STRING_INT_MAP_CODEC.encode(buf, summary.ivs)
                STRING_INT_MAP_CODEC.encode(buf, summary.evs)
                // This presence flag goes before the spec; the decoder reads it first and calls
                // PokemonSpec.CODEC only when it is true, so a null spec costs a single boolean.
                buf.method_52964(summary.requestedPokemonSpec != null)
                summary.requestedPokemonSpec?.let { spec -> PokemonSpec.CODEC.encode(buf, spec) }
                buf.method_52964(summary.isNeutered)
                buf.method_52964(summary.isHiddenAbility)
                buf.method_52974(summary.timestamp)
                // Labels and aspects are sets but are written as lists; the decoder turns them
                // back into sets with toSet, which keeps the list order.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(
                    buf,
                    summary.labels.toList()
                )
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(
                    buf,
                    summary.aspects.toList()
                )
                buf.method_10817(summary.auctionType)
                buf.method_52974(summary.expiresAt)
                buf.method_52974(summary.currentBid)
                buf.method_37435(Optional.ofNullable(summary.highestBidderName)) { b, s -> b.method_10814(s) }
                buf.method_37435(Optional.ofNullable(summary.nickname)) { b, s -> b.method_10814(s) }
                // Types hold display-name strings and stay a list on both sides, unlike labels and
                // aspects.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, summary.types)
                buf.method_10814(summary.teraType)
                buf.method_52941(summary.scaleModifier)
            },
            { buf: class_9129 ->
                PokemonSummary(
                    buf.method_10790(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.method_10818(Gender::class.java),
                    buf.readInt(),
                    buf.readLong(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_37436 { it.method_19772() }.orElse(null),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    STRING_INT_MAP_CODEC.decode(buf),
                    STRING_INT_MAP_CODEC.decode(buf),
                    if (buf.readBoolean()) PokemonSpec.CODEC.decode(buf) else null,
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readLong(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf).toSet(),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf).toSet(),
                    buf.method_10818(AuctionType::class.java),
                    buf.readLong(),
                    buf.readLong(),
                    buf.method_37436 { it.method_19772() }.orElse(null),
                    buf.method_37436 { it.method_19772() }.orElse(null),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    buf.method_19772(),
                    buf.readFloat()
                )
            }
        )

        /**
         * Convert a Pokemon stat to a string identifier
         */
        private fun statToString(stat: Stat): String {
            // Gives the key used in the ivs and evs maps: the method_12832 value of the stat's
            // identifier.
            return stat.identifier.method_12832()
        }

        /**
         * Helper to create a PokemonSummary from a GtsListing
         */
        fun from(listing: GtsListing): PokemonSummary {
            // The listing supplies the id, seller, price, timestamp, requested spec and auction
            // fields; every other field comes from this Pokemon.
            val pokemon = listing.pokemon

            // Spaces and colons are removed before lowercasing, so a species named "Type: Null"
            // becomes "typenull"; other punctuation, such as a period, is kept.
            val speciesRaw = pokemon.species.name.replace(" ", "").replace(":", "")
            val speciesName = speciesRaw.lowercase()

            // Nature, ability and move names get their first character upper-cased, so a nature
            // value of "hardy" becomes "Hardy"; the ball and status strings keep their case as
            // given. A blank nickname is stored as null.
            return PokemonSummary(
                listingId = listing.listingId,
                sellerName = listing.sellerName,
                species = speciesName,
                shiny = pokemon.shiny,
                gender = pokemon.gender,
                level = pokemon.level,
                price = listing.price,
                caughtBall = pokemon.caughtBall.name.method_12832(),
                nature = pokemon.nature.name.method_12832().replaceFirstChar { it.uppercase() },
                ability = pokemon.ability.template.name.replaceFirstChar { it.uppercase() },
                status = pokemon.status?.status?.name?.method_12832(),
                moves = pokemon.moveSet.map { move ->
                    move.template.name.replaceFirstChar { it.uppercase() }
                },
                ivs = pokemon.ivs.associate { (stat, value) -> statToString(stat) to value },
                evs = pokemon.evs.associate { (stat, value) -> statToString(stat) to value },
                requestedPokemonSpec = listing.requestedPokemonSpec,
                isNeutered = pokemon.isNeutered(),
                isHiddenAbility = pokemon.isHiddenAbility(),
                timestamp = listing.timestamp,
                labels = pokemon.form.labels,
                aspects = pokemon.aspects,
                auctionType = listing.auctionType,
                expiresAt = listing.expiresAt,
                currentBid = listing.currentBid,
                highestBidderName = listing.highestBidderName,
                nickname = pokemon.nickname?.string?.takeIf { it.isNotBlank() },
                types = pokemon.types.map { it.displayName.string },
                teraType = pokemon.teraType.name,
                scaleModifier = pokemon.scaleModifier
            )
        }
    }

    /**
     * Convert this PokemonSummary back into an actual Cobblemon Pokemon entity
     */
    fun toPokemon(): Pokemon {
        // The stored species string is parsed as a properties string, and shiny, gender and level
        // are then set on it. Nature, moves, IVs, EVs, ability and the other summary fields are
        // not applied to the created Pokemon.
        val props = PokemonProperties.parse(species).apply {
            this.shiny = this@PokemonSummary.shiny
            this.gender = this@PokemonSummary.gender
            this.level = this@PokemonSummary.level
        }
        val pokemon = props.create()
        
        // Reconstruct aspects
        if (aspects.isNotEmpty()) {
            // A non-empty aspect set replaces forcedAspects outright, so the neutered branch below
            // is skipped whenever any aspect was stored.
            pokemon.forcedAspects = aspects
            pokemon.updateAspects()
        } else if (isNeutered) {
            // Fallback for neutered: add a forced "neutered" aspect
            pokemon.forcedAspects = pokemon.forcedAspects.plus("neutered")
            // Reached only when no aspects were stored and isNeutered is true; plus keeps any
            // forced aspects the created Pokemon already had.
            pokemon.updateAspects()
        }
        
        return pokemon
    }
}
