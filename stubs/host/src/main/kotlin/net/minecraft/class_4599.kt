// Stand-in for Minecraft 1.21's BufferBuilderStorage (class_4599), under its intermediary name: the buffers the
// client draws entities through.
package net.minecraft

class class_4599 {
    private val entityVertexConsumers = class_4597.class_4598()

    /** getEntityVertexConsumers(). */
    fun method_23000(): class_4597.class_4598 = entityVertexConsumers
}
