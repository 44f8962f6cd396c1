// Stand-in for Minecraft 1.21's PlayerEntity (class_1657): keeps the messages it was sent.
package net.minecraft

open class class_1657 : class_1309() {
    val messages = ArrayList<class_2561>()

    /** sendMessage(text, overlay). */
    fun method_7353(message: class_2561, overlay: Boolean) { messages += message }
}
