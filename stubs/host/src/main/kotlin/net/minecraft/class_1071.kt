// Stand-in for Minecraft 1.21's PlayerSkinProvider (class_1071): every profile gets the default skin.
package net.minecraft

import com.mojang.authlib.GameProfile

open class class_1071 {
    /** getSkinTextures(profile). */
    fun method_52862(profile: GameProfile): class_8685 = class_1068.method_4648(profile.id ?: java.util.UUID(0, 0))
}
