/*
 * Holds one FAQ text line's color, x position and extra gap before it.
 */
package com.veldanix.clan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class FaqLine(val text: String, val color: Int, val x: Int, val extraGapBefore: Int = 0)
