// Stand-in for Minecraft 1.21's Vec3d (class_243).
package net.minecraft

class class_243(private val x: Double, private val y: Double, private val z: Double) {
    /** squaredDistanceTo(other). */
    fun method_1025(other: class_243): Double =
        (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z)

    companion object {
        /** ofCenter(pos): the middle of the block at [pos]. */
        @JvmStatic fun method_24953(pos: class_2382): class_243 =
            class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)
    }
}
