// Stand-in for Minecraft 1.21's VertexConsumer (class_4588).
package net.minecraft

import org.joml.Matrix4f

interface class_4588 {
    /** vertex(matrix, x, y, z). */
    fun method_22918(matrix: Matrix4f, x: Float, y: Float, z: Float): class_4588
    /** color(r, g, b, a). */
    fun method_1336(red: Int, green: Int, blue: Int, alpha: Int): class_4588
    /** light(uv). */
    fun method_60803(light: Int): class_4588
}
