/*
 * Records one exchange between a seller and a buyer: the Pokémon sold, its price, an optional
 * traded Pokémon, a timestamp and its kind.
 */
package com.veldanix.gts.common

import java.util.UUID

data class GtsTransaction(
    val transactionId: UUID,
    val sellerUuid: UUID,
    val sellerName: String,
    val buyerUuid: UUID,
    val buyerName: String,
    val soldPokemonSummary: PokemonSummary,
    val price: Long,
    val tradedPokemonSummary: PokemonSummary?,
    val timestamp: Long,
    val type: TransactionType
)
