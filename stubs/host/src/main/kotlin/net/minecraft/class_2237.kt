// Stand-in for Minecraft 1.21's BlockWithEntity (class_2237), with BlockEntityProvider's createBlockEntity.
package net.minecraft

import com.mojang.serialization.MapCodec

abstract class class_2237(settings: class_4970.class_2251) : class_2248(settings) {
    /** getCodec. */
    abstract fun method_53969(): MapCodec<out class_2237>

    /** createBlockEntity(pos, state). */
    abstract fun method_10123(pos: class_2338, state: class_2680): class_2586?
}
