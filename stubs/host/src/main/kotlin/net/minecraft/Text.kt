// Stand-ins for Minecraft 1.21's text classes under their intermediary names: StringVisitable (class_5348),
// Text (class_2561), MutableText (class_5250), Style (class_2583), TextColor (class_5251).
package net.minecraft

import java.util.Optional
import java.util.function.UnaryOperator

interface class_5348 {
    /** getString(): the plain text, siblings included. */
    val string: String

    /** visit(visitor, style): each piece of text with its style, until the visitor returns a value. */
    fun <T : Any> method_27658(visitor: class_5246<T>, style: class_2583): Optional<T> = visitor.accept(style, string)

    fun interface class_5246<T : Any> {
        fun accept(style: class_2583, text: String): Optional<T>
    }
}

interface class_2561 : class_5348 {
    fun method_10866(): class_2583
    fun method_10855(): List<class_2561>
    fun method_27661(): class_5250

    companion object {
        @JvmStatic fun method_43470(text: String): class_5250 = class_5250(text)
        @JvmStatic fun method_43473(): class_5250 = class_5250("")
        /**
         * Gives literal text holding the key itself, unlike Minecraft, which looks the key up in
         * the loaded language.
         */
        @JvmStatic fun method_43471(key: String): class_5250 = class_5250(key)
    }
}

class class_5250(private val content: String) : class_2561 {
    private var style: class_2583 = class_2583.field_24360
    private val siblings = ArrayList<class_2561>()

    override val string: String get() = content + siblings.joinToString("") { it.string }
    override fun method_10866(): class_2583 = style
    override fun method_10855(): List<class_2561> = siblings
    override fun method_27661(): class_5250 = class_5250(content).also { c -> c.style = style; c.siblings += siblings }

    /** visit: this text's own content in its style over [style], then each sibling over that. */
    override fun <T : Any> method_27658(visitor: class_5348.class_5246<T>, style: class_2583): Optional<T> {
        val own = this.style.withParent(style)
        visitor.accept(own, content).let { if (it.isPresent) return it }
        for (s in siblings) s.method_27658<T>(visitor, own).let { if (it.isPresent) return it }
        return Optional.empty()
    }

    fun method_10862(style: class_2583): class_5250 = apply { this.style = style }
    fun method_27694(styler: UnaryOperator<class_2583>): class_5250 = apply { style = styler.apply(style) }
    fun method_10852(sibling: class_2561): class_5250 = apply { siblings += sibling }
    fun method_27693(sibling: String): class_5250 = method_10852(class_5250(sibling))
    /** formatted(formatting). */
    fun method_27692(formatting: class_124): class_5250 = apply { style = style.method_27707(formatting) }
    fun method_27695(vararg formattings: class_124): class_5250 = apply { formattings.forEach { method_27692(it) } }

    override fun toString(): String = string
}

data class class_2583(
    private val color: class_5251? = null,
    val font: class_2960? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
) {
    fun method_10973(): class_5251? = color
    fun method_27703(color: class_5251?): class_2583 = copy(color = color)
    fun method_36139(rgb: Int): class_2583 = copy(color = class_5251.method_27717(rgb))
    fun method_27704(font: class_2960?): class_2583 = copy(font = font)
    /** withFormatting: a colour sets the colour, bold and italic set themselves; the others are not kept. */
    fun method_27707(formatting: class_124): class_2583 = when {
        formatting.method_532() != null -> method_36139(formatting.method_532()!!)
        formatting == class_124.field_1067 -> copy(bold = true)
        formatting == class_124.field_1056 -> copy(italic = true)
        else -> this
    }
    /** withParent: what this style leaves unset comes from [parent]. */
    fun withParent(parent: class_2583): class_2583 =
        class_2583(color ?: parent.color, font ?: parent.font, bold ?: parent.bold, italic ?: parent.italic)

    companion object {
        @JvmField val field_24360 = class_2583()
    }
}

data class class_5251(private val rgb: Int) {
    fun method_27716(): Int = rgb

    companion object {
        @JvmStatic fun method_27717(rgb: Int): class_5251 = class_5251(rgb and 0xFFFFFF)
    }
}
