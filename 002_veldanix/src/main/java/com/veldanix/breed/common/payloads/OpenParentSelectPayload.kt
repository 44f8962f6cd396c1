/*
 * Wraps a list of BreedPartySlot entries as one S2CBreedPayload value.
 */
package com.veldanix.breed.common.payloads

data class OpenParentSelectPayload(val slots: List<BreedPartySlot>) : S2CBreedPayload
