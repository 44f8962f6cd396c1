// Stand-in for Minecraft 1.21's Registries (class_7923).
package net.minecraft

object class_7923 {
    /** BLOCK. */
    @JvmField val field_41175 = class_2378<class_2248>()

    init {
        class_2246 // the blocks register themselves, as the game's bootstrap does
    }
}
