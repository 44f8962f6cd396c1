// Stand-in for Minecraft 1.21's BlockHitResult (class_3965).
package net.minecraft

class class_3965
