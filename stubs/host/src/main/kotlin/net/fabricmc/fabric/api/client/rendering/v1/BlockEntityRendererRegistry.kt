// Stand-in for Fabric API's BlockEntityRendererRegistry: keeps the renderer factory of each block entity type.
package net.fabricmc.fabric.api.client.rendering.v1

import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_5614

object BlockEntityRendererRegistry {
    private val factories = HashMap<class_2591<*>, class_5614<*>>()

    @JvmStatic
    fun <E : class_2586> register(type: class_2591<E>, factory: class_5614<E>) { factories[type] = factory }

    /** The factory registered for [type], as the game's renderer dispatcher finds it. */
    @Suppress("UNCHECKED_CAST")
    fun <E : class_2586> factory(type: class_2591<E>): class_5614<E>? = factories[type] as class_5614<E>?
}
