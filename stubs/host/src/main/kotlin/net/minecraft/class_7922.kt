// Stand-in for Minecraft 1.21's DefaultedRegistry (class_7922): a registry whose get gives its default value
// for an id not registered.
package net.minecraft

class class_7922<T>(private val defaultId: class_2960) : class_2378<T>() {
    override fun method_10223(id: class_2960): T = super.method_10223(id) ?: super.method_10223(defaultId)!!
}
