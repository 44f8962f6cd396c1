/*
 * A C2SDaycarePayload carrying only the UUID of the Pokémon to deposit.
 */
package com.veldanix.daycare.common.payload

import java.util.UUID

data class DepositPokemonPayload(val pokemonUuid: UUID) : C2SDaycarePayload
