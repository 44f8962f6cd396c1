// Stand-in for Minecraft 1.21's BlockRenderManager (class_776). It draws nothing: it keeps each block state it
// rendered as an entity, with where the matrix stack placed it.
package net.minecraft

import org.joml.Vector3f

class class_776 {
    data class Drawn(val state: class_2680, val at: Vector3f)

    val drawn = ArrayList<Drawn>()

    /** renderBlockAsEntity(state, matrices, vertexConsumers, light, overlay). */
    fun method_3353(state: class_2680, matrices: class_4587, vertexConsumers: class_4597, light: Int, overlay: Int) {
        drawn += Drawn(state, matrices.top().getTranslation(Vector3f()))
    }
}
