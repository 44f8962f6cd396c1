/*
 * Sorts Map.Entry values by their String key with compareValues, so a null key comes before any
 * string, and elements of any other type fail the casts.
 */
package com.veldanix.shop.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// Orders map entries by their string key
@Environment(EnvType.CLIENT)
class ShopScreenBuildTypeChipsInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as Map.Entry<*, *>).key as String?, (b as Map.Entry<*, *>).key as String?)
}
