// Stand-in for Minecraft 1.21's NativeImage (class_1011): an image in memory, its pixels in ABGR.
package net.minecraft

/**
 * useStb is ignored and the pixels live in a heap array, not in native memory as in Minecraft.
 */
class class_1011(private val width: Int, private val height: Int, useStb: Boolean) {
    val pixels = IntArray(width * height)

    /** getWidth, getHeight. */
    fun method_4307(): Int = width
    fun method_4323(): Int = height

    /** setColor(x, y, abgr). */
    fun method_4305(x: Int, y: Int, color: Int) {
        require(x in 0 until width && y in 0 until height) { "($x, $y) is outside the ${width}x$height image" }
        pixels[y * width + x] = color
    }
}
