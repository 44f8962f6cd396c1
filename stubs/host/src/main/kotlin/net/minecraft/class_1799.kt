// Stand-in for Minecraft 1.21's ItemStack (class_1799), under its intermediary name: one item.
package net.minecraft

class class_1799(@JvmField val item: class_1792) {
    /** copy(). */
    fun method_7972(): class_1799 = class_1799(item)

    override fun toString(): String = "ItemStack($item)"
}
