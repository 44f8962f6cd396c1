// Stand-in for Minecraft 1.21's TextFieldWidget (class_342): a one-line text box that takes typed characters
// and backspace while focused, takes a text only if its predicate accepts it, tells its listener of each
// change, and draws its text or placeholder.
package net.minecraft

import java.util.function.Consumer
import java.util.function.Predicate

open class class_342(
    private val textRenderer: class_327, x: Int, y: Int, width: Int, height: Int, message: class_2561,
) : class_339(x, y, width, height, message) {
    private var text = ""
    private var placeholder: class_2561? = null
    private var listener: Consumer<String>? = null
    private var predicate: Predicate<String> = Predicate { true }

    /** setPlaceholder. */
    fun method_47404(placeholder: class_2561?) { this.placeholder = placeholder }

    /** setChangedListener. */
    fun method_1863(listener: Consumer<String>?) { this.listener = listener }

    /** setTextPredicate. */
    fun method_1890(predicate: Predicate<String>) { this.predicate = predicate }

    /** setText: only a text the predicate accepts. */
    fun method_1852(text: String) {
        if (!predicate.test(text)) return
        this.text = text
        listener?.accept(text)
    }

    /** getText. */
    fun method_1882(): String = text

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (!focused || !field_22764 || chr < ' ') return false
        // Typed characters always go on the end here; the game inserts at the cursor and caps the
        // length.
        method_1852(text + chr)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (!focused || !field_22764 || keyCode != 259) return false
        if (text.isNotEmpty()) method_1852(text.dropLast(1))
        return true
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000.toInt())
        val shown = if (text.isEmpty() && !focused) placeholder else class_2561.method_43470(text)
        shown?.let { context.method_51439(textRenderer, it, x + 4, y + (field_22759 - 8) / 2, 0xE0E0E0, true) }
    }
}
