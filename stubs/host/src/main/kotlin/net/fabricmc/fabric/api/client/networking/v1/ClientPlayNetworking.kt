// Stand-in for Fabric API's ClientPlayNetworking: the client's receivers and its sending to the server,
// both through the stand-in network.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.impl.networking.Network
import net.minecraft.class_310
import net.minecraft.class_8710

object ClientPlayNetworking {
    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun client(): class_310
    }

    @JvmStatic
    fun <T : class_8710> registerGlobalReceiver(id: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>): Boolean =
        Network.registerClientReceiver(id, handler)

    @JvmStatic
    fun send(payload: class_8710) = Network.sendToServer(payload)
}
