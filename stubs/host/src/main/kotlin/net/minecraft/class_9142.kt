// Stand-in for Minecraft 1.21's PacketEncoder (class_9142): writes a value to a buffer, buffer first.
package net.minecraft

fun interface class_9142<B, V> {
    fun encode(buf: B, value: V)
}
