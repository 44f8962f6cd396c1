/*
 * Client-to-server request carrying only the UUID of the Pokémon whose EVs to reset.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID

data class ResetEvsPayload(val pokemonUuid: UUID) : C2SEvCenterPayload
