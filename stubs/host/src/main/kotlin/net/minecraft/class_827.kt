// Stand-in for Minecraft 1.21's BlockEntityRenderer (class_827).
package net.minecraft

/**
 * All four methods are abstract here; the game gives the last three defaults.
 */
interface class_827<T : class_2586> {
    /** render(entity, tickDelta, matrices, vertexConsumers, light, overlay). */
    fun method_3569(entity: T, tickDelta: Float, matrices: class_4587, vertexConsumers: class_4597, light: Int, overlay: Int)
    /** rendersOutsideBoundingBox. */
    fun method_3563(blockEntity: T): Boolean
    /** getRenderDistance. */
    fun method_33893(): Int
    /** isInRenderDistance(blockEntity, cameraPos). */
    fun method_33892(blockEntity: T, pos: class_243): Boolean
}
