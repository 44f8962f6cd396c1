// Stand-in for Minecraft 1.21's Items (class_1802), under its intermediary name: the vanilla items the mod uses.
package net.minecraft

object class_1802 {
    /** AIR. */
    @JvmField val field_8162 = class_1792(class_2960.method_60656("air"))
    /** EGG. */
    @JvmField val field_8803 = class_1792(class_2960.method_60656("egg"))
}
