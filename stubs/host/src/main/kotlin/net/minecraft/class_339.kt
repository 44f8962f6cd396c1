// Stand-in for Minecraft 1.21's ClickableWidget (class_339): a box on the screen with a message, active and
// visible flags, that can be seen, clicked and focused; it is hovered when the mouse was over it at the last
// render, and a left click on it runs onClick.
package net.minecraft

abstract class class_339(
    @JvmField protected val x: Int,
    @JvmField protected val y: Int,
    @JvmField var field_22758: Int,
    @JvmField var field_22759: Int,
    private var message: class_2561,
) : class_364, class_4068 {
    /** active. */
    @JvmField var field_22763: Boolean = true
    /** visible. */
    @JvmField var field_22764: Boolean = true
    @JvmField protected var focused: Boolean = false
    private var hovered = false

    fun method_46426(): Int = x
    fun method_46427(): Int = y
    fun method_25368(): Int = field_22758
    fun method_25364(): Int = field_22759
    fun method_49606(): Boolean = hovered
    fun method_25369(): class_2561 = message
    fun method_25355(message: class_2561) { this.message = message }

    /** setWidth. */
    fun method_25358(width: Int) { field_22758 = width }

    override fun method_25365(focused: Boolean) { this.focused = focused }

    /** render: renderWidget when visible. */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!field_22764) return
        hovered = mouseX in x until x + field_22758 && mouseY in y until y + field_22759
        method_48579(context, mouseX, mouseY, delta)
    }

    /** renderWidget. */
    protected abstract fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    /** mouseClicked: a left click on an active, visible widget runs [method_25348]. */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val inside = mouseX >= x && mouseX < x + field_22758 && mouseY >= y && mouseY < y + field_22759
        if (button != 0 || !field_22763 || !field_22764 || !inside) return false
        // Unlike the game's widget, no click sound is played before onClick runs.
        method_25348(mouseX, mouseY)
        return true
    }

    /** onClick. */
    open fun method_25348(mouseX: Double, mouseY: Double) {}
}
