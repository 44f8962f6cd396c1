/*
 * Sorts listings newest first: because the arguments are swapped, a larger timestamp sorts ahead
 * of a smaller one.
 */
package com.veldanix.mercado.client

import com.veldanix.mercado.common.payloads.MercadoListingDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MercadoScreenSpecialInlinedSortedByDescendingClosure2 : Comparator<MercadoListingDto> {
    override fun compare(a: MercadoListingDto, b: MercadoListingDto) = compareValues(b.timestamp, a.timestamp)
}
