// Stand-in for Minecraft 1.21's BlockItem (class_1747).
package net.minecraft

/**
 * The block is not kept, unlike Minecraft's BlockItem.
 */
open class class_1747(block: class_2248, settings: class_1792.class_1793) : class_1792(settings)
