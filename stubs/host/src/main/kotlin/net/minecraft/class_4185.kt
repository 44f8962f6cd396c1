// Stand-in for Minecraft 1.21's ButtonWidget (class_4185): a click presses it, which runs its press action; it
// draws its message centred.
package net.minecraft

import java.util.function.Supplier

open class class_4185 protected constructor(
    x: Int, y: Int, width: Int, height: Int, message: class_2561, private val onPress: class_4241, narration: class_7841,
) : class_339(x, y, width, height, message) {
    /** onPress. */
    open fun method_25306() = onPress.onPress(this)

    override fun method_25348(mouseX: Double, mouseY: Double) = method_25306()

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Only the message is drawn; the game's button also draws its background.
        context.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2, -1)
    }

    /** PressAction. */
    fun interface class_4241 {
        fun onPress(button: class_4185)
    }

    /** NarrationSupplier. */
    fun interface class_7841 {
        fun createNarrationMessage(text: Supplier<class_5250>): class_5250
    }

    companion object {
        /** DEFAULT_NARRATION_SUPPLIER. */
        @JvmField val field_40754 = class_7841 { it.get() }
    }
}
