// Stand-in for Minecraft 1.21's Item (class_1792) and its Settings (class_1793): an item, known by its id in
// the item registry.
package net.minecraft

open class class_1792(settings: class_1793 = class_1793()) {
    /** getTranslationKey. */
    fun method_7876(): String {
        val id = class_7923.field_41178.method_10221(this)!!
        return "item.${id.method_12836()}.${id.method_12832()}"
    }

    /** getDefaultStack. */
    fun method_7854(): class_1799 = class_1799(this)

    override fun toString(): String = class_7923.field_41178.method_10221(this)?.toString() ?: "unregistered item"

    /**
     * method_7889 ignores maxCount, unlike Minecraft, whose Settings stores it.
     */
    class class_1793 {
        /** maxCount. */
        fun method_7889(maxCount: Int): class_1793 = this
    }
}
