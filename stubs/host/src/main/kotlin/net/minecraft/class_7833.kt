// Stand-in for Minecraft 1.21's RotationAxis (class_7833): rotations about an axis, as JOML quaternions.
package net.minecraft

import org.joml.Quaternionf

fun interface class_7833 {
    fun rotationDegrees(degrees: Float): Quaternionf

    companion object {
        /** POSITIVE_Z. */
        @JvmField val field_40718 = class_7833 { Quaternionf().rotationZ(Math.toRadians(it.toDouble()).toFloat()) }
    }
}
