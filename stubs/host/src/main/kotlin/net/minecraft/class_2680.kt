// Stand-in for Minecraft 1.21's BlockState (class_2680): the one state of its block.
package net.minecraft

class class_2680(private val block: class_2248) {
    /** getBlock. */
    fun method_26204(): class_2248 = block

    /** isOf(block). */
    fun method_27852(block: class_2248): Boolean = block == this.block

    /** getMapColor(world, pos). */
    fun method_26205(world: class_1922, pos: class_2338): class_3620 = block.mapColor
}
