// Stand-in for Minecraft 1.21's ItemPlacementContext (class_1750): who places, in which world.
package net.minecraft

class class_1750(private val world: class_1937, private val player: class_1657?) {
    /** getPlayer. */
    fun method_8036(): class_1657? = player
    /** getWorld. */
    fun method_8045(): class_1937 = world
}
