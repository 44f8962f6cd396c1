// Stand-in for Minecraft 1.21's Registry (class_2378): values by identifier.
package net.minecraft

open class class_2378<T> {
    private val values = LinkedHashMap<class_2960, T>()

    /** Registers [value] under [id], as the game's bootstrap does. */
    fun add(id: class_2960, value: T) { values[id] = value }

    /** containsId. */
    fun method_10250(id: class_2960): Boolean = id in values
    /** get: null for an id not registered. */
    open fun method_10223(id: class_2960): T? = values[id]
}
