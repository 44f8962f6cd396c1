// Stand-in for Minecraft 1.21's ClickableWidget (class_339): a box on the screen that can be seen, clicked
// and focused.
package net.minecraft

abstract class class_339(
    @JvmField protected val x: Int,
    @JvmField protected val y: Int,
    @JvmField protected var field_22758: Int,
    @JvmField protected var field_22759: Int,
) : class_364, class_4068 {
    /** visible. */
    @JvmField var field_22764: Boolean = true
    @JvmField protected var focused: Boolean = false

    /** setWidth. */
    fun method_25358(width: Int) { field_22758 = width }

    override fun method_25365(focused: Boolean) { this.focused = focused }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (field_22764) method_48579(context, mouseX, mouseY, delta)
    }

    /** renderWidget. */
    protected abstract fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        field_22764 && button == 0 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759
}
