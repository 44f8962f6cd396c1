// Stand-in for Minecraft 1.21's ChunkPos (class_1923).
package net.minecraft

data class class_1923(@JvmField val field_9181: Int, @JvmField val field_9180: Int)
