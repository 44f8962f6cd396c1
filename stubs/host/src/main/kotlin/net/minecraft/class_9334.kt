// Stand-in for Minecraft 1.21's DataComponentTypes (class_9334): the components the mod sets and reads.
package net.minecraft

object class_9334 {
    /** CUSTOM_NAME. */
    @JvmField val field_49631 = class_9331<class_2561>("custom_name")
    /** CUSTOM_DATA. */
    @JvmField val field_49628 = class_9331<class_9279>("custom_data")
}
