// Stand-in for Minecraft 1.21's DefaultSkinHelper (class_1068): every player gets Steve's skin.
package net.minecraft

import java.util.UUID

object class_1068 {
    private val STEVE = class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"))

    /** getSkinTextures(uuid). */
    @JvmStatic fun method_4648(uuid: UUID): class_8685 = STEVE
}
