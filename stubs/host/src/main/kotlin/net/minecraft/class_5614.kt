// Stand-in for Minecraft 1.21's BlockEntityRendererFactory (class_5614) and its Context (class_5615), which
// hands a renderer the client's item renderer, text renderer and entity render dispatcher.
package net.minecraft

fun interface class_5614<T : class_2586> {
    /** create(context). */
    fun method_32144(context: class_5615): class_827<T>

    class class_5615 {
        private val itemRenderer = class_918()
        private val entityRenderDispatcher = class_898()

        /** getItemRenderer. */
        fun method_43335(): class_918 = itemRenderer
        /** getTextRenderer. */
        fun method_32143(): class_327 = class_310.method_1551().field_1772
        /** getEntityRenderDispatcher. */
        fun method_43334(): class_898 = entityRenderDispatcher
    }
}
