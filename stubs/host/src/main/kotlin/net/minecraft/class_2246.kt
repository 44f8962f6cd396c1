// Stand-in for Minecraft 1.21's Blocks (class_2246): the blocks the mod names, each registered in the block
// registry under its id.
package net.minecraft

object class_2246 {
    /** OAK_PLANKS. */
    @JvmField val field_10161 = block("oak_planks")
    /** STONE. */
    @JvmField val field_10340 = block("stone")

    private fun block(path: String) = class_2248().also { class_7923.field_41175.add(class_2960.method_60656(path), it) }
}
