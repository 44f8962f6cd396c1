// Stand-in for Minecraft 1.21's TextCodecs (class_8824): the packet codec of a text, which carries its plain
// string (styles are not carried by the stand-in).
package net.minecraft

object class_8824 {
    /** REGISTRY_PACKET_CODEC. */
    @JvmField
    val field_48540: class_9139<class_9129, class_2561> =
        class_9139.method_56438({ text, buf -> buf.method_10814(text.string) }, { buf -> class_2561.method_43470(buf.method_19772()) })
}
