// Stand-in for Minecraft 1.21's NbtOps (class_2509): the NBT format for codecs.
package net.minecraft

import com.mojang.serialization.DynamicOps

class class_2509 private constructor() : DynamicOps<class_2520> {
    companion object {
        /** INSTANCE. */
        @JvmField val field_11560 = class_2509()
    }
}
