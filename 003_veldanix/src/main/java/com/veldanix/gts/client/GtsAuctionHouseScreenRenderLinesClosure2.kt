/*
 * Exposes GtsAuctionHouseScreen.formatTime as an Int-to-String function; the receiver is cast on
 * each call, so a wrong type throws ClassCastException.
 */
package com.veldanix.gts.client

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class GtsAuctionHouseScreenRenderLinesClosure2(private val receiver: Any?) : (Int) -> String {
    override fun invoke(p1: Int): String = (receiver as GtsAuctionHouseScreen).formatTime(p1)
}
