// Stand-in for Minecraft 1.21's MathHelper (class_3532).
package net.minecraft

object class_3532 {
    /** lerp(delta, start, end). */
    @JvmStatic fun method_16436(delta: Double, start: Double, end: Double): Double = start + delta * (end - start)
}
