// Stand-in for Minecraft 1.21's World (class_1937): holds the block entities added to it.
package net.minecraft

open class class_1937(@JvmField val field_9236: Boolean) : class_1922 {
    private val blockEntities = HashMap<class_2338, class_2586>()
    private val registries = object : class_5455 {}

    /** getBlockEntity(pos). */
    fun method_8321(pos: class_2338): class_2586? = blockEntities[pos]

    /** addBlockEntity(blockEntity): the block entity now belongs to this world. */
    fun method_8438(blockEntity: class_2586) {
        blockEntity.field_11863 = this
        blockEntities[blockEntity.method_11016()] = blockEntity
    }

    /** updateListeners(pos, oldState, newState, flags): nothing listens in the stand-in. */
    fun method_8413(pos: class_2338, oldState: class_2680, newState: class_2680, flags: Int) {}

    /** playSound(source, x, y, z, sound, category, volume, pitch): not heard in the stand-in. */
    fun method_43128(source: class_1657?, x: Double, y: Double, z: Double, sound: class_3414, category: class_3419, volume: Float, pitch: Float) {}

    /** getRegistryManager. */
    fun method_30349(): class_5455 = registries
}
