/*
 * Function object that turns an Int into text by delegating to the screen's formatTime.
 */
package com.veldanix.gts.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class GtsAuctionHouseScreenDrawListingTooltipLinesClosure2(private val receiver: GtsAuctionHouseScreen) : (Int) -> String {
    override operator fun invoke(p: Int): String = receiver.formatTime(p)
}
