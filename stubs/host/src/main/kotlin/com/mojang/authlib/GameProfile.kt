// Stand-in for Mojang authlib's GameProfile: a player's id, name and profile properties.
package com.mojang.authlib

import com.mojang.authlib.properties.PropertyMap
import java.util.UUID

class GameProfile(val id: UUID?, val name: String) {
    val properties = PropertyMap()
}
