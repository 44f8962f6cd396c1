// Stand-in for Minecraft 1.21's VoxelShape (class_265).
package net.minecraft

class class_265
