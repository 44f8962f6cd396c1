// Stand-in for Minecraft 1.21's Registries (class_7923): the registries the mod registers into.
package net.minecraft

object class_7923 {
    /** BLOCK. */
    @JvmField val field_41175 = class_2378<class_2248>()
    /** BLOCK_ENTITY_TYPE. */
    @JvmField val field_41181 = class_2378<class_2591<*>>()
    /** ITEM. */
    @JvmField val field_41178 = class_2378<class_1792>()
}
