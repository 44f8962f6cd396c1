// Stand-in for Minecraft 1.21's Registry (class_2378): entries by identifier. Registering an id again replaces
// its entry, so that the mod can be started more than once in one process.
package net.minecraft

class class_2378<T> {
    private val entries = LinkedHashMap<class_2960, T>()

    /** get(id). */
    fun method_10223(id: class_2960): T? = entries[id]

    /** getId(entry). */
    fun method_10221(entry: T): class_2960? = entries.entries.firstOrNull { it.value == entry }?.key

    companion object {
        /** register(registry, id, entry). */
        @JvmStatic
        fun <V, T : V> method_10230(registry: class_2378<V>, id: class_2960, entry: T): T {
            registry.entries[id] = entry
            return entry
        }
    }
}
