// Stand-in for Minecraft 1.21's Item (class_1792) and its Settings (class_1793).
package net.minecraft

open class class_1792(settings: class_1793) : class_1935 {
    override fun method_8389(): class_1792 = this

    override fun toString(): String = class_7923.field_41178.method_10221(this)?.toString() ?: "unregistered item"

    class class_1793 {
        /** maxCount. */
        fun method_7889(maxCount: Int): class_1793 = this
    }
}
