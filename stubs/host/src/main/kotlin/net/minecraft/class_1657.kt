// Stand-in for Minecraft 1.21's PlayerEntity (class_1657): the messages sent to the player are kept.
package net.minecraft

open class class_1657 {
    /** The messages sent to this player, in order. */
    val messages = ArrayList<class_2561>()

    /** sendMessage(message, overlay). */
    fun method_7353(message: class_2561, overlay: Boolean) {
        messages += message
    }
}
