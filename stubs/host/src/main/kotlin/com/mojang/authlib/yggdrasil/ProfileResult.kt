// Stand-in for authlib's ProfileResult record: the profile fetched.
package com.mojang.authlib.yggdrasil

import com.mojang.authlib.GameProfile

data class ProfileResult(private val profile: GameProfile) {
    fun profile(): GameProfile = profile
}
