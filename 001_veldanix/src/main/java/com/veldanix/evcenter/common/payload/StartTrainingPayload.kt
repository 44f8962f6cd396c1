/*
 * Client-to-server request naming a Pokémon by UUID, the stat to train as a string, and an Int
 * amount.
 */
package com.veldanix.evcenter.common.payload

import java.util.UUID

data class StartTrainingPayload(
    val pokemonUuid: UUID,
    val stat:        String,
    val amount:      Int,
) : C2SEvCenterPayload
