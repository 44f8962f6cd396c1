// Stand-in for Fabric API's ClientPlayConnectionEvents: the client joined a server, or left it.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.minecraft.class_310
import net.minecraft.class_634

object ClientPlayConnectionEvents {
    fun interface Join {
        fun onPlayReady(handler: class_634, sender: PacketSender, client: class_310)
    }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_634, client: class_310)
    }

    @JvmField
    val JOIN = Event<Join> { listeners -> Join { h, s, c -> listeners.forEach { it.onPlayReady(h, s, c) } } }

    @JvmField
    val DISCONNECT = Event<Disconnect> { listeners -> Disconnect { h, c -> listeners.forEach { it.onPlayDisconnect(h, c) } } }
}
