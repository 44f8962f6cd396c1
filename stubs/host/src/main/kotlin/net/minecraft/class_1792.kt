// Stand-in for Minecraft 1.21's Item (class_1792): an item, known by its id in the item registry.
package net.minecraft

open class class_1792 {
    /** getTranslationKey. */
    fun method_7876(): String {
        val id = class_7923.field_41178.method_10221(this)!!
        return "item.${id.method_12836()}.${id.method_12832()}"
    }

    /** getDefaultStack. */
    fun method_7854(): class_1799 = class_1799(this)
}
