// Stand-in for Minecraft 1.21's ClientWorld (class_638): the world the client is in.
package net.minecraft

open class class_638 : class_1937()
