// Stand-in for Minecraft 1.21's Drawable (class_4068): what a screen renders among its children.
package net.minecraft

fun interface class_4068 {
    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float)
}
