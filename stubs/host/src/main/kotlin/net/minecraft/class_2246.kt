// Stand-in for Minecraft 1.21's Blocks (class_2246): the blocks the mod names.
package net.minecraft

object class_2246 {
    /** OAK_PLANKS. */
    @JvmField val field_10161 = class_2248(class_2960.method_60656("oak_planks"))

    val all: List<class_2248> get() = listOf(field_10161)
}
