// Stand-in for Minecraft 1.21's SkinTextures record (class_8685): the skin texture.
package net.minecraft

data class class_8685(private val texture: class_2960) {
    fun comp_1626(): class_2960 = texture
}
