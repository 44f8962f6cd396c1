// Stand-in for Minecraft 1.21's BlockState (class_2680): the one state of its block.
package net.minecraft

class class_2680(private val block: class_2248)
