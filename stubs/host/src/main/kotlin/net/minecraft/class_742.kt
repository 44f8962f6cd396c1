// Stand-in for Minecraft 1.21's AbstractClientPlayerEntity (class_742): a player as the client sees it.
package net.minecraft

import com.mojang.authlib.GameProfile
import java.util.UUID

open class class_742(profile: GameProfile) : class_1657(profile) {
    constructor(uuid: UUID) : this(GameProfile(uuid, "Player"))
}
