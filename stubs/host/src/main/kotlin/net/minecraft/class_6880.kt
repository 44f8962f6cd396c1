// Stand-in for Minecraft 1.21's RegistryEntry (class_6880): a registry value with its id.
package net.minecraft

class class_6880<T>(private val id: class_2960, private val value: T) {
    /** value. */
    fun comp_349(): T = value

    /** getIdAsString. */
    fun method_55840(): String = id.toString()

    override fun equals(other: Any?): Boolean = other is class_6880<*> && other.id == id
    override fun hashCode(): Int = id.hashCode()
}
