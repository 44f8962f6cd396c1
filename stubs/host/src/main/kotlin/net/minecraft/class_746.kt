// Stand-in for Minecraft 1.21's ClientPlayerEntity (class_746).
package net.minecraft

open class class_746 : class_1657()
