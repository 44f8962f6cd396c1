// Stand-in for Minecraft 1.21's Vec3i (class_2382): whole-number x, y, z.
package net.minecraft

open class class_2382(private val x: Int, private val y: Int, private val z: Int) {
    fun method_10263(): Int = x
    fun method_10264(): Int = y
    fun method_10260(): Int = z

    override fun equals(other: Any?): Boolean = other is class_2382 && other.x == x && other.y == y && other.z == z
    override fun hashCode(): Int = (x * 31 + y) * 31 + z
    override fun toString(): String = "[$x, $y, $z]"
}
