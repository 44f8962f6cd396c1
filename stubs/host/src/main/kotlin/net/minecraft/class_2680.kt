// Stand-in for Minecraft 1.21's BlockState (class_2680): the one state of its block.
package net.minecraft

class class_2680(private val block: class_2248) {
    /** getBlock. */
    fun method_26204(): class_2248 = block
}
