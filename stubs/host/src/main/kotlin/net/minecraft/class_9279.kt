// Stand-in for Minecraft 1.21's NbtComponent (class_9279): custom data of a stack, kept as a copy of its NBT.
package net.minecraft

class class_9279 private constructor(private val nbt: class_2487) {
    /** copyNbt. */
    fun method_57463(): class_2487 = nbt.copy()

    companion object {
        /** of(nbt). */
        @JvmStatic fun method_57456(nbt: class_2487): class_9279 = class_9279(nbt.copy())
    }
}
