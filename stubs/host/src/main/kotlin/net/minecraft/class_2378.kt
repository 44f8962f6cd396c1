// Stand-in for Minecraft 1.21's Registry (class_2378): entries by identifier.
package net.minecraft

class class_2378<T>(private val entries: Map<class_2960, T>) {
    /** containsId. */
    fun method_10250(id: class_2960): Boolean = id in entries

    /** get: the entry of a registered id. */
    fun method_10223(id: class_2960): T = entries.getValue(id)
}
