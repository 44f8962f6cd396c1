// Stand-in for Minecraft 1.21's NativeImageBackedTexture (class_1043): a texture drawn from an image in
// memory.
package net.minecraft

/**
 * method_4524 does nothing here, while Minecraft's upload copies the image into the GPU texture.
 */
class class_1043(private val image: class_1011?) {
    /** getImage. */
    fun method_4525(): class_1011? = image

    /** upload. */
    fun method_4524() {}
}
