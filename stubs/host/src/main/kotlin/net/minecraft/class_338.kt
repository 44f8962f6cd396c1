// Stand-in for Minecraft 1.21's ChatHud (class_338): keeps the messages added to the chat.
package net.minecraft

class class_338 {
    val messages = ArrayList<class_2561>()

    /** addMessage. */
    fun method_1812(message: class_2561) { messages += message }
}
