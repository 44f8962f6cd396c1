package com.veldanix.gts.client

import com.veldanix.gts.common.PokemonSummary
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(value=EnvType.CLIENT)
internal class GtsMyAuctionsScreenDrawListingTooltipLinesClosure(receiver: Any?) : FunctionReferenceImpl(1, receiver, GtsMyAuctionsScreen::class.java, "effectiveExpiry", "effectiveExpiry(Lcom/veldanix/gts/common/PokemonSummary;)J", 0), Function1<PokemonSummary, Long> {
    override fun invoke(p0: PokemonSummary): Long {
        return (receiver as GtsMyAuctionsScreen).effectiveExpiry(p0)
    }
}
