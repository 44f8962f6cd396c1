// Stand-in for Minecraft 1.21's Entity (class_1297): its uuid and its position, now and at the last tick.
package net.minecraft

import java.util.UUID

open class class_1297(private val uuid: UUID = UUID.randomUUID()) {
    /** The position now. */
    var x = 0.0
    var y = 0.0
    var z = 0.0
    /** prevX, prevY, prevZ: the position at the last tick. */
    @JvmField var field_6014 = 0.0
    @JvmField var field_6036 = 0.0
    @JvmField var field_5969 = 0.0

    /** getUuid. */
    fun method_5667(): UUID = uuid
    /** getX, getY, getZ. */
    fun method_23317(): Double = x
    fun method_23318(): Double = y
    fun method_23321(): Double = z

    /** getChunkPos. */
    fun method_31476(): class_1923 = class_1923(Math.floorDiv(Math.floor(x).toInt(), 16), Math.floorDiv(Math.floor(z).toInt(), 16))

    /** squaredDistanceTo(x, y, z). */
    fun method_5649(x: Double, y: Double, z: Double): Double = class_243(this.x, this.y, this.z).method_1025(class_243(x, y, z))
}
