// Stand-in for authlib's MinecraftSessionService: the stand-in is offline, so no profile is found.
package com.mojang.authlib.minecraft

import com.mojang.authlib.yggdrasil.ProfileResult
import java.util.UUID

open class MinecraftSessionService {
    fun fetchProfile(profileId: UUID, requireSecure: Boolean): ProfileResult? = null
}
