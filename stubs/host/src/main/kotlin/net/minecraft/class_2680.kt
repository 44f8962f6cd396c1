// Stand-in for Minecraft 1.21's BlockState (class_2680): the block it is a state of.
package net.minecraft

data class class_2680(val block: class_2248)
