// Stand-in for Minecraft 1.21's ServerWorld (class_3218).
package net.minecraft

open class class_3218 : class_1937(false)
