// Stand-in for Minecraft 1.21's DataComponentTypes (class_9334): the item data the mod reads, registered
// under their vanilla ids. A custom name crosses the network as its plain text.
package net.minecraft

/**
 * Custom data throws when encoded or decoded here; the game sends it as NBT.
 */
object class_9334 {
    /** CUSTOM_NAME. */
    @JvmField val field_49631: class_9331<class_2561> = register("custom_name", class_9139.method_56438(
        { text, buf -> class_2540.writeString(buf, text.string) }, { buf -> class_2561.method_43470(class_2540.readString(buf)) }))

    /** CUSTOM_DATA: kept on the stack; it does not cross the stand-in network. */
    @JvmField val field_49628: class_9331<class_9279> = register("custom_data", class_9139.method_56438(
        { _, _ -> error("custom data is not sent") }, { _ -> error("custom data is not sent") }))

    /** CONTAINER. */
    @JvmField val field_49622: class_9331<class_9288> = register("container", class_9288.CODEC)

    /** ENCHANTMENTS. */
    @JvmField val field_49633: class_9331<class_9304> = register("enchantments", class_9304.CODEC)

    /** STORED_ENCHANTMENTS. */
    @JvmField val field_49643: class_9331<class_9304> = register("stored_enchantments", class_9304.CODEC)

    private fun <T> register(path: String, codec: class_9139<in class_9129, T>): class_9331<T> =
        class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(path), class_9331(codec))
}
