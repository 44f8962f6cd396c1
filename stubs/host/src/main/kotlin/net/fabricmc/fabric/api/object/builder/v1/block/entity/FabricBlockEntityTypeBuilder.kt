// Stand-in for Fabric API's FabricBlockEntityTypeBuilder: builds a block entity type for a factory and blocks.
package net.fabricmc.fabric.api.`object`.builder.v1.block.entity

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680

class FabricBlockEntityTypeBuilder<T : class_2586> private constructor() {
    fun interface Factory<T : class_2586> {
        fun create(pos: class_2338, state: class_2680): T
    }

    /**
     * The type keeps neither factory nor blocks.
     */
    fun build(): class_2591<T> = class_2591()

    companion object {
        @JvmStatic
        fun <T : class_2586> create(factory: Factory<out T>, vararg blocks: class_2248): FabricBlockEntityTypeBuilder<T> =
            FabricBlockEntityTypeBuilder()
    }
}
