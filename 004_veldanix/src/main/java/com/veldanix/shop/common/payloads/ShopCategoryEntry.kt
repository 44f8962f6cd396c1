/*
 * Describes one shop category by its id, its display name and the item id used as its icon.
 */
package com.veldanix.shop.common.payloads

import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ShopCategoryEntry(
    val id: String,
    val name: String,
    val iconItemId: String
) {
    companion object {
        /**
         * Writes the three strings in the order id, name, iconItemId, then reads them back in that
         * order into the constructor.
         */
        val CODEC: class_9139<class_9129, ShopCategoryEntry> = class_9139.method_56436(
            class_9135.field_48554, ShopCategoryEntry::id,
            class_9135.field_48554, ShopCategoryEntry::name,
            class_9135.field_48554, ShopCategoryEntry::iconItemId,
            ::ShopCategoryEntry
        )
    }
}
