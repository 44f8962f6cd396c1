/*
 * A client-to-server daycare message that carries only one Pokémon UUID.
 */
package com.veldanix.daycare.common.payload

import java.util.UUID

data class WithdrawPokemonPayload(
    val pokemonUuid: UUID
) : C2SDaycarePayload
