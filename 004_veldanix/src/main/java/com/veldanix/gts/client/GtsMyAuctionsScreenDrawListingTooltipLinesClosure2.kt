/*
 * Turns a GtsMyAuctionsScreen into an Int-to-String function that calls the screen's formatTime.
 */
package com.veldanix.gts.client

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(value=EnvType.CLIENT)
internal class GtsMyAuctionsScreenDrawListingTooltipLinesClosure2(private val receiver: Any?) : (Int) -> String {
    override fun invoke(p0: Int): String {
        // The cast throws unless the receiver is that screen.
        return (receiver as GtsMyAuctionsScreen).formatTime(p0)
    }
}
