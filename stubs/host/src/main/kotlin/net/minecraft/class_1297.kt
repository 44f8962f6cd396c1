// Stand-in for Minecraft 1.21's Entity (class_1297): stands at the origin.
package net.minecraft

open class class_1297 {
    private val pos = class_243(0.0, 0.0, 0.0)

    /** squaredDistanceTo(x, y, z). */
    fun method_5649(x: Double, y: Double, z: Double): Double = pos.method_1025(class_243(x, y, z))
}
