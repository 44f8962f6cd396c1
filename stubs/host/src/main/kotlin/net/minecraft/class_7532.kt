// Stand-in for Minecraft 1.21's PlayerSkinDrawer (class_7532): draws a skin's face as its texture.
package net.minecraft

/**
 * Only the face square is drawn; the game also draws the hat layer over it.
 */
object class_7532 {
    /** draw(context, texture, x, y, size). */
    @JvmStatic fun method_44443(context: class_332, texture: class_2960, x: Int, y: Int, size: Int) =
        context.method_25293(texture, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
}
