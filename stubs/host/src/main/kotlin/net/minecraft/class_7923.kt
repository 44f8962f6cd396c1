// Stand-in for Minecraft 1.21's Registries (class_7923): the block registry, which holds the blocks of the
// stand-in Blocks (Minecraft's own block list is not here).
package net.minecraft

object class_7923 {
    /** BLOCK. */
    @JvmField val field_41175: class_2378<class_2248> = class_2378(class_2246.all.associateBy { it.id })
}
