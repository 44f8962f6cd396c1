// Stand-in for Minecraft 1.21's Registries (class_7923).
package net.minecraft

object class_7923 {
    /** BLOCK, defaulting to air. */
    @JvmField val field_41175 = class_7922<class_2248>(class_2960.method_60656("air"))
    /** ITEM, defaulting to air, the one item registered. */
    @JvmField val field_41178 = class_7922<class_1792>(class_2960.method_60656("air")).apply {
        add(class_2960.method_60656("air"), class_1792())
    }

    init {
        class_2246 // the blocks register themselves, as the game's bootstrap does
    }
}
