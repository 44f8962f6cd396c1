// Stand-in for Fabric API's Event: listeners registered in order; the invoker calls each of them. Every event
// is kept so that a new run of the game starts with no listeners.
package net.fabricmc.fabric.api.event

class Event<T>(private val invokerOf: (List<T>) -> T) {
    val listeners = ArrayList<T>()

    init {
        all += this
    }

    fun register(listener: T) {
        listeners += listener
    }

    fun invoker(): T = invokerOf(listeners.toList())

    companion object {
        private val all = ArrayList<Event<*>>()

        /** Drops the listeners of every event, for a new run. */
        fun clearAll() = all.forEach { it.listeners.clear() }
    }
}
