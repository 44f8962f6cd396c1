// Stand-in for Minecraft 1.21's BlockPos (class_2338).
package net.minecraft

class class_2338(x: Int, y: Int, z: Int) : class_2382(x, y, z)
