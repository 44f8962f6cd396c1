// Stand-in for Minecraft 1.21's PlayerEntityRenderer (class_1007). It draws nothing: it keeps each player it
// rendered the usual way.
package net.minecraft

open class class_1007 {
    data class Drawn(val player: class_742)

    val drawn = ArrayList<Drawn>()

    /** render(player, yaw, tickDelta, matrices, vertexConsumers, light). */
    open fun method_4215(player: class_742, yaw: Float, tickDelta: Float, matrices: class_4587, vertexConsumers: class_4597, light: Int) {
        drawn += Drawn(player)
    }
}
