// Stand-in for Mojang authlib's MinecraftSessionService: the profile look-up, which has no profile server
// to ask here and finds none.
package com.mojang.authlib.minecraft

import com.mojang.authlib.yggdrasil.ProfileResult
import java.util.UUID

open class MinecraftSessionService {
    fun fetchProfile(profileId: UUID, requireSecure: Boolean): ProfileResult? = null
}
