/*
 * Packs a GTS listing's Pokémon into plain values (strings, numbers, maps, sets) so it can cross
 * the network and be turned back into a Pokémon on the other side. from() flattens a GtsListing
 * into this summary, CODEC writes and reads it field by field in one fixed order, and toPokemon()
 * rebuilds a Pokémon from some of those values. Most fields, such as moves, IVs, EVs, nature and
 * ability, are carried only as text and numbers and are not applied by toPokemon().
 */
package com.veldanix.gts.common

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.veldanix.castrar.server.util.isHiddenAbility
import com.veldanix.castrar.server.util.isNeutered
import java.util.Optional
import java.util.UUID
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Lightweight summary of a Pokémon listed on the GTS, as sent over the network.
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
) {
    /**
     * Only species, shiny, gender, level and the neutered flag reach the created Pokémon; ball,
     * nature, ability, status, moves and stats are left at whatever create() gives. The species
     * string is the one from() produced with spaces removed and lowercased, so "Mr Mime" arrives
     * as "mrmime".
     */
    fun toPokemon(): Pokemon {
        return PokemonProperties.parse(species).apply {
            shiny = this@PokemonSummary.shiny
            gender = this@PokemonSummary.gender
            level = this@PokemonSummary.level
        }.let {
            it.create().apply {
                // A new set with "neutered" added replaces forcedAspects; when the flag is false
                // the aspects from create() are kept unchanged.
                if (isNeutered) forcedAspects = forcedAspects + "neutered"
            }
        }
    }

    companion object {
        /**
         * LinkedHashMap is the map factory, so decoded IV and EV maps keep the order in which
         * their entries were encoded.
         */
        private val STRING_INT_MAP_CODEC: class_9139<class_9129, Map<String, Int>> =
            class_9135.method_56377(::LinkedHashMap, class_9135.field_48554, class_9135.field_49675)

        // Field order here must match the read order in the decoder below
        val CODEC: class_9139<class_9129, PokemonSummary> = class_9139.method_56438(
            { value: PokemonSummary, buf: class_9129 ->
                buf.method_10797(value.listingId)
                // Every write below has a matching read in the decoder at the same position;
                // inserting, removing or reordering a field on one side only shifts every later
                // read.
                buf.method_10814(value.sellerName)

                buf.method_10814(value.species)
                buf.method_52964(value.shiny)
                buf.method_10817(value.gender)
                buf.method_53002(value.level)

                buf.method_52974(value.price)

                buf.method_10814(value.caughtBall)
                buf.method_10814(value.nature)
                buf.method_10814(value.ability)
                // A null status is written as an empty Optional, and the decoder's orElse(null)
                // turns it back into null, so "no status" survives the round trip.
                buf.method_37435(Optional.ofNullable(value.status)) { b, v -> b.method_10814(v) }

                // Moves and labels are encoded with the same list codec construction, and the
                // decoder builds that same codec to read them.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, value.moves)

                // IVs go first, then EVs, and the decoder reads them in that order; both maps have
                // the same type, so swapping one side would silently exchange the two maps.
                STRING_INT_MAP_CODEC.encode(buf, value.ivs)
                STRING_INT_MAP_CODEC.encode(buf, value.evs)

                // Presence flag followed by the spec, if any
                val spec = value.requestedPokemonSpec
                // The boolean presence flag comes before the spec, and the decoder reads the flag
                // first and decodes a spec only when it is true; a spec written without its flag
                // would misalign every field after it.
                buf.method_52964(spec != null)
                if (spec != null) PokemonSpec.CODEC.encode(buf, spec)

                buf.method_52964(value.isNeutered)
                buf.method_52964(value.isHiddenAbility)

                // The timestamp is read back with the same long read as price, in this position.
                buf.method_52974(value.timestamp)

                // The label set is sent as a list, and toSet() in the decoder restores it as a
                // set, so order on the wire follows the set's iteration order.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, value.labels.toList())
            },
            { buf: class_9129 ->
                PokemonSummary(
                    listingId = buf.method_10790(),
                    sellerName = buf.method_19772(),
                    species = buf.method_19772(),
                    shiny = buf.readBoolean(),
                    gender = buf.method_10818(Gender::class.java),
                    level = buf.readInt(),
                    price = buf.readLong(),
                    caughtBall = buf.method_19772(),
                    nature = buf.method_19772(),
                    ability = buf.method_19772(),
                    status = buf.method_37436 { b -> b.method_19772() }.orElse(null),
                    moves = class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    ivs = STRING_INT_MAP_CODEC.decode(buf),
                    evs = STRING_INT_MAP_CODEC.decode(buf),
                    requestedPokemonSpec = if (buf.readBoolean()) PokemonSpec.CODEC.decode(buf) else null,
                    isNeutered = buf.readBoolean(),
                    isHiddenAbility = buf.readBoolean(),
                    timestamp = buf.readLong(),
                    labels = class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf).toSet(),
                )
            }
        )

        /**
         * Both the IV and EV maps get their keys from this, so a given stat has the same key in
         * both.
         */
        private fun statToString(stat: Stat): String = stat.identifier.method_12832()

        /**
         * Formats values for display: nature, ability and move names get their first character
         * uppercased, so "overgrow" becomes "Overgrow". Status is null when the Pokémon has no
         * status.
         */
        fun from(listing: GtsListing): PokemonSummary {
            val p = listing.pokemon
            // IV and EV values are converted with toInt(), and each map holds one entry per stat
            // key that p.ivs or p.evs yields.
            return PokemonSummary(
                listingId = listing.listingId,
                sellerName = listing.sellerName,
                species = p.species.name.replace(" ", "").lowercase(),
                shiny = p.shiny,
                gender = p.gender,
                level = p.level,
                price = listing.price,
                caughtBall = p.caughtBall.name.method_12832(),
                nature = p.nature.name.method_12832().let { it.replaceFirstChar { c -> c.uppercase() } },
                ability = p.ability.template.name.replaceFirstChar { it.uppercase() },
                status = p.status?.status?.name?.method_12832(),
                moves = p.moveSet.map { it.template.name.replaceFirstChar { c -> c.uppercase() } },
                ivs = p.ivs.associate { (stat, value) -> statToString(stat) to value.toInt() },
                evs = p.evs.associate { (stat, value) -> statToString(stat) to value.toInt() },
                requestedPokemonSpec = listing.requestedPokemonSpec,
                isNeutered = p.isNeutered(),
                isHiddenAbility = p.isHiddenAbility(),
                timestamp = listing.timestamp,
                labels = p.form.labels,
            )
        }
    }
}
