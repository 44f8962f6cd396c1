// Stand-in for Fabric API's Event: keeps the listeners registered, in order, for the host to call.
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = ArrayList<T>()

    fun register(listener: T) {
        listeners += listener
    }
}
