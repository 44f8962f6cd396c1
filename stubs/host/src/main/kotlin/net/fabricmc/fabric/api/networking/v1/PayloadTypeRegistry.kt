// Stand-in for Fabric API's PayloadTypeRegistry: each payload id is registered once per direction with the
// codec the stand-in network then encodes and decodes it through.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class PayloadTypeRegistry private constructor(private val direction: Network.Direction) {
    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>): class_8710.class_9154<T> {
        Network.register(direction, id, codec)
        return id
    }

    companion object {
        @JvmStatic fun playS2C(): PayloadTypeRegistry = PayloadTypeRegistry(Network.Direction.S2C)
        @JvmStatic fun playC2S(): PayloadTypeRegistry = PayloadTypeRegistry(Network.Direction.C2S)
    }
}
