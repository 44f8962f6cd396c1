/*
 * Turns a GtsMyAuctionsScreen into a function that returns that screen's effectiveExpiry for a
 * listing.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(value=EnvType.CLIENT)
internal class GtsMyAuctionsScreenDrawListingTooltipLinesClosure(private val receiver: Any?) : (PokemonSummary) -> Long {
    override fun invoke(p0: PokemonSummary): Long {
        // The cast throws for a null receiver or for any other type.
        return (receiver as GtsMyAuctionsScreen).effectiveExpiry(p0)
    }
}
