// Stand-in for Minecraft 1.21's SkinTextures (class_8685): only the skin texture.
package net.minecraft

class class_8685(private val texture: class_2960) {
    /** texture(). */
    fun comp_1626(): class_2960 = texture
}
