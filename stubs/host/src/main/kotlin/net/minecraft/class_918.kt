// Stand-in for Minecraft 1.21's ItemRenderer (class_918): records the stack in the stand-in Immediate.
package net.minecraft

/**
 * Nothing is drawn, and a consumer that is not an Immediate records nothing.
 */
class class_918 {
    /** renderItem(stack, mode, light, overlay, matrices, vertexConsumers, world, seed). */
    fun method_23178(
        stack: class_1799, mode: class_811, light: Int, overlay: Int,
        matrices: class_4587, vertexConsumers: class_4597, world: class_1937?, seed: Int,
    ) {
        (vertexConsumers as? class_4597.class_4598)?.items?.add(stack)
    }
}
