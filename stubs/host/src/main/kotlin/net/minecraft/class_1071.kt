// Stand-in for Minecraft 1.21's PlayerSkinProvider (class_1071): with no skin server, every profile has the
// default skin.
package net.minecraft

import com.mojang.authlib.GameProfile
import java.util.concurrent.CompletableFuture

open class class_1071 {
    /** getSkinTextures(profile). */
    fun method_52862(profile: GameProfile): class_8685 = class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"))

    /** fetchSkinTextures(profile). */
    fun method_52863(profile: GameProfile): CompletableFuture<class_8685> = CompletableFuture.completedFuture(method_52862(profile))
}
