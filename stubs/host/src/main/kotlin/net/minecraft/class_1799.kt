// Stand-in for Minecraft 1.21's ItemStack (class_1799): an item, by its id, and a count. EMPTY is air with
// count 0. On the wire: the count as a VarInt, then the item id when there is one.
package net.minecraft

class class_1799(@JvmField val item: class_2960, @JvmField val count: Int = 1) {
    /** isEmpty(). */
    fun method_7960(): Boolean = count <= 0 || item == AIR

    override fun equals(other: Any?): Boolean = other is class_1799 && other.item == item && other.count == count
    override fun hashCode(): Int = 31 * item.hashCode() + count
    override fun toString(): String = "$count $item"

    companion object {
        private val AIR = class_2960.method_60656("air")

        /** EMPTY. */
        @JvmField val field_8037 = class_1799(AIR, 0)

        /** PACKET_CODEC. */
        @JvmField
        val field_48349: class_9139<class_9129, class_1799> = class_9139.method_56438(
            { v, b -> class_2540.writeVarInt(b, v.count); if (v.count > 0) class_2540.writeString(b, v.item.toString()) },
            { b -> class_2540.readVarInt(b).let { n -> if (n > 0) class_1799(class_2960.method_60654(class_2540.readString(b)), n) else field_8037 } },
        )
    }
}
