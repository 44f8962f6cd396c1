// Stand-in for Minecraft 1.21's PlayerEntity (class_1657): its profile, and the messages sent to it.
package net.minecraft

import com.mojang.authlib.GameProfile
import java.util.UUID

open class class_1657(private val profile: GameProfile = GameProfile(UUID.randomUUID(), "Player")) : class_1309(profile.id!!) {
    /** The messages the player was sent, in order. */
    val messages = ArrayList<class_2561>()

    /** getGameProfile. */
    fun method_7334(): GameProfile = profile

    /** sendMessage(text, overlay). */
    fun method_7353(message: class_2561, overlay: Boolean) { messages += message }

    /** sendMessage(text). */
    fun method_43496(message: class_2561) { messages += message }
}
