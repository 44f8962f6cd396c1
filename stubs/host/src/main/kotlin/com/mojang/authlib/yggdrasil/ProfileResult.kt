// Stand-in for Mojang authlib's ProfileResult: a fetched profile.
package com.mojang.authlib.yggdrasil

import com.mojang.authlib.GameProfile

class ProfileResult(private val profile: GameProfile) {
    fun profile(): GameProfile = profile
}
