// Stand-in for Minecraft 1.21's TextCodecs (class_8824): the packet codec of a text, which the stand-in
// sends as its plain string.
package net.minecraft

import io.netty.buffer.ByteBuf

object class_8824 {
    /** PACKET_CODEC. */
    @JvmField
    val field_48540: class_9139<ByteBuf, class_2561> =
        class_9139.method_56438({ v, b -> class_2540.writeString(b, v.string) }, { b -> class_2561.method_43470(class_2540.readString(b)) })
}
