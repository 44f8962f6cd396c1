// Stand-in for Minecraft 1.21's DefaultedRegistry (class_7922), under its intermediary name: an id that is not
// registered gives the default entry.
package net.minecraft

class class_7922<T>(private val defaultEntry: T, entries: List<Pair<class_2960, T>>) {
    private val byId = entries.toMap()

    /** get(id). */
    fun method_10223(id: class_2960?): T = byId[id] ?: defaultEntry
}
