// Stand-in for Minecraft 1.21's CheckboxWidget (class_4286) and its Builder (class_8931): a click toggles it.
package net.minecraft

open class class_4286 private constructor(x: Int, y: Int, message: class_2561, private val textRenderer: class_327) :
    class_339(x, y, 17 + textRenderer.method_27525(message), 17, message) {
    private var checked = false

    /** isChecked. */
    fun method_20372(): Boolean = checked

    override fun method_25348(mouseX: Double, mouseY: Double) { checked = !checked }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Draws only the label, with no box, unlike the game's checkbox.
        context.method_27535(textRenderer, method_25369(), method_46426() + 21, method_46427() + 4, -1)
    }

    /**
     * Sets only the position; no initial checked state or callback, unlike the game's builder.
     */
    class class_8931(private val message: class_2561, private val textRenderer: class_327) {
        private var x = 0
        private var y = 0

        /** pos. */
        fun method_54789(x: Int, y: Int): class_8931 = apply { this.x = x; this.y = y }
        /** build. */
        fun method_54788(): class_4286 = class_4286(x, y, message, textRenderer)
    }

    companion object {
        /** builder(message, textRenderer). */
        @JvmStatic fun method_54787(message: class_2561, textRenderer: class_327): class_8931 = class_8931(message, textRenderer)
    }
}
