// Stand-in for Minecraft 1.21's RegistryOps (class_6903): a format that also knows the game's registries.
package net.minecraft

import com.mojang.serialization.DynamicOps

class class_6903<T> private constructor(delegate: DynamicOps<T>, registries: class_7225.class_7874) : DynamicOps<T> {
    companion object {
        /** of(delegate, registries). */
        @JvmStatic fun <T> method_46632(delegate: DynamicOps<T>, registries: class_7225.class_7874): class_6903<T> =
            class_6903(delegate, registries)
    }
}
