/*
 * Exposes GtsMyAuctionsScreen.effectiveExpiry as a PokemonSummary-to-Long function, casting the
 * untyped receiver on each call, so a wrong receiver type throws ClassCastException.
 */
package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class GtsMyAuctionsScreenRenderLinesClosure(private val receiver: Any?) : (PokemonSummary) -> Long {
    override fun invoke(p1: PokemonSummary): Long = (receiver as GtsMyAuctionsScreen).effectiveExpiry(p1)
}
