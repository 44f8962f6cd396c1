// Stand-in for Minecraft 1.21's ComponentType (class_9331): the key of one data component of a stack.
package net.minecraft

class class_9331<T>(private val name: String) {
    override fun toString(): String = name
}
