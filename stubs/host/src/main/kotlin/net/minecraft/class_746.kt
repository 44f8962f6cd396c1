// Stand-in for Minecraft 1.21's ClientPlayerEntity (class_746): the client's own player.
package net.minecraft

import com.mojang.authlib.GameProfile
import java.util.UUID

open class class_746(profile: GameProfile = GameProfile(UUID.randomUUID(), "Player")) : class_742(profile) {
    constructor(uuid: UUID) : this(GameProfile(uuid, "Player"))
}
