// Stand-in for Minecraft 1.21's TextFieldWidget (class_342): its text (set only if the predicate accepts it,
// then told to the changed listener) and placeholder; it draws the text, else the placeholder.
package net.minecraft

import java.util.function.Consumer
import java.util.function.Predicate

open class class_342(private val textRenderer: class_327, x: Int, y: Int, width: Int, height: Int, message: class_2561) :
    class_339(x, y, width, height, message) {
    private var text = ""
    private var placeholder: class_2561? = null
    private var listener: Consumer<String>? = null
    private var predicate: Predicate<String> = Predicate { true }

    fun method_47404(placeholder: class_2561?) { this.placeholder = placeholder }
    fun method_1863(listener: Consumer<String>?) { this.listener = listener }
    fun method_1890(predicate: Predicate<String>) { this.predicate = predicate }
    fun method_1882(): String = text
    fun method_1852(text: String) {
        if (!predicate.test(text)) return
        this.text = text
        listener?.accept(text)
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val shown = if (text.isEmpty()) placeholder else class_2561.method_43470(text)
        shown?.let { context.method_27535(textRenderer, it, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, -1) }
    }
}
