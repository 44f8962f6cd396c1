// Stand-in for Minecraft 1.21's TextCodecs (class_8824): the packet codec of a text, which here carries its
// plain string.
package net.minecraft

object class_8824 {
    /** REGISTRY_PACKET_CODEC. */
    @JvmField
    val field_48540: class_9139<class_9129, class_2561> =
        class_9139.method_56438({ v, b -> b.method_10814(v.string) }, { b -> class_2561.method_43470(b.method_19772()) })
}
