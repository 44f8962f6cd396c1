// Stand-in for Minecraft 1.21's PlayerEntity (class_1657): its profile, its place and the messages sent to it.
package net.minecraft

import com.mojang.authlib.GameProfile

open class class_1657(private val profile: GameProfile) {
    /** The messages the player was sent, in order. */
    val messages = ArrayList<class_2561>()

    fun method_7334(): GameProfile = profile
    /** sendMessage. */
    fun method_43496(message: class_2561) { messages += message }
    fun method_23317(): Double = 0.0
    fun method_23318(): Double = 64.0
    fun method_23321(): Double = 0.0
}
