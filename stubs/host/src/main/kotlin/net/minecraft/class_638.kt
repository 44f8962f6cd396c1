// Stand-in for Minecraft 1.21's ClientWorld (class_638).
package net.minecraft

open class class_638 : class_1937(true)
