// Stand-in for Minecraft 1.21's ServerPlayerEntity (class_3222).
package net.minecraft

open class class_3222 : class_1657()
