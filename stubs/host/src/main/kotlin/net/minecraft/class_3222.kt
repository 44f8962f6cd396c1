// Stand-in for Minecraft 1.21's ServerPlayerEntity (class_3222): a player on the server.
package net.minecraft

open class class_3222
