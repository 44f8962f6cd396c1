// Stand-in for Minecraft 1.21's Registries (class_7923): items (any identifier stands for an item), data
// component types, block entity types, and blocks (those the stand-in Blocks and the mod register).
package net.minecraft

/**
 * Any unknown id gets an item here; the game's item registry gives air instead.
 */
object class_7923 {
    /** ITEM. */
    @JvmField val field_41178: class_2378<class_1792> = class_2378 { class_1792() }

    /** DATA_COMPONENT_TYPE. */
    @JvmField val field_49658: class_2378<class_9331<*>> = class_2378()

    /** BLOCK_ENTITY_TYPE. */
    @JvmField val field_41181: class_2378<class_2591<*>> = class_2378()

    /** BLOCK. */
    @JvmField val field_41175: class_2378<class_2248> = class_2378()

    init {
        class_2246.field_10161
    }
}
