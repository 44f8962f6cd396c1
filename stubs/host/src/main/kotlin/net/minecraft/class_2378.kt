// Stand-in for Minecraft 1.21's Registry (class_2378): entries by identifier. A registry made with [byDefault]
// gives an entry for every identifier asked for, made once.
package net.minecraft

class class_2378<T : Any>(private val byDefault: (() -> T)? = null) {
    private val entries = LinkedHashMap<class_2960, T>()

    /** get(id). */
    fun method_10223(id: class_2960): T? = entries[id] ?: byDefault?.invoke()?.also { entries[id] = it }

    /** getId(entry). */
    fun method_10221(entry: T): class_2960? = entries.entries.firstOrNull { it.value === entry }?.key

    companion object {
        /** register(registry, id, entry). */
        @JvmStatic
        fun <V : Any, E : V> method_10230(registry: class_2378<V>, id: class_2960, entry: E): E {
            require(id !in registry.entries) { "$id is already registered" }
            registry.entries[id] = entry
            return entry
        }
    }
}
