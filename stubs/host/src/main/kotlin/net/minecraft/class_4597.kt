// Stand-in for Minecraft 1.21's VertexConsumerProvider (class_4597) and its Immediate (class_4598). Nothing is
// drawn: the Immediate records every string and every item drawn into it.
package net.minecraft

interface class_4597 {
    fun getBuffer(layer: class_1921): class_4588

    class class_4598 : class_4597 {
        data class DrawnText(val text: String, val color: Int, val layer: class_327.class_6415)

        val texts = ArrayList<DrawnText>()
        val items = ArrayList<class_1799>()

        private val consumer = object : class_4588 {
            override fun method_22918(matrix: org.joml.Matrix4f, x: Float, y: Float, z: Float): class_4588 = this
            override fun method_1336(red: Int, green: Int, blue: Int, alpha: Int): class_4588 = this
            override fun method_60803(light: Int): class_4588 = this
        }

        override fun getBuffer(layer: class_1921): class_4588 = consumer

        /** draw: the record is kept. */
        fun method_22993() {}
    }
}
