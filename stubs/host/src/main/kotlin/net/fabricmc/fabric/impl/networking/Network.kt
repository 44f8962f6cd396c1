// Stand-in for the network between the game server and the client. A payload sent either way is encoded and
// decoded through the codec the mod registered for its id, as the real network does; S2C payloads go to the
// client's registered receiver, C2S payloads are kept in [sentToServer] for the game server (or a test) to read.
package net.fabricmc.fabric.impl.networking

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

@Suppress("UNCHECKED_CAST")
object Network {
    enum class Direction { S2C, C2S }

    private val codecs = HashMap<Pair<Direction, class_2960>, class_9139<class_9129, class_8710>>()
    private val clientReceivers = HashMap<class_2960, ClientPlayNetworking.PlayPayloadHandler<class_8710>>()
    /** The C2S payloads the client sent, after their trip through the wire. */
    val sentToServer = ArrayList<class_8710>()

    fun reset() {
        codecs.clear()
        clientReceivers.clear()
        sentToServer.clear()
    }

    fun register(direction: Direction, id: class_8710.class_9154<*>, codec: class_9139<in class_9129, *>) {
        val key = direction to id.comp_2242()
        require(key !in codecs) { "$direction payload ${id.comp_2242()} is already registered" }
        codecs[key] = codec as class_9139<class_9129, class_8710>
        println("registered payload type ${id.comp_2242()} ($direction)")
    }

    fun registerClientReceiver(id: class_8710.class_9154<*>, handler: ClientPlayNetworking.PlayPayloadHandler<*>): Boolean {
        if (id.comp_2242() in clientReceivers) return false
        clientReceivers[id.comp_2242()] = handler as ClientPlayNetworking.PlayPayloadHandler<class_8710>
        return true
    }

    /** Encodes and decodes [payload] through its registered codec; the whole buffer must be read back. */
    fun <T : class_8710> wire(direction: Direction, payload: T): T {
        val id = payload.method_56479().comp_2242()
        val codec = codecs[direction to id] ?: error("$direction payload $id is not registered")
        val buf = class_9129()
        codec.encode(buf, payload)
        val decoded = codec.decode(buf)
        check(buf.readableBytes() == 0) { "$id left ${buf.readableBytes()} bytes unread" }
        return decoded as T
    }

    fun sendToServer(payload: class_8710) {
        sentToServer += wire(Direction.C2S, payload)
    }

    /** The game server sends [payload] to the client. */
    fun sendToClient(payload: class_8710) {
        val decoded = wire(Direction.S2C, payload)
        val id = decoded.method_56479().comp_2242()
        val handler = clientReceivers[id] ?: error("no client receiver for $id")
        val client = class_310.method_1551()
        // Runs the handler at once on the calling thread; Fabric runs it on the client's main
        // thread.
        handler.receive(decoded, object : ClientPlayNetworking.Context {
            override fun client(): class_310 = client
        })
    }
}
