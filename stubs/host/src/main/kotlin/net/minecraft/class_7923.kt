// Stand-in for Minecraft 1.21's Registries (class_7923): items (any identifier stands for an item) and data
// component types.
package net.minecraft

object class_7923 {
    /** ITEM. */
    @JvmField val field_41178: class_2378<class_1792> = class_2378(::class_1792)

    /** DATA_COMPONENT_TYPE. */
    @JvmField val field_49658: class_2378<class_9331<*>> = class_2378()
}
