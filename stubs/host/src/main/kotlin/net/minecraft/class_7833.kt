// Stand-in for Minecraft 1.21's RotationAxis (class_7833).
package net.minecraft

import org.joml.Quaternionf

fun interface class_7833 {
    fun rotation(radians: Float): Quaternionf

    fun rotationDegrees(degrees: Float): Quaternionf = rotation(Math.toRadians(degrees.toDouble()).toFloat())

    /**
     * Only two axes here, while Minecraft's RotationAxis has six.
     */
    companion object {
        /** POSITIVE_Y. */
        @JvmField val field_40716 = class_7833 { Quaternionf().rotationY(it) }

        /** POSITIVE_Z. */
        @JvmField val field_40718 = class_7833 { Quaternionf().rotationZ(it) }
    }
}
