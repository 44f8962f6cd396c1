// Stand-in for Minecraft 1.21's Item (class_1792): its identifier and its default stack.
package net.minecraft

class class_1792(val id: class_2960) {
    /** getDefaultStack. */
    fun method_7854(): class_1799 = class_1799(this)
}
