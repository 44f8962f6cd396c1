// Stand-in for Minecraft 1.21's MinecraftServer: the dedicated server, which loads its world.
package net.minecraft.server

/**
 * loadWorld does nothing in this stub, while the real server loads its worlds.
 */
open class MinecraftServer {
    /** loadWorld. */
    open fun method_3735() {}
}
