// Stand-in for Minecraft 1.21's ClientPlayerEntity (class_746), the client's own player.
package net.minecraft

class class_746 : class_1657()
