// Stand-in for Minecraft 1.21's VertexConsumerProvider (class_4597) and its Immediate (class_4598), under their
// intermediary names. The stand-in renderer queues nothing, so drawing the queue does nothing.
package net.minecraft

interface class_4597 {
    class class_4598 : class_4597 {
        /** draw(): draws what is queued. */
        fun method_22993() {}
    }
}
