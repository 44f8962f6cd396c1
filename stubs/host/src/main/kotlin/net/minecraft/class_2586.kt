// Stand-in for Minecraft 1.21's BlockEntity (class_2586): its position, state and world; it writes and reads
// no NBT of its own.
package net.minecraft

open class class_2586(type: class_2591<*>, @JvmField val field_11867: class_2338, private val state: class_2680) {
    /** world: set when the block entity is added to one. */
    @JvmField var field_11863: class_1937? = null

    /** markDirty. */
    fun method_5431() {}
    /** getCachedState. */
    fun method_11010(): class_2680 = state
    /** getPos. */
    fun method_11016(): class_2338 = field_11867

    /** writeNbt(nbt, registries). */
    open fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {}
    /** readNbt(nbt, registries). */
    open fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {}
    /** toUpdatePacket. */
    open fun method_38235(): class_2596<class_2602>? = null
    /** toInitialChunkDataNbt. */
    open fun method_16887(registryLookup: class_7225.class_7874): class_2487 = class_2487()
}
