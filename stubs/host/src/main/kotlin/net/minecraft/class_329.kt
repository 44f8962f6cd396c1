// Stand-in for Minecraft 1.21's InGameHud (class_329): the client's HUD, with its chat.
package net.minecraft

class class_329 {
    private val chat = class_338()

    /** getChatHud. */
    fun method_1743(): class_338 = chat
}
