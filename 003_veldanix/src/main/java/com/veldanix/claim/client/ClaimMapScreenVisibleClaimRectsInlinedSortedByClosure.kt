/*
 * A Comparator for ClaimMapScreen.ClaimRect that compares only area values, so rects of equal area
 * compare as equal.
 */
package com.veldanix.claim.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// Orders claim rects by ascending area.
@Environment(EnvType.CLIENT)
class ClaimMapScreenVisibleClaimRectsInlinedSortedByClosure : Comparator<ClaimMapScreen.ClaimRect> {
    override fun compare(a: ClaimMapScreen.ClaimRect, b: ClaimMapScreen.ClaimRect): Int =
        compareValues(a.area, b.area)
}
