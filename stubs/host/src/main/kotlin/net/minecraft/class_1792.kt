// Stand-in for Minecraft 1.21's Item (class_1792), under its intermediary name: an item, known by its id.
package net.minecraft

open class class_1792(@JvmField val id: class_2960) {
    override fun toString(): String = id.toString()
}
