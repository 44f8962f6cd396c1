// Stand-in for Minecraft 1.21's BlockPos (class_2338).
package net.minecraft

data class class_2338(val x: Int, val y: Int, val z: Int)
