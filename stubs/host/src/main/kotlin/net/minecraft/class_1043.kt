// Stand-in for Minecraft 1.21's NativeImageBackedTexture (class_1043): a texture drawn from an image in
// memory; it counts the uploads of its image.
package net.minecraft

class class_1043(private val image: class_1011?) {
    var uploads = 0
        private set

    /** getImage. */
    fun method_4525(): class_1011? = image

    /** upload. */
    fun method_4524() { uploads++ }
}
