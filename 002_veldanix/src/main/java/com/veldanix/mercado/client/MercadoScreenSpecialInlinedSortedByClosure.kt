/*
 * Sorts market listings by price, cheapest first: a listing at 50 comes before one at 120.
 */
package com.veldanix.mercado.client

import com.veldanix.mercado.common.payloads.MercadoListingDto
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MercadoScreenSpecialInlinedSortedByClosure : Comparator<MercadoListingDto> {
    override fun compare(a: MercadoListingDto, b: MercadoListingDto) = compareValues(a.price, b.price)
}
