// Stand-in for Minecraft 1.21's Window (class_1041): the client's scaled size.
package net.minecraft

class class_1041(private val client: class_310) {
    /** getScaledWidth. */
    fun method_4486(): Int = client.windowWidth

    /** getScaledHeight. */
    fun method_4502(): Int = client.windowHeight
}
