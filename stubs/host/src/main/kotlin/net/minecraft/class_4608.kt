// Stand-in for Minecraft 1.21's OverlayTexture (class_4608).
package net.minecraft

object class_4608 {
    /** DEFAULT_UV: u 0, v 10. */
    const val field_21444: Int = 10 shl 16
}
